package com.zaltatro.showguys.video;

/**
 * One-time init of the native video library (libndkframework), after it is loaded.
 */
public class VideoClipJni {
    public static native void init();
}
