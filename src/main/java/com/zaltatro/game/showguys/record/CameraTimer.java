/*
 * Tracks recording progress as a list of closed segment lengths plus a running elapsedTime, capped
 * at maxDuration. start() and stop() only flip isRunning and post messages to the worker handler.
 * The worker relays those messages to the main handler, where advanceTimer, recordSegment and
 * every listener callback run. While running, the worker re-posts WORKER_TICK every 32 ms, and
 * each tick becomes one MAIN_TICK that advances elapsedTime by a speed-dependent step.
 * getLastSegmentTimes and removeLastSegment treat elapsedTime as the end of the last stored
 * segment.
 */
package com.zaltatro.game.showguys.record;

import android.os.Message;

import com.zaltatro.game.showguys.record.recorder.Speed;
import com.zaltatro.game.showguys.ui.base.BackgroundWorker;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;

import java.util.ArrayList;

public class CameraTimer extends BackgroundWorker {

    /**
     * Created lazily by addListener. Null entries are skipped when notifying, listeners are called
     * in the order they were added, and a listener added twice is called twice.
     */
    private ArrayList<RecordController.RecordProgressListener> listeners;
    /**
     * Length in ms of each closed segment, in recording order; the last entry is the one
     * removeLastSegment undoes.
     */
    private volatile ArrayList<Long> segmentDurations;

    /**
     * Progress in ms as counted by advanceTimer, not wall-clock time; it is reported to listeners
     * cast to int.
     */
    private volatile long elapsedTime;
    /**
     * The elapsedTime at which the current segment began; recordSegment and the limit branch of
     * advanceTimer subtract it to get the segment's length.
     */
    private volatile long segmentStartTime;
    private volatile boolean isRunning;
    /**
     * Set by start and switched on by advanceTimer every tick, so start expects a non-null speed;
     * getSpeed passes the same value on to the recorder.
     */
    private volatile Speed recordSpeed;
    /**
     * Defaults to 15000 ms until setTotalDuration or restoreFromDraft replaces it.
     */
    private long maxDuration;

    public CameraTimer() {
        super("CameraTimer");
        elapsedTime = 0;
        segmentStartTime = 0;
        segmentDurations = new ArrayList<>();
        isRunning = false;
        maxDuration = 15 * 1000;
    }

    public void addListener(RecordController.RecordProgressListener listener) {
        if (listener != null) {
            if (listeners == null)
                listeners = new ArrayList<>();
            listeners.add(listener);
        }
    }

    /**
     * Replaces the limit and resets all progress, stored segments included. Clearing isRunning
     * also stops any pending WORKER_TICK from re-posting itself.
     */
    public void setTotalDuration(long duration) {
        maxDuration = duration;
        elapsedTime = 0;
        segmentStartTime = 0;
        segmentDurations.clear();
        isRunning = false;
    }

    /**
     * Rebuilds the segments from saved parts: each part's end time becomes elapsedTime, and
     * recordSegment stores the gap from the previous end. For parts ending at 4000 and 9000, the
     * segments are 4000 and 5000 and elapsedTime ends at 9000. Parts must therefore be in end-time
     * order, and each step fires onSegmentAdded. Nothing happens for a null draft or one without
     * parts.
     */
    public void restoreFromDraft(VideoClipDraft clipDraft) {

        if (clipDraft != null && clipDraft.hasParts()) {
            setTotalDuration(clipDraft.getDuration());
            for (VideoPart part : clipDraft.getVideoParts()) {
                if (part == null) {
                    continue;
                }
                elapsedTime = part.partEndTime;
                recordSegment();
            }
        }

    }


    public boolean isMaxDurationReached() {
        return elapsedTime >= maxDuration;
    }

    /**
     * Ignored while already running. The new segment starts at the current elapsedTime, so time
     * already recorded is kept. onStart reaches listeners only after the worker relays
     * WORKER_START to the main handler.
     */
    public void start(Speed speed) {
        if (!isRunning) {
            segmentStartTime = elapsedTime;
            recordSpeed = speed;
            isRunning = true;
            getWorkerHandler().sendEmptyMessage(WORKER_START);
        }
    }

    public Speed getSpeed() {
        return recordSpeed;
    }

    /**
     * Only posts WORKER_STOP; the segment is stored later, when MAIN_SEGMENT_ADDED reaches
     * recordSegment on the main handler. Once the limit is hit, isRunning is already false and
     * this does nothing.
     */
    public void stop() {
        if (isRunning) {
            isRunning = false;
            getWorkerHandler().sendEmptyMessage(WORKER_STOP);
        }
    }

    // 返回最后一段的起止时间
    public long[] getLastSegmentTimes(){
        // Start is elapsedTime minus the last segment's length: segments 4000 and 2500 with
        // elapsedTime 6500 give [4000, 6500]. With no segments, both values are 0.
        long[] result = new long[2];
        if(segmentDurations.size()>0){
            long l = segmentDurations.get(segmentDurations.size()-1);
            result[0] = getElapsedTime() - l;
            result[1] = getElapsedTime();
        }else{
            result[0] = 0;
            result[1] = 0;
        }
        return result;
    }
    public boolean hasSegments() {
        return segmentDurations.size() > 0;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Steps elapsedTime back by the popped length, e.g. 6500 minus 2500 gives 4000. If that was
     * the only segment, or there was none, progress goes to 0. segmentStartTime is left for start
     * to reset. MAIN_LAST_REMOVED is posted even when nothing was removed.
     */
    public void removeLastSegment() {
        if (segmentDurations.size() > 0) {
            long time = segmentDurations.remove(segmentDurations.size() - 1);
            if (segmentDurations.size() > 0) {
                elapsedTime -= time;
            } else {
                elapsedTime = 0;
            }
        } else {
            elapsedTime = 0;
            segmentStartTime = 0;
        }
        getMainHandler().sendEmptyMessage(MAIN_LAST_REMOVED);
    }

    /**
     * Resets only when segments exist, but MAIN_CLEARED is always posted, so onSegmentsCleared
     * runs even on an empty timer.
     */
    public void clearSegments() {
        if (segmentDurations.size() > 0) {
            segmentDurations.clear();
            elapsedTime = 0;
            segmentStartTime = 0;
        }
        getMainHandler().sendEmptyMessage(MAIN_CLEARED);
    }

    /**
     * Runs from MAIN_SEGMENT_ADDED on the main handler, or directly from restoreFromDraft. It
     * stores elapsedTime minus segmentStartTime and moves the start up, so the next segment begins
     * where this one ended.
     */
    private void recordSegment() {
        segmentDurations.add((elapsedTime - segmentStartTime));
        segmentStartTime = elapsedTime;
        if (listeners != null) {
            for (RecordController.RecordProgressListener listener : listeners) {
                if (listener!=null){
                    listener.onSegmentAdded(currentTimer(), (int) elapsedTime, (int) maxDuration);
                }
            }
        }
    }

    /**
     * A fixed 3000 ms of counted progress, independent of maxDuration.
     */
    public boolean hasMinimumDuration() {
        return elapsedTime >= 3 * 1000;
    }


    private void advanceTimer() {
        // Each tick stands for 32 ms of real time. NORMAL adds 32, so progress follows the clock.
        // SLOW adds 64 and VERY_SLOW 128 (twice and four times as fast); FAST adds 16 and
        // VERY_FAST 8 (half and a quarter). Any other Speed leaves elapsedTime unchanged.
        switch (recordSpeed) {
            case VERY_SLOW:
                elapsedTime += 16 * 8;
                break;
            case SLOW:
                elapsedTime += 16 * 4;
                break;
            case NORMAL:
                elapsedTime += 16 * 2;
                break;
            case FAST:
                elapsedTime += 16;
                break;
            case VERY_FAST:
                elapsedTime += 16 / 2;
                break;
            default:
                break;
        }
        if (listeners != null) {
            // At the limit, a running segment is stored up to maxDuration without onSegmentAdded, time is clamped to
            // maxDuration, and clearing isRunning ends the tick loop. This check only runs when
            // listeners exist.
            if (elapsedTime >= maxDuration) {

                if (isRunning) {
                    segmentDurations.add((maxDuration - segmentStartTime));
                    for (RecordController.RecordProgressListener listener : listeners) {
                        if (listener!=null){
                            listener.onFinish(currentTimer());
                        }
                    }
                }
                elapsedTime = maxDuration;
                isRunning = false;

            } else {
                for (RecordController.RecordProgressListener listener : listeners) {
                    if (listener!=null){
                        listener.onTick(currentTimer(), (int) elapsedTime, (int) maxDuration);
                    }
                }
            }
        }

    }

    // 后台线程消息
    private static final int WORKER_TICK = 1;
    /**
     * Worker and main codes share the values 1 to 3, but they go to different handlers, so they do
     * not collide.
     */
    private static final int WORKER_STOP = 2;
    private static final int WORKER_START = 3;

    // 主线程消息
    private static final int MAIN_TICK = 1;
    private static final int MAIN_LAST_REMOVED = 2;
    private static final int MAIN_SEGMENT_ADDED = 3;
    private static final int MAIN_CLEARED = 4;
    private static final int MAIN_STARTED = 5;


    /**
     * Runs on the worker handler. WORKER_TICK keeps itself alive only while isRunning,
     * rescheduling every 32 ms and posting one MAIN_TICK each time. WORKER_START drops any queued
     * tick before sending a fresh one, so a restart leaves only one tick loop queued.
     */
    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case WORKER_TICK:
                if (isRunning) {
                    getMainHandler().sendEmptyMessage(MAIN_TICK);
                    getWorkerHandler().sendEmptyMessageDelayed(WORKER_TICK, 16 * 2);
                }
                break;
            case WORKER_STOP:
                // Closing the segment on the main handler puts it after any MAIN_TICK already
                // queued there, so those last ticks are counted in the segment.
                getMainHandler().sendEmptyMessage(MAIN_SEGMENT_ADDED);
                break;
            case WORKER_START:
                getMainHandler().sendEmptyMessage(MAIN_STARTED);
                getWorkerHandler().removeMessages(WORKER_TICK);
                getWorkerHandler().sendEmptyMessage(WORKER_TICK);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main handler, so tick-driven changes to elapsedTime and all listener callbacks
     * happen on that thread.
     */
    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case MAIN_TICK:
                advanceTimer();
                break;
            case MAIN_LAST_REMOVED:
                if (listeners != null) {
                    for (RecordController.RecordProgressListener listener : listeners) {
                        if (listener!=null){
                            listener.onLastSegmentRemoved(currentTimer(), (int) elapsedTime, (int) maxDuration);
                        }
                    }
                }
                break;
            case MAIN_SEGMENT_ADDED:
                recordSegment();
                break;
            case MAIN_CLEARED:
                if (listeners != null) {
                    for (RecordController.RecordProgressListener listener : listeners) {
                        if (listener!=null){
                            // Progress is always reported as 0 here.
                            listener.onSegmentsCleared(currentTimer(), 0, (int) maxDuration);
                        }
                    }
                }
                break;
            case MAIN_STARTED:
                if (listeners != null) {
                    for (RecordController.RecordProgressListener listener : listeners) {
                        if (listener!=null){
                            listener.onStart(currentTimer());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns this; it is passed as the timer argument of every listener callback.
     */
    private CameraTimer currentTimer() {
        return this;
    }


}
