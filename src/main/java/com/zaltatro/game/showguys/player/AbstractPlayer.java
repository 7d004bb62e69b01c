/*
 * Reports playback progress on top of BackgroundWorker. While playing, a worker message re-posts
 * itself every 30 ms and asks the main handler to sample the position. The sample goes to the
 * listener only when the position has changed and, after a seek, only once it has passed the
 * target. start, pause, stop and reset queue nothing until setOnProgressListener has set a
 * listener and called init(). Subclasses call these base methods alongside their engine calls.
 */
package com.zaltatro.game.showguys.player;

import android.os.Message;

import com.zaltatro.game.showguys.ui.base.BackgroundWorker;

/**
 * Player Progress Handling
 */
public abstract class AbstractPlayer extends BackgroundWorker implements Player {

    private ProgressListener progressListener;
    private volatile boolean playing = false;
    /**
     * Starts at -1 so the first sampled position counts as a change.
     */
    private long lastPosition = -1;
    // -100 means no seek is pending
    private long pendingSeek = -100;

    public AbstractPlayer(String workName) {
        super(workName);
    }

    @Override
    public void start() {
        if (hasListener()) {
            getWorkerHandler().sendEmptyMessage(TYPE_START);
        }
    }

    @Override
    public void pause() {
        if (hasListener()) {
            // Cleared at once, not when TYPE_STOP is handled, so a sample already queued on the
            // main handler stops reporting.
            playing = false;
            getWorkerHandler().removeMessages(TYPE_PROGRESS);
            getWorkerHandler().sendEmptyMessage(TYPE_STOP);
        }
    }

    @Override
    public void stop() {
        if (hasListener()) {
            getWorkerHandler().removeMessages(TYPE_PROGRESS);
            getWorkerHandler().sendEmptyMessage(TYPE_STOP);
        }
    }

    @Override
    public void release() {
        quit();
    }

    @Override
    public void reset() {
        pendingSeek = -100;
        if (hasListener()) {
            getWorkerHandler().removeMessages(TYPE_PROGRESS);
            getWorkerHandler().sendEmptyMessage(TYPE_STOP);
        }
    }

    @Override
    public void setOnProgressListener(ProgressListener listener) {
        this.progressListener = listener;
        if (progressListener != null) {
            init();
        }
    }

    private boolean hasListener() {
        return progressListener != null;
    }

    private static final int TYPE_START = 1;
    private static final int TYPE_STOP = 3;
    private static final int TYPE_PROGRESS = 2;

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case TYPE_PROGRESS:
                if (playing) {
                    getWorkerHandler().sendEmptyMessageDelayed(TYPE_PROGRESS, 30);
                    getMainHandler().sendEmptyMessage(1);
                }
                break;
            case TYPE_START:
                // Set before the first tick is queued, since a tick that sees playing false does
                // not re-post itself.
                playing = true;
                getWorkerHandler().sendEmptyMessage(TYPE_PROGRESS);
                break;
            case TYPE_STOP:
                playing = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // Records the target only; subclasses perform the seek in their engine.
        pendingSeek = msec;
    }

    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case 1:
                long current = getCurrentPosition();
                if (current != lastPosition) {
                    if (hasListener() && playing) {
                        // After a seek, hold back progress until playback has caught up with the target
                        if (pendingSeek != -100) {
                            // Example: after seekTo(10000), a sample of 10020 is held back (10060
                            // > 10020) and a sample of 10060 is reported; the return also skips
                            // updating lastPosition.
                            if (pendingSeek + 60 > current) {
                                return;
                            }
                            pendingSeek = -100;
                        }
                        progressListener.onProgress(this, getSpeed2(), current, getDuration());
                    }
                    lastPosition = current;
                }
                break;
            default:
                break;
        }
    }
}
