/*
 * Converts the start-to-end range of an MP3 file to AAC, choosing the engine by platform level.
 * SDK 16 and above start a TransAacHandler; older devices go through FfmpegFormatUtils.
 */
package com.zaltatro.showguys.video.videoutils;

import android.os.Build;

import com.zaltatro.showguys.video.TransAacHandler;
import com.zaltatro.showguys.video.effect.OnEffectProgressListener;

public class AudioTransUtils {

	public static void mp3ToAac(String srcFilepath, String destFilepath, long start, long end,OnEffectProgressListener effectProgressListener) {
		// below API 16 there is no MediaCodec, so fall back to ffmpeg
		if(Build.VERSION.SDK_INT< 16) {
			// start and end are cast to int here, so values beyond the int range wrap around.
			FfmpegFormatUtils.mp3ToAacc(srcFilepath, destFilepath, (int)start, (int)end, effectProgressListener);
			return;
		} else {
			TransAacHandler aacCoder = new TransAacHandler(srcFilepath,destFilepath, start, end, effectProgressListener);
			aacCoder.start();
		}

	}
}
