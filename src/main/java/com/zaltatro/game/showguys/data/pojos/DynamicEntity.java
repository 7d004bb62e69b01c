/*
 * Holds five integer counters taken from JSON by parseJson and passed between components as a
 * Parcelable. No getters are defined, so the counts are read back only from a Parcel.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DynamicEntity implements Parcelable, JsonParsable {

    private int concerns;
    private int fans;
    private int favours;
    private int likes;
    private int works;

    public DynamicEntity() {
    }


    /**
     * Reads the ints in writeToParcel's order: concerns, fans, favours, likes, works. A mismatch
     * would shift each count into the wrong field.
     */
    protected DynamicEntity(Parcel in) {
        concerns = in.readInt();
        fans = in.readInt();
        favours = in.readInt();
        likes = in.readInt();
        works = in.readInt();
    }

    public static final Creator<DynamicEntity> CREATOR = new Creator<DynamicEntity>() {
        @Override
        public DynamicEntity createFromParcel(Parcel in) {
            return new DynamicEntity(in);
        }

        @Override
        public DynamicEntity[] newArray(int size) {
            return new DynamicEntity[size];
        }
    };

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(concerns);
        dest.writeInt(fans);
        dest.writeInt(favours);
        dest.writeInt(likes);
        dest.writeInt(works);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        // The JSON keys are capitalized and the lookup is case-sensitive. optInt gives 0 for a
        // missing or non-numeric value, so {"Fans":3} sets fans to 3 and leaves the other four at
        // 0.
        concerns = jobj.optInt("Concerns");
        fans = jobj.optInt("Fans");
        favours = jobj.optInt("Favours");
        likes = jobj.optInt("Likes");
        works = jobj.optInt("Works");
    }
}
