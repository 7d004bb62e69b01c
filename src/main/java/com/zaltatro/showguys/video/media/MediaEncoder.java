/*
 * Encodes raw video frames with an Android MediaCodec encoder and writes the encoded bitstream
 * straight into a file. start configures the codec from an EncoderInfo and opens the output
 * stream. encode then feeds one frame and drains whatever output is ready, and stop sends
 * end-of-stream, drains the rest and releases the codec and the file. The codec-config buffer is
 * cached in configbyte and written ahead of key frames. A shared frameIndex counter, advanced by
 * encode, getNextFrameTimestamp and stop, produces the presentation timestamps.
 */
package com.zaltatro.showguys.video.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.video.VLog;
import com.zaltatro.showguys.video.videoutils.MediaCodecUtils;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaEncoder {
    private MediaCodec mEncoder;
    /**
     * Last codec-config output, kept rather than written so it can be placed in front of key-frame
     * data.
     */
    private byte[] configbyte;
    private DataOutputStream mOutput;
    private int pixFormat;
    /**
     * Count of timestamps handed out since start, and the source of every presentation time.
     */
    private int frameIndex;
    private int frameRate;

    public void start(EncoderInfo info) throws IOException {
        mEncoder = MediaCodec.createEncoderByType(info.mine);
        MediaFormat format = MediaFormat.createVideoFormat(info.mine, info.width, info.height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, info.bitrate); //码率
        // The color format chosen here is both set on the codec and exposed through getPixFormat,
        // so callers can lay out input frames to match it.
        pixFormat = MediaCodecUtils.getSupportColorFormat(info.mine);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, pixFormat); //颜色格式
        format.setInteger(MediaFormat.KEY_FRAME_RATE, info.frameRate);
        format.setInteger("priority", 0);
        format.setInteger("capture-rate", info.frameRate);

        // KEY_I_FRAME_INTERVAL is in seconds, so an unset interval gives one key frame per second.
        if (info.keyIFrameInterval > 0) {
            //关键帧间隔
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, info.keyIFrameInterval);
        } else {
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        }
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE); //1表示编码
        mEncoder.start();
        // The file is prepared first, and the DataOutputStream then receives the raw concatenated
        // output buffers with no container around them.
        FileUtils2.createFile(info.outFile, true);
        mOutput = new DataOutputStream( //一个用于写入各种数据类型的类,基本类型和String;保持平台无关性；
                new FileOutputStream(info.outFile));
        frameIndex = 0;
        frameRate = info.frameRate;
    }

    public int getPixFormat() {
        return pixFormat;
    }

    /**
     * Does nothing when start has not run or data is null, and otherwise writes output for the
     * frames the codec has finished so far.
     */
    public void encode(byte[] data) throws IOException {
        if (mEncoder == null || mOutput == null || data == null)
            return;
        // A timeout of -1 blocks until an input buffer is free, so this call can wait on the
        // codec.
        int bufferIndex = mEncoder.dequeueInputBuffer(-1);
        VLog.d("MediaVideoCodec  encode(byte[] data, int width, int height) " + "inputBufferIndex=" + bufferIndex);

        if (bufferIndex >= 0) {
            ByteBuffer buffer = getInputBufferByIndex(bufferIndex, mEncoder);
            buffer.clear();
            buffer.put(data);
            // Each queued frame takes the next slot, so with frameRate 30 the first three get 132,
            // 33465 and 66798 microseconds.
            long presentationTimeUs = computePresentationTime(frameIndex++); //presentationTimeUs
            Logger.log("MediaVideoCodec  timestamp " + presentationTimeUs);
            mEncoder.queueInputBuffer(bufferIndex, 0, data.length, presentationTimeUs, 0);
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Drains with a 1100-microsecond wait per call and stops at the first negative index, such
        // as a try-again or format-change result.
        int outputBufferIndex = mEncoder.dequeueOutputBuffer(bufferInfo, 1100L);
        while (outputBufferIndex >= 0) {
            Logger.log("while (outputBufferIndex >= 0)");
            ByteBuffer outputBuffer = getOutputBufferByIndex(outputBufferIndex, mEncoder);
            byte[] outData = new byte[bufferInfo.size];
            outputBuffer.get(outData);
            try {
                // Only exact flag values are matched here, so a buffer carrying several flags at
                // once takes the plain-write branch.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    configbyte = new byte[bufferInfo.size];
                    configbyte = outData;
                } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    byte[] keyframe = new byte[bufferInfo.size + configbyte.length];
                    System.arraycopy(configbyte, 0, keyframe, 0, configbyte.length);
                    System.arraycopy(outData, 0, keyframe, configbyte.length, outData.length);
                    mOutput.write(keyframe, 0, keyframe.length);
                } else {
                    mOutput.write(outData, 0, outData.length);
                }
            } catch (IOException e) {
                mEncoder.releaseOutputBuffer(outputBufferIndex, false);
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            mEncoder.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mEncoder.dequeueOutputBuffer(bufferInfo, 1100L);
        }
    }

    /**
     * Presentation time in microseconds with long arithmetic: with frameRate 25 and frameIndex 4
     * it is 132 + 4000000/25 = 160132.
     */
    private long computePresentationTime(long frameIndex) {
        //从第一帧开始   pts 必须递增
        return 132L + 1000000 * frameIndex / frameRate;
    }

    /**
     * Uses up a slot in the same counter as encode, so each call moves later encoded frames one
     * frame interval further on.
     */
    public long getNextFrameTimestamp() {
        return computePresentationTime(frameIndex++);
    }

    /**
     * Safe to call when start never ran. The codec is stopped and released even if draining
     * throws, and the stream is closed afterwards.
     */
    public void stop() throws IOException {
        if (mEncoder != null) {
            try {
                if (mOutput != null) {
                    // An empty input buffer carrying END_OF_STREAM tells the codec to flush every
                    // pending frame.
                    int inputIndex = mEncoder.dequeueInputBuffer(-1);
                    if (inputIndex >= 0) {
                        mEncoder.queueInputBuffer(inputIndex, 0, 0, computePresentationTime(frameIndex++),
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // Waits without timeout for each output until one carries the
                        // end-of-stream flag, skipping negative status indices.
                        while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                            int outputIndex = mEncoder.dequeueOutputBuffer(bufferInfo, -1);
                            if (outputIndex < 0)
                                continue;
                            ByteBuffer outputBuffer = getOutputBufferByIndex(outputIndex, mEncoder);
                            byte[] outData = new byte[bufferInfo.size];
                            outputBuffer.get(outData);
                            try {
                                // Key frames are preceded by the cached config data when one has
                                // been seen.
                                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME && configbyte != null) {
                                    mOutput.write(configbyte, 0, configbyte.length);
                                }
                                // Config buffers are left out here, because configbyte already
                                // holds that data.
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                    mOutput.write(outData, 0, outData.length);
                                }
                            } finally {
                                mEncoder.releaseOutputBuffer(outputIndex, false);
                            }
                        }
                    }
                }
            } finally {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
        }

        if (mOutput != null) {
            mOutput.flush();
            mOutput.close();
            mOutput = null;
        }
    }

    /**
     * Before Lollipop the buffer is taken from the codec's array, and from API 21 on the per-index
     * getter is used.
     */
    private ByteBuffer getOutputBufferByIndex(int index, MediaCodec mediaCodec) {
        ByteBuffer buffer;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            buffer = mediaCodec.getOutputBuffers()[index];
        } else {
            buffer = mediaCodec.getOutputBuffer(index);
        }
        return buffer;
    }

    private ByteBuffer getInputBufferByIndex(int index, MediaCodec mediaCodec) {
        ByteBuffer buffer;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            buffer = mediaCodec.getInputBuffers()[index];
        } else {
            buffer = mediaCodec.getInputBuffer(index);
        }
        return buffer;
    }
}
