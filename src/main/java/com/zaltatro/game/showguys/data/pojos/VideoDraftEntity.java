/*
 * Mutable holder for a video draft's details, filled through setters; it has no JSON or Parcel
 * conversion.
 */
package com.zaltatro.game.showguys.data.pojos;

public class VideoDraftEntity {

    private String videoHash;
    private String thumb;
    private String bgmHash;
    private String bgmName;
    private String topicName;
    /**
     * Paired with topicName; both are write-only here, since no getters exist for them.
     */
    private int topicId;
    private String description;
    private int duration;
    /**
     * Has a getter but no setter, so it stays 0 unless set elsewhere in this class.
     */
    private int score;


    public String getVideoHash() {
        return videoHash;
    }

    public void setVideoHash(String videoHash) {
        this.videoHash = videoHash;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBgmHash() {
        return bgmHash;
    }

    public void setBgmHash(String bgmHash) {
        this.bgmHash = bgmHash;
    }

    public String getBgmName() {
        return bgmName;
    }

    public void setBgmName(String bgmName) {
        this.bgmName = bgmName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getScore() {
        return score;
    }
}
