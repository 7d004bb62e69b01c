/*
 * Thin wrappers over android.util.Log that write each message at info level, each method under its
 * own fixed tag such as BugResolver or PixelFormat.
 */
package com.zaltatro.showguys.video.effect;

import android.util.Log;

/**
 * 日志输出
 */
public class BugResolver {

    public static void LogInfo(String logMessage) {
        Log.i("BugResolver", logMessage);
    }

    public static void PixelFormat(String message) {
        Log.i("PixelFormat", message);
    }

    public static void NotPlayFirstTime(String message) {
        Log.i("NotPlayFirstTime", message);
    }

    public static void TestQQLogin(String message) {
        Log.i("TestQQLogin", message);
    }
}
