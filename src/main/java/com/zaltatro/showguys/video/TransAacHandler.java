package com.zaltatro.showguys.video;

import com.zaltatro.showguys.video.effect.OnEffectProgressListener;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatUtils;

/**
 * Transcodes the start..end ms span of an audio file to AAC on its own thread, reporting through
 * the listener.
 */
public class TransAacHandler implements Runnable {
    private final String src;
    private final String dst;
    private final long start;
    private final long end;
    private final OnEffectProgressListener listener;

    public TransAacHandler(String src, String dst, long start, long end, OnEffectProgressListener listener) {
        this.src = src;
        this.dst = dst;
        this.start = start;
        this.end = end;
        this.listener = listener;
    }

    public void start() {
        new Thread(this, "TransAacHandler").start();
    }

    @Override
    public void run() {
        FfmpegFormatUtils.mp3ToAacc(src, dst, (int) start, (int) end, listener);
    }
}
