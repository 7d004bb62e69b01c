/*
 * Contract for a camera preview and video recorder: callers attach a camera and a GL surface,
 * start and stop preview and recording, adjust beauty and face animation, and tear everything down
 * with quit2.
 */
package com.zaltatro.game.showguys.record.recorder;

import android.opengl.GLSurfaceView;

import com.zaltatro.showguys.video.record.camera.CameraImp;

public interface Recorder {

    void setCamera(CameraImp camera);

    void setSurfaceView(GLSurfaceView surfaceView);

    void setSize(int width, int height);

    void startRecording(RecordParams parameter);

    void stopRecording();

    void setBeautyLevel(int level);

    void startPreview();

    void stopPreview();

    boolean isRecording();

    void quit2();

    void setAnimatePath(String filePath);

    /**
     * The listener is told when the underlying recording starts and stops.
     */
    void setRecordListener(RecordListener listener);

    interface RecordListener{

        void onRecordStart();

        void onRecordStop();
    }
}
