/*
 * Codec lifecycle: init, then run as a Runnable, then release.
 */
package com.zaltatro.showguys.video.codec;

/**
 * 编解码接口
 */
public interface ICodec extends Runnable {
    void init();

    void release();
}
