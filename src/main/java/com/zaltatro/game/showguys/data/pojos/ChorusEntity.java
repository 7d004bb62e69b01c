/*
 * Holds chorus timing as three long values. parseJson fills them from JSON, Parcelable carries
 * them between Android components, and getters expose them without setters.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChorusEntity implements Parcelable, JsonParsable {

    private long startTime;
    private long endTime;
    private long timeLength;

    public ChorusEntity() {
    }


    /**
     * Reads the three longs in the same order writeToParcel writes them. If either order changes
     * without the other, the values arrive swapped.
     */
    protected ChorusEntity(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        timeLength = in.readLong();
    }

    public static final Creator<ChorusEntity> CREATOR = new Creator<ChorusEntity>() {
        @Override
        public ChorusEntity createFromParcel(Parcel in) {
            return new ChorusEntity(in);
        }

        @Override
        public ChorusEntity[] newArray(int size) {
            return new ChorusEntity[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(timeLength);
    }

    @Override
    public void parseJson(JSONObject jobj) {
            // optLong returns 0 for a missing or non-numeric key, so absent timings read as 0
            // instead of throwing. A null jobj throws NullPointerException.
            startTime = jobj.optLong("songStartTime");
            endTime= jobj.optLong("songEndTime");
            timeLength = jobj.optLong("songTimeLength");
    }
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTimeLength() {
        return timeLength;
    }
}
