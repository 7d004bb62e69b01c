/*
 * Drives a camera through android.hardware.camera2, with every device, session and image callback
 * running on a private HandlerThread, off the main thread. open picks the first camera with the
 * wanted facing. Once the device opens, an ImageReader is made at the wanted size and the open is
 * reported. startPreview builds a record-template request aimed at both the display texture and
 * the reader, and each image is converted to NV21 and dispatched. Flash changes edit the kept
 * request builder and reissue the repeating request.
 */
package com.zaltatro.showguys.video.record.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * CameraImp over android.hardware.camera2: the preview goes to the display texture and, through an
 * ImageReader, as NV21 frames to the preview callbacks.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2 extends CameraImp {
    private final CameraManager manager;
    private final Handler handler;
    private CameraDevice device;
    private CameraCaptureSession session;
    private CaptureRequest.Builder request;
    private ImageReader reader;
    private Surface previewSurface;
    /**
     * Set as soon as a session is requested, before it is configured, so a second startPreview
     * does not start another session.
     */
    private boolean previewing;

    public Camera2(Context context) {
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        HandlerThread thread = new HandlerThread("Camera2");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    protected void open(boolean front) {
        int facing = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : manager.getCameraIdList()) {
                Integer lens = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // Only the first camera id with the wanted facing is opened. If none matches,
                // nothing is dispatched.
                if (lens != null && lens == facing) {
                    facingFront = front;
                    openDevice(id);
                    return;
                }
            }
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
            dispatchClosed();
        }
    }

    private void openDevice(String id) throws CameraAccessException {
        // The wanted size is used as given for the reader, for the reported open size and for each
        // frame.
        final Size size = wantedLandscapeSize();
        manager.openCamera(id, new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                device = camera;
                // With two buffers and acquireLatestImage, older pending images are dropped, so a
                // slow consumer gets the newest frame.
                reader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 2);
                reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader r) {
                        Image image = r.acquireLatestImage();
                        if (image != null) {
                            // The bytes are copied out and the image closed before listeners run,
                            // which hands the buffer back to the reader.
                            byte[] nv21 = toNv21(image);
                            image.close();
                            dispatchFrame(nv21, size.width, size.height);
                        }
                    }
                }, handler);
                dispatchOpened(size.width, size.height);
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                // If the device had not finished opening, the camera passed here is closed and a
                // close is reported. release then closes an opened device and reports that close.
                if (device == null) {
                    camera.close();
                    dispatchClosed();
                }
                release();
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                if (device == null) {
                    camera.close();
                    dispatchClosed();
                }
                release();
            }
        }, handler);
    }

    /**
     * Copies the Y plane row by row, dropping any row-stride padding, then writes one V and one U
     * byte for each 2x2 block, read at the planes' row and pixel strides with absolute gets. For a
     * 4x2 image the output is 12 bytes: 8 of Y, then V0 U0 V1 U1. Width and height are taken as
     * even.
     */
    private static byte[] toNv21(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] out = new byte[w * h * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        for (int row = 0; row < h; row++) {
            y.position(row * planes[0].getRowStride());
            y.get(out, row * w, w);
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int i = w * h;
        for (int row = 0; row < h / 2; row++) {
            for (int col = 0; col < w / 2; col++) {
                out[i++] = v.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                out[i++] = u.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
            }
        }
        return out;
    }

    @Override
    public boolean isCameraOpened() {
        return device != null;
    }

    @Override
    public void startPreview() {
        if (device == null || previewing) {
            return;
        }
        Size size = wantedLandscapeSize();
        // The texture's buffer is set to the wanted size so the preview matches the reader's
        // frames.
        display.setDefaultBufferSize(size.width, size.height);
        final Surface surface = new Surface(display);
        previewSurface = surface;
        try {
            request = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            request.addTarget(surface);
            request.addTarget(reader.getSurface());
            device.createCaptureSession(Arrays.asList(surface, reader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession s) {
                            // The repeating request starts only once the session is configured.
                            session = s;
                            repeat();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession s) {
                        }
                    }, handler);
            previewing = true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request afresh from the builder, so flash changes made since the last build take
     * effect. With no session it does nothing.
     */
    private void repeat() {
        try {
            if (session != null) {
                session.setRepeatingRequest(request.build(), null, handler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPreview() {
        // Closing the session stops the repeating request. The Surface made over the texture is
        // released so the next startPreview can make a new one.
        if (session != null) {
            session.close();
            session = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        previewing = false;
    }

    @Override
    public void release() {
        // The reader is closed and a close reported only when a device was open.
        stopPreview();
        if (device != null) {
            device.close();
            device = null;
            reader.close();
            dispatchClosed();
        }
    }

    @Override
    public void openFlashLight() {
        setFlash(CaptureRequest.FLASH_MODE_TORCH);
    }

    @Override
    public void closeFlashLight() {
        setFlash(CaptureRequest.FLASH_MODE_OFF);
    }

    private void setFlash(int mode) {
        // Before startPreview there is no request, so the mode is dropped. startPreview builds a
        // new request, so a mode set earlier does not carry over.
        if (request != null) {
            request.set(CaptureRequest.FLASH_MODE, mode);
            repeat();
        }
    }
}
