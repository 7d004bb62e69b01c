/*
 * Plain holder of a byte array, a timestamp and a track index that defaults to -1.
 */
package com.zaltatro.showguys.video.media;

/**
 * 音视频数据包，包含压缩后音视频数据以及时间信息
 */

public class AvPacket {
    byte[] data;
    long timestamp;
    int trackIndex = -1; //音轨索引
}
