/*
 * Carries an upload key and token between components through a Parcel. parseJson leaves both
 * fields untouched, so an instance filled only from JSON keeps them null; the Parcel path is the
 * only way shown to set them.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UploadAuthEntity implements Parcelable, JsonParsable {

    private String authKey;
    private String authToken;


    public UploadAuthEntity() {
    }

    /**
     * Reads authKey before authToken, the same order writeToParcel uses.
     */
    protected UploadAuthEntity(Parcel in) {
        authKey = in.readString();
        authToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authKey);
        dest.writeString(authToken);
    }

    @Override
    public void parseJson(JSONObject root) {

    }

    public static final Creator<UploadAuthEntity> CREATOR = new Creator<UploadAuthEntity>() {
        @Override
        public UploadAuthEntity createFromParcel(Parcel in) {
            return new UploadAuthEntity(in);
        }

        @Override
        public UploadAuthEntity[] newArray(int size) {
            return new UploadAuthEntity[size];
        }
    };
}
