/*
 * Uses the same four fields, JSON keys and parcel layout as DataEntity. Its only constructor takes
 * a Parcel, so a new instance comes from CREATOR, and parseJson can then overwrite its fields from
 * JSON.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FileInfoEntity implements Parcelable, JsonParsable {

    private String url;
    private long fileSize;
    private String extName;
    private String addTime;


    /**
     * Must read in the order writeToParcel writes: url, fileSize, extName, addTime. This protected
     * constructor is the class's only one.
     */
    protected FileInfoEntity(Parcel in) {
        url = in.readString();
        fileSize = in.readLong();
        extName = in.readString();
        addTime = in.readString();
    }

    public static final Creator<FileInfoEntity> CREATOR = new Creator<FileInfoEntity>() {
        @Override
        public FileInfoEntity createFromParcel(Parcel in) {
            return new FileInfoEntity(in);
        }

        @Override
        public FileInfoEntity[] newArray(int size) {
            return new FileInfoEntity[size];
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
        // Missing keys leave "" in the string fields and 0 in fileSize, rather than null, and a
        // null jobj throws NullPointerException.
        url = jobj.optString("url");
        fileSize = jobj.optLong("fileSize");
        extName = jobj.optString("extName");
        addTime = jobj.optString("addTime");
    }
}
