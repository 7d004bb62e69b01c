/*
 * Feeds NV21 camera frames to a ULSee single-face tracker and keeps the latest face shape,
 * translation, rotation angles and pupil data for the renderer. update hands each frame to a
 * single worker thread that rescales it to the tracking frame size, copies it into a shared buffer
 * and runs tracking. A timer started by the first update runs full face detection on that buffer
 * every 500 ms. The tracker's monitor guards the tracker calls made by the worker, the timer and
 * release, as well as the released flag, and the buffer's monitor guards its contents.
 */
package com.zaltatro.game.showguys.record.recorder;

import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.video.videoutils.PixelTransUtils;
import com.uls.multifacetrackerlib.UlsMultiTracker;
import com.uls.multifacetrackerlib.UlsTrackerMode;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tracks a single face on NV21 camera frames with the ULSee multi-face tracker.
 */
public class FaceTracker {

    public static final UlsMultiTracker.ImageDataType IMAGE_TYPE = UlsMultiTracker.ImageDataType.NV21;
    private int frameWidth = 1280;
    private int frameHeight = 720;
    private UlsMultiTracker tracker;
    private int trackerCount = 0;
    private int detectDegree;
    private float[][] shapes;
    private float[][] translations;
    private float[][] rotations;
    private float[][] pupils;

    private ByteBuffer frameBuffer;
    /**
     * Set under the tracker lock once the tracker is disposed.
     */
    private boolean released;


    public FaceTracker() {
        // Created with one face slot and the NV21 byte-array interface; a failed activation throws
        // from the constructor, so no instance exists with an inactive tracker.
        tracker = new UlsMultiTracker(AppController.getInstance().getContext(), 1, UlsMultiTracker.UlsTrackerInterfaceType.NV21_BYTEARRAY);
        String KEY = "YOUR_ULSEE_LICENSE_KEY";
        boolean ret = tracker.activate(KEY);
        if (!ret) {
            throw new RuntimeException("ULSee Multi-Face Tracker activation failed. Please check your key.");
        }
        tracker.initialise();
        tracker.setHighPrecision(false);
        tracker.setSticky(true);
        tracker.setTrackMode(UlsTrackerMode.TRACK_COMBINED);
        tracker.setTrackerConfidenceThreshold(0.35f, 0.2f);
        tracker.setScaleDownFactor(1);
        executor = Executors.newSingleThreadExecutor();
        shapes = new float[1][];
        translations = new float[1][];
        rotations = new float[1][];
        pupils = new float[1][];
        // Buffers for the single face slot; the shape holds 53*2*2 = 212 floats, the same size
        // GLRenderer allocates.
        for (int i = 0; i < 1; ++i) {
            shapes[i] = new float[53 * 2 * 2];
            translations[i] = new float[2];
            rotations[i] = new float[3];
            pupils[i] = new float[4];
        }
    }

    private Timer timer;
    // periodically runs a full face detection on the last buffered frame
    private TimerTask trackTask = new TimerTask() {
        @Override
        public void run() {
            // The field is read once so that a release nulling frameBuffer mid-run cannot change
            // the object being locked; taking the buffer lock first keeps the worker from
            // rewriting the frame during detection.
            ByteBuffer buffer = frameBuffer;
            if (buffer != null) {
                synchronized (buffer) {
                    synchronized (tracker) {
                        // After release the tracker is disposed, so no detection call may reach
                        // it.
                        if (!released) {
                            tracker.findFacesAndAdd(buffer.array(), frameWidth, frameHeight, detectDegree, IMAGE_TYPE);
                        }
                    }
                }

            }
        }
    };

    private ExecutorService executor;

    /**
     * Returns trackerCount from the last frame the worker finished, not from this frame, because
     * tracking runs asynchronously; the first call returns 0.
     */
    public int update(final byte[] data, final int frameWidth, final int frameHeight, final int rotation) {
        // For example rotation 270 gives 90, rotation 90 gives 270 and rotation 0 gives 360.
        detectDegree = 360 - rotation;
        Logger.log("UlsMultiTrackerHolder update  mDetectDegree = " + detectDegree);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                System.currentTimeMillis();

                byte[] dst = data;

                // Frames of another size are scaled to the configured size into a new array of
                // width*height*3/2 bytes, the NV21 size; for 864x480 that is 622080 bytes.
                if (FaceTracker.this.frameWidth != frameWidth || frameHeight != FaceTracker.this.frameHeight) {
                    dst = new byte[FaceTracker.this.frameWidth * FaceTracker.this.frameHeight * 3 / 2];
                    PixelTransUtils.Nv21Scale(data, frameWidth, frameHeight, dst, FaceTracker.this.frameWidth, FaceTracker.this.frameHeight, 0);
                }
                // Allocated on the first frame, using the frame size that is current at that
                // moment.
                if (frameBuffer == null) {
                    frameBuffer = ByteBuffer.allocate(FaceTracker.this.frameWidth * FaceTracker.this.frameHeight * 3 / 2);
                }
                synchronized (frameBuffer) {
                    // clear resets the position, so each put writes the frame from the start of
                    // the buffer.
                    frameBuffer.clear();
                    frameBuffer.put(dst);
                }

                System.currentTimeMillis();
                synchronized (tracker) {
                    // A task queued before release can still run, and this check keeps it away
                    // from the disposed tracker.
                    if (released) {
                        return;
                    }
                    trackerCount = tracker.update(dst, FaceTracker.this.frameWidth, FaceTracker.this.frameHeight, IMAGE_TYPE);
                    if (trackerCount > 0) {
                        // Only slot 0 is read because the tracker was created for one face.
                        for (int i = 0; i < 1; ++i) {
                            shapes[i] = tracker.getShape(i);
                            translations[i] = tracker.getTranslationInImage(i);
                            rotations[i] = tracker.getRotationAngles(i);
                            pupils[i] = tracker.getPupils(i);
                        }
                    }
                }
                System.currentTimeMillis();
            }
        });


        // The timer and its task are created once, and the first detection runs 500 ms after the
        // first update.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(trackTask, 500, 500);
        }
        return trackerCount;
    }

    /**
     * The timer and worker are stopped first; released is then set under the tracker lock, so a
     * task already holding that lock finishes before dispose and any later one skips the tracker.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        synchronized (tracker) {
            released = true;
            tracker.dispose();
        }
        if (frameBuffer != null) {
            frameBuffer.clear();
            frameBuffer = null;
        }

    }

    /**
     * Returns the arrays from the most recent tracking that found a face; before that they are the
     * zero-filled buffers from the constructor.
     */
    public float[] getShape(int i) {
        return shapes[i];
    }


    public float[] getRotationAngles(int i) {
        return rotations[i];
    }

    public float[] getTranslationInImage(int i) {
        return translations[i];
    }

    public float[] getPupils(int i) {
        return pupils[i];
    }

    /**
     * Sets the size frames are scaled to for tracking and detection; GLRenderer passes it to the
     * effect along with the face data.
     */
    public void setFrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

}
