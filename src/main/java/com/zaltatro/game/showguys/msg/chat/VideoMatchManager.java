/*
 * A single shared instance holds at most one listener: a newer setListener replaces the older one,
 * and notifyResult delivers to whichever is registered at that moment, or drops the result if none
 * is.
 */
package com.zaltatro.game.showguys.msg.chat;

import com.zaltatro.game.showguys.home.entities.VideoEntity;

/**
 * Hands the choice made on the video page (1 = send this video, 0 = back) to the video picker that
 * opened it.
 */
public class VideoMatchManager {

    public interface VideoMatchListener {
        void onResult(int result, VideoEntity videoEntity);
    }

    private static final VideoMatchManager instance = new VideoMatchManager();
    private VideoMatchListener listener;

    public static VideoMatchManager getInstance() {
        return instance;
    }

    public synchronized void setListener(VideoMatchListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the listener only if it is still the registered one, so a replaced picker cannot
     * clear a newer picker's registration.
     */
    public synchronized void clearListener(VideoMatchListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Reads the listener under the lock but calls it outside, so the callback may set or clear
     * listeners without blocking.
     */
    public void notifyResult(int result, VideoEntity videoEntity) {
        VideoMatchListener current;
        synchronized (this) {
            current = listener;
        }
        if (current != null) {
            current.onResult(result, videoEntity);
        }
    }
}
