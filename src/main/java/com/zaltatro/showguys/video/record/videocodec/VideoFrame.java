/*
 * Holds one raw frame's bytes, size, write count and rotation. Instances come only from create,
 * which stores the given array without copying it.
 */
package com.zaltatro.showguys.video.record.videocodec;

public class VideoFrame {
    public byte[] data;
    public int width;
    public int height;
    public int writeTimes = 0;//写入次数
    public int rotate = 0;

    /**
     * Private, so frames can only be built through create.
     */
    private VideoFrame(){}

    public static VideoFrame create(byte[] data, int width, int height, int writeTimes, int rotate){
        VideoFrame videoFrame = new VideoFrame();
        videoFrame.width = width;
        videoFrame.height = height;
        videoFrame.data = data;
        videoFrame.writeTimes = writeTimes;
        videoFrame.rotate = rotate;
        return videoFrame;
    }

}
