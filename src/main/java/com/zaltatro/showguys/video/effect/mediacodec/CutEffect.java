/*
 * Trims to the range without drawing: decoding is needed only when rangStart is positive,
 * timestamps before rangStart seek to it, -1 means no seek, and frames pass unchanged.
 */
package com.zaltatro.showguys.video.effect.mediacodec;

import com.zaltatro.showguys.video.effect.EffectInfo;
import com.zaltatro.showguys.video.media.AvFrame;

public class CutEffect extends AbsEffect {

    public CutEffect(EffectInfo params) {
        super(params);
    }

    @Override
    public boolean needDecode() {
        return (effectParams.rangStart > 0);
    }

    @Override
    public long getSeekTime(long timestamp) {
        if (timestamp < effectParams.rangStart) {
            return effectParams.rangStart;
        }
        return -1;
    }

    @Override
    public void optAvFrame(AvFrame avFrame) {

    }
}
