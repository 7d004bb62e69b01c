/*
 * Runs one encoding job as a Runnable. prepare starts a MediaEncoder that writes H.264 to outFile
 * plus ".h264". encode then pulls frames from the IAvFrameObtain until it reports finished, lets
 * the effect draw on each frame or repacks its planes, and feeds them to the encoder. run then
 * stops the encoder, has FfmpegFormatUtils turn the temporary stream into outFile, deletes the
 * temporary file and tells the effect whether the job succeeded.
 */
package com.zaltatro.showguys.video.effect.mediacodec;

import android.annotation.TargetApi;

import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.video.VLog;
import com.zaltatro.showguys.video.effect.BugResolver;
import com.zaltatro.showguys.video.media.AvFrame;
import com.zaltatro.showguys.video.media.EncoderInfo;
import com.zaltatro.showguys.video.media.IAvFrameObtain;
import com.zaltatro.showguys.video.media.MediaEncoder;
import com.zaltatro.showguys.video.media.PixelFormat;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatUtils;
import com.zaltatro.showguys.video.videoutils.MediaCodecUtils;
import com.zaltatro.showguys.video.videoutils.PixelTransUtils;
import com.zaltatro.showguys.video.videoutils.VideoParams;

import java.io.IOException;

@TargetApi(16)
public class EncodeTask implements Runnable {

    private  MediaEncoder mMediaEncoder;
    private String outFile;
    private VideoParams params;
    private  IAvFrameObtain obtain;
    private BaseEffect effect;

    public EncodeTask(String outFile,VideoParams params,IAvFrameObtain obtain,BaseEffect effect) {
        this.obtain = obtain;
        this.outFile = outFile;
        this.params = params;
        this.effect =  effect;
        mMediaEncoder = new MediaEncoder();
        BugResolver.LogInfo("EncodeTask outFile:" + this.outFile);
    }


    @Override
    public void run() {
        // If prepare throws or obtain is null, encoding is skipped but stop, formatting and
        // cleanup still run, so the result rests on formatVideoStream alone.
        boolean isPrepare = false;
        boolean isEncodeFailed = false;
        try {
            prepare();
            isPrepare  = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(isPrepare && obtain != null) {
            try {
                encode();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                isEncodeFailed = true;
            }
        }

        release();
        // Success depends on the formatting result; an exception from encode marks failure and
        // skips formatting.
        boolean isSuccess =   !isEncodeFailed && FfmpegFormatUtils.formatVideoStream(getTempH264(outFile),outFile);
        // The temporary stream is deleted whatever the outcome.
        FileUtils2.deleteRecursive(getTempH264(outFile));
        if(effect != null) {
            if(isSuccess) {
                effect.onSuccess();
            }  else {
                effect.onFail();
            }
        }

    }



    private void release() {
        try {
            // A failure to stop is only printed; formatting still follows.
            mMediaEncoder.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void encode() throws Throwable {

        while (true) {
            AvFrame frame = obtain.getAvFrame();
            // A null frame means none is ready yet: poll every 20 ms until obtain reports
            // finished.
            if(frame == null) {
                if(!obtain.isFinish()) {
                    Thread.sleep(20L);
                } else {
                    break;
                }
                continue;
            }

            if(frame != null && frame.data != null ) {
                // writeTime is how many times the frame is encoded: the effects set 0 to drop it
                // and 2 to write it twice.
                for (int i = 0;i < frame.writeTime;i++) {
                    frame.colorFormat  = mMediaEncoder.getPixFormat();
                    if(effect != null) {
                        // The encoder's next timestamp is halved and divided by 1000, e.g. 4 000
                        // 000 gives 1000; AbsWatermarkEffect adds partStart to this value to pick
                        // the lyric.
                        long timestamp = mMediaEncoder.getNextFrameTimestamp() / 2 / 1000;
                        effect.addAvFrameFlag(frame,timestamp,MediaCodecUtils.transPixelFormat(frame.colorFormat));
                    } else {
                        // Without an effect, the planes are repacked into a tightly packed 4:2:0
                        // buffer of width*height*3/2 bytes, e.g. 1 382 400 for 720x1280, reading
                        // the source rows with slide and sliceHeight.
                        byte[]data = new byte[frame.width*frame.height*3/2];
                        PixelFormat pf = MediaCodecUtils.transPixelFormat(frame.colorFormat);
                        switch (pf) {
                            case YV12:
                                VLog.d("encode pixel need trans I420ToYv12");
                                PixelTransUtils.Yv12Format(frame.data,frame.width, frame.height,data,
                                        frame.slide,frame.sliceHeight);
                                break;
                            case I420P:
                                VLog.d("encode pixel need trans Yv12ToI420");
                                PixelTransUtils.I420Format(frame.data,frame.width, frame.height,data,
                                        frame.slide,frame.sliceHeight);
                                break;
                        }
                        frame.data = data;
                    }

                    BugResolver.PixelFormat("EncodeTask.colorFormat:"+ frame.colorFormat);
                    mMediaEncoder.encode(frame.data);
                }
                VLog.d("encode while");
            }

        }
    }


    private String getTempH264(String outFile) {
        // Used by prepare, the formatting step and the deletion, which must all name the same
        // file, e.g. out.mp4 gives out.mp4.h264.
        return outFile + ".h264";
    }

    private void prepare() throws IOException {
        // video/avc is the H.264 MIME type; the encoder's size, bitrate and frame rate come from
        // VideoParams.
        String mine = "video/avc";
        mMediaEncoder.start(EncoderInfo.createBuilder().setMine(mine)
                .setOutFile(getTempH264(outFile))
                .setWidth(params.width)
                .setHeight(params.height)
                .setBitrate(params.bitRate)
                .setFrameRate(params.frameRate)
                .setKeyIFrameInterval(1)
                .build());
    }
}
