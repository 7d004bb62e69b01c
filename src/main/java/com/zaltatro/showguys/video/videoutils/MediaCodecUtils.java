/*
 * Helpers for setting up MediaCodec video encoders. The MIME type comes from transCodecType.
 * getMediaFormat builds the encoder format, taking its color format from getSupportColorFormat,
 * which scans the encoder that selectCodec finds. isSupportedMediaCodec runs a whole create,
 * configure, start and dequeue cycle to test a parameter set. transPixelFormat maps codec color
 * constants to PixelFormat values.
 */
package com.zaltatro.showguys.video.videoutils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.video.effect.BugResolver;
import com.zaltatro.showguys.video.media.PixelFormat;
import com.zaltatro.showguys.video.record.videocodec.VideoCodecParameters;

import java.io.IOException;

public class MediaCodecUtils {
	
	/**
	 * Null parameters give false, and so does an IOException when the encoder is created.
	 */
	public	static	boolean isSupportedMediaCodec(VideoCodecParameters videoCodecParameters) {
		if(videoCodecParameters== null)
			return	false;
		String encorderType = transCodecType(videoCodecParameters);
		MediaCodec	mEncoder;
		try {
			mEncoder =		MediaCodec.createEncoderByType(encorderType);
		} catch (IOException e) {
			e.printStackTrace();
			return	false;
		}
		MediaFormat  mediaFormat =	getMediaFormat(videoCodecParameters, encorderType);
		try {
			// A configure or start failure releases the encoder and rethrows, so callers get a
			// RuntimeException rather than false.
			mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mEncoder.start();
		} catch (RuntimeException e) {
			try {
				mEncoder.release();
			} catch (Exception e1) {

			}
			throw e;
		}

		// Stays -1 if dequeueInputBuffer throws; the timeout of -1 makes that call wait until a
		// buffer is free.
		int	inputBufferIndex = -1;
		try {
			inputBufferIndex = mEncoder.dequeueInputBuffer(-1);
		} catch (Exception e) {
			Logger.log(e.getMessage());
		}

		Logger.log("inputBufferIndex:" + inputBufferIndex);
		try {
			// Stop and release errors are ignored so that the probe result is still returned.
			mEncoder.stop();
			mEncoder.release();
		} catch (Exception e1) {

		}

		// true only when the started encoder handed out an input buffer.
		return	inputBufferIndex != -1;
	}
	
	/**
	 * Fills bit rate, frame rate and capture rate from the parameters, with priority 0.
	 */
	public static MediaFormat getMediaFormat(VideoCodecParameters videoCodecParameters, String encorderType) {
		final	MediaFormat mediaFormat  = MediaFormat.createVideoFormat(encorderType,videoCodecParameters.width, videoCodecParameters.height);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoCodecParameters.bitRate);
		// This is 0 when no encoder for the type exists or none lists a matching YUV420 format.
		int encoderCompatibleColorFormat =	getSupportColorFormat(encorderType);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,encoderCompatibleColorFormat);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoCodecParameters.frameRate);
		mediaFormat.setInteger(MediaFormat.KEY_PRIORITY,0);
		mediaFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE, videoCodecParameters.frameRate);
		// Intervals of zero or less fall back to one second between key frames.
		if(videoCodecParameters.keyIFrameInterval > 0) {
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoCodecParameters.keyIFrameInterval);
		}else{
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		}

		return  mediaFormat;
	}
	
	/**
	 * Null parameters and codec types other than H264 or H265 all give "video/avc".
	 */
	public	static	String transCodecType(VideoCodecParameters videoCodecParameters) {
		String	encorderType = "video/avc";
		if(videoCodecParameters != null) {
			switch(videoCodecParameters.codecType) {
			case H264:
				encorderType = "video/avc";
				break;
			case H265:
				encorderType = "video/hevc";
				break;
			default:
				break;
			}
		}
		return  encorderType;
	}
	
	/**
	 * Semi-planar and flexible formats map to YV12 and planar ones to I420P; unlisted values keep
	 * the I420P default.
	 */
	public static final PixelFormat transPixelFormat(int mediaCodeFormat) {
		PixelFormat pixelFormat = PixelFormat.I420P;
		switch(mediaCodeFormat) {
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			pixelFormat = PixelFormat.YV12;
			break;
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			pixelFormat = PixelFormat.I420P;
			break;
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
			pixelFormat = PixelFormat.YV12;
			break;
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
			pixelFormat = PixelFormat.I420P;
			break;
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
			pixelFormat = PixelFormat.YV12;
			break;
		case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
			pixelFormat = PixelFormat.YV12;
			break;
		default:
			break;
		}

		return pixelFormat;
	}
	
	/**
	 * Keeps the highest format code between COLOR_FormatYUV420Planar (19) and
	 * COLOR_FormatYUV420PackedSemiPlanar (39). For example, a list of {19, 21, 0x7F420888} gives
	 * 21, because the flexible format is outside that range.
	 */
	public static final int getSupportColorFormat(String codecType) {
		MediaCodecInfo codecInfo =	selectCodec(codecType);
		int supportColorFormat = 0;
		if(codecInfo	!=	null) {
			MediaCodecInfo.CodecCapabilities  capabilities = codecInfo.getCapabilitiesForType(codecType);
			
			// pick the highest supported YUV420 color format
			for(int	i = 0; i < capabilities.colorFormats.length; i++) {
				int	currentColorFormat = capabilities.colorFormats[i];
				if(currentColorFormat >=MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar 
						&& currentColorFormat <=MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
					if(currentColorFormat >= supportColorFormat)
					supportColorFormat = currentColorFormat;				
				}

			}

		}

		return	supportColorFormat;
	}
	
	/**
	 * Returns the first encoder in MediaCodecList order whose supported types match mimeType,
	 * ignoring case, or null if none matches.
	 */
	private static MediaCodecInfo selectCodec(String mimeType) {
		  final int numCodecs = MediaCodecList.getCodecCount();
		  for (int i = 0; i < numCodecs; i++) {
		    final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
		    if (!codecInfo.isEncoder()) {
		      continue;
		    }
		    final String[] types = codecInfo.getSupportedTypes();
		    for (int j = 0; j < types.length; j++) {
		      if (types[j].equalsIgnoreCase(mimeType)) {
		        return codecInfo;
		      }
		    }
		  }
		  return null;
		}

	/**
	 * Passes a model and release string to BugResolver.PixelFormat, ignores its result and returns
	 * false in every case.
	 */
	public static  boolean  canUseMediaCodec() {
		String  modelStr = "Model:" + Build.MODEL + ";Release:" + Build.VERSION.RELEASE;
		BugResolver.PixelFormat(modelStr);
		return	false;
	}

}
