/*
 * Renders decoded RGBA frames through OpenGL onto a hardware H.264 encoder's input surface on its
 * own thread, and writes the encoded stream to a temporary raw ".h264" file. That file is then
 * passed to FfmpegFormatUtils to produce outFile, and the outcome goes to the effect. run drives
 * the fixed order prepare, encode, release, format. encode pulls frames from the IAvFrameObtain
 * source until it reports finished, and each drawn frame is followed by a drain of the encoder
 * output. All GL, codec and stream fields are created and freed within run's call chain.
 */
package com.zaltatro.showguys.video.effect.mediacodec;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.zaltatro.game.showguys.utils.gpuimage.GlFilter;
import com.zaltatro.game.showguys.utils.gpuimage.TextureRenderer;
import com.zaltatro.game.showguys.utils.rotation.GlGeometry;
import com.zaltatro.game.showguys.utils.rotation.GlUtils;
import com.zaltatro.game.showguys.utils.rotation.Rotation2;
import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.video.VLog;
import com.zaltatro.showguys.video.media.AvFrame;
import com.zaltatro.showguys.video.media.IAvFrameObtain;
import com.zaltatro.showguys.video.media.gles.EglCore;
import com.zaltatro.showguys.video.media.gles.WindowSurface;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatUtils;
import com.zaltatro.showguys.video.videoutils.VideoParams;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * createInputSurface 编码
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SurfaceRecorderTask implements Runnable {

    /**
     * Timeout in microseconds, the unit MediaCodec uses, for the first output dequeue of each
     * drain.
     */
    private static final long TIME_OUT = 5000;
    private IAvFrameObtain obtain;
    private EglCore mEglCore;
    private WindowSurface mInputWindowSurface;
    private TextureRenderer mInput;
    private GlFilter mFilter;
    private MediaCodec mediaCodec;
    /**
     * Set true when run begins and never cleared, so a start call made after the worker has begun
     * does not launch another thread.
     */
    private volatile boolean mIsRenderer = false;//是否在采集
    /**
     * Becomes true only when prepare finishes without an IOException; encoding is skipped
     * otherwise.
     */
    private volatile boolean mIsPrepare = false;//采集前准备是否完毕
    private int mPreviewWidth;
    private int mPreviewHeight;
    private FloatBuffer gLCubeBuffer;
    private FloatBuffer gLTextureBuffer;
    private OutputStream mOutput;
    private IntBuffer glRgbaBuffer;
    /**
     * Latest codec-config output from the encoder, copied in front of every key frame written to
     * the file.
     */
    private byte[] configByte;//sps/pps
    private String h264;
    private BaseEffect effect;
    private VideoParams params;
    /**
     * Count of frames submitted so far; each one moves the presentation time forward by one frame
     * period.
     */
    private int frameIndex = 0;
    private String outFile;
    /**
     * Starts at -1 and is passed back into loadTexture for every frame, then used as the draw
     * source.
     */
    private int mGLTextureId = -1;
    /**
     * Set when writing an encoded buffer throws; it forces the final result to failure even if
     * formatting succeeds.
     */
    private volatile boolean mWriteFailed = false;

    public SurfaceRecorderTask(String outFile, VideoParams params, IAvFrameObtain obtain,BaseEffect effect) {
        this.obtain = obtain;
        this.outFile = outFile;
        this.params =params;
        this.effect =effect;
        // Temporary raw stream path derived from outFile, e.g. "clip.mp4" becomes "clip.mp4.h264";
        // it is deleted after formatting.
        this.h264 = outFile + ".h264";
        mIsRenderer = false;
    }

    public void start() {
        if (!mIsRenderer) {
            new Thread(this).start();
        }
    }

    /**
     * Read only in prepareRenderer on the worker thread, so a filter set before start gets
     * initialised and drawn; release destroys it and clears the field.
     */
    public void setFilter(GlFilter filter) {
       mFilter=filter;
    }

    @Override
    public void run() {
        mIsRenderer = true;
        mIsPrepare = false;
        try {
            prepare();
            mIsPrepare = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed prepare skips encoding but still runs release and the format step below.
        if (mIsPrepare && obtain != null) {
            encode();
        }
        release();

        // Success needs no write error and a successful conversion of the raw stream into outFile;
        // the temporary file is removed either way.
        boolean isSuccess = !mWriteFailed && FfmpegFormatUtils.formatVideoStream(h264, outFile);
        FileUtils2.deleteRecursive(h264);
        if(effect!=null){
            if(isSuccess){
                effect.onSuccess();
            }else{
                effect.onFail();
            }
        }
    }

    private void prepare() throws IOException {
        String MIME_TYPE = "video/avc";
        // Direct, native-ordered float buffers at 4 bytes per float, as GL vertex attribute
        // pointers require.
        gLCubeBuffer = ByteBuffer.allocateDirect(GlGeometry.CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        gLCubeBuffer.put(GlGeometry.CUBE_VERTICES).position(0);
        gLTextureBuffer = ByteBuffer.allocateDirect(GlGeometry.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        gLTextureBuffer.put(GlGeometry.TEXTURE_COORDS).position(0);
        // Holds one RGBA frame of the configured size at 4 bytes per pixel, e.g. 640x360 gives
        // 921,600 bytes. Its default big-endian order matches the heap buffer in renderer, so
        // bytes keep their order when copied across as ints.
        glRgbaBuffer = ByteBuffer.allocateDirect(params.width * params.height * 4).asIntBuffer();

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, params.width, params.height);
        // COLOR_FormatSurface makes the encoder take its input from the Surface instead of input
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, params.bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, params.frameRate);
        // Requests one key frame every 2 seconds of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start, so
        // this order must stay.
        Surface surface = mediaCodec.createInputSurface();
        mediaCodec.start();
        mPreviewWidth = params.width;
        mPreviewHeight = params.height;
        // Needs mPreviewWidth and mPreviewHeight set just above, because the filter is sized from
        // them.
        prepareRenderer(surface);
        mOutput = new DataOutputStream(new FileOutputStream(h264));
        frameIndex = 0;
    }

    private void prepareRenderer(Surface surface) {
        VLog.d("prepare");
        mEglCore = new EglCore(null, 1);
        mInputWindowSurface = new WindowSurface(mEglCore, surface, true);
        // The EGL context must be current on this thread before any GL object below is created.
        mInputWindowSurface.makeCurrent();
        VLog.d("WindowSurface success");

        mInput = new TextureRenderer();
        mInput.init();
        if (mFilter != null) {
            mFilter.init();
            mFilter.setInputSize(mPreviewWidth, mPreviewHeight);
            mFilter.onOutputSizeChanged(params.width, params.height);
        }
        gLTextureBuffer.clear();
        // Replaces the default texture coords filled in prepare with coords rotated 90 degrees and
        // flipped per the two flags; every frame is drawn with these.
        gLTextureBuffer.put(GlGeometry.getTextureCoords(Rotation2.fromAngle(90), false, true)).position(0);
        VLog.d("prepare success");
    }

    /**
     * 渲染到surface
     */
    private void encode() {
        AvFrame avFrame;
        // Polls until the source reports finished, sleeping 10 ms whenever no frame is ready; the
        // body runs once even if the source has already finished.
        do {
            avFrame = obtain.getAvFrame();
            if (avFrame != null) {
                handFrameUpdate(avFrame);
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (!obtain.isFinish());
        // Drains frames that were queued before isFinish turned true, so none are lost.
        avFrame = obtain.getAvFrame();
        while (avFrame != null) {
            handFrameUpdate(avFrame);
            avFrame = obtain.getAvFrame();
        }
        // After end of input the encoder still holds frames, so draining continues until a buffer
        // carries the end-of-stream flag.
        mediaCodec.signalEndOfInputStream();
        boolean isBreak = false;
        while (!isBreak) {
            isBreak = encodeAndWrite();
        }
    }

    private void handFrameUpdate(AvFrame avFrame) {
        if (avFrame != null) {
            // writeTime repeats a frame: writeTime 3 encodes three copies, each one frame period
            // apart in time. Zero or a negative value draws nothing.
            for (int i = 0; i < avFrame.writeTime; i++) {
                renderer(avFrame);
            }
        }
    }

    private void renderer(AvFrame frame) {
        if (frame == null || frame.data == null || frame.data.length == 0) {
            return;
        }
        // Copies into a buffer of exactly width*height*4 bytes, which truncates longer data and
        // zero-pads shorter data; e.g. a 2x2 frame keeps 16 bytes.
        byte[] data = new byte[frame.width * frame.height * 4];
        System.arraycopy(frame.data, 0, data, 0, Math.min(frame.data.length, data.length));
        // Every format takes the default branch.
        switch (frame.format) {
            default: {
                long timestamp = computePresentationTime(frameIndex++, params.frameRate);
                GlFilter filter = mFilter;
                VLog.d("handFrameUpdate start");
                ByteBuffer buffer = ByteBuffer.allocate(data.length);
                buffer.put(data);
                buffer.flip();
                glRgbaBuffer.clear();
                glRgbaBuffer.put(buffer.asIntBuffer());
                glRgbaBuffer.position(0);
                VLog.d("gLCubeBuffer.put(buffer.asFloatBuffer())  success");

                mGLTextureId = GlUtils.loadTexture(glRgbaBuffer, frame.width, frame.height, mGLTextureId);
                // A short-lived SurfaceTexture over the texture is used only to read its transform
                // matrix, then released.
                SurfaceTexture surfaceTexture = new SurfaceTexture(mGLTextureId);
                surfaceTexture.updateTexImage();
                float[] mtx = new float[16];
                surfaceTexture.getTransformMatrix(mtx);
                surfaceTexture.release();
                mInput.setTransformMatrix(mtx);
                // Stamped before swapBuffers so the encoder receives the frame with this
                // presentation time.
                mInputWindowSurface.setPresentationTime(timestamp);
                if (filter == null) {
                    mInput.onDraw(mGLTextureId, gLCubeBuffer, gLTextureBuffer);
                } else {
                    mInput.onDraw(mGLTextureId,  gLCubeBuffer, gLTextureBuffer);
                    filter.onDraw(mGLTextureId,gLCubeBuffer, gLTextureBuffer);
                }
                mInputWindowSurface.swapBuffers();
                // Drains encoder output after each frame so finished buffers are written while
                // frames are still being fed.
                encodeAndWrite();
            }
            break;
        }
    }

    private boolean encodeAndWrite() {
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // The first wait lasts up to TIME_OUT and later waits 1100 µs; the loop ends as soon as no
        // buffer is ready.
        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIME_OUT);
        while (outputBufferIndex >= 0) {
            VLog.d("while (outputBufferIndex >= 0)");
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            byte[] outData = new byte[bufferInfo.size];
            outputBuffer.get(outData);
            try {
                // Flags are matched exactly: 2 is the codec-config flag and 1 the key-frame flag,
                // so a buffer carrying any other bit as well takes the plain write path.
                if (bufferInfo.flags == 2) {
                    configByte = new byte[bufferInfo.size];
                    configByte = outData;
                } else if (bufferInfo.flags == 1) {
                    // E.g. 30 config bytes and a 1,000-byte key frame give a 1,030-byte write, so
                    // each key frame in the raw file carries its own SPS/PPS.
                    byte[] keyframe = new byte[bufferInfo.size + configByte.length];
                    System.arraycopy(configByte, 0, keyframe, 0, configByte.length);
                    System.arraycopy(outData, 0, keyframe, configByte.length, outData.length);

                    mOutput.write(keyframe, 0, keyframe.length);
                } else {
                    mOutput.write(outData, 0, outData.length);
                }

            } catch (Exception e) {
                // This only marks the failure; the buffer is still released and draining
                // continues.
                mWriteFailed = true;
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 1100);
        }
        VLog.d("handFrameUpdate end");
        // Returns true once the latest dequeued buffer carries end-of-stream; encode keeps
        // draining until then.
        return bufferInfo != null && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

    private long computePresentationTime(long frameIndex, int frameRate) {
        // Nanoseconds: 1,000,000,000 per second divided by the frame rate, plus a fixed 132. Frame
        // 3 at 25 fps gives 132 + 120,000,000 = 120,000,132. The multiplication runs before the
        // division, in long arithmetic.
        long timestamp = 132 + frameIndex * 1000000000 / frameRate;
        VLog.d("timestamp =" + timestamp);
        return timestamp;
    }

    private void release() {
        // Surfaces and EGL are freed before the codec is stopped; each field is nulled, so a
        // second call does nothing.
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mFilter != null) {
            mFilter.destroy();
            mFilter = null;
        }
        if (mInput != null) {
            mInput.destroy();
            mInput = null;
        }
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
        if (mOutput != null) {
            try {
                // Flushing before close writes out buffered bytes, so the raw file is complete
                // before formatting.
                mOutput.flush();
                mOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOutput = null;
        }
    }
}
