/*
 * Holds the title, description, link and icon address of a share and carries them between Android
 * components as a Parcelable. The parcel constructor reads the four strings in the order
 * writeToParcel writes them, so adding a field means changing both in step.
 */
package com.zaltatro.game.showguys.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable {

    private String title;
    private String desc;
    private String linkUrl;
    private String iconUrl;

    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        title = in.readString();
        desc = in.readString();
        linkUrl = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(desc);
        parcel.writeString(linkUrl);
        parcel.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    @Override
    public String toString() {
        // Puts each field on its own line; unset fields print as null.
        return "title:" + title +"\n desc:" + desc +"\n iconResUrl:" + iconUrl +"\n" + " linkUrl:" + linkUrl;
    }

}
