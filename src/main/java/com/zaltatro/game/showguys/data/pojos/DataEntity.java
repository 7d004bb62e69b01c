/*
 * Holds a URL, a file size, an extension name and an add time. parseJson sets them from JSON, and
 * Parcelable carries them between components. No getters are defined, so the values leave this
 * object only through a Parcel.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DataEntity implements Parcelable, JsonParsable {

    private String url;
    private long fileSize;
    private String extName;
    private String addTime;

    public DataEntity() {
    }


    /**
     * Must read in the order writeToParcel writes: url, fileSize, extName, addTime.
     */
    protected DataEntity(Parcel in) {
        url = in.readString();
        fileSize = in.readLong();
        extName = in.readString();
        addTime = in.readString();
    }

    public static final Creator<DataEntity> CREATOR = new Creator<DataEntity>() {
        @Override
        public DataEntity createFromParcel(Parcel in) {
            return new DataEntity(in);
        }

        @Override
        public DataEntity[] newArray(int size) {
            return new DataEntity[size];
        }
    };

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(fileSize);
        dest.writeString(extName);
        dest.writeString(addTime);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        // For missing keys, optString gives "" and optLong gives 0, so a partial JSON object
        // leaves empty values rather than nulls. addTime is kept as text, not parsed.
        url = jobj.optString("url");
        fileSize = jobj.optLong("fileSize");
        extName = jobj.optString("extName");
        addTime =jobj.optString("addTime");
    }
}
