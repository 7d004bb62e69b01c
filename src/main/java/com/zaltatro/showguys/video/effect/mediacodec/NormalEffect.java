/*
 * Adds the watermark and lyrics from AbsWatermarkEffect with no timing change: timestamps before
 * rangStart seek to it, later ones return -1, and frames keep their writeTime.
 */
package com.zaltatro.showguys.video.effect.mediacodec;

import com.zaltatro.showguys.video.effect.EffectInfo;
import com.zaltatro.showguys.video.media.AvFrame;

public class NormalEffect extends AbsWatermarkEffect {

    public NormalEffect(EffectInfo params) {
        super(params);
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
