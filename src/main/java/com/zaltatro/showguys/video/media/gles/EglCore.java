/*
 * Sets up the default EGL display, picks an 8-bit RGBA config that can render GLES 2.0, and
 * creates a context on it, optionally shared with another context. Window surfaces are created,
 * made current, timestamped and swapped through the package-private methods, all on this one
 * display, config and context. release tears the whole set down.
 */
package com.zaltatro.showguys.video.media.gles;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;

/**
 * An EGL display and GLES 2.0 context (sharing sharedContext when given) that window surfaces
 * are made on. flags: 1 asks for a config that can feed a video encoder's input surface.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EglCore {
    public static final int FLAG_RECORDABLE = 1;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    EGLDisplay display;
    EGLContext context;
    EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // On success, version[0] and version[1] receive the major and minor EGL version. Failure
        // throws.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // When flags lack FLAG_RECORDABLE, the EGL_NONE in the key slot ends the list there, so
        // the trailing 1 and EGL_NONE are ignored.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken. Zero matches throws rather than leaving config
        // null.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
    }

    EGLSurface createWindowSurface(Surface surface) {
        return EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
    }

    void makeCurrent(EGLSurface surface) {
        // The same surface is bound for both drawing and reading.
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    void setPresentationTime(EGLSurface surface, long nsecs) {
        // The timestamp, in nanoseconds, is attached to the next frame that swapBuffers queues on
        // this surface.
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    public void release() {
        // display is reset to EGL_NO_DISPLAY at the end, so a second call does nothing. The
        // context is unbound before it is destroyed.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
            display = EGL14.EGL_NO_DISPLAY;
        }
    }
}
