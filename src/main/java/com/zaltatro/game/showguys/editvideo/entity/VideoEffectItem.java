/*
 * Plain holder pairing a display name and an int animId with a VideoEffect; the fields are public
 * and are set directly or through the three-argument constructor.
 */
package com.zaltatro.game.showguys.editvideo.entity;

/**
 * effect 实体model
 */
public class VideoEffectItem {
    public String name;
    public int animId;
    public VideoEffect effect;

    public VideoEffectItem() {
    }

    public VideoEffectItem(String name, int animId, VideoEffect effect) {
        this.name = name;
        this.animId = animId;
        this.effect = effect;
    }
}
