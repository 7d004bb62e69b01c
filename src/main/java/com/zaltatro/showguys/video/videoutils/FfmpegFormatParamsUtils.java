/*
 * Reads a media file's properties through a native call and repacks the returned int array into a
 * VideoParams.
 */
package com.zaltatro.showguys.video.videoutils;

import com.zaltatro.showguys.video.media.PixelFormat;

/**
 * ffmepg 工具类
 *
 *
 */
public class FfmpegFormatParamsUtils {
	private final static native int[] getVideoParamsFromFile(String filePath);
	/**
	 * synchronized on the class, so only one native read runs at a time.
	 */
	public synchronized static VideoParams	getVideoParams(String filePath) {
		int[]	params = getVideoParamsFromFile(filePath);
		VideoParams  videoParams = null;
		// A null result or any length other than 8 makes the method return null.
		if(params!= null && params.length ==8) {
			 videoParams = new VideoParams();
			 videoParams.width = params[0];
			 videoParams.height = params[1];
			 videoParams.frameRate = params[2];
			 videoParams.frameCount = params[3];
			 videoParams.bitRate = params[4];
			 videoParams.duration=  params[5];
			 videoParams.hasAudioStream = params[6] > 0;
			 // Index 7 selects the pixel format: 0 gives I420P, 1 gives YV12, and any other value
			 // leaves pixelFormat null.
			 switch(params[7]) {
			 case 0:
				 videoParams.pixelFormat = PixelFormat.I420P;
				 break;
			 case 1:
				 videoParams.pixelFormat = PixelFormat.YV12;
			 default:
				 break;
			 }
		}
		return	videoParams;
	}

}
