/*
 * Burns a watermark image and the current lyric line into each frame. The YUV data is converted
 * into a reused RGBA buffer and a Bitmap, drawn on, then written back into avFrame.data in the
 * encoder's pixel format. The constructor parses the lyric rows and decodes the watermark.
 * onSuccess and onFail free both after notifying the listener, so no frame should be processed
 * afterwards.
 */
package com.zaltatro.showguys.video.effect.mediacodec;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.showguys.video.VLog;
import com.zaltatro.showguys.video.effect.EffectInfo;
import com.zaltatro.showguys.video.lyricpicture.LyricRowInfo;
import com.zaltatro.showguys.video.lyricpicture.LyricToBitmapUtils;
import com.zaltatro.showguys.video.media.AvFrame;
import com.zaltatro.showguys.video.media.PixelFormat;
import com.zaltatro.showguys.video.videoutils.MediaCodecUtils;
import com.zaltatro.showguys.video.videoutils.PixelTransUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class AbsWatermarkEffect extends AbsEffect {

    private ArrayList<LyricRowInfo> lyricRowList;
    private Bitmap flag ;
    private ByteBuffer mSrcBuffer;
    private ByteBuffer mDestBuffer;

    public AbsWatermarkEffect(EffectInfo params) {
        super(params);

        // hasLyric reads effectParams, which super has just set; rows are parsed from partStart up
        // to partEnd plus 15 000 ms.
        if (hasLyric()) {
            lyricRowList = LyricToBitmapUtils.
                    parseLyricToRow(params.lyric, params.partStart, params.partEnd + 15 * 1000L);
        }

        flag =LyricToBitmapUtils.
                decodeBitmap(params.watermark,
                        80, 80);

        // A null result from the first decode is retried once with the same arguments.
        if (flag == null) {
            flag =LyricToBitmapUtils.
                    decodeBitmap(params.watermark,
                            80, 80);
        }


    }



    @Override
    public void onFail() {
        super.onFail();
        if(lyricRowList!=null) lyricRowList.clear();
        if(null!=flag) flag.recycle();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        if(lyricRowList!=null) lyricRowList.clear();
        if(null!=flag) flag.recycle();
    }

    protected boolean hasLyric() {
        return !TextUtils.isEmpty(effectParams.lyric);
    }



    @Override
    public boolean needDecode() {
        return true;
    }

    @Override
    public void addAvFrameFlag(AvFrame avFrame, long timestamp,PixelFormat encoderPixelFormat) {
        if (avFrame == null || avFrame.data == null || avFrame.data.length == 0) return;

        long lastTime = System.currentTimeMillis();
        try {
            Bitmap srcBitmap = yuvToBitmap(avFrame);

            // The lyric may be null; the last argument passed to drawLyricAndFlag is the width
            // minus 90, e.g. 630 for a 720-wide frame.
            String lyric = getLyricByTimestamp(timestamp);
            //画标志框和歌词
            LyricToBitmapUtils.drawLyricAndFlag(srcBitmap, lyric, flag, 20.0F,
                    avFrame.width - 80 - 10);

            bitmapToYuv(srcBitmap, avFrame,encoderPixelFormat);
            VLog.d("addAvFrameFlag timestamp = " + timestamp + " lyric =" + lyric);
            VLog.d("addAvFrameFlag time =" + (System.currentTimeMillis() - lastTime));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private Bitmap yuvToBitmap(AvFrame avFrame) throws Throwable {
        // EncodeTask sets colorFormat to the encoder's format before this call; any format other
        // than YV12 is read as I420.
        PixelFormat currentFormat = MediaCodecUtils.transPixelFormat(avFrame.colorFormat);

        // Allocated once from the first frame at 4 bytes per pixel, e.g. 3 686 400 bytes for
        // 720x1280, so later frames must not be larger.
        if(mSrcBuffer == null) {
            mSrcBuffer = ByteBuffer.allocate(avFrame.width * avFrame.height * 4);
        }

        switch (currentFormat) {
            case YV12:
                PixelTransUtils.Yv12ToRBGA(avFrame.data,avFrame.width,
                        avFrame.height,mSrcBuffer.array(),
                        avFrame.slide,avFrame.sliceHeight);
                break;
            case I420P:
            default:
                PixelTransUtils.I420ToRBGA(avFrame.data,avFrame.width, avFrame.height,
                        mSrcBuffer.array(),avFrame.slide,avFrame.sliceHeight);
                break;
        }

        Bitmap srcBitmap = LyricToBitmapUtils.createBitmap(avFrame.width, avFrame.height);
        // copyPixelsFromBuffer advances the buffer position; the clear that follows rewinds it for
        // the next frame.
        srcBitmap.copyPixelsFromBuffer(mSrcBuffer);
        ((Buffer) mSrcBuffer).clear();
        return srcBitmap;

    }




    private void bitmapToYuv(Bitmap bm,AvFrame avFrame, PixelFormat encoderPixelFormat) throws Throwable{
        if(mDestBuffer == null) {
           mDestBuffer  = ByteBuffer.allocate(avFrame.width * avFrame.height * 4);
        }
        bm.copyPixelsToBuffer(mDestBuffer);
        // The frame's bitmap is freed here, right after its pixels are copied out.
        bm.recycle();

        switch(encoderPixelFormat) {
            case YV12:
                PixelTransUtils.ARGBToY12(mDestBuffer.array(),avFrame.width,avFrame.height,
                        avFrame.data,avFrame.width,avFrame.height,0);
                break;
            case I420P:
            default:
                PixelTransUtils.ARGBToI420(mDestBuffer.array(),avFrame.width,avFrame.height,
                        avFrame.data,avFrame.width,avFrame.height,0);
                break;
        }

        ((Buffer) mDestBuffer).clear();
    }


    private String getLyricByTimestamp(long timestamp) {
        String lyric = null;
        // Frame timestamps are relative to the part: with partStart 30000, timestamp 2000 becomes
        // 32000, and rows starting at 31000 and 33000 yield the first row's lyric. The result is
        // null when there are no rows or none has started.
        timestamp = timestamp + effectParams.partStart;
        if (lyricRowList != null) {
            for (LyricRowInfo row : lyricRowList) {
                // stop at the first row that has not started yet
                if (row.startTime >= timestamp && timestamp <= row.endTime) {
                    break;
                }
                lyric = row.lyric;
            }
        }
        return lyric;
    }
}
