/*
 * Slows the effect window, which is the overlap of effectStart..effectEnd with
 * rangStart..rangeEnd. It does this by writing some frames inside the window twice and dropping
 * some frames outside it, on top of the watermark and lyrics. An empty window leaves frames
 * unchanged.
 */
package com.zaltatro.showguys.video.effect.mediacodec;

import com.zaltatro.showguys.video.effect.EffectInfo;
import com.zaltatro.showguys.video.media.AvFrame;

public class RelativeEffect extends AbsWatermarkEffect {

    public RelativeEffect(EffectInfo effectParams) {
        super(effectParams);
    }

    /**
     * Counters for frames inside and outside the window; they are never reset, so an instance
     * serves one job.
     */
    private int slowFrameIndex = 0;
    private int festFrameIndex = 0;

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

        if (rangeStart < rangeEnd) {

            // videoParams is set by init, which must run first.
            int frameRate = videoParams.frameRate;
            long duration = videoParams.duration;

            if (avFrameTime >= rangeStart && avFrameTime <= rangeEnd) {

                int frameCount = (int) (frameRate * (rangeEnd - rangeStart));
                int addFrameCount =  frameRate * 1000;

                // This rounds the window to whole seconds: 3000 ms gives 3, doubling every third
                // frame inside, while windows up to 1499 ms give at most 1 and double every frame.
                int remove_frame_spit = (int) (frameCount * 1.0f / addFrameCount + 0.5);
                if(remove_frame_spit <= 1) {
                    avFrame.writeTime = 2;
                } else if (slowFrameIndex % remove_frame_spit == 0) {
                    avFrame.writeTime = 2;
                }
                slowFrameIndex ++;
            } else {
                int frameCount = (int) (frameRate * (duration - (rangeEnd - rangeStart)));
                int removeFrameCount = frameRate * 1000;
                // The same rounding over the time outside the window: a duration of 10000 and a
                // 3000 ms window give 7, dropping every seventh outside frame; a result of 0 drops
                // none.
                int remove_frame_spit = (int) (frameCount * 1.0f / removeFrameCount + 0.5);
                if (remove_frame_spit > 0 && festFrameIndex % remove_frame_spit == 0) {
                    avFrame.writeTime = 0;
                }
                festFrameIndex++;
            }
        }
    }


    @Override
    public long getSeekTime(long timestamp) {
        if (timestamp < effectParams.rangStart) {
            return effectParams.rangStart;
        }
        return -1;
    }


}
