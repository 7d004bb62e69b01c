package com.zaltatro.showguys.framework.util;

import android.util.Log;

/**
 * App-wide log. Everything except error() is written only while debug logging is enabled.
 */
public class Logger {

    private static final String DEFAULT_TAG = "ShowGuys";

    private static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * Logs only when the caller's own flag is set as well.
     */
    public static void log(boolean enabled, String msg) {
        logIf(enabled, msg);
    }

    public static void logIf(boolean condition, String msg) {
        if (condition) {
            log(msg);
        }
    }

    public static void logValue(String name, Object value) {
        log(DEFAULT_TAG, name + " = " + value);
    }

    public static void d(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, Object msg) {
        log(tag, String.valueOf(msg));
    }

    /**
     * Logs only when the caller's own flag is set as well.
     */
    public static void debug(boolean enabled, String msg) {
        logIf(enabled, msg);
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }
}
