/*
 * Holds one contact row (its type, the last message and its time, a new-message count, the other
 * User and masterId) and moves it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the six fields in one fixed order, and CREATOR rebuilds instances
 * through that constructor. The two lists must therefore stay in step whenever a field is added or
 * moved.
 */
package com.zaltatro.game.showguys.msg.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.game.showguys.data.entity.BaseEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;

/**
 * 会话实体
 */
public class ContactEntity extends BaseEntity implements Parcelable {

    /**
     * Starts at 1 for instances made with the no-argument constructor; the Parcel constructor
     * replaces it with whatever value was written.
     */
    int contactType = 1;
    long masterId;
    String lastMsg;
    long lastMsgTime;
    int newMsgNum;
    User contact;

    /**
     * Reads in exactly the order writeToParcel writes; reading a field out of turn would shift
     * every later value.
     */
    protected ContactEntity(Parcel in){
        contactType = in.readInt();
        lastMsg = in.readString();
        lastMsgTime = in.readLong();
        newMsgNum = in.readInt();
        contact = in.readParcelable(User.class.getClassLoader());
        // masterId is read last, not in declaration order, because writeToParcel writes it last.
        masterId = in.readLong();
    }

    public long getMasterId() {
        return masterId;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setLastMsgTime(long newMsgTime) {
        this.lastMsgTime = newMsgTime;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public User getContact() {
        return contact;
    }

    public void setContact(User contact) {
        this.contact = contact;
    }

    public int getNewMsgNum() {
        return newMsgNum;
    }

    public void setNewMsgNum(int newMsgNum) {
        this.newMsgNum = newMsgNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contactType);
        dest.writeString(lastMsg);
        dest.writeLong(lastMsgTime);
        dest.writeInt(newMsgNum);
        dest.writeParcelable(contact,flags);
        dest.writeLong(masterId);
    }

    public ContactEntity (){

    }

    /**
     * createFromParcel and newArray forward to the typed create overloads, which Java picks by
     * argument type: a Parcel builds one ContactEntity, and an int sizes an empty array.
     */
    public static final Creator<ContactEntity> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {

            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return create(size);
        }

        public ContactEntity create(Parcel source){
            return new ContactEntity(source);
        }

        public ContactEntity[] create(int size){
            return new ContactEntity[size];
        }
    };
}
