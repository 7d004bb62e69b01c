/*
 * Reports handling progress, then success with the resulting PCM path.
 */
package com.zaltatro.showguys.video;

public interface HandleProgressListener {

    // 完成
    void onSuccess(String pcmPath);

    // 进度
    void onHandle(int progress, int total);

}
