/*
 * Wraps a concrete encoder in a start, feed and stop cycle whose shared state is the started flag,
 * the parameters given to start, the target pixel format and an optional callback. start stores
 * the parameters and sets started only when initAndStartEncode succeeds. offerRawFrame then sizes
 * and converts each frame from those parameters before calling encodeRawFrame. stop releases the
 * encoder once and reports it. start, stop and offerRawFrame are synchronized on the instance, so
 * a frame is never converted or encoded while the encoder is being started or released.
 */
package com.zaltatro.showguys.video.record.videocodec;

import com.zaltatro.showguys.video.media.PixelFormat;
import com.zaltatro.showguys.video.videoutils.PixelTransUtils;

/**
 * Takes RGBA frames, turns each into the encoder's pixel format at the encoding size and hands it
 * to the encoder as many times as the frame's writeTimes asks.
 */
public abstract class AbstractVideoCodec implements VideoCodec {
    /**
     * Chooses which converter offerRawFrame calls; YV12 selects ARGBToY12, and every other value
     * uses ARGBToI420.
     */
    private PixelFormat transPixFormat = PixelFormat.I420P;
    private Callback callback;
    private VideoCodecParameters parameters;
    private boolean started;

    protected abstract boolean initAndStartEncode(VideoCodecParameters parameters);

    protected abstract void encodeRawFrame(VideoFrame rawFrame);

    protected abstract void stopAndReleaseEncoder();

    protected void setTransPixFormat(PixelFormat format) {
        transPixFormat = format;
    }

    @Override
    public synchronized void start(VideoCodecParameters parameters) {
        this.parameters = parameters;
        // A failed start leaves started false, so later frames are dropped and stop does nothing.
        started = initAndStartEncode(parameters);
        if (started && callback != null) {
            callback.onStart();
        }
    }

    @Override
    public synchronized void stop() {
        if (!started) {
            return;
        }
        // Cleared before the release, so a second stop returns at once.
        started = false;
        stopAndReleaseEncoder();
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    public synchronized void offerRawFrame(VideoFrame rawFrame) {
        if (!started || rawFrame == null || rawFrame.data == null) {
            return;
        }
        int w = parameters.width;
        int h = parameters.height;
        // A full luma plane plus two quarter-size chroma planes, for example 640x480 gives 307200
        // + 2 * 76800 = 460800 bytes.
        byte[] yuv = new byte[w * h * 3 / 2];
        if (transPixFormat == PixelFormat.YV12) {
            PixelTransUtils.ARGBToY12(rawFrame.data, rawFrame.width, rawFrame.height, yuv, w, h, rawFrame.rotate);
        } else {
            PixelTransUtils.ARGBToI420(rawFrame.data, rawFrame.width, rawFrame.height, yuv, w, h, rawFrame.rotate);
        }
        VideoFrame frame = VideoFrame.create(yuv, w, h, 1, 0);
        // The same converted frame is encoded writeTimes times; a value of 0 or below converts the
        // frame but encodes nothing.
        for (int i = 0; i < rawFrame.writeTimes; i++) {
            encodeRawFrame(frame);
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
