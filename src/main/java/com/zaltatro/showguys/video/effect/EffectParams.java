/*
 * Effect job fields like EffectInfo, minus part range, lyric and watermark, plus an audio flag.
 */
package com.zaltatro.showguys.video.effect;

public class EffectParams {
    public int effectType;
    public String srcFile;
    public String outFile;
    public long rangStart;
    public long rangeEnd;
    public long effectStart;
    public long effectEnd;
    public OnEffectProgressListener listener;
    public boolean isDealAudio;
}
