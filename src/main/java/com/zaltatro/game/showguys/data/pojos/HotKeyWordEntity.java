/*
 * Pairs an integer id with a keyword string, filled from JSON and passed between components as a
 * Parcelable. Only the keyword has a getter.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HotKeyWordEntity implements Parcelable, JsonParsable {

    private int hotKeyId;
    private String hotKeyWord;

    public HotKeyWordEntity() {
    }


    /**
     * Reads the int first and then the string, matching writeToParcel.
     */
    protected HotKeyWordEntity(Parcel in) {
        hotKeyId = in.readInt();
        hotKeyWord = in.readString();
    }

    public static final Creator<HotKeyWordEntity> CREATOR = new Creator<HotKeyWordEntity>() {
        @Override
        public HotKeyWordEntity createFromParcel(Parcel in) {
            return new HotKeyWordEntity(in);
        }

        @Override
        public HotKeyWordEntity[] newArray(int size) {
            return new HotKeyWordEntity[size];
        }
    };

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hotKeyId);
        dest.writeString(hotKeyWord);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        // A missing "hotKeyId" gives 0 and a missing "hotKeyWord" gives "", so getHotKeyWord never
        // returns null after a parse.
        hotKeyId = jobj.optInt("hotKeyId");
        hotKeyWord = jobj.optString("hotKeyWord");
    }

    public String getHotKeyWord() {
        return hotKeyWord;
    }
}
