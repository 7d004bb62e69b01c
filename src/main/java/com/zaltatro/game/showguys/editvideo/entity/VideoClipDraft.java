/*
 * Holds one editing draft: its original and background music, the ordered list of video parts,
 * title, topic, album flag, and paths under a per-draft cache directory. A draft can be sent
 * through a Parcel, saved to and loaded from JSON, and deep-copied with copy(). partIndex is a
 * cursor shared by firstPart, firstValidPart, nextPart and selectPart. nextPart, firstValidPart
 * and totalDuration all skip parts whose optFlag is 2. setVideoParts and the Parcel constructor
 * turn an empty part list into null, and hasParts and getPartCount handle both null and empty.
 */
package com.zaltatro.game.showguys.editvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.game.showguys.data.pojos.TopicEntity;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.HashUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoClipDraft implements Parcelable, Cloneable {

    public MusicEntity originMusic;
    private MusicEntity bgMusic;
    private ArrayList<VideoPart> videoParts;

    /**
     * 当前视频片段在videoParts中的索引
     */
    private int partIndex = 0;


    private String title;
    /**
     * Stored as 1 or 0 rather than as a boolean; a new draft starts at 1.
     */
    private int pushToAlbum = 1;
    private TopicEntity topic;
    private String cacheDir;
    public String resultFile;
    private long duration;
    private String configFile;
    private String hashKey;

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one order without
     * the other misreads every later field.
     */
    private VideoClipDraft(Parcel src) {
        originMusic = src.readParcelable(MusicEntity.class.getClassLoader());
        bgMusic = src.readParcelable(MusicEntity.class.getClassLoader());
        videoParts = new ArrayList<>();
        src.readTypedList(this.videoParts, VideoPart.CREATOR);
        // Keeps the convention that no parts means a null list, not an empty one.
        if (videoParts.size() == 0) videoParts = null;
        title = src.readString();
        pushToAlbum = src.readInt();
        topic = src.readParcelable(TopicEntity.class.getClassLoader());
        cacheDir = src.readString();
        resultFile = src.readString();
        configFile = src.readString();
        hashKey = src.readString();
        duration = src.readLong();
    }


    public VideoClipDraft() {

    }

    public void setOriginMusic(MusicEntity originMusic) {
        this.originMusic = originMusic;
    }

    public void setBgMusic(MusicEntity bgMusic) {
        this.bgMusic = bgMusic;
    }

    public MusicEntity getOriginMusic() {
        return originMusic;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getCacheDir() {
        // Makes a new timestamped folder when there is no path yet or the folder is gone, and
        // recomputes hashKey from the new path. A deleted folder therefore gives the draft a new
        // directory and a new key.
        if (cacheDir == null || !new File(cacheDir).exists()) {
            // The trailing slash lets getConfigFilePath append a file name by plain concatenation.
            cacheDir = StoragePaths.draftDir + "/draft_" + System.currentTimeMillis() + "/";
            FileUtils2.createFolder(cacheDir);
            hashKey = HashUtils.hash(cacheDir);
        }
        return cacheDir;
    }

    public String getStorageDir() {
        return StoragePaths.imageDir;
    }

    public String newPartFilePath() {
        File partFile = new File(getCacheDir(), "sg_part_" + System.currentTimeMillis() + ".mp4");
        return partFile.getAbsolutePath();
    }

    public String newResultFilePath() {
        File resultFile = new File(getCacheDir(), "sg_result" + System.currentTimeMillis() + ".mp4");
        return resultFile.getAbsolutePath();
    }

    public String getConfigFilePath() {
        if (configFile == null) {
            // Built once from the cache directory and then kept as it is.
            configFile = getCacheDir() + "cachefile.txt";
        }
        return configFile;
    }

    public void setVideoParts(ArrayList<VideoPart> videoParts) {
        // Copies only non-null parts whose filePath is an existing regular file. If none survive,
        // the list becomes null.
        if (videoParts != null) {
            this.videoParts = new ArrayList<>();
            for (VideoPart part : videoParts) {
                if (part == null) continue;
                if (isExistingFile(part.filePath)) this.videoParts.add(part);
            }
            if (this.videoParts.size() == 0) this.videoParts = null;
        } else {
            this.videoParts = null;
        }
    }

    public void addVideoPart(VideoPart videoPart) {
        if (videoPart != null) {
            if (videoParts == null) {
                videoParts = new ArrayList<>();
            }
            videoParts.add(videoPart);
        }
    }

    public ArrayList<VideoPart> getVideoParts() {
        return videoParts;
    }

    public MusicEntity getBgMusic() {
        return bgMusic;
    }

    public void moveVideoPart(int fromIndex, int toIndex) {
        // Both indexes must be inside the list. After the move, every part from the lower index
        // onward gets start times laid end to end. For example, with A 0-3000, B 3000-5000 and C
        // 5000-9000, moving index 2 to 0 gives C 0-4000, A 4000-7000 and B 7000-9000.
        if (videoParts != null && fromIndex >= 0 && fromIndex < videoParts.size() && toIndex >= 0 && toIndex < videoParts.size()) {
            // The timeline is rebuilt from the earlier of the two indexes, because parts before it
            // keep their places.
            int changeStart = fromIndex > toIndex ? toIndex : fromIndex;
            // The start time is read before the move, so the rebuilt timeline starts where the
            // changed stretch began.
            long startTime = 0;
            if (videoParts.get(changeStart) != null) {
                startTime = videoParts.get(changeStart).partStartTime;
            }
            // remove shifts later items left, and add then inserts at toIndex in the shortened
            // list. This places the part exactly at toIndex.
            videoParts.add(toIndex, videoParts.remove(fromIndex));
            for (int i = changeStart; i < videoParts.size(); i++) {
                VideoPart part = videoParts.get(i);
                if (part != null) {
                    long playTime = part.partEndTime - part.partStartTime;
                    part.partStartTime = startTime;
                    part.partEndTime = startTime + playTime;
                    startTime += playTime;
                }
            }
        }
    }

    public VideoPart firstPart() {
        if (hasParts()) {
            partIndex = 0;
            return videoParts.get(partIndex);
        }
        return null;
    }

    public VideoPart firstValidPart() {
        if (videoParts != null) {
            for (int i = 0; i < videoParts.size(); i++) {
                // Parts with optFlag 2 are passed over, and partIndex is left on the part that is
                // returned.
                if (videoParts.get(i).optFlag != 2) {
                    partIndex = i;
                    return videoParts.get(partIndex);
                }
            }
        }
        return null;
    }

    /**
     * Compares by identity with the last part.
     */
    public boolean isLast(VideoPart videoPart) {
        return videoPart != null && hasParts() && videoPart == videoParts.get(videoParts.size() - 1);
    }

    public boolean isFirstPart(VideoPart videoPart) {
        return videoPart != null && hasParts() && videoPart == videoParts.get(0);
    }

    /**
     * Advances the cursor with wrap-around and checks at most one full round. For example, with 3
     * parts and partIndex 2, the next index checked is 0. It returns null if every part has
     * optFlag 2.
     */
    public VideoPart nextPart() {
        if (hasParts()) {
            for (int i = 0; i < videoParts.size(); i++) {
                partIndex++;
                if (partIndex > videoParts.size() - 1) partIndex = 0;
                VideoPart videoPart = videoParts.get(partIndex);
                if (videoPart.optFlag != 2) {
                    return videoPart;
                }
            }
        }
        return null;
    }

    public int getPartCount() {
        return videoParts != null ? videoParts.size() : 0;
    }

    public void removeVideoPart(int videoPartIndex) {
        // An index out of range is ignored. partIndex is not adjusted after a removal.
        if (hasParts() && videoPartIndex >= 0 && videoPartIndex < getPartCount()) {
            videoParts.remove(videoPartIndex);
        }
    }

    public VideoPart selectPart(int videoPartIndex) {
        if (videoParts != null && videoPartIndex >= 0 && videoPartIndex < videoParts.size()) {
            partIndex = videoPartIndex;
            return videoParts.get(partIndex);
        }
        return null;
    }

    /**
     * Sums each part's rangEndTime minus rangStartTime, not its part times, skipping null parts
     * and parts with optFlag 2. For example, ranges 0-2000 and 500-1500 give 3000.
     */
    public long totalDuration() {
        long duration = 0;
        if (videoParts != null) {
            for (VideoPart part : videoParts) {
                if (part == null) continue;
                if (part.optFlag == 2) continue;
                duration += (part.rangEndTime - part.rangStartTime);
            }
        }
        return duration;
    }

    public boolean hasParts() {
        return videoParts != null && videoParts.size() > 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopic(TopicEntity topic) {
        this.topic = topic;
    }

    public String getTitle() {
        return title;
    }

    public TopicEntity getTopic() {
        return topic;
    }

    public void setPushToAlbum(boolean pushToAlbum) {
        this.pushToAlbum = pushToAlbum ? 1 : 0;
    }

    public boolean isPushToAlbum() {
        return pushToAlbum == 1;
    }

    /**
     * True only for a non-empty path that names an existing regular file, so a directory does not
     * count.
     */
    private boolean isExistingFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor.
        dest.writeParcelable(this.originMusic, flags);
        dest.writeParcelable(this.bgMusic, flags);
        dest.writeTypedList(this.videoParts);
        dest.writeString(this.title);
        dest.writeInt(this.pushToAlbum);
        dest.writeParcelable(this.topic, flags);
        dest.writeString(this.cacheDir);
        dest.writeString(this.resultFile);
        dest.writeString(this.configFile);
        dest.writeString(this.hashKey);
        dest.writeLong(this.duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two public helpers only forward, so createFromParcel and readFromParcel build the same
     * object.
     */
    public static final Creator<VideoClipDraft> CREATOR =
            new Creator<VideoClipDraft>() {
                public VideoClipDraft readFromParcel(Parcel src) {
                    return new VideoClipDraft(src);
                }

                public VideoClipDraft[] newVideoClipDraftArray(int size) {
                    return new VideoClipDraft[size];
                }

                @Override
                public VideoClipDraft createFromParcel(Parcel source) {
                    return readFromParcel(source);
                }

                @Override
                public VideoClipDraft[] newArray(int size) {
                    return newVideoClipDraftArray(size);
                }
            };

    /**
     * Returns null for an empty path, for a file that readFile returns null for, or for content
     * fromJson rejects.
     */
    public static VideoClipDraft loadFromFile(String cacheFilePath) {
        if (!TextUtils.isEmpty(cacheFilePath)) {
            StringBuilder sb = FileUtils2.readFile(cacheFilePath);
            if (sb != null) {
                return VideoClipDraft.fromJson(sb.toString());
            }
        }
        return null;
    }

    /**
     * Returns null for an empty string or for text that is not a JSON object. Missing keys fall
     * back to the optX defaults, such as an empty string for text fields.
     */
    public static VideoClipDraft fromJson(String json) {
        VideoClipDraft draft = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                draft = new VideoClipDraft();
                JSONObject jsonObject = new JSONObject(json);
                draft.title = jsonObject.optString("title");
                // optInt gives 0 when the key is missing, so a loaded draft then has the album
                // flag off, unlike a new draft.
                draft.pushToAlbum = jsonObject.optInt("isPushToAlbum");
                draft.topic = TopicEntity.fromJson(jsonObject.optString("topicEntity"));
                draft.cacheDir = jsonObject.optString("cacheDir");
                draft.resultFile = jsonObject.optString("resultFile");
                draft.originMusic = MusicEntity.fromJson(jsonObject.optString("originMusic"));
                draft.bgMusic = MusicEntity.fromJson(jsonObject.optString("bgMusic"));
                draft.videoParts = VideoPart.fromJsonArray(jsonObject.optJSONArray("videoParts"));
                draft.configFile = jsonObject.optString("configFile");
                draft.hashKey = jsonObject.optString("hashKey");
                draft.duration = jsonObject.optLong("duration");
            } catch (JSONException e) {
                draft = null;
                e.printStackTrace();
            }
        }
        return draft;
    }

    public static String toJson(VideoClipDraft draft) {
        String result = null;
        if (draft != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", draft.title);
                jsonObject.put("isPushToAlbum", draft.pushToAlbum);
                jsonObject.put("topicEntity", TopicEntity.toJson(draft.topic));
                jsonObject.put("cacheDir", draft.cacheDir);
                jsonObject.put("resultFile", draft.resultFile);
                jsonObject.put("configFile", draft.configFile);
                jsonObject.put("hashKey", draft.hashKey);
                jsonObject.put("duration", draft.duration);
                jsonObject.put("originMusic", MusicEntity.toJson(draft.originMusic));
                jsonObject.put("bgMusic", MusicEntity.toJson(draft.bgMusic));
                // The videoParts key is written only when there are parts, so a draft with no
                // parts saves without it.
                if (draft.videoParts != null && draft.videoParts.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (VideoPart part : draft.videoParts) {
                        jsonArray.put(VideoPart.toJson(part));
                    }
                    jsonObject.put("videoParts", jsonArray);
                }
                result = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * clone copies the fields shallowly, and then each part is copied on its own so the copy's
     * parts are separate objects. Any exception or error makes copy return null.
     */
    public VideoClipDraft copy() {
        VideoClipDraft copy = null;
        try {
            copy = (VideoClipDraft) super.clone();
            if (copy.hasParts()) {
                ArrayList<VideoPart> partCopy = new ArrayList<VideoPart>();
                for (VideoPart part : copy.getVideoParts()) {
                    part = part.copy();
                    partCopy.add(part);
                }
                // Going through setVideoParts drops copied parts whose files no longer exist, and
                // leaves a null list if none are left.
                copy.setVideoParts(partCopy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            copy = null;
        } catch (Error e) {
            e.printStackTrace();
            copy = null;
        }
        return copy;
    }
}
