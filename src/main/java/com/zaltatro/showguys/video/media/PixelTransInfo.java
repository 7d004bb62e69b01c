/*
 * Parameter holder for one pixel conversion. It carries the source bytes with size, stride, slice
 * height and rotation, the destination buffer and size, and one of four transType constants.
 */
package com.zaltatro.showguys.video.media;

public class PixelTransInfo {
    public static final int I420_TO_RBGA = 1;
    public static final int YV12_TO_RBGA = 2;
    public static final int RBGA_TO_I420 = 3;
    public static final int RBGA_TO_YV12 = 4;
    public byte[] src; //原始数据
    public int rotate; //旋转角度
    public int width; //原始宽
    public int height; //原始高
    public int stride; //步幅
    public int sliceHeight; //切片高度
    public byte[] dest; //转换后的数据
    public int destWidth, destHeight;
    public int transType;
}
