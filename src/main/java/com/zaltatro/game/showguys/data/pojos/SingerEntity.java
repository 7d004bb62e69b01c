/*
 * Holds name, artist, picture and group strings, filled from JSON by parseJson and passed between
 * components as a Parcelable. Only name has a getter and a setter, so callers can replace the name
 * after parsing.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SingerEntity implements Parcelable, JsonParsable {

    private String name;
    private String artist;
    private String pic;
    private String group;

    public SingerEntity() {
    }


    /**
     * Reads the four strings in writeToParcel's order: name, artist, pic, group.
     */
    protected SingerEntity(Parcel in) {
        name = in.readString();
        artist = in.readString();
        pic = in.readString();
        group = in.readString();
    }

    public static final Creator<SingerEntity> CREATOR = new Creator<SingerEntity>() {
        @Override
        public SingerEntity createFromParcel(Parcel in) {
            return new SingerEntity(in);
        }

        @Override
        public SingerEntity[] newArray(int size) {
            return new SingerEntity[size];
        }
    };
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(pic);
        dest.writeString(group);
    }


    @Override
    public void parseJson(JSONObject jobj) {
        // The keys are read in a different order than the parcel fields, which does no harm
        // because each value is looked up by name. Missing keys give "".
        artist = jobj.optString("Artist");
        name = jobj.optString("Name");
        pic = jobj.optString("Pic");
        group =jobj.optString("Group");
    }
}
