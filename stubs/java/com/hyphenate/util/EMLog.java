/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMLog, which no registry serves: writes to the
 * Android log.
 */
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
