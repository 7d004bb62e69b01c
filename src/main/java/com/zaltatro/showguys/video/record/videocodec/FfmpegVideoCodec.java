/*
 * Encodes raw frames through native methods into a temporary stream next to the target file. On
 * stop, it converts that stream into the target file and then deletes it. initAndStartEncode must
 * run first, because it stores the outFile that stopAndReleaseEncoder reuses. The constructor
 * fixes the transfer pixel format to I420P.
 */
package com.zaltatro.showguys.video.record.videocodec;

import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.video.VLog;
import com.zaltatro.showguys.video.media.PixelFormat;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatUtils;

public class FfmpegVideoCodec extends AbstractVideoCodec {
	private String outFile;

	public FfmpegVideoCodec() {
		setTransPixFormat(PixelFormat.I420P);
	}

	/**
	 * The temporary path is the output path plus ".h264", so clip.mp4 becomes clip.mp4.h264.
	 */
	private String getTempH264(String file) {
		return file + ".h264";
	}

	@Override
	protected void stopAndReleaseEncoder() {
		// The native encoder is stopped before the temporary stream is converted and deleted.
		nativeStop();
		FfmpegFormatUtils.formatVideoStream(getTempH264(outFile), outFile);
		FileUtils2.deleteRecursive(getTempH264(outFile));

	}

	@Override
	protected void encodeRawFrame(VideoFrame rawFrame) {
		// Null frames are skipped without encoding or logging.
		if (rawFrame != null) {
			long begin = System.currentTimeMillis();

			nativeEncode(rawFrame.data, rawFrame.width, rawFrame.height);
			Logger.log("encodeRawFrame  time:"
					+ (System.currentTimeMillis() - begin));
		}
	}

	@Override
	protected boolean initAndStartEncode(VideoCodecParameters parameters) {

		outFile = parameters.outFile;

		// A negative native result means failure; zero or above means success.
		return nativeStart(getTempH264(parameters.outFile),
				transCodecType(parameters.codecType),
				parameters.keyIFrameInterval, parameters.width,
				parameters.height, parameters.frameRate, parameters.bitRate) >= 0;
	}

	/**
	 * H264 maps to 1 and H265 maps to 2; any other type falls back to 1.
	 */
	private int transCodecType(VideoCodecParameters.CodecType codecType) {
		int result = 1;
		switch (codecType) {
		case H264:
			result = 1;
			break;
		case H265:
			result = 2;
			break;
		default:
			break;
		}
		VLog.d("ndk-log", "result =" + result);
		return result;
	}

	private final native int nativeStart(String fileName, int codeType,
			int keyIFrameInterval, int width, int height, int fps, int vBitRate);

	public native void nativeEncode(byte[] nv21Frame, int width, int height);

	private final native void nativeStop();

}
