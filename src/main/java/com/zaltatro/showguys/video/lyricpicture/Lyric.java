/*
 * Hands lyric-picture jobs to native code: an input and output file, a count and matching arrays
 * of start and end times. The newer entry point also passes a picture name and an
 * EditProgressListener, and returns the native int result.
 */
package com.zaltatro.showguys.video.lyricpicture;

import com.zaltatro.showguys.video.EditProgressListener;

public class Lyric
{

    /**
     * Passes every argument unchanged to nativeAddLyric and gives the caller no result value.
     */
    public static void addLyricPic(String inFilename, String outFilename,
            int count, long[] startTime, long[] endTime)
    {
    	nativeAddLyric(inFilename, outFilename, count, startTime, endTime);
    }
    
    /**
     * Logs the input and output paths under the ndk-log tag, then returns whatever int
     * nativeNewAddLyric returns.
     */
    public static int addLyricPicNew(String inFilename, String outFilename,
    		int count, String picturename, long[] startTime, long[] endTime, EditProgressListener listener)
    {
    	android.util.Log.i("ndk-log","addLyricPic start " + inFilename);
    	android.util.Log.i("ndk-log","addLyricPic out " + outFilename);
    	return nativeNewAddLyric(inFilename, outFilename, count, picturename, startTime, endTime, listener);
    }
    
    private static final native void nativeAddLyric(String inFilename,
            String outFilename, int count, long[] startTime,
            long[] endTime);

    /**
     * The listener is passed through as is, so any progress callbacks are made from the native
     * side.
     */
    private static final native int nativeNewAddLyric(String inFilename,
            String outFilename, int count, String picturename, long[] startTime,
            long[] endTime, EditProgressListener listener);
}
