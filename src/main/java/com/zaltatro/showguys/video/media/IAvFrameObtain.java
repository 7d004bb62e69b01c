/*
 * Pull-style source of AvFrame objects, with a flag that reports when the source is finished.
 */
package com.zaltatro.showguys.video.media;

public interface IAvFrameObtain {
    AvFrame getAvFrame();

    boolean isFinish();
}
