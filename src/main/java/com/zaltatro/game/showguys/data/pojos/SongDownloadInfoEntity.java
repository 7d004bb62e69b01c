/*
 * Pairs a song hash with its download URL. parseJson fills both from JSON, Parcelable carries them
 * between components, and getters read them.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SongDownloadInfoEntity implements Parcelable, JsonParsable {

    private String songHash;
    private String songUrl;

    public SongDownloadInfoEntity() {
    }


    /**
     * Reads songHash and then songUrl, the same order writeToParcel uses.
     */
    protected SongDownloadInfoEntity(Parcel in) {
        songHash = in.readString();
        songUrl = in.readString();
    }

    public static final Creator<SongDownloadInfoEntity> CREATOR = new Creator<SongDownloadInfoEntity>() {
        @Override
        public SongDownloadInfoEntity createFromParcel(Parcel in) {
            return new SongDownloadInfoEntity(in);
        }

        @Override
        public SongDownloadInfoEntity[] newArray(int size) {
            return new SongDownloadInfoEntity[size];
        }
    };


    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songHash);
        dest.writeString(songUrl);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        // Missing keys give "" rather than null, so both getters return non-null strings after a
        // parse. A null jobj throws NullPointerException.
        songHash =jobj.optString("songHash");
        songUrl = jobj.optString("songUrl");
    }

    public String getSongHash() {
        return songHash;
    }

    public String getSongUrl() {
        return songUrl;
    }
}
