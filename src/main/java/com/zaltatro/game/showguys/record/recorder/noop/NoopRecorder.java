/*
 * Implements Recorder with no behaviour: every method returns at once and isRecording always
 * reports false, so code given the FX type can run its flow without a camera, surface or encoder.
 */
package com.zaltatro.game.showguys.record.recorder.noop;

import android.opengl.GLSurfaceView;

import com.zaltatro.game.showguys.record.recorder.Recorder;
import com.zaltatro.game.showguys.record.recorder.RecordParams;
import com.zaltatro.showguys.video.record.camera.CameraImp;

public class NoopRecorder implements Recorder {
    @Override
    public void setCamera(CameraImp camera) {

    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {

    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public void startRecording(RecordParams parameter) {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void setBeautyLevel(int level) {

    }

    @Override
    public void startPreview() {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void quit2() {

    }

    @Override
    public void setAnimatePath(String filePath) {

    }

    /**
     * The listener is dropped, so onRecordStart and onRecordStop never fire.
     */
    @Override
    public void setRecordListener(RecordListener listener) {

    }
}
