/*
 * Abstract base for encoders that adds a list of codec callbacks; init is a no-op that subclasses
 * can override.
 */
package com.zaltatro.showguys.video.codec;

import com.zaltatro.showguys.video.codec.callbacks.CodecCallback;

import java.util.ArrayList;

public abstract class Encoder implements ICodec {
    ArrayList<CodecCallback> callbacks;

    @Override
    public void init() {
    }

    /**
     * The list is created on the first add, null callbacks are skipped, and duplicates are kept.
     */
    public void addCodecCallback(CodecCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void removeCodecCallback(CodecCallback callback) {
        if (callbacks != null && callback != null) {
            callbacks.remove(callback);
        }
    }

}
