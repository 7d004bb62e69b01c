/*
 * Base for a camera backend. It holds the preview parameters, the display texture, the facing and
 * two listener lists, and subclasses implement open, preview, release and flash against a platform
 * API. A subclass's open reports the preview size through dispatchOpened, each frame goes out
 * through dispatchFrame, and release reports dispatchClosed. setDisplay and setParameters take
 * effect on the next open, and toggleCamera releases and reopens on the other facing.
 */
package com.zaltatro.showguys.video.record.camera;

import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera as the recorder sees it: opened on a display texture, it hands each preview frame
 * (NV21) to its preview callbacks and tells its camera callbacks when it opens and closes.
 */
public abstract class CameraImp {

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class CameraImpParameters {
        /**
         * Camera1 treats 0 as keeping the camera's own format.
         */
        public int previewFormat;
        /**
         * Null falls back to 1280x720 in wantedLandscapeSize.
         */
        public Size previewSize;
    }

    public static class CameraImpParametersBuilder {
        private final CameraImpParameters parameters = new CameraImpParameters();

        public static CameraImpParametersBuilder create() {
            return new CameraImpParametersBuilder();
        }

        public CameraImpParametersBuilder setPreviewFormat(int format) {
            parameters.previewFormat = format;
            return this;
        }

        public CameraImpParametersBuilder setPreviewSize(Size size) {
            parameters.previewSize = size;
            return this;
        }

        /**
         * Returns the same instance each time, so later setter calls on this builder change an
         * already built parameters object.
         */
        public CameraImpParameters build() {
            return parameters;
        }
    }

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height, CameraImp camera);
    }

    public interface CameraImpCallback {
        void onCameraOpened(CameraImp camera, int width, int height);

        void onCameraClosed();
    }

    protected CameraImpParameters parameters = CameraImpParametersBuilder.create().build();
    protected SurfaceTexture display;
    /**
     * Stays true until a backend opens a camera and records its facing. toggleCamera reads it to
     * pick the other side.
     */
    protected boolean facingFront = true;
    /**
     * Listeners are kept in the order added and are never removed. One added twice is called
     * twice.
     */
    private final List<PreviewCallback> previewCallbacks = new ArrayList<>();
    private final List<CameraImpCallback> cameraCallbacks = new ArrayList<>();

    public void setParameters(CameraImpParameters parameters) {
        this.parameters = parameters;
    }

    public void addPreviewCallback(PreviewCallback callback) {
        previewCallbacks.add(callback);
    }

    public void addCameraImpCallback(CameraImpCallback callback) {
        cameraCallbacks.add(callback);
    }

    public void setDisplay(SurfaceTexture surfaceTexture) {
        display = surfaceTexture;
    }

    public boolean isFacingFront() {
        return facingFront;
    }

    public void openFrontCamera() {
        open(true);
    }

    /**
     * Reopens on the other facing, keeping the display and callbacks.
     */
    public void toggleCamera() {
        // Read before release, because the reopen needs the facing of the camera being closed.
        boolean front = !facingFront;
        release();
        open(front);
    }

    /**
     * The wanted preview size as the camera reports sizes: the long side first.
     */
    protected Size wantedLandscapeSize() {
        // Puts the long side first, so a 720x1280 setting becomes 1280x720, the form both backends
        // request sizes in.
        Size s = parameters.previewSize != null ? parameters.previewSize : new Size(1280, 720);
        return new Size(Math.max(s.width, s.height), Math.min(s.width, s.height));
    }

    /**
     * Runs on whichever thread the backend delivers frames on, and the same array goes to every
     * listener.
     */
    protected void dispatchFrame(byte[] data, int width, int height) {
        for (PreviewCallback callback : previewCallbacks) {
            callback.onPreviewFrame(data, width, height, this);
        }
    }

    protected void dispatchOpened(int width, int height) {
        for (CameraImpCallback callback : cameraCallbacks) {
            callback.onCameraOpened(this, width, height);
        }
    }

    protected void dispatchClosed() {
        for (CameraImpCallback callback : cameraCallbacks) {
            callback.onCameraClosed();
        }
    }

    /**
     * On success, implementations set facingFront and call dispatchOpened. Both backends report
     * nothing when no camera has the wanted facing.
     */
    protected abstract void open(boolean front);

    public abstract boolean isCameraOpened();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void release();

    public abstract void openFlashLight();

    public abstract void closeFlashLight();
}
