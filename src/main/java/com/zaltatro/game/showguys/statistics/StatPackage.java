package com.zaltatro.game.showguys.statistics;

import com.zaltatro.showguys.framework.util.Logger;

/**
 * One statistics event: where it happened (position), what was done (action) and the users and
 * video involved, or a crash log. Built fluently and handed on with send().
 */
public class StatPackage {
    private int position;
    private int action;
    private int userId;
    private int targetUserId;
    private int kugouId;
    private int toKugouId;
    private int videoId;
    private String crashLog;

    public static StatPackage create() {
        return new StatPackage();
    }

    public StatPackage setPosition(int position) {
        this.position = position;
        return this;
    }

    public StatPackage setAction(int action) {
        this.action = action;
        return this;
    }

    public StatPackage setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public StatPackage setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
        return this;
    }

    public StatPackage setKugouId(int kugouId) {
        this.kugouId = kugouId;
        return this;
    }

    public StatPackage setToKugouId(int toKugouId) {
        this.toKugouId = toKugouId;
        return this;
    }

    public StatPackage setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public StatPackage setCrashLog(String crashLog) {
        this.crashLog = crashLog;
        return this;
    }

    public String getCrashLog() {
        return crashLog;
    }

    /**
     * The API has no command for user events, so they are only written to the log.
     */
    public void send() {
        Logger.debug("StatPackage", "position=" + position + " action=" + action + " userId=" + userId
                + " targetUserId=" + targetUserId + " kugouId=" + kugouId + " toKugouId=" + toKugouId + " videoId=" + videoId);
    }
}
