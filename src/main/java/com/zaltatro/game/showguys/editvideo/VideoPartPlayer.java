/*
 * applyEffects and applySimpleEffects pick a handler by effect type. The first uses times offset
 * by partStartTime; the second uses times relative to the part. Each handler clamps the effect
 * window to the part's rangStartTime..rangEndTime before comparing currentTime, then sets the
 * player speed or seeks. Only the applyEffects path sets effect.finished. Each repeat path keeps
 * its own counter: repeatCount for applyRepeatRange and singleRepeatCount for applySingleRepeat.
 */
package com.zaltatro.game.showguys.editvideo;

import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.player.Player;
import com.zaltatro.showguys.framework.util.Logger;

/**
 * Static helpers, called with the current play time in ms on each tick, that drive the speed and
 * seek of a VideoPart's effect. Type 1 stretches time and type 2 repeats a range. The counters are
 * static, so they are shared by every part and player until resetEffects runs.
 */
public class VideoPartPlayer {

    /**
     * Package-visible switch that controls Logger output in every handler.
     */
    static boolean logEnabled = false;

    /**
     * Loops already done by applyRepeatRange. It is cleared once the effect finishes after its
     * third loop, or by resetEffects.
     */
    private static int repeatCount = 0;

    public static void applyEffects(Player mPlayer, VideoPart partOnPlay, long currentTime) {
        if (partOnPlay == null) {
            return;
        }
        // With no player or no effect the call does nothing. An unknown effect type is marked
        // finished at once.
        if (mPlayer == null || partOnPlay.effect == null) {
            return;
        }
        switch (partOnPlay.effect.type) {
            case 1:
                applyTimeStretch(mPlayer, partOnPlay, currentTime);
                break;
            case 2:
                applyRepeatRange(mPlayer, partOnPlay, currentTime);
                break;
            default:
                partOnPlay.effect.finished = true;
        }
    }

    /**
     * Loops already done by applySingleRepeat. It is cleared when playback passes the range end
     * after three loops, or by resetEffects.
     */
    private static int singleRepeatCount = 0;

    private static void applyTimeStretch(Player mPlayer, VideoPart partOnPlay, long currentTime) {
        // Builds the effect window on the player timeline, clamped to the part's range: start is
        // raised to the range start and end is lowered to the range end.
        long start = partOnPlay.partStartTime + partOnPlay.effect.startTime;
        if (partOnPlay.effect.startTime < partOnPlay.rangStartTime) {
            start = partOnPlay.partStartTime + partOnPlay.rangStartTime;
        }
        long end = partOnPlay.partStartTime + partOnPlay.effect.endTime;
        if (partOnPlay.effect.endTime > partOnPlay.rangEndTime) {
            end = partOnPlay.partStartTime + partOnPlay.rangEndTime;
        }
        long durationEffect = end - start;
        long durationPart = partOnPlay.partEndTime - partOnPlay.partStartTime;
        // 区间两端各留 10ms 的容差
        if (currentTime >= start + 10 && currentTime <= (end - 10)) {
            // Inside the window the speed is D / (1000 + D) for a window of length D, so the
            // window plays 1000 ms longer. For example, D = 2000 gives about 0.667 and 3000 ms of
            // play.
            mPlayer.setSpeed(1.0f * durationEffect / (1000 + durationEffect));
        } else {
            if (durationPart != durationEffect) {
                // Outside the window, with part length P, the speed is (P - D + 1000) / (P - D).
                // For example, P = 10000 and D = 2000 give 1.125, so the other 8000 ms play in
                // about 7111 ms. The check skips this when D equals P, because the divisor would
                // be zero.
                mPlayer.setSpeed((durationPart - durationEffect + 1000) / (1.0f * (durationPart - durationEffect)));
            }
            // Once playback is past the range end, less 10 ms, the effect is done.
            if (currentTime > partOnPlay.partStartTime + partOnPlay.rangEndTime - 10) {
                partOnPlay.effect.finished = true;
            }
        }
        Logger.log(logEnabled, "speed  " + mPlayer.getSpeed2() + "  currentTime " + currentTime +
                " startTime" + start + "endTime" + end + "repeatCount " + repeatCount);

    }

    private static void applyRepeatRange(Player mPlayer, VideoPart currentPart, long currentTime) {
        long start = currentPart.partStartTime + currentPart.effect.startTime;
        long end = currentPart.partStartTime + currentPart.effect.endTime;
        Logger.log(logEnabled, "executeRepeat" + currentTime + " start = " + start + " end =" + end);
        if (currentPart.effect.startTime < currentPart.rangStartTime) {
            start = currentPart.partStartTime + currentPart.rangStartTime;
        }
        if (currentPart.effect.endTime > currentPart.rangEndTime) {
            end = currentPart.partStartTime + currentPart.rangEndTime;
        }
        // Within the window the player runs at 4x speed. From 10 ms before the window's end, the
        // handler loops back.
        if (currentTime > start && currentTime <= (end - 10)) {
            mPlayer.setSpeed(4);
        } else if (currentTime > (end - 10)) {
            // Each of the first three arrivals near the end pauses and seeks back to the window
            // start. Example: partStartTime 5000 and effect 1000..2000 give a 6000..7000 window,
            // so at 6995 the player seeks to 6000.
            if (repeatCount < 3) {
                mPlayer.pause();
                mPlayer.seekTo(start);
                repeatCount++;
            } else {
                // After three loops normal speed resumes. Once playback is past the range end, the
                // effect is marked finished and the counter is cleared for the next repeat effect.
                if (currentTime > currentPart.partStartTime + currentPart.rangEndTime - 10) {
                    currentPart.effect.finished = true;
                    repeatCount = 0;
                }
                mPlayer.setSpeed(1);
            }
        }
        Logger.log(logEnabled, "executeRepeat currentTime " + currentTime +
                " startTime" + start + "endTime" + end + "repeatCount " + repeatCount);
    }

    /**
     * Same dispatch as applyEffects, but with part-relative times and no finished flag; unknown
     * types are ignored.
     */
    public static void applySimpleEffects(Player mPlayer, VideoPart partOnPlay, long currentTime) {
        if (mPlayer == null || partOnPlay == null || partOnPlay.effect == null) {
            return;
        }
        switch (partOnPlay.effect.type) {
            case 1:
                applySingleTimeStretch(mPlayer, partOnPlay, currentTime);
                break;
            case 2:
                applySingleRepeat(mPlayer, partOnPlay, currentTime);
                break;
            default:
                break;
        }
    }

    /**
     * Clears both counters, so the next repeat effect again gets three loops.
     */
    public static void resetEffects() {
        repeatCount = 0;
        singleRepeatCount = 0;
    }


    /**
     * Uses the same speed formulas as applyTimeStretch, on part-relative times, and never marks
     * the effect finished.
     */
    private static void applySingleTimeStretch(Player mPlayer, VideoPart partOnPlay, long currentTime) {
        long start = partOnPlay.effect.startTime;
        if (partOnPlay.effect.startTime < partOnPlay.rangStartTime) {
            start = partOnPlay.rangStartTime;
        }
        long end = partOnPlay.effect.endTime;
        if (partOnPlay.effect.endTime > partOnPlay.rangEndTime) {
            end = partOnPlay.rangEndTime;
        }
        long durationEffect = end - start;
        long durationPart = partOnPlay.partEndTime - partOnPlay.partStartTime;
        // 区间两端各留 10ms 的容差
        if (currentTime >= start + 10 && currentTime <= (end - 10)) {
            mPlayer.setSpeed(1.0f * durationEffect / (1000 + durationEffect));
        } else if (durationPart != durationEffect) {
            mPlayer.setSpeed((durationPart - durationEffect + 1000) / (1.0f * (durationPart - durationEffect)));

        }
        Logger.log(logEnabled, "speed  " + mPlayer.getSpeed2() + "  currentTime " + currentTime +
                " startTime" + start + "endTime" + end + "repeatCount " + repeatCount);
    }


    private static void applySingleRepeat(Player mPlayer, VideoPart currentPart, long currentTime) {
        long start = currentPart.effect.startTime;
        long end = currentPart.effect.endTime;
        Logger.log(logEnabled, "executeRepeatSingle currentTime = " + currentTime + " start = " + start + " end" +
                                                                                                                            " =" + end);
        if (currentPart.effect.startTime < currentPart.rangStartTime) {
            start = currentPart.rangStartTime;
        }
        if (currentPart.effect.endTime > currentPart.rangEndTime) {
            end = currentPart.rangEndTime;
        }
        if (currentTime > start && currentTime <= (end - 10)) {
            mPlayer.setSpeed(4);
        } else if (currentTime > (end - 10)) {
            // Seeks back without pausing. After three loops the counter is cleared once playback
            // passes the range end, so the next tick past the window end starts a new round of
            // loops.
            if (singleRepeatCount < 3) {
                mPlayer.seekTo(start);
                singleRepeatCount++;
            } else {
                if (currentTime > currentPart.rangEndTime - 10) {
                    singleRepeatCount = 0;
                }
                mPlayer.setSpeed(1);
            }
        }
        Logger.log(logEnabled, "speed  " + mPlayer.getSpeed2() + "  currentTime " + currentTime +
                " startTime" + start + "endTime" + end + "repeatCount " + repeatCount);
    }
}
