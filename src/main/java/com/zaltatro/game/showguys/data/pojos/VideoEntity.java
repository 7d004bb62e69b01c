/*
 * Holds one video entry, covering the clip, its uploader, topic, background audio and like and
 * comment counts. parseJson copies sixteen capitalized JSON keys into fields, and the Parcel
 * constructor and writeToParcel move the same sixteen fields in one fixed order.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoEntity implements Parcelable, JsonParsable {

    /**
     * 视频hash
     */
    private String videoHash;

    /**
     * 视频缩略图
     */
    private String videoImg;

    /**
     * 视频说明
     */
    private String description;

    /**
     * Filled from a numeric JSON key by optInt, so a missing key gives 0.
     */
    private int userId;

    private String userName;

    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * 用户头像
     */
    private String avatarUrl;

    /**
     * 话题ID
     */
    private int topicId;

    /**
     * 话题名
     */
    private String title;

    /**
     * 音频名称
     */
    private String fileName;

    /**
     * 音频封面
     */
    private String songImg;

    /**
     * 音频hash
     */
    private String fileHash;

    /**
     * 当前用户是否点赞
     */
    private int isLike;

    /**
     * 点赞数
     */
    private int likes;

    /**
     * 评论数量
     */
    private int discuss;

    /**
     * 视频ID
     */
    private String videoId;


    public VideoEntity() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any change to one list needs the
     * same change to the other.
     */
    protected VideoEntity(Parcel in) {
        videoHash = in.readString();
        videoImg = in.readString();
        description = in.readString();
        userId = in.readInt();
        userName = in.readString();
        nickName = in.readString();
        avatarUrl = in.readString();
        topicId = in.readInt();
        title = in.readString();
        fileName = in.readString();
        songImg = in.readString();
        fileHash = in.readString();
        // The like flag travels as an int, not a byte, matching writeInt below.
        isLike = in.readInt();
        likes = in.readInt();
        discuss = in.readInt();
        videoId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoHash);
        dest.writeString(videoImg);
        dest.writeString(description);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeInt(topicId);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeString(songImg);
        dest.writeString(fileHash);
        dest.writeInt(isLike);
        dest.writeInt(likes);
        dest.writeInt(discuss);
        dest.writeString(videoId);
    }

    @Override
    public void parseJson(JSONObject root) {
        // Every field is overwritten on each call: missing string keys become empty strings and
        // missing numeric keys become 0, so nothing from an earlier parse survives.
        videoHash = root.optString("VideoHash");
        videoImg = root.optString("VideoImg");
        description = root.optString("Description");
        // The JSON key for the user id differs from the field name; keep it as is to match the
        // server payload.
        userId = root.optInt("KugouId");
        userName = root.optString("UserName");
        nickName = root.optString("NickName");
        avatarUrl = root.optString("AvatarUrl");
        topicId = root.optInt("TopicId");
        title = root.optString("Title");
        fileName = root.optString("FileName");
        songImg = root.optString("SongImg");
        fileHash = root.optString("FileHash");
        isLike = root.optInt("IsLike");
        likes = root.optInt("Likes");
        discuss = root.optInt("Discuss");
        // videoId is read as a string even though topicId and userId are ints.
        videoId = root.optString("VideoId");

    }

    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };
}
