/*
 * Entry point for an effect job. It uses the MediaCodec path when the API level is at least 18 and
 * MediaCodecUtils allows it, and otherwise falls back to FfmpegEffect. On the MediaCodec path the
 * effect type selects a BaseEffect subclass, and VideoCodecHandler then processes srcFile into
 * outFile with that effect.
 */
package com.zaltatro.showguys.video.effect;

import android.os.Build;

import com.zaltatro.showguys.video.VLog;
import com.zaltatro.showguys.video.effect.mediacodec.BaseEffect;
import com.zaltatro.showguys.video.effect.mediacodec.NormalEffect;
import com.zaltatro.showguys.video.effect.mediacodec.RelativeEffect;
import com.zaltatro.showguys.video.effect.mediacodec.RepeatEffect;
import com.zaltatro.showguys.video.effect.mediacodec.VideoCodecHandler;
import com.zaltatro.showguys.video.videoutils.MediaCodecUtils;

import java.io.IOException;

public class HandleEffect {

    public static void handleEffect(EffectInfo effectInfo) {
        // Because of short-circuit evaluation, the MediaCodec check runs only on API 18 or later.
        if (Build.VERSION.SDK_INT >= 18 && MediaCodecUtils.canUseMediaCodec()) {
            handleEffectWithMediaCodec(effectInfo);
        } else {
            VLog.d("handleEffect ffmpeg start");
            FfmpegEffect ffmpegEffect = new FfmpegEffect();
            ffmpegEffect.handleEffect(effectInfo);
        }
    }

    private static void handleEffectWithMediaCodec(EffectInfo effectInfo) {
        VLog.d("handleEffectWithMediaCodec   start");
        // Default for unknown effect types, which therefore run as a normal effect.
        BaseEffect baseEffect = new NormalEffect(effectInfo);
        switch (effectInfo.effectType) {
            case EffectInfo.TYPE_NORMAL:
                baseEffect = new NormalEffect(effectInfo);
                break;
            case EffectInfo.TYPE_REPEAT:
                baseEffect = new RepeatEffect(effectInfo);
                break;
            case EffectInfo.TYPE_RELATIVE:
                baseEffect = new RelativeEffect(effectInfo);
                break;
        }
        try {
            // An IOException here is reported to the listener as a failure.
            VideoCodecHandler videoCodecHandler = new VideoCodecHandler(effectInfo.srcFile, effectInfo.outFile, baseEffect);
            // The log line below runs only if construction and start both return without an
            // IOException.
            videoCodecHandler.start();
            VLog.d("handleEffectWithMediaCodec   start" + effectInfo.toString());
        } catch (IOException e) {
            e.printStackTrace();
            baseEffect.onFail();
        }
    }
}
