package com.zaltatro.showguys.video.media;

/**
 * Holds one raw audio or video frame; type takes TYPE_AUDIO or TYPE_VIDEO, and writeTime starts at
 * one write.
 */
public class AvFrame {
    public static final int TYPE_AUDIO = 1; //音频
    public static final int TYPE_VIDEO = 2; //视频
    /**
     * 图像数据
     */
    public byte[] data;
    /**
     * 格式，视频时为YUV格式
     */
    public PixelFormat format;

    /**
     * 具体的颜色格式
     */
    public int colorFormat;

    /**
     * 帧时间戳，视频时为pts,音频时为pcm时间戳
     */
    public long timestamp;

    /**
     * 视频图像宽度
     */
    public int width;

    /**
     * 视频图像高度
     */
    public int height;

    /**
     * YUV stride
     */
    public int slide;

    /**
     * YUV slice_height
     */
    public int sliceHeight;

    /**
     * 类型
     */
    public int type;

    /**
     * 写入次数
     */
    public int writeTime = 1;
}
