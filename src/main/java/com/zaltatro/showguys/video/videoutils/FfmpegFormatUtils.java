package com.zaltatro.showguys.video.videoutils;

import com.zaltatro.showguys.video.effect.OnEffectProgressListener;

/**
 * Container work done by the native library.
 */
public class FfmpegFormatUtils {

    /**
     * Wraps a raw H.264/H.265 stream into an mp4 file.
     */
    public static native boolean formatVideoStream(String stream, String outFile);

    /**
     * Muxes the video of videoFile with the AAC audio into outFile, cut to the shorter of the two.
     */
    public static native boolean format(String videoFile, String aacFile, String outFile);

    /**
     * Transcodes the startMs..endMs span of an audio file to AAC (ADTS), reporting through the
     * listener.
     */
    public static native void mp3ToAacc(String srcFile, String aacFile, int startMs, int endMs, OnEffectProgressListener listener);
}
