/*
 * Models a time effect on a part: its type, its start and end, and its tip text. It converts to
 * and from a Parcel and to and from JSON. The Builder gives each caller a fresh effect, and
 * withType limits the type to the three known values.
 */
package com.zaltatro.game.showguys.editvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A time effect on a video part, with its range and tip text. finished is stored in neither Parcel
 * nor JSON.
 */
public class VideoEffect implements Parcelable {

    /**
     * An int type of 0, which fromJson gives when "type" is missing, is none of these three.
     * Builder.withType turns any such value into DEFAULT.
     */
    public static final int EFFECT_TYPE_DEFAULT = 3;
    public static final int EFFECT_TYPE_SLOW = 1;
    public static final int EFFECT_TYPE_GHOST = 2;

    public String selectTip;

    /**
     * -1 means no range has been set yet. fromJson fills in 0 instead when the keys are missing.
     */
    public long startTime = -1, endTime = -1;
    /**
     * @see VideoEffect#EFFECT_TYPE_DEFAULT
     * @see VideoEffect#EFFECT_TYPE_SLOW
     * @see VideoEffect#EFFECT_TYPE_GHOST
     */
    public int type;

    public boolean finished = false;

    public VideoEffect(){

    }

    /**
     * Reads startTime, endTime, type and then selectTip, the same order writeToParcel uses.
     */
    private VideoEffect(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        type = in.readInt();
        selectTip = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(type);
        dest.writeString(selectTip);
    }

    public static final Creator<VideoEffect> CREATOR = new Creator<VideoEffect>() {
        @Override
        public VideoEffect createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public VideoEffect[] newArray(int size) {
            return newVideoEffectArray(size);
        }

        public VideoEffect readFromParcel(Parcel in) {
            return new VideoEffect(in);
        }

        public VideoEffect[] newVideoEffectArray(int size) {
            return new VideoEffect[size];
        }
    };

    /**
     * Returns null for an empty string or for invalid JSON. It sets type straight from the JSON
     * without going through withType.
     */
    public static VideoEffect fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                VideoEffect effect = new VideoEffect();
                effect.type = jsonObject.optInt("type");
                effect.startTime = jsonObject.optLong("startTime");
                effect.endTime = jsonObject.optLong("endTime");
                effect.selectTip = jsonObject.optString("selectTip");
                return effect;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for a null effect. finished is not included.
     */
    public static String toJson(VideoEffect effect) {
        if (effect != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", effect.type);
                jsonObject.put("startTime", effect.startTime);
                jsonObject.put("endTime", effect.endTime);
                jsonObject.put("selectTip", effect.selectTip);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static class Builder {

        public Builder() {
            effect = new VideoEffect();
        }

        private VideoEffect effect;

        public Builder withTip(String selectTip) {
            effect.selectTip = selectTip;
            return this;
        }

        /**
         * Any unknown value falls into the default branch. For example, withType(7) stores 3.
         */
        public Builder withType(int type) {
            switch (type) {
                case EFFECT_TYPE_GHOST:
                    effect.type = EFFECT_TYPE_GHOST;
                    break;
                case EFFECT_TYPE_SLOW:
                    effect.type = EFFECT_TYPE_SLOW;
                    break;
                case EFFECT_TYPE_DEFAULT:
                default:
                    effect.type = EFFECT_TYPE_DEFAULT;
                    break;
            }
            return this;
        }

        /**
         * Returns the Builder's single instance, so calling build again returns the same object.
         */
        public VideoEffect build() {
            return effect;
        }


        public static Builder create() {
            return new Builder();
        }
    }

}
