/*
 * Listener for codec init, per-frame progress and release.
 */
package com.zaltatro.showguys.video.codec.callbacks;

public interface CodecCallback {
    void onInit();

    void onProgress(long timeStamp, long frameCount);

    void onRelease();
}
