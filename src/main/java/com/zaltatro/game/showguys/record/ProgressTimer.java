/*
 * Counts down totalDuration in steps of tickInterval for subclasses. A java.util.Timer thread
 * counts the ticks, and a main-looper Handler delivers onStart, onTick and onFinish. stop cancels
 * the timer and drops queued ticks without calling onFinish.
 */
package com.zaltatro.game.showguys.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ProgressTimer {
    private long totalDuration;
    private long tickInterval;
    private Timer timer;
    private Handler handler;
    private volatile int tickCount;

    public ProgressTimer(long totalDuration, long interval) {
        this.totalDuration = totalDuration;
        this.tickInterval = interval;
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleTick(msg);
                return true;
            }
        });
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        tickCount = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Any earlier timer is cancelled first. The first tick arrives one interval after start, then
     * one every interval; Timer rejects an interval that is not positive. onStart runs on the
     * calling thread.
     */
    public void start() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickCount += 1;
                handler.sendEmptyMessage(0x001);
            }
        }, tickInterval, tickInterval);
        tickCount = 0;
        onStart(totalDuration);
    }

    private void handleTick(Message msg) {

        // The tick limit is total divided by interval, rounded down. For 3500 ms at 1000 ms, ticks
        // 1 and 2 give onTick(2500) and onTick(1500), and tick 3, at 3000 ms, gives onFinish(0).
        // tickCount is read when the message is handled, not when it was sent.
        if (tickCount < (totalDuration / tickInterval)) {
            onTick(totalDuration - (tickCount * tickInterval));
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            onFinish(0);
        }
    }

    protected abstract void onStart(long totalDuration);

    protected abstract void onTick(long millisUntilFinished);

    protected abstract void onFinish(long left);

}
