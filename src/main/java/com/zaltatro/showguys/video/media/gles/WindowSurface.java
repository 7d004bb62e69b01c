/*
 * Wraps one EGL window surface that an EglCore creates over the given Surface, and forwards
 * make-current, timestamp and swap calls to that core.
 */
package com.zaltatro.showguys.video.media.gles;

import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over a Surface (for instance a video encoder's input surface).
 */
public class WindowSurface {
    private EglCore eglCore;
    private EGLSurface eglSurface;
    private Surface surface;
    /**
     * When true, release also releases the Surface passed in.
     */
    private final boolean releaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    /**
     * The EGL surface is destroyed first, and the Surface is released only when owned. Clearing
     * the field stops a second call from releasing it again.
     */
    public void release() {
        eglCore.releaseSurface(eglSurface);
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
