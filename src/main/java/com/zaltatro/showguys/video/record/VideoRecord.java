/*
 * Turns a stream of timestamped camera frames into encoder input at a chosen output frame rate.
 * Frames go to the codec from VideoCodecFactory only while isAcceptFrame is set, which start,
 * resume, pause and stop toggle. start also needs parameters with a non-empty outFile. Each
 * accepted frame gets a repeat count from calculateEncodeTimes, so frames are dropped or repeated
 * to match positionFrameRate. Codec start and stop events come back through codecCallback to the
 * OnRecordListener.
 */
package com.zaltatro.showguys.video.record;

import android.text.TextUtils;

import com.zaltatro.showguys.video.record.videocodec.VideoCodec;
import com.zaltatro.showguys.video.record.videocodec.VideoCodecFactory;
import com.zaltatro.showguys.video.record.videocodec.VideoCodecParameters;
import com.zaltatro.showguys.video.record.videocodec.VideoFrame;

public class VideoRecord {
    private OnRecordListener mOnRecordListener;
    private VideoCodec mEncoder;
    private VideoCodecParameters mVideoCodecParameters; //编码参数
    private boolean isAcceptFrame = false;
    private long lastFrameTimestamp = -1; //上一帧时间
    /**
     * Stays -1 until set, and is volatile so a value written on another thread is seen by the
     * thread calling record.
     */
    private volatile int positionFrameRate = -1; //输出帧率

    public VideoRecord() {
        mEncoder = VideoCodecFactory.getVideoCodec();
        mEncoder.setCallback(codecCallback);
    }

    private VideoCodec.Callback codecCallback = new VideoCodec.Callback() {
        @Override
        public void onStart() {
            if (mOnRecordListener != null) {
                mOnRecordListener.onStart(getRecord());
            }
        }

        @Override
        public void onStop() {
            if (mOnRecordListener != null) {
                mOnRecordListener.onStop(getRecord());
            }
        }
    };

    /**
     * 设置编码参数
     *
     * @param parameters
     */
    public void setVideoCodecParameters(VideoCodecParameters parameters) {
        if (parameters == null)
            throw new NullPointerException("parameters can't be null");
        mVideoCodecParameters = parameters;

        // The codec frame rate becomes the output rate only when no rate was set earlier, so an
        // earlier setPositionFrameRate call keeps priority.
        if (positionFrameRate == -1) {
            positionFrameRate = parameters.frameRate;
        }
    }

    public void setPositionFrameRate(int frameRate) {
        // Zero or negative rates are ignored, and the previous value stays.
        if (frameRate > 0) {
            positionFrameRate = frameRate;
        }
    }

    public int getPositionFrameRate() {
        return positionFrameRate;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mOnRecordListener = listener;
    }

    /**
     * 启动视频录制
     */
    public void start() {
        if (mVideoCodecParameters == null) {
            throw new NullPointerException("VideoCodecParameters is null,please setup VideoCodecParameters");
        }

        // With no output path the recorder stays idle and rejects frames, without an error.
        if (TextUtils.isEmpty(mVideoCodecParameters.outFile)) {
            isAcceptFrame = false;
            return;
        }

        // Resetting to -1 makes the next accepted frame the new timing reference.
        lastFrameTimestamp = -1; //初始化参数为-1
        mEncoder.start(mVideoCodecParameters);
        isAcceptFrame = true;
    }

    /**
     * 恢复
     */
    public void resume() {
        isAcceptFrame = true;
    }

    /**
     * 暂停
     */
    public void pause() {
        isAcceptFrame = false;
    }

    /**
     * 结束
     */
    public void stop() {
        lastFrameTimestamp = -1;
        isAcceptFrame = false;
        if (mEncoder != null)
            mEncoder.stop();
    }

    // 按输出帧率计算当前帧需要编码的次数，并推进上一帧时间
    private int calculateEncodeTimes(long timestamp) {
        int times = 0;
        // Slot length in whole milliseconds from integer division, so 30 fps gives 33 ms.
        long splitPerFrameTimeStamp = 1000 / positionFrameRate;
        long currentFrameTimeStamp = lastFrameTimestamp + splitPerFrameTimeStamp;
        if (timestamp >= currentFrameTimeStamp) {
            // Counts the slots elapsed since the reference and moves it forward by whole slots
            // only. With last 1000 and timestamp 1070, times is 70/33 = 2 and last becomes 1066;
            // at 1020, below 1033, times is 0.
            times = (int) (((timestamp - lastFrameTimestamp) * 1.0f) / splitPerFrameTimeStamp);
            lastFrameTimestamp += (times * splitPerFrameTimeStamp);
        }
        return times;
    }

    /**
     * Does nothing while paused or stopped. Otherwise it passes the frame to the codec together
     * with its repeat count.
     */
    public void record(byte[] data, int width, int height, long timestamp) {
        if (isAcceptFrame) {
            int encodeTimes = 1; //本次帧未做越界时 仍需要录制一次关于数据
            // A reference of -1 or 0 counts as none yet: this frame is encoded once and its
            // timestamp becomes the reference.
            if (lastFrameTimestamp > 0) {
                encodeTimes = calculateEncodeTimes(timestamp);
            } else {
                lastFrameTimestamp = timestamp;
            }

            // A count of 0 drops the frame because it falls inside an output slot that is already
            // filled.
            if (mEncoder != null && encodeTimes > 0) {
                mEncoder.offerRawFrame(VideoFrame.create(data, width, height, encodeTimes, 0));
            }
        }
    }

    private VideoRecord getRecord() {
        return this;
    }

    public interface OnRecordListener {
        void onStart(VideoRecord record);

        void onStop(VideoRecord record);
    }
}
