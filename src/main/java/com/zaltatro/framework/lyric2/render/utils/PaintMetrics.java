package com.zaltatro.framework.lyric2.render.utils;

import android.graphics.Paint;

/**
 * Text metrics of a paint.
 */
public class PaintMetrics {

    /** Height of one text line: ascent to descent. */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    public static float getDescent(Paint paint) {
        return paint.getFontMetrics().descent;
    }
}
