/*
 * Encodes raw frames with a MediaEncoder into a temporary stream, then on stop converts that
 * stream into the output file and deletes it. initAndStartEncode picks the MIME type and a color
 * format the device supports, sets the matching transfer pixel format and starts the encoder. It
 * must run before stop, because stop reuses the stored outFile.
 */
package com.zaltatro.showguys.video.record.videocodec;

import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.video.effect.BugResolver;
import com.zaltatro.showguys.video.media.EncoderInfo;
import com.zaltatro.showguys.video.media.MediaEncoder;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatUtils;
import com.zaltatro.showguys.video.videoutils.MediaCodecUtils;

import java.io.IOException;

public class MediaVideoCodec extends AbstractVideoCodec {
	private String outFile;
	private MediaEncoder mMediaEncoder;

	public MediaVideoCodec() {
		mMediaEncoder = new MediaEncoder();
	}

	@Override
	protected void encodeRawFrame(VideoFrame rawFrame) {

		// A frame whose encode throws IOException is printed and dropped, and later frames are
		// still accepted.
		if (rawFrame != null) {
			try {
				mMediaEncoder.encode(rawFrame.data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		long begin = System.currentTimeMillis();

		Logger.log("encodeRawFrame  time:"
				+ (System.currentTimeMillis() - begin));
	}

	@Override
	protected boolean initAndStartEncode(VideoCodecParameters parameters) {

		String mine = MediaCodecUtils.transCodecType(parameters);

		int colorFormat = MediaCodecUtils.getSupportColorFormat(mine);

		BugResolver.PixelFormat("MediaVideoCodec colorFormat:" + colorFormat);

		// The transfer pixel format is derived from the color format reported as supported for
		// this MIME type.
		setTransPixFormat(MediaCodecUtils.transPixelFormat(colorFormat));

		outFile = parameters.outFile;

		// Stays false unless start returns without an IOException.
		boolean r = false;
		try {
			mMediaEncoder.start(EncoderInfo.createBuilder().setMine(mine)
					.setWidth(parameters.width).setHeight(parameters.height)
					.setBitrate(parameters.bitRate)
					.setFrameRate(parameters.frameRate)
					.setKeyIFrameInterval(parameters.keyIFrameInterval)
					.setOutFile(getTempH264(outFile)).build());
			r = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	private String getTempH264(String file) {
		return file + ".h264";
	}

	@Override
	protected void stopAndReleaseEncoder() {
		// Any exception is printed and swallowed, so a failure in stop skips the conversion and
		// deletion that follow it.
		try {
			mMediaEncoder.stop();
			FfmpegFormatUtils.formatVideoStream(this.getTempH264(outFile), outFile);
			FileUtils2.deleteRecursive(this.getTempH264(outFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
