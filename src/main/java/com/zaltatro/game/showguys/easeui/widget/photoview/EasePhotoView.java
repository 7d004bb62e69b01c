/*
 * Zooms with a pinch, from 1x to 3x, and pans with a drag. TouchGestureDetector reports both
 * gestures to this view, which applies them to one matrix. On the first gesture the matrix takes
 * over from the current scale type. The moved flag records any gesture between a down and an up,
 * so an up without one counts as a click.
 */
package com.zaltatro.game.showguys.easeui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view that zooms (pinch, 1x to 3x) and pans (drag) its picture; a tap without a drag is
 * a click.
 */
public class EasePhotoView extends ImageView implements TouchGestureDetector.OnGestureListener {
    private static final float MAX_SCALE = 3f;
    private final TouchGestureDetector detector;
    private final Matrix matrix = new Matrix();
    /**
     * Total zoom so far, kept within 1 to MAX_SCALE by the clamp in onScale2.
     */
    private float scale = 1f;
    private boolean moved;

    public EasePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = TouchGestureDetector.create(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moved = false;
        }
        detector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && !moved) {
            performClick();
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void startMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            // Copying the current image matrix before switching to MATRIX keeps the picture where
            // the earlier scale type drew it, so the first gesture doesn't make it jump.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        moved = true;
        startMatrix();
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale2(float scaleFactor, float focusX, float focusY) {
        moved = true;
        // The step is clamped so the total stays within 1 to 3: at scale 2.5 a factor of 1.5
        // becomes min(1.5, 1.2) = 1.2, giving 3; at 1.2 a factor of 0.5 becomes 1/1.2 ≈ 0.833,
        // giving 1.
        float factor = Math.max(1f / scale, Math.min(scaleFactor, MAX_SCALE / scale));
        scale *= factor;
        startMatrix();
        matrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(matrix);
    }
}
