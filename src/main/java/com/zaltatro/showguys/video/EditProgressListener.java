/*
 * Callbacks reporting an edit job's failure, progress out of a total, and success.
 */
package com.zaltatro.showguys.video;

public interface EditProgressListener {

    // 错误
    void onFail();

    // 进度
    void onProgress(int progress, int total);

    // 完成
    void onSuccess();
}
