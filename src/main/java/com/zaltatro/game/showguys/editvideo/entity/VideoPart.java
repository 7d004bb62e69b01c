/*
 * Describes one clip segment of a video composition and moves it between processes and storage.
 * Parcel serialization and the JSON helpers each carry the same subset of fields: filePath, the
 * two range times, the two part times, optFlag and the effect. Neither path carries duration or
 * cacheTime. fromJsonArray builds a list by calling fromJson on each element, and toJson is the
 * single-part counterpart. copy gives a shallow clone, so the clone shares the same VideoEffect
 * instance.
 */
package com.zaltatro.game.showguys.editvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * video视频合成model
 */
public class VideoPart implements Parcelable, Cloneable {
    public String filePath; // 视频段
    public long rangStartTime = 0;// 截取该视频时，视频的开始
    public long rangEndTime = -1;// 截取该视频时，视频的结束
    public long partStartTime = 0;// 裁剪part的开始
    public long partEndTime = -1;// 裁剪part的结束
    public long duration;// 片段原始时长, 0 时取 part 区间
    public long cacheTime = 0;
    public int optFlag = 1;// 操作Flag是何种操作
    public VideoEffect effect;// 该part使用的特效

    public VideoPart() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    private VideoPart(Parcel in) {
        filePath = in.readString();
        rangStartTime = in.readLong();
        rangEndTime = in.readLong();
        partStartTime = in.readLong();
        partEndTime = in.readLong();
        optFlag = in.readInt();
        // Uses VideoEffect's class loader so the nested Parcelable can be resolved when it is read
        // back.
        effect = in.readParcelable(VideoEffect.class.getClassLoader());
    }

    public static final Creator<VideoPart> CREATOR = new Creator<VideoPart>() {
        @Override
        public VideoPart createFromParcel(Parcel in) {
            return new VideoPart(in);
        }

        @Override
        public VideoPart[] newArray(int size) {
            return new VideoPart[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeLong(rangStartTime);
        dest.writeLong(rangEndTime);
        dest.writeLong(partStartTime);
        dest.writeLong(partEndTime);
        dest.writeInt(optFlag);
        dest.writeParcelable(effect, flags);
    }

    /**
     * Returns null, after printing the stack trace, when the string is not a parsable JSON object.
     * Keys missing from the JSON read as 0, or "" for filePath. As a result, rangEndTime and
     * partEndTime come back as 0 rather than their field default of -1.
     */
    public static VideoPart fromJson(String json) {
        VideoPart videoPart = null;
        try {
            JSONObject jo = new JSONObject(json);
            videoPart = new VideoPart();
            videoPart.optFlag = jo.optInt("optFlag");
            videoPart.filePath = jo.optString("filePath");
            videoPart.rangStartTime = jo.optLong("rangStartTime");
            videoPart.rangEndTime = jo.optLong("rangEndTime");
            videoPart.partStartTime = jo.optLong("partStartTime");
            videoPart.partEndTime = jo.optLong("partEndTime");
            videoPart.effect = VideoEffect.fromJson(jo.optString("effect"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoPart;
    }

    /**
     * Object.clone copies field values only, so effect still points at the original's VideoEffect.
     */
    public VideoPart copy() throws CloneNotSupportedException {
        return (VideoPart) super.clone();
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Elements that fail to parse are
     * skipped, so three elements with one malformed entry give a list of two.
     */
    public static ArrayList<VideoPart> fromJsonArray(JSONArray array) {
        ArrayList<VideoPart> videoParts = null;
        if (array != null && array.length() > 0) {
            videoParts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String json = array.optString(i);
                VideoPart part = VideoPart.fromJson(json);
                if (part != null)
                    videoParts.add(part);
            }
        }
        return videoParts;
    }

    /**
     * Returns null for a null part or on a JSONException. The effect is stored as the string from
     * VideoEffect.toJson, which fromJson reads back with optString.
     */
    public static String toJson(VideoPart videoPart) {
        String json = null;
        if (videoPart != null) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("optFlag", videoPart.optFlag);
                jo.put("filePath", videoPart.filePath);
                jo.put("rangStartTime", videoPart.rangStartTime);
                jo.put("rangEndTime", videoPart.rangEndTime);
                jo.put("partEndTime", videoPart.partEndTime);
                jo.put("partStartTime", videoPart.partStartTime);
                jo.put("effect", VideoEffect.toJson(videoPart.effect));
                json = jo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
