/*
 * Chooses the MediaCodec-based encoder on Jelly Bean or later when MediaCodecUtils allows it, and
 * otherwise the native FFmpeg encoder. Each call creates a new instance.
 */
package com.zaltatro.showguys.video.record.videocodec;

import android.annotation.TargetApi;
import android.os.Build;

import com.zaltatro.showguys.video.videoutils.MediaCodecUtils;

public final class VideoCodecFactory {
	private VideoCodecFactory(){}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public final static VideoCodec getVideoCodec(){
		VideoCodec result;
		// Both conditions must hold; if either fails, the FFmpeg codec is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && MediaCodecUtils.canUseMediaCodec())
			result = getMediaVideoCodec();
		else result = getFFmpegCodec();
		return result;
	}
	
	public static VideoCodec getFFmpegCodec(){
		return new FfmpegVideoCodec();
	}
	
	public static VideoCodec getMediaVideoCodec(){
		return new MediaVideoCodec();
	}
}
