package com.zaltatro.game.showguys.record.recorder;

/**
 * JakeCameraRecord turns this into a frame-rate factor, from 4x for VERY_SLOW to 1/4 for
 * VERY_FAST.
 */
public enum  Speed {
    //非常慢
    VERY_SLOW,
    //慢
    SLOW,
    //正常
    NORMAL,
    //快
    FAST,
    //非常快
    VERY_FAST
}
