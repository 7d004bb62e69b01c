/*
 * Holds one song's metadata, filled from a server JSON object by parseJson or rebuilt from a
 * Parcel. parseJson takes singer and song name out of the file name, copies the scalar fields,
 * makes sure a singer always exists, and hands the same JSON object to a LyricEntity keyed by the
 * song hash. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class SongEntity implements Parcelable, JsonParsable {

    /**
     * 文件名称：歌手 - 歌名
     */
    private String fileName;

    /**
     * 歌曲名称
     */
    private String songName;

    /**
     * 歌曲时长
     */
    private long duration;

    /**
     * 歌曲hash
     */
    private String hash;

    private String imageUrl;

    /**
     * UI state set through setPlaying; parseJson never touches it, but it survives a Parcel round
     * trip.
     */
    private boolean playing = false;

    /**
     * UI state like playing; kept only through setDownloading and the Parcel.
     */
    private boolean downloading = false;

    private String extraInfo;
    /**
     * 歌曲大小
     */
    private long fileSize;
    /**
     * 扩展名
     */
    private String extName;
    /**
     * 比特率
     */
    private int bitrate;
    /**
     * 音乐收藏标记  1为收藏
     */
    private int collection;

    private SingerEntity singer;

    private LyricEntity lyric;


    public SongEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    protected SongEntity(Parcel in) {
        fileName = in.readString();
        songName = in.readString();
        duration = in.readLong();
        hash = in.readString();
        imageUrl = in.readString();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        playing = in.readByte() != 0;
        downloading = in.readByte() != 0;
        extraInfo = in.readString();
        fileSize = in.readLong();
        extName = in.readString();
        bitrate = in.readInt();
        collection = in.readInt();
        // Each nested Parcelable is read with its own class loader so its CREATOR can be found.
        singer = in.readParcelable(SingerEntity.class.getClassLoader());
        lyric = in.readParcelable(LyricEntity.class.getClassLoader());
    }

    public String getSongName() {
        return songName;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getHash() {
        return hash;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public SingerEntity getSinger() {
        return singer;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    /**
     * Only the value 1 counts as collected; 0, a missing key or any other number reads as false.
     */
    public boolean isCollected() {
        return this.collection == 1;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void parseJson(JSONObject root) {
        // optString yields an empty string for a missing key, and TextUtils.isEmpty then skips the
        // split.
        fileName = root.optString("songFileName");
        String[] names = null;
        if (!TextUtils.isEmpty(fileName)) {
            // Splits on every dash: "Singer - Title" gives ["Singer ", " Title"], which trim turns
            // into singer "Singer" and song "Title". "A - B - C" keeps only "A" and "B", and a
            // name with no dash leaves songName as it was.
            names = fileName.split("-");
        }
        if (names != null) {
            if (names.length >= 2) {
                singer = new SingerEntity();
                singer.setName(names[0].trim());
                songName = names[1].trim();
            }
        }

        fileSize = root.optLong("songFileSize");
        hash = root.optString("songHash");
        extName = root.optString("songExtName");
        duration = root.optLong("songDuration");
        bitrate = root.optInt("songBitrate");
        collection = root.optInt("songCollection");
        imageUrl = root.optString("songImageUrl");
        // 文件名中没有歌手时使用空歌手名
        if (singer == null) {
            singer = new SingerEntity();
            singer.setName("");
        }
        // The lyric is built once with the hash of the first parse; a later parseJson on the same
        // object reuses it and only feeds it the new JSON.
        if (lyric == null) {
            lyric = new LyricEntity(hash);
        }
        lyric.parseJson(root);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(songName);
        dest.writeLong(duration);
        dest.writeString(hash);
        dest.writeString(imageUrl);
        // Written as 1 or 0 to match the byte checks in the Parcel constructor.
        dest.writeByte((byte) (playing ? 1 : 0));
        dest.writeByte((byte) (downloading ? 1 : 0));
        dest.writeString(extraInfo);
        dest.writeLong(fileSize);
        dest.writeString(extName);
        dest.writeInt(bitrate);
        dest.writeInt(collection);
        dest.writeParcelable(singer, flags);
        dest.writeParcelable(lyric, flags);
    }

    public static final Creator<SongEntity> CREATOR = new Creator<SongEntity>() {
        @Override
        public SongEntity createFromParcel(Parcel in) {
            return new SongEntity(in);
        }

        @Override
        public SongEntity[] newArray(int size) {
            return new SongEntity[size];
        }
    };
}
