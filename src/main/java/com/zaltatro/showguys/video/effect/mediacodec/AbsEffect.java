/*
 * Base for the effects: holds the EffectInfo from the constructor and the VideoParams from init,
 * relays progress, success and failure to the EffectInfo listener, and reports finished once a
 * timestamp passes rangeEnd.
 */
package com.zaltatro.showguys.video.effect.mediacodec;

import com.zaltatro.showguys.video.effect.EffectInfo;
import com.zaltatro.showguys.video.media.AvFrame;
import com.zaltatro.showguys.video.media.PixelFormat;
import com.zaltatro.showguys.video.videoutils.VideoParams;

public abstract class AbsEffect implements BaseEffect {

    protected EffectInfo effectParams;
    /**
     * Null until init runs.
     */
    protected VideoParams videoParams;
    public AbsEffect(EffectInfo params) {
        this.effectParams = params;
    }

    @Override
    public void init(VideoParams params) {
        videoParams = params;
    }


    @Override
    public void onProgress(long timestamp, long duration) {
        // A timestamp of 1500 with a duration of 6000 reports 25.
        effectParams.listener.onProgress(100,(int) (timestamp * 100 / duration ));
    }

    @Override
    public boolean needFinish(long timestamp) {
        // A timestamp equal to rangeEnd still counts as unfinished.
        return timestamp > effectParams.rangeEnd;
    }


    @Override
    public void addAvFrameFlag(AvFrame avFrame,long timestamp, PixelFormat encoderPixelFormat) {

    }


    @Override
    public void onSuccess(){
        effectParams.listener.onSuccess();
    }
    @Override
    public void onFail() {
        effectParams.listener.onFail();
    }

}
