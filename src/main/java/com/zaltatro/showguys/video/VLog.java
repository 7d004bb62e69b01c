package com.zaltatro.showguys.video;

import android.util.Log;

/**
 * Debug log of the video engine.
 */
public class VLog {
    private static final String TAG = "ndk-log";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(boolean enabled, String msg) {
        if (enabled) {
            d(msg);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
