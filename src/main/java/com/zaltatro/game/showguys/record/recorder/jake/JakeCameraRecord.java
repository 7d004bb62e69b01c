/*
 * Connects a camera, a GLSurfaceView driven by GLRenderer, and a VideoRecord encoder to fulfil the
 * Recorder contract. setCamera and setSurfaceView register the renderer for preview frames and as
 * the view's renderer; once the GL surface exists the renderer opens the camera, and
 * onCameraOpened sets preview size and rotation and starts the preview. Each filtered frame
 * reaches onFrame on the GL thread and is posted as a message to this BackgroundWorker's thread,
 * where handleWorkerMessage passes it to VideoRecord. VideoRecord's start and stop callbacks are
 * forwarded to the RecordListener.
 */
package com.zaltatro.game.showguys.record.recorder.jake;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.game.showguys.record.recorder.RecordParams;
import com.zaltatro.game.showguys.record.recorder.Recorder;
import com.zaltatro.game.showguys.record.recorder.Speed;
import com.zaltatro.game.showguys.ui.base.BackgroundWorker;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.video.record.VideoRecord;
import com.zaltatro.showguys.video.record.camera.CameraImp;
import com.zaltatro.showguys.video.record.videocodec.VideoCodecParameters;

public class JakeCameraRecord extends BackgroundWorker implements Recorder,GLRenderer.FrameListener,CameraImp.CameraImpCallback{

    GLSurfaceView glView = null;
    private CameraImp camera;
    private GLRenderer renderer;
    private VideoRecord videoRecord;
    /**
     * Marked volatile so that isRecording can be read from threads other than the one calling
     * start and stop.
     */
    volatile boolean recording = false;
    private RecordListener recordListener;

    public JakeCameraRecord() {
        super("JakeCameraRecord");
        renderer = new GLRenderer();
        renderer.setRenderListener(this);
        videoRecord = new VideoRecord();
        videoRecord.setOnRecordListener(recordCallback);
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor registers it; the listener is read at event time, so setRecordListener can be
     * called later.
     */
    private VideoRecord.OnRecordListener recordCallback = new VideoRecord.OnRecordListener() {
        @Override
        public void onStart(VideoRecord record) {
            if (recordListener!=null){
                recordListener.onRecordStart();
            }
        }

        @Override
        public void onStop(VideoRecord record) {
            if (recordListener!=null){
                recordListener.onRecordStop();
            }
        }
    };

    @Override
    public void setCamera(CameraImp camera) {
        this.camera = camera;
        // The renderer receives preview frames directly and needs the camera to open it in
        // onSurfaceCreated, so this must run before the GL surface is created.
        this.camera.addCameraImpCallback(this);
        this.camera.addPreviewCallback(renderer);
        renderer.setCamera(camera);
    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
        glView = surfaceView;
        renderer.setGLSurfaceView(surfaceView);
        // GLSurfaceView needs the client version before setRenderer and the render mode after it;
        // with WHEN_DIRTY, a frame is drawn only when the renderer requests it on a preview frame.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void setSize(int width, int height) {
        if (renderer!=null){
            renderer.setOutputSize(width,height);
        }
    }



    @Override
    public void startRecording(RecordParams parameter) {
        Logger.log(String.valueOf(parameter));
        // Without params or an output file nothing starts and recording stays false.
        if ((parameter == null)||(TextUtils.isEmpty(parameter.outFile))){
            return;
        }

        videoRecord.setVideoCodecParameters(VideoCodecParameters.VideoCodecParametersBuilder.create()
                .setHeight(parameter.height).setWidth(parameter.width)
                .setBitRate(parameter.bitRate).setFrameRate(parameter.frameRate)
                .setKeyIFrameInterval(2).setOutFile(parameter.outFile)
                .setCodecType(VideoCodecParameters.CodecType.H264)
                .build());
        videoRecord.setPositionFrameRate(adjustFrameRate(parameter.frameRate, parameter.speed));
        videoRecord.start();
        recording = true;
    }

    // a higher position frame rate gives slow motion, a lower one fast motion
    private int adjustFrameRate(int frameRate, Speed speed) {
        // With a 25 fps setting, VERY_SLOW gives 100, SLOW 50, FAST 12 and VERY_FAST 6, because
        // integer division drops the remainder.
        int rate = frameRate;
        switch (speed){
            case VERY_SLOW:
                rate = rate * 4;
                break;
            case SLOW:
                rate = rate * 2;
                break;
            case NORMAL:
                break;
            case FAST:
                rate = rate/2;
                break;
            case VERY_FAST:
                rate = rate/4;
                break;
        }
        return rate;
    }

    @Override
    public void stopRecording() {
       if (videoRecord!=null){
           videoRecord.stop();
           recording = false;
       }
    }

    @Override
    public void setBeautyLevel(int level) {
        if (renderer!=null){
            // Maps the caller's level to the effect's scale with level*5/100 in integer math: 100
            // gives 5, 50 gives 2, and anything below 20 gives 0.
            renderer.setBeautyLevel(level*5/100);
        }
    }

    @Override
    public void startPreview() {
        if (renderer!=null){
            // Drops any queued frame, so the first frame drawn comes from the restarted preview.
            renderer.clearFrames();
        }
        // The preview starts only on an open camera; otherwise onCameraOpened starts it once the
        // camera opens.
        if (camera != null && camera.isCameraOpened()) {
            camera.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        if (camera!=null){
            camera.stopPreview();
        }

    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void quit2() {
        // Recording stops before the worker thread quits, and the camera is released before the
        // renderer destroys the effect and the tracker.
        if (recording){
            stopRecording();
        }
        super.quit();
        if (camera!=null){
            camera.release();
        }
        if (renderer!=null){
            renderer.release();
        }
    }

    @Override
    public void setAnimatePath(String filePath) {
        if (renderer!=null){
            renderer.setAnimatePath(filePath);
        }
    }

    @Override
    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    @Override
    public void onCameraOpened(CameraImp camera, int width, int height) {
        Logger.log("onCameraOpened width:height "+width+":"+height);
        if (renderer!=null) {
            renderer.setPreviewSize(width, height);
            // Front camera frames get rotation 270 with a vertical flip, back camera frames get 90
            // with no flip; GLRenderer also reads 270 as the cue to flip the face data.
            renderer.setImageRotation(camera.isFacingFront()?270:90, 0, camera.isFacingFront()?1:0);
        }
        startPreview();
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onFrame(byte[] data, int width, int height, long timestamp) {
        // Every rendered frame is posted whether or not recording is true; the array is passed on
        // as is, which relies on GLRenderer allocating a new one for each frame.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = new Frame(data,width,height,timestamp);
        getWorkerHandler().sendMessage(msg);
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what){
            // A what of 1 marks a rendered frame posted by onFrame.
            case 1:
                if (msg.obj!=null){
                    Frame frame = (Frame) msg.obj;
                    videoRecord.record(frame.data,frame.width,frame.height,frame.timestamp);
                }
                break;
        }
    }

    /**
     * Carries one rendered frame, with its size and timestamp, from the GL thread to the worker.
     */
    private static final class Frame {
        byte[] data;
        int width;
        int height;
        long timestamp;
        public Frame(byte[] data, int width, int height, long timestamp) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
        }
    }
}
