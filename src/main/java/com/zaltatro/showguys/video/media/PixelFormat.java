package com.zaltatro.showguys.video.media;

/**
 * 像素格式
 */

public enum PixelFormat {
    /**
     * AvFrame.format holds one of these for video frames.
     */
    I420P, //表示YUV三个分量分别存放在不同的矩阵中
    YV12,
    NV21  //NUV 图像数据一个byte为Y分量,之后为VU分量交错插入
}
