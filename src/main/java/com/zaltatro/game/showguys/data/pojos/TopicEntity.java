/*
 * Carries a topic's id, join count, title and intro, and converts it three ways: parseJson reads
 * only TopicId and Title with capitalized keys, fromJson and toJson round-trip all four fields
 * under lowercase keys, and the Parcel methods copy all four in a fixed order. The two JSON paths
 * use different key sets, so their output cannot be fed to each other.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicEntity implements Parcelable, JsonParsable {
    public int topicId;
    public int joinNum;
    public String title;
    public String intro;

    public TopicEntity() {
    }

    /**
     * Field order here must match writeToParcel.
     */
    protected TopicEntity(Parcel in) {
        topicId = in.readInt();
        joinNum = in.readInt();
        title = in.readString();
        intro = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topicId);
        dest.writeInt(joinNum);
        dest.writeString(title);
        dest.writeString(intro);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicEntity> CREATOR = new Creator<TopicEntity>() {
        @Override
        public TopicEntity createFromParcel(Parcel in) {
            return new TopicEntity(in);
        }

        @Override
        public TopicEntity[] newArray(int size) {
            return new TopicEntity[size];
        }
    };

    @Override
    public void parseJson(JSONObject root) {
        // Keys are capitalized here, unlike fromJson; joinNum and intro stay untouched.
        topicId = root.optInt("TopicId");
        title = root.optString("Title");
    }

    /**
     * Returns null for null or empty input and for text that is not a JSON object; missing keys
     * give 0 or an empty string instead of failing.
     */
    public static TopicEntity fromJson(String json) {
        TopicEntity topicEntity = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                topicEntity = new TopicEntity();
                JSONObject root = new JSONObject(json);
                topicEntity.topicId = root.optInt("id");
                topicEntity.joinNum = root.optInt("joinNum");
                topicEntity.title = root.optString("title");
                topicEntity.intro = root.optString("intro");
            } catch (JSONException e) {
                e.printStackTrace();
                // Discards the half-built object so callers see null, never a partial topic.
                topicEntity = null;
            }
        }
        return topicEntity;
    }

    /**
     * Returns null for a null topic. A null title or intro is dropped by JSONObject.put, so
     * fromJson reads it back as an empty string.
     */
    public static String toJson(TopicEntity topicEntity) {
        String json = null;
        if (topicEntity != null) {
            try {
                JSONObject root = new JSONObject();
                root.put("id", topicEntity.topicId);
                root.put("joinNum", topicEntity.joinNum);
                root.put("title", topicEntity.title);
                root.put("intro", topicEntity.intro);
                json = root.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
