/*
 * Replays the effect window several times with thinned frames. getSeekTime first seeks to
 * rangStart, then jumps back to the window start each time playback nears the window end.
 * optAvFrame drops frames inside the window that follow the last kept one too closely.
 */
package com.zaltatro.showguys.video.effect.mediacodec;

import com.zaltatro.showguys.video.effect.EffectInfo;
import com.zaltatro.showguys.video.media.AvFrame;

public class RepeatEffect extends AbsWatermarkEffect {

    /**
     * -1 marks that getSeekTime has not been called yet; afterwards it counts backward seeks,
     * capped by REPEAT_TIME.
     */
    private int repeatCount = -1;
    private static final int REPEAT_TIME = 4;
    private long lastFrameTime = -1;
    private long lastTime = -1;

    public RepeatEffect(EffectInfo params) {
        super(params);
    }

    @Override
    public long getSeekTime(long timestamp) {
        long seekTime = -1;

        if (repeatCount == -1) {
            repeatCount = 0;
            if (effectParams.rangStart > 0) {
                seekTime = effectParams.rangStart;
            }
        } else {
            long rangeStart;
            long rangeEnd;

            if (effectParams.effectStart < effectParams.rangStart) {
                rangeStart = effectParams.rangStart;
            } else {
                rangeStart = effectParams.effectStart;
            }


            if (effectParams.effectEnd < effectParams.rangeEnd) {
                rangeEnd = effectParams.effectEnd;
            } else {
                rangeEnd = effectParams.rangeEnd;
            }


            // With rangeEnd 5000, a timestamp of 4950 triggers the seek; at most four such seeks
            // happen.
            if (repeatCount < REPEAT_TIME && timestamp > rangeEnd - 100) { //当前帧的时间戳接近结束时间(提前100)才做seek
                repeatCount++; //repeat next time
                seekTime = rangeStart;
            }
        }
        return seekTime;

    }

    @Override
    public void optAvFrame(AvFrame avFrame) {

        long rangeStart;
        long rangeEnd;
        if (effectParams.effectStart < effectParams.rangStart) {
            rangeStart = effectParams.rangStart;
        } else {
            rangeStart = effectParams.effectStart;
        }


        if (effectParams.effectEnd < effectParams.rangeEnd) {
            rangeEnd = effectParams.effectEnd;
        } else {
            rangeEnd = effectParams.rangeEnd;
        }

        long avFrameTime = avFrame.timestamp;

        // Minimum gap in ms between kept frames: at 25 fps it is 160, so with frames 40 ms apart
        // one frame in five is kept.
        double newTimeSpit = 1 * 1000 * 4 /(videoParams.frameRate * 1.0f);
        // A timestamp going backwards means a seek happened, so the first frame of the replay is
        // kept.
        if (avFrameTime < lastTime) {
            lastFrameTime = -1;
        }
        // Thinning covers rangeStart up to rangeEnd.
        if (avFrameTime > rangeStart - 1 && avFrameTime < rangeEnd + 1) {
            if (lastFrameTime < 0 || avFrameTime > lastFrameTime + newTimeSpit) {
                lastFrameTime = avFrameTime;
            } else {
                avFrame.writeTime = 0;
            }
        }
        lastTime = avFrameTime;
    }
}
