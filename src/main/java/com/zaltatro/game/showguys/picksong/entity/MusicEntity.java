/*
 * Holds one song's metadata and play range, and moves it two ways: through Android Parcels via
 * writeToParcel and CREATOR, and through JSON text via fromJson and toJson. Both paths carry the
 * same eight fields. The parcel path depends on reading them back in exactly the order
 * writeToParcel writes them.
 */
package com.zaltatro.game.showguys.picksong.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicEntity implements Parcelable {
    public String name;
    public String picUrl;
    public String hashKey;
    public String songPath;
    public String lyricPath;//歌词文件
    /**
     * The -1 defaults hold for entities built directly and survive a parcel round trip. fromJson
     * uses optLong instead, which yields 0 for a missing key, so a JSON entity without these keys
     * ends up with 0, not -1.
     */
    public long rangeStart = -1;
    public long rangeEnd = -1;
    public long duration;//总时长

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(picUrl);
        dest.writeString(hashKey);
        dest.writeString(songPath);
        dest.writeString(lyricPath);
        dest.writeLong(rangeStart);
        dest.writeLong(rangeEnd);
        dest.writeLong(duration);
    }

    public static final Creator<MusicEntity> CREATOR = new Creator<MusicEntity>() {
        @Override
        public MusicEntity createFromParcel(Parcel source) {
            // Fields are read in the same order writeToParcel writes them. Reordering either side
            // shifts every later value, and the longs are then read from the wrong positions.
            MusicEntity musicEntity = new MusicEntity();
            musicEntity.name = source.readString();
            musicEntity.picUrl = source.readString();
            musicEntity.hashKey = source.readString();
            musicEntity.songPath = source.readString();
            musicEntity.lyricPath = source.readString();
            musicEntity.rangeStart = source.readLong();
            musicEntity.rangeEnd = source.readLong();
            musicEntity.duration = source.readLong();
            return musicEntity;
        }

        @Override
        public MusicEntity[] newArray(int size) {
            return new MusicEntity[size];
        }
    };

    @Nullable
    public static MusicEntity fromJson(String json){
        MusicEntity musicEntity = null;

        try {
            // Null or empty text returns null, as does text that is not a JSON object (the
            // JSONException branch). Otherwise missing string keys become "" through optString and
            // missing numeric keys become 0.
            if(!TextUtils.isEmpty(json)) {
                musicEntity=new MusicEntity();
                JSONObject jsonObject=new JSONObject(json);
                musicEntity.name=jsonObject.optString("name");
                musicEntity.picUrl=jsonObject.optString("picUrl");
                musicEntity.hashKey=jsonObject.optString("hashKey");
                musicEntity.songPath=jsonObject.optString("songPath");
                musicEntity.lyricPath=jsonObject.optString("lyricPath");
                musicEntity.rangeStart=jsonObject.optLong("rangeStart");
                musicEntity.rangeEnd=jsonObject.optLong("rangeEnd");
                musicEntity.duration=jsonObject.optLong("duration");
            }
        }catch (JSONException e){
            e.printStackTrace();
            musicEntity=null;
        }
        return musicEntity;
    }

    @Nullable
    public static String toJson(MusicEntity musicEntity){
        String jsonStr=null;
        // A null entity yields null. In org.json, putting a null String removes the key, so a null
        // field is omitted from the output and comes back as "" when fromJson reads it.
        if(musicEntity!=null){
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("name",musicEntity.name);
                jsonObject.put("picUrl",musicEntity.picUrl);
                jsonObject.put("hashKey",musicEntity.hashKey);
                jsonObject.put("songPath",musicEntity.songPath);
                jsonObject.put("lyricPath",musicEntity.lyricPath);
                jsonObject.put("rangeStart",musicEntity.rangeStart);
                jsonObject.put("rangeEnd",musicEntity.rangeEnd);
                jsonObject.put("duration",musicEntity.duration);
                jsonStr=jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                jsonStr=null;
            }
        }
        return jsonStr;
    }

}
