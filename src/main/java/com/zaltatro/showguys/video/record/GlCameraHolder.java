/*
 * Abstract base that joins a GLSurfaceView renderer with a camera preview callback and declares
 * nothing itself.
 */
package com.zaltatro.showguys.video.record;

import android.opengl.GLSurfaceView;

import com.zaltatro.showguys.video.record.camera.CameraImp;

public abstract class GlCameraHolder implements GLSurfaceView.Renderer, CameraImp.PreviewCallback {
}
