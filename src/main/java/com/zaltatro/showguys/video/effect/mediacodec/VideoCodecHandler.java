/*
 * Converts a source video into outFile by one of two paths chosen in start. One path decodes the
 * video track, lets the effect alter, skip or seek frames, and re-encodes them on a separate
 * encoder thread. The other copies compressed samples from the start of the track until the effect
 * asks to stop, then formats them through FfmpegFormatUtils. In the decode path DecodeTask is the
 * IAvFrameObtain source: its decode loop fills a small queue, the encoder drains it, and isFinish
 * tells the encoder to stop waiting. Progress and results go to BaseEffect.
 */
package com.zaltatro.showguys.video.effect.mediacodec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.video.VLog;
import com.zaltatro.showguys.video.effect.BugResolver;
import com.zaltatro.showguys.video.media.AvFrame;
import com.zaltatro.showguys.video.media.IAvFrameObtain;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatParamsUtils;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatUtils;
import com.zaltatro.showguys.video.videoutils.VideoParams;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 先解码 ->  裁剪 -> 编码 ->格式化
 */
public class VideoCodecHandler {

    /**
     * Passed to each VLog.d call in this file to switch its logging.
     */
    static boolean isLog = true;
    private String srcFile;
    private String outFile;
    private VideoParams videoParams;
    private BaseEffect effect;

    public VideoCodecHandler(String srcFile, String outFile, BaseEffect effect) {
        this.srcFile = srcFile;
        this.outFile = outFile;
        this.effect = effect;
    }

    /**
     * Runs the chosen task synchronously on the calling thread; only the encoder started by
     * DecodeTask gets its own thread.
     */
    public void start() throws IOException {
        videoParams = FfmpegFormatParamsUtils.getVideoParams(srcFile);
        // Thrown before any task runs or any effect callback fires.
        if (videoParams == null) {
            throw new IOException("get file video params fail,please make sure the file is video file");
        }
        VLog.d(isLog, " videoParams=" + videoParams.toString());
        // With no effect, or one that needs decoding, the decode path is used; otherwise samples
        // are copied without decoding.
        if (effect != null){
              if (effect.needDecode()) {
                  DecodeTask decodeTask = new DecodeTask(srcFile, outFile, effect, videoParams);
                  decodeTask.run();
              }else{
                  CutFromStartTask task = new CutFromStartTask(srcFile,outFile,effect,videoParams);
                  task.run();
              }
        }else{
            DecodeTask decodeTask = new DecodeTask(srcFile, outFile, effect, videoParams);
            decodeTask.run();
        }
    }


    private static class DecodeTask implements IAvFrameObtain, Runnable {
        private static final long TIME_OUT = 5000;
        private String srcFile;
        private String outFile;
        private MediaExtractor extractor;
        private MediaCodec codec;
        private VideoParams videoParams;
        private BaseEffect effect;
        /**
         * Hand-off queue between the decode loop, which produces frames, and the encoder thread,
         * which consumes them.
         */
        private Queue<AvFrame> mRawQueue;
        /**
         * Volatile because the encoder thread reads it through isFinish.
         */
        private volatile boolean isFinish = false;
        /**
         * Written by the decode loop and read in run's catch block, both on this task's thread.
         */
        private boolean encoderStarted = false;
        /**
         * Seek target in ms from the effect, or -1 when no seek is pending; decoded frames earlier
         * than it are dropped.
         */
        long lastSeekTime = -1;
        int decodedFrameIndex = 0;

        public DecodeTask(String srcFile, String outFile, BaseEffect effect, VideoParams videoParams) {
            this.srcFile = srcFile;
            this.outFile = outFile;
            this.effect = effect;
            this.videoParams = videoParams;
            mRawQueue = new LinkedBlockingQueue<>();
            BugResolver.LogInfo("DecodeTask srcFile:"+srcFile+";outFile:"+outFile);
        }


        /**
         * Holds up the decode loop in 10 ms sleeps while more than 5 frames wait, so at most 6 are
         * queued after this offer and decoded frames held in memory stay bounded.
         */
        private void pushAvFrame(AvFrame avFrame) {
            BugResolver.LogInfo("pushAvFrame:"+avFrame.timestamp+";into "+mRawQueue.hashCode());
            if (avFrame != null) {
                int len = mRawQueue.size();
                while (len > 5) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    len = mRawQueue.size();
                }
                synchronized (mRawQueue) {
                    mRawQueue.offer(avFrame);
                }
            }
        }

        @Override
        public void run() {
            VLog.d(isLog, "decodec run");
            boolean isPrepare = false;
            try {
                prepare();
                isPrepare = true;
                VLog.d(isLog, "decodec isPrepare  " + isPrepare);
                if (isPrepare) {
                    decode();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Once the encoder runs, it reports the result itself.
                if (effect != null && !encoderStarted) {
                    effect.onFail();
                }
            } finally {
                release();
            }
            // Set after release even on failure, so the encoder can stop waiting for frames.
            isFinish = true;
        }

        private void release() {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        }

        /**
         * Picks the first track whose MIME type starts with "video" and creates a decoder for it;
         * with no such track codec stays null. The effect is initialised afterwards with the same
         * params.
         */
        private void prepare() throws IOException {
            extractor = new MediaExtractor();
            extractor.setDataSource(srcFile);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mine = format.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mine) && mine.startsWith("video")) {
                    VLog.d(isLog, "mine  " + mine);
                    extractor.selectTrack(i);
                    codec = MediaCodec.createDecoderByType(mine);
                    // No output surface is given, so decoded frames come back in output byte
                    // buffers.
                    codec.configure(format, null, null, 0);
                    codec.start();
                    VLog.d(isLog, " decode codec start");
                    break;
                }
            }
            if (effect != null) {
                effect.init(videoParams);
            }
        }

        /**
         * 循环解码，带修帧功能
         *
         *
         * seekTo{@link android.media.MediaExtractor#seekTo}
         * seekTo 带修帧功能
         *
         *  比如在0 s 处  请求修帧后在 2s时候开始
         *  SEEK_TO_PREVIOUS_SYNC 0s处关键帧   0 -- 2s 过程中 产生的依赖于0处的帧
         *  SEEK_TO_CLOSEST_SYNC  2s处关键帧   0 -- 2s 过程中 产生的依赖于0处的帧 不解码了
         *  SEEK_TO_NEXT_SYNC     4s处关键帧   0 -- 2s 过程中 产生的依赖于0处的帧 不解码了
         *
         */
        private void decode() {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            boolean isEOS = false;
            VLog.d(isLog, "loopDecode   start");
            boolean needBreak = false;
            // Each pass feeds at most one input sample and takes at most one output buffer,
            // waiting up to TIME_OUT microseconds for each.
            while (true) {
                long timestamp = 0;
                if (!isEOS) {
                    int inIndex = codec.dequeueInputBuffer(TIME_OUT);
                    VLog.d(isLog, "decode    codec.dequeueInputBuffer");
                    if (inIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inIndex];
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        timestamp = extractor.getSampleTime();
                        //单位是微秒，所以除以1000，转成毫秒
                        timestamp = timestamp / 1000;
                        VLog.d(isLog, "loopDecode  readSampleData end sampleSize  " + sampleSize + "    buffer.capacity()=" + buffer.capacity() + "      timestamp=" + timestamp);

                        //虚用，当开启修帧功能的时候可以提供停止解码的时间
                        if (effect != null && effect.needFinish(timestamp)) {
                            // A requested stop is handled like the end of the file: an empty
                            // end-of-stream input is queued.
                            sampleSize = -1;
                        }
                        if (sampleSize <= 0) {
                            isEOS = true;
                            try {
                                // If even queuing end-of-stream fails, needBreak ends the loop at
                                // the check at the bottom.
                                codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                                needBreak = true;
                            }
                        } else {
                            // The sample time is passed in microseconds as read, not the
                            // millisecond value computed above.
                            codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int outIndex = codec.dequeueOutputBuffer(info, TIME_OUT);
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        // The return value is discarded; outputBuffers is fetched again at the
                        // next pass.
                        codec.getOutputBuffers();
                        VLog.d(isLog, "dequeueOutputBuffer INFO_OUTPUT_BUFFERS_CHANGED!");
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:

                        MediaFormat mf = codec.getOutputFormat();
                        try {
                            // Decoders may leave out these keys; the exception is swallowed and
                            // the previous stride and slice height remain.
                            videoParams.stride = mf.getInteger("stride");
                            videoParams.sliceHeight = mf.getInteger("slice-height");
                            // On devices whose brand starts with "nubia", stride is forced to the
                            // frame width.
                            if (Build.BRAND.startsWith("nubia")) {
                                videoParams.stride = videoParams.width;
                            }
                        } catch (Throwable ignored) {
                            ignored.printStackTrace();
                        }

                        // The encoder starts only once the output format is known, so it gets the
                        // final stride and slice height; it takes this task as its frame source.
                        EncodeTask encodeTask = new EncodeTask(outFile, videoParams, this, effect);
                        new Thread(encodeTask).start();
                        // From here on run no longer calls onFail when an exception occurs.
                        encoderStarted = true;
                        VLog.d(isLog, "New format " + mf.toString());
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        VLog.d(isLog, "dequeueOutputBuffer timed out!");
                        break;
                    default:
                        VLog.d(isLog, "encode  frameIndex1  " + (decodedFrameIndex++));
                        // last and now serve only to log the time between decoded frames.
                        if (last == 0) {
                            last = System.currentTimeMillis();
                        }
                        long now = System.currentTimeMillis();
                        VLog.d(isLog, "解码时间：" + (now - last) + " info.size  " + info.size);
                        last = now;
                        timestamp = info.presentationTimeUs / 1000;
                        if (effect != null) {
                            //return -1表示不修帧 >-1 表示seek起始处
                            long targetSeekTime = effect.getSeekTime(timestamp);
                            if (targetSeekTime > -1) {
                                lastSeekTime = targetSeekTime;
                                // Converts ms back to µs. SEEK_TO_PREVIOUS_SYNC restarts at the
                                // key frame at or before the target, so frames between that key
                                // frame and the target are decoded again and dropped below.
                                // continue skips the end-of-stream check for this pass.
                                extractor.seekTo(targetSeekTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                codec.releaseOutputBuffer(outIndex, false);
                                continue;
                            }
                        }
                        if (lastSeekTime > -1) {
                            // E.g. a seek to 2000 ms from a key frame at 0 ms releases frames
                            // 0–1999 unused, and the first frame at 2000 or later clears
                            // lastSeekTime. This break leaves only the switch.
                            if (timestamp < lastSeekTime) {
                                //从当前关键帧开始 （seekTime,不包含，timestamp,包含 ）不必执行下去了
                                codec.releaseOutputBuffer(outIndex, false);
                                break;
                            } else {
                                //seekTime处的关键帧已经过掉了
                                lastSeekTime = -1;
                            }
                        }
                        ByteBuffer decoderByteBuffer = outputBuffers[outIndex];
                        // Restricts the read to the valid region from offset to offset+size.
                        decoderByteBuffer.position(info.offset);
                        decoderByteBuffer.limit(info.offset + info.size);
                        byte[] outData = new byte[info.size];
                        decoderByteBuffer.get(outData);
                        timestamp = info.presentationTimeUs / 1000;
                        AvFrame avFrame = new AvFrame();
                        avFrame.data = outData;
                        avFrame.timestamp = timestamp;
                        // Defaults to one write; the effect's optAvFrame may change it, and 0
                        // keeps the frame out of the queue.
                        avFrame.writeTime = 1;
                        avFrame.width = videoParams.width;
                        avFrame.height = videoParams.height;
                        avFrame.slide = videoParams.stride;
                        avFrame.sliceHeight = videoParams.sliceHeight;
                        avFrame.type = 2;
                        if (effect != null) {
                            //对当前帧进行成编码前处理
                            effect.optAvFrame(avFrame);
                        }
                        if (avFrame.writeTime > 0) {
                            //如果不需要写 writeTime为0
                            pushAvFrame(avFrame);
                        }
                        if (effect != null) {
                            // Once input has reached its end, progress is reported as the full
                            // duration.
                            effect.onProgress(isEOS ? videoParams.duration : timestamp, videoParams.duration);
                        }
                        codec.releaseOutputBuffer(outIndex, false);
                        break;
                }

                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || needBreak) {//解码到文件尾，直接到video流的结尾，文件的结尾
                    VLog.d(isLog, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }
            }
        }

        long last = 0;

        @Override
        public AvFrame getAvFrame() {
            // Returns null when the queue is empty instead of waiting, so callers must treat null
            // as "no frame yet".
            int len = mRawQueue.size();
            AvFrame avFrame = null;
            if (len > 0) {
                synchronized (mRawQueue) {
                    avFrame = mRawQueue.poll();
                    BugResolver.LogInfo("getAvFrame:"+avFrame.timestamp+";from "+mRawQueue.hashCode());
                }
            }
            return avFrame;
        }

        @Override
        public boolean isFinish() {
            return isFinish;
        }
    }

    private static class CutFromStartTask implements Runnable{

        private String srcFile;
        String outFile;
        private String h264;
        /**
         * -10086 marks that no video track was selected, so the finally block skips unselectTrack.
         */
        int videoTrackIndex = -10086;
        OutputStream mOutput;
        VideoParams videoParams;
        private MediaExtractor extractor;
        private ByteBuffer byteBuffer;
        BaseEffect effect;
        public CutFromStartTask(String srcFile, String outFile, BaseEffect effect, VideoParams videoParams) {
            this.srcFile = srcFile;
            this.videoParams = videoParams;
            // Temporary raw stream path derived from srcFile, e.g. "in.mp4" gives "in.mp4.h264".
            this.h264 = srcFile + ".h264";
            this.outFile = outFile;
            this.effect = effect;
            // Fixed-capacity heap buffer reused for every sample; each sample must fit in it.
            byteBuffer = ByteBuffer.allocate(7077888);
            BugResolver.LogInfo("CutFromStartTask srcFile:"+srcFile+";outFile:"+outFile);
        }

        @Override
        public void run() {

            boolean ioFailed = false;
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(srcFile);
                int trackCount = extractor.getTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mine = format.getString(MediaFormat.KEY_MIME);
                    if (!TextUtils.isEmpty(mine) && mine.startsWith("video")) {
                        videoTrackIndex = i;
                        extractor.selectTrack(i);
                        break;
                    }
                }
                FileUtils2.createFile(h264,true);
                mOutput = new DataOutputStream(new FileOutputStream(h264));
                boolean isPrepare = true;
                    if(isPrepare){
                        while(true){
                            int sampleSize = extractor.readSampleData(byteBuffer,0);
                            long timestamp = extractor.getSampleTime()/1000;
                            VLog.d(isLog,"cut timestamp  "+timestamp+"  sampleSize "+sampleSize);
                            // Stops before writing the sample at which the effect asks to finish,
                            // or when readSampleData returns no data, as it does with -1 at the
                            // end of the track.
                            if(effect!=null&&effect.needFinish(timestamp)||sampleSize<=0){
                                break;
                            }
                            byte[] outData = new byte[sampleSize];
                            byteBuffer.get(outData);
                            mOutput.write(outData);
                            extractor.advance();
                            if(effect!=null){
                                effect.onProgress(timestamp,videoParams.duration);
                            }
                        }
                    }
            } catch (IOException e) {
                e.printStackTrace();
                // A read or write failure still closes the resources below and leads to onFail.
                ioFailed = true;
            }finally {
                if (extractor != null) {
                    if (videoTrackIndex != -10086) {
                        extractor.unselectTrack(videoTrackIndex);
                    }
                    extractor.release();
                    extractor = null;
                }
                if (mOutput != null) {
                    try {
                        mOutput.flush();
                        mOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed flush or close also counts as failure, since the raw file may
                        // be incomplete.
                        ioFailed = true;
                    }
                    mOutput = null;
                }
            }
            // Formatting is skipped when IO failed; the temporary file is deleted in every case
            // before the result is reported.
            boolean isSuccess = !ioFailed && FfmpegFormatUtils.formatVideoStream(h264,outFile);
            FileUtils2.deleteRecursive(h264);
            if(effect!=null){
                if(isSuccess){
                    effect.onSuccess();
                }else{
                    effect.onFail();
                }
            }
        }

    }
}
