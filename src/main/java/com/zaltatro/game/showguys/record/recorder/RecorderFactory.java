/*
 * Maps a RecorderType to a Recorder: FX gives the do-nothing NoopRecorder and JAKE gives the
 * camera and GL based JakeCameraRecord.
 */
package com.zaltatro.game.showguys.record.recorder;

import com.zaltatro.game.showguys.record.recorder.noop.NoopRecorder;
import com.zaltatro.game.showguys.record.recorder.jake.JakeCameraRecord;

public class RecorderFactory {

    public enum RecorderType {

        /**
         * 空
         */
        FX,

        JAKE
    }

    public static Recorder create(RecorderType type) {
        Recorder recorder = null;
        // A null type throws NullPointerException at this switch.
        switch (type) {

            case FX:
                recorder = new NoopRecorder();
                break;
            case JAKE:
                recorder = new JakeCameraRecord();
                break;
        }
        return recorder;
    }
}
