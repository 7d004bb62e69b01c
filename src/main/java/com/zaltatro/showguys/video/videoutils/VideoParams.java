/*
 * Plain holder for video size, rate, length and format values. getVideoParams fills it, and
 * toString prints it.
 */
package com.zaltatro.showguys.video.videoutils;

import com.zaltatro.showguys.video.media.PixelFormat;

/**
 * 音频,图片参数数据实体类
 *
 *
 */
public class  VideoParams{
	public	int	width;
	public	int	height;
	/**
	 * getVideoParams never sets stride or sliceHeight, so they stay 0 on the objects it returns.
	 */
	public  int stride;
	public  int sliceHeight;
	public	int	bitRate;
	public  int frameRate;
	public  int frameCount;

	public	long	duration;
	public  boolean hasAudioStream=false;
	/**
	 * Stays null when the native call reports a format code other than 0 or 1.
	 */
	public	PixelFormat	pixelFormat;

	@Override
	public String toString() {
		return "VideoParams{" +
		 		     "width=" + width +
					 ", height=" + height +
					 ", stride=" + stride +
					 ", sliceHeight=" + sliceHeight +
					 ", bitRate=" + bitRate +
					 ", frameRate=" + frameRate +
					 ", frameCount=" + frameCount +
					 ", duration=" + duration +
					 ", hasAudioStream=" + hasAudioStream +
					 ", pixelFormat=" + pixelFormat +
				'}';
	}
}
