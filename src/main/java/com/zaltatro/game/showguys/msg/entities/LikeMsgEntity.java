/*
 * Carries one like message (the liking User, the VideoEntity, the like time and a title) across
 * Android components as a Parcelable. writeToParcel writes the four fields in order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.zaltatro.game.showguys.msg.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;

public class LikeMsgEntity implements Parcelable {

    User user;
    VideoEntity video;
    long likeTime;
    String title;

    protected LikeMsgEntity(Parcel in){
        // Nested parcelables are read with their own class loaders, in the order writeToParcel
        // writes them: user, video, likeTime, title.
        user = in.readParcelable(User.class.getClassLoader());
        video = in.readParcelable(VideoEntity.class.getClassLoader());
        likeTime = in.readLong();
        title = in.readString();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public VideoEntity getVideo() {
        return video;
    }

    public void setVideo(VideoEntity video) {
        this.video = video;
    }

    public long getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(long likeTime) {
        this.likeTime = likeTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user,flags);
        dest.writeParcelable(video,flags);
        dest.writeLong(likeTime);
        dest.writeString(title);
    }

    public LikeMsgEntity (){

    }

    /**
     * Both Creator methods delegate to typed create overloads chosen by argument type, so a Parcel
     * yields a new LikeMsgEntity and an int yields an empty array of that length.
     */
    public static final Creator<LikeMsgEntity> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {

            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return create(size);
        }

        public LikeMsgEntity create(Parcel source){
            return new LikeMsgEntity(source);
        }

        public LikeMsgEntity[] create(int size){
            return new LikeMsgEntity[size];
        }
    };
}
