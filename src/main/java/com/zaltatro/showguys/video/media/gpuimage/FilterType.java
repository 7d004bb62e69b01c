/*
 * Three filter choices, with NO_FILTER meaning no filter is applied.
 */
package com.zaltatro.showguys.video.media.gpuimage;

public enum FilterType {
    NO_FILTER, //无滤镜
    BEAUTY,
    BLACK_CAT
}
