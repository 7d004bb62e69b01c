/*
 * Holds four integer counts read from JSON by parseJson and passed between components as a
 * Parcelable. The class defines no getters, so the counts leave it only through a Parcel.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RedPointEntity implements Parcelable, JsonParsable {

    private int concern;
    private int recommend;
    private int newCount;
    private int message;

    public RedPointEntity() {
    }


    /**
     * Reads in writeToParcel's order: concern, recommend, newCount, message.
     */
    protected RedPointEntity(Parcel in) {
        concern = in.readInt();
        recommend = in.readInt();
        newCount = in.readInt();
        message = in.readInt();
    }

    public static final Creator<RedPointEntity> CREATOR = new Creator<RedPointEntity>() {
        @Override
        public RedPointEntity createFromParcel(Parcel in) {
            return new RedPointEntity(in);
        }

        @Override
        public RedPointEntity[] newArray(int size) {
            return new RedPointEntity[size];
        }
    };

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(concern);
        dest.writeInt(recommend);
        dest.writeInt(newCount);
        dest.writeInt(message);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        // newCount comes from the key "New", and message comes from lowercase "message" while the
        // other keys are capitalized. Lookups are case-sensitive, so "Message" would not match,
        // and optInt gives 0 for any missing key.
        concern  =jobj.optInt("Concern");
        recommend = jobj.optInt("Recommend");
        newCount = jobj.optInt("New");
        message = jobj.optInt("message");
    }
}
