/*
 * Runs an effect through native code and can burn lyric images into the video. The instance
 * handleEffect parses the lyric rows in the part and renders each row to a PNG named from the
 * source path plus "tmp", an index and ".png". It then shifts the row times to count from
 * partStart and passes the base name and the time arrays to nativeHandleEffectAddLyric. The static
 * handleEffect skips lyrics and forwards straight to nativeHandleEffect. Both native calls throw
 * UnsatisfiedLinkError unless their library is already loaded.
 */
package com.zaltatro.showguys.video.effect;

import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.video.lyricpicture.LyricRowInfo;
import com.zaltatro.showguys.video.lyricpicture.LyricToBitmapUtils;

import java.util.ArrayList;

public class FfmpegEffect {

    /**
     * These equal EffectInfo's type constants, so either set can fill effectType.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_REPEAT = 2;
    public static final int TYPE_RELATIVE = 3;

    /**
     * Pixel size of each rendered lyric image.
     */
    public static final int LYRIC_WIDTH = 480;
    public static final int LYRIC_HEIGHT = 200;

    /**
     * Watermark box inside the lyric image: left 410 plus width 60 ends at 470, within the
     * 480-pixel width, and top 10 plus 60 ends at 70, within the 200-pixel height.
     */
    public static final float FLAG_TOP = 10f;
    public static final float FLAG_LEFT = 410f;
    public static final int FLAG_WIDTH = 60;
    public static final int FLAG_HEIGHT = 60;

    public void handleEffect(EffectInfo effectInfo) {
        Logger.log("handleEffect ff start");
        // This path passes no audio handling: the recorded parts carry no sound.
        boolean isDealAudio = false;
        int effectType = effectInfo.effectType;
        String srcFile = effectInfo.srcFile;
        String outFile = effectInfo.outFile;
        long rangStart = effectInfo.rangStart;
        long rangeEnd = effectInfo.rangeEnd;
        long effectStart = effectInfo.effectStart;
        long effectEnd = effectInfo.effectEnd;
        long partStart = effectInfo.partStart;
        long partEnd = effectInfo.partEnd;
        // Overlay offsets for the native call; this path always passes the origin.
        int x = 0;
        int y = 0;
        String lyricFile = effectInfo.lyric;
        // Base name for the row images, e.g. a source /a/b.mp4 gives /a/b.mp4tmp0.png,
        // /a/b.mp4tmp1.png and so on.
        String lyricImageFilename = effectInfo.srcFile + "tmp";
        String flagPath = effectInfo.watermark;
        OnEffectProgressListener listener = effectInfo.listener;
        Logger.log("handleEffect ff start1");
        Logger.log("handleEffect lyricFile =" + lyricFile);
        Logger.log("handleEffect partStart =" + partStart);
        Logger.log("handleEffect partEnd =" + partEnd);
        Logger.log("handleEffect rangStart =" + rangStart);
        Logger.log("handleEffect rangeEnd =" + rangeEnd);
        Logger.log("handleEffect effectStart =" + effectStart);
        Logger.log("handleEffect effectEnd =" + effectEnd);
        Logger.log("handleEffect lyricImageFilename =" + lyricImageFilename);
        Logger.log("handleEffect flagPath =" + flagPath);
        // Renders the images as a side effect and returns the rows in parse order, so array index
        // i matches image i.
        ArrayList<LyricRowInfo> tmpLyric = generalLyric(lyricFile, partStart, partEnd, lyricImageFilename, flagPath);
        int count = tmpLyric.size();
        long[] startTime = new long[count];
        long[] endTime = new long[count];
        int lyricCount = 0;
        for (LyricRowInfo lyricRowInfo : tmpLyric) {
            startTime[lyricCount] = lyricRowInfo.startTime;
            endTime[lyricCount] = lyricRowInfo.endTime;
            // Incremented once per row, so lyricCount ends equal to count and both arrays are
            // filled exactly.
            lyricCount++;
        }
        Logger.log("handleEffect lyricCount = " + lyricCount);
        for (int i = 0; i < lyricCount; i++) {
            Logger.log("handleEffect src i = " + i + " startTime = " + startTime[i] + " endTime = " + endTime[i]);
            // Makes the times part-relative: with partStart 5000, a row at 6000 to 8000 becomes
            // 1000 to 3000.
            startTime[i] -= partStart;
            endTime[i] -= partStart;
            Logger.log("handleEffect i = " + i + " startTime = " + startTime[i] + " endTime = " + endTime[i]);
        }
        // When no rows were found, this passes empty arrays with lyricCount 0.
        nativeHandleEffectAddLyric(isDealAudio, effectType, srcFile, outFile, rangStart, rangeEnd, effectStart, effectEnd, partStart, partEnd, lyricImageFilename, x, y, startTime, endTime, lyricCount, listener);
    }

    /**
     * Index restarts at 0 on each call, so a rerun with the same base name overwrites the earlier
     * images.
     */
    private ArrayList<LyricRowInfo> generalLyric(String lyricRaw, long start, long end, String lyricFileImage, String flagPath) {
        Logger.log("handleEffect generalLyric start file = " + lyricRaw + " startRange = " + start + " endRange = " + end);
        // The upper bound is widened by 10000 beyond end, e.g. a part from 5000 to 20000 is parsed
        // over 5000 to 30000.
        ArrayList<LyricRowInfo> lyricRowList = LyricToBitmapUtils.parseLyricToRow(lyricRaw, start, end + 10000);
        // A part without a loadable lyric (recorded with no song) has no rows.
        if (lyricRowList == null) lyricRowList = new ArrayList<>();
        int index = 0;
        Logger.log("handleEffect generalLyric lyricRowList = " + lyricRowList.size());
        for (LyricRowInfo rowInfo : lyricRowList) {
            String lyricPng = lyricFileImage + index + ".png";
            Logger.log("handleEffect generalLyric = " + rowInfo.lyric);
            Logger.log("handleEffect lyricImage = " + lyricPng);
            // Draws the row text into a LYRIC_WIDTH by LYRIC_HEIGHT PNG with the watermark in the
            // FLAG box.
            LyricToBitmapUtils.decodePng(LYRIC_WIDTH, LYRIC_HEIGHT, lyricPng, rowInfo.lyric, flagPath, FLAG_TOP, FLAG_LEFT, FLAG_WIDTH, FLAG_HEIGHT);
            index++;
        }
        return lyricRowList;
    }

    /**
     * Lyric-free variant that forwards every argument unchanged, with flagFile filling the native
     * lyricImageFilename slot.
     */
    public static void handleEffect(boolean isDealAudio, int effectType, String srcFile, String outFile, long rangStart, long rangeEnd, long effectStart, long effectEnd, String flagFile, int x, int y, OnEffectProgressListener listener) {
        nativeHandleEffect(isDealAudio, effectType, srcFile, outFile, rangStart, rangeEnd, effectStart, effectEnd, flagFile, x, y, listener);
    }

    /**
     * @param isDealAudio       1为处理音频  0 为不处理
     * @param effectType        特效的类型
     * @param srcFile           源文件名
     * @param outFile           输出文件
     * @param lyricImageFilename 歌词图片文件  png图片
     * @param startTime         歌词开始时间，多句歌词的开始时间.
     * @param endTime           歌词结束时间，多句歌词的结束时间
     * @param lyricCount        歌词个数
     */
    private static final native void nativeHandleEffectAddLyric(boolean isDealAudio, int effectType, String srcFile, String outFile, long rangStart, long rangeEnd, long effectStart, long effectEnd, long partStart, long partEnd, String lyricImageFilename, int x, int y, long[] startTime, long[] endTime, int lyricCount, OnEffectProgressListener listener);

    /**
     * @param isDealAudio       1为处理音频  0 为不处理
     * @param effectType        特效的类型
     * @param srcFile           源文件名
     * @param outFile           输出文件
     */
    private static final native void nativeHandleEffect(boolean isDealAudio, int effectType, String srcFile, String outFile, long rangStart, long rangeEnd, long effectStart, long effectEnd, String lyricImageFilename, int x, int y, OnEffectProgressListener listener);
}
