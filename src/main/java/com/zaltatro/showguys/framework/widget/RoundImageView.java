/*
 * Clips the image's drawing to a rounded rectangle rebuilt on every draw from the view's current
 * size, so the corners follow any resize.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (a tenth of its shorter side).
 */
public class RoundImageView extends ImageView {

    private final Path clip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void buildClip(Path path, int w, int h) {
        // The radius is a tenth of the shorter side: a 200 by 100 view gets corners of radius 10.
        float r = Math.min(w, h) / 10f;
        path.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset first because addRoundRect appends to the path, which would otherwise keep shapes
        // from earlier draws.
        clip.reset();
        buildClip(clip, getWidth(), getHeight());
        // Restoring to the saved count limits the clip to this view's own drawing.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
