/*
 * Callbacks for an effect job: failure, progress out of a total, and success.
 */
package com.zaltatro.showguys.video.effect;

public interface OnEffectProgressListener {

    // 错误
    void onFail();

    // 进度
    void onProgress(int progress, int total);

    // 完成
    void onSuccess();
}
