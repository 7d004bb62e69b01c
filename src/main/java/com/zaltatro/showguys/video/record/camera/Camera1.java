/*
 * Drives a camera through the android.hardware.Camera API. open takes the first camera with the
 * wanted facing, sets the preview format and the supported size nearest in area to the wanted one,
 * binds the display texture and reports the size in use. Each preview frame then goes to
 * dispatchFrame with that size, and release stops the preview and reports the close.
 */
package com.zaltatro.showguys.video.record.camera;

import android.content.Context;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

/**
 * CameraImp over android.hardware.Camera.
 */
@SuppressWarnings("deprecation")
public class Camera1 extends CameraImp implements Camera.PreviewCallback {
    private Camera camera;
    private int width;
    private int height;

    public Camera1(Context context) {
    }

    @Override
    protected void open(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The camera == null test stops the loop at the first camera with the wanted facing. If
        // none matches, nothing is dispatched.
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                camera = Camera.open(i);
                facingFront = front;
            }
        }
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        // A previewFormat of 0 keeps the camera's current format.
        p.setPreviewFormat(parameters.previewFormat != 0 ? parameters.previewFormat : p.getPreviewFormat());
        Camera.Size size = closest(p.getSupportedPreviewSizes(), wantedLandscapeSize());
        if (size != null) {
            p.setPreviewSize(size.width, size.height);
        }
        camera.setParameters(p);
        // The size is read back from the camera, so width and height hold what it actually
        // accepted.
        Camera.Size used = camera.getParameters().getPreviewSize();
        width = used.width;
        height = used.height;
        try {
            // If binding the display texture fails, the camera is released and no open is
            // reported.
            camera.setPreviewTexture(display);
        } catch (IOException e) {
            e.printStackTrace();
            camera.release();
            camera = null;
            return;
        }
        camera.setPreviewCallback(this);
        dispatchOpened(width, height);
    }

    /**
     * Picks the size whose area is nearest the wanted area, and a tie keeps the earlier size. For
     * a wanted 1280x720 (area 921600), 960x720 differs by 230400 and 1920x1080 by 1152000, so
     * 960x720 is chosen over 1920x1080.
     */
    private static Camera.Size closest(List<Camera.Size> sizes, Size wanted) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (best == null || Math.abs(s.width * s.height - wanted.width * wanted.height)
                        < Math.abs(best.width * best.height - wanted.width * wanted.height)) {
                    best = s;
                }
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera c) {
        dispatchFrame(data, width, height);
    }

    @Override
    public boolean isCameraOpened() {
        return camera != null;
    }

    @Override
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void release() {
        if (camera != null) {
            // The callback is cleared first so that no frame is dispatched while the camera stops.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            dispatchClosed();
        }
    }

    @Override
    public void openFlashLight() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public void closeFlashLight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(mode);
            camera.setParameters(p);
        }
    }
}
