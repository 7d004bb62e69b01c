/*
 * Carries one push message. It converts the server's JSON form into internal codes and moves the
 * result through Android Parcels. fromJson maps the server's type/typeSmall pair to msgType and
 * jumpData.jumpType to jumpType; NotificationHelper and PushMessageManager branch on these
 * internal codes, not on the raw server values. The parcel constructor and writeToParcel move all
 * seventeen fields in one fixed order, so the two must change together.
 */
package com.zaltatro.game.showguys.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class PushMsgEntity implements Parcelable {

    /**
     * Internal code set only by fromJson, ranging from 2 to 10. It stays 0 when the server's type
     * is outside 0 to 3.
     */
    private int msgType;//消息类型
    private String iconUrl;
    private String title;
    private String content;
    private long userId;
    private long toUserId;
    private String userName;
    private String toUserName;
    private String userPic;
    private String toUserPic;
    /**
     * Internal code 17, 18, 19 or 23 as mapped in fromJson. It stays 0 when jumpData is absent or
     * its jumpType is unmapped.
     */
    private int jumpType;//点击跳转
    private int jumpVideoId;//跳转视频id
    private String jumpVideoImg;//跳转视频的封面
    /**
     * Set by fromJson to the device's clock at parse time, not taken from the payload.
     */
    private long timestamp;//消息生成时间
    private String extMsg;
    private long jumpKugouId;
    private String version;

    public PushMsgEntity() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Any added field must go in the
     * same place on both sides, or every later value shifts.
     */
    protected PushMsgEntity(Parcel in) {
        this.msgType = in.readInt();
        this.iconUrl = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.userId = in.readLong();
        this.toUserId = in.readLong();
        this.userName = in.readString();
        this.toUserName = in.readString();
        this.userPic = in.readString();
        this.toUserPic = in.readString();
        this.jumpType = in.readInt();
        this.jumpVideoId = in.readInt();
        this.jumpVideoImg = in.readString();
        this.timestamp = in.readLong();
        this.extMsg = in.readString();
        this.jumpKugouId = in.readLong();
        this.version = in.readString();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public void setExtMsg(String extMsg) {
        this.extMsg = extMsg;
    }

    public long getJumpKugouId() {
        return jumpKugouId;
    }

    public void setJumpKugouId(long jumpKugouId) {
        this.jumpKugouId = jumpKugouId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String username) {
        this.userName = username;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUsername) {
        this.toUserName = toUsername;
    }

    public String getToUserPic() {
        return toUserPic;
    }

    public void setToUserPic(String toUserPic) {
        this.toUserPic = toUserPic;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getJumpVideoId() {
        return jumpVideoId;
    }

    public void setJumpVideoId(int jumpVideoId) {
        this.jumpVideoId = jumpVideoId;
    }

    public String getJumpVideoImg() {
        return jumpVideoImg;
    }

    public void setJumpVideoImg(String jumpVideoImg) {
        this.jumpVideoImg = jumpVideoImg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Nullable
    public static PushMsgEntity fromJson(JSONObject jsonObject) {
        PushMsgEntity entity = null;
        if (jsonObject != null) {
            entity = new PushMsgEntity();
            entity.setVersion(jsonObject.optString("version"));
            // optInt returns 0 for a missing key, so a payload without type or typeSmall is
            // treated as type 0 with typeSmall 0.
            int type = jsonObject.optInt("type");
            int typeSmall = jsonObject.optInt("typeSmall");
            // Examples of the mapping: type 0 with typeSmall 1 gives 5; type 1 with typeSmall 2
            // gives 10; type 2 with typeSmall 3 gives 4; type 3 gives 9 for any typeSmall. An
            // unmatched typeSmall under types 0 to 2 falls back to 2. Any other type leaves
            // msgType at 0.
            switch (type) {
                case 0:
                    if (typeSmall == 1) {
                        entity.setMsgType(5);
                    } else if (typeSmall == 2) {
                        entity.setMsgType(6);
                    } else {
                        entity.setMsgType(2);
                    }
                    break;
                case 1:
                    if (typeSmall == 1) {
                        entity.setMsgType(7);
                    } else if (typeSmall == 2) {
                        entity.setMsgType(10);
                    } else {
                        entity.setMsgType(2);
                    }
                    break;
                case 2:
                    if (typeSmall == 1) {
                        entity.setMsgType(8);
                    } else if (typeSmall == 2) {
                        entity.setMsgType(3);
                    } else if (typeSmall == 3) {
                        entity.setMsgType(4);
                    } else {
                        entity.setMsgType(2);
                    }
                    break;
                case 3:
                    entity.setMsgType(9);
                    break;
            }

            entity.setIconUrl(jsonObject.optString("icon"));
            entity.setTitle(jsonObject.optString("title"));
            entity.setContent(jsonObject.optString("content"));
            // These keys are capitalized, unlike type and title. Missing ids become 0 and missing
            // names or pictures become "".
            entity.setUserId(jsonObject.optLong("UserId"));
            entity.setToUserId(jsonObject.optLong("ToUserId"));
            entity.setUserName(jsonObject.optString("UserName"));
            entity.setToUserName(jsonObject.optString("ToUserName"));
            entity.setUserPic(jsonObject.optString("UserPic"));
            entity.setToUserPic(jsonObject.optString("ToUserPic"));
            entity.setTimestamp(System.currentTimeMillis());
            entity.setExtMsg(jsonObject.optString("extMsg"));
            //解析jumpData
            JSONObject jumpJson = jsonObject.optJSONObject("jumpData");
            // Without a jumpData object, jumpType, jumpVideoId, jumpVideoImg and jumpKugouId all
            // keep their defaults of 0 or null.
            if (jumpJson != null) {
                int jumpType = jumpJson.optInt("jumpType");
                // A missing jumpData.jumpType reads as 0 and maps to 17, which NotificationHelper
                // does not display. Example: server 2 maps to 19 and server 6 maps to 23. Values
                // 3, 4, 5 or higher leave jumpType at 0.
                if (jumpType == 0) {
                    entity.setJumpType(17);
                } else if (jumpType == 1) {
                    entity.setJumpType(18);
                } else if (jumpType == 2) {
                    entity.setJumpType(19);
                } else if (jumpType == 6) {
                    entity.setJumpType(23);
                }
                entity.setJumpVideoId(jumpJson.optInt("VideoId"));
                entity.setJumpVideoImg(jumpJson.optString("VideoImgUrl"));
                // The lowercase kugouId key feeds the KuGouId extra that NotificationHelper
                // attaches for jump type 19.
                entity.setJumpKugouId((jumpJson.optLong("kugouId")));
            }
        }
        return entity;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the parcel constructor field for field.
        dest.writeInt(this.msgType);
        dest.writeString(this.iconUrl);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeLong(this.userId);
        dest.writeLong(this.toUserId);
        dest.writeString(this.userName);
        dest.writeString(this.toUserName);
        dest.writeString(this.userPic);
        dest.writeString(this.toUserPic);
        dest.writeInt(this.jumpType);
        dest.writeInt(this.jumpVideoId);
        dest.writeString(this.jumpVideoImg);
        dest.writeLong(this.timestamp);
        dest.writeString(this.extMsg);
        dest.writeLong(this.jumpKugouId);
        dest.writeString(this.version);
    }
    
    public static final Creator<PushMsgEntity> CREATOR = new Creator<PushMsgEntity>() {
        @Override
        public PushMsgEntity createFromParcel(Parcel source) {
            return new PushMsgEntity(source);
        }

        @Override
        public PushMsgEntity[] newArray(int size) {
            return new PushMsgEntity[size];
        }
    };
}
