package com.zaltatro.showguys.video.videoutils;

/**
 * Cut and merge done by the native library.
 */
public class FfmpegCutMergeUtils {

    /**
     * Joins the video files, in order, into outFile. False when none exists or the join fails.
     */
    public static native boolean mergeVideo(String outFile, String[] files);

    /**
     * Writes the startMs..endMs span of an audio file to outFile, in the format its extension names.
     */
    public static native boolean cutAudio(String srcFile, long startMs, long endMs, String outFile);
}
