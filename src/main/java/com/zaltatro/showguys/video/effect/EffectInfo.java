/*
 * Mutable holder for one effect job, read field by field by HandleEffect and FfmpegEffect.
 */
package com.zaltatro.showguys.video.effect;

public class EffectInfo {
    /**
     * These have the same values as FfmpegEffect's constants, and HandleEffect switches on them to
     * pick the effect class.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_REPEAT = 2;
    public static final int TYPE_RELATIVE = 3;
    public int effectType;
    public String srcFile;
    public String outFile;
    public long rangStart;
    public long rangeEnd;
    public long effectStart;
    public long effectEnd;
    /**
     * FfmpegEffect subtracts partStart from every lyric row time, so the rows are timed from the
     * start of the part.
     */
    public long partStart;
    public long partEnd;
    /**
     * The lyric text goes to the lyric parser, and watermark is the image path drawn onto each
     * lyric picture.
     */
    public String lyric;
    public String watermark;
    public OnEffectProgressListener listener;

    @Override
    public String toString() {
        return "EffectInfo{" +
                "effectType=" + effectType +
                ", srcFile='" + srcFile + '\'' +
                ", outFile='" + outFile + '\'' +
                ", rangStart=" + rangStart +
                ", rangeEnd=" + rangeEnd +
                ", effectStart=" + effectStart +
                ", effectEnd=" + effectEnd +
                ", partStart=" + partStart +
                ", partEnd=" + partEnd +
                ", lyric='" + lyric + '\'' +
                ", watermark='" + watermark + '\'' +
                ", listener=" + listener +
                '}';
    }
}
