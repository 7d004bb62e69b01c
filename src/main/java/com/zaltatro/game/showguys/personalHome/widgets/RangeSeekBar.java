/*
 * Keeps left and right as values from 0 to max with left never above right. Drawing and touch map
 * between values and pixels through toX and its inverse, using a thumb radius of a quarter of the
 * view height and insetting the track by that radius at both ends so the thumbs stay inside the
 * view.
 */
package com.zaltatro.game.showguys.personalHome.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range from 0 to max (android:max in the layout, 100 by default). The listener is
 * told each change, with isFromUser true for drags and false for setRange.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float max;
    private float left;
    private float right;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:max as an int from the android namespace; with no attributes the maximum
        // is 100.
        max = attrs == null ? 100f
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        right = max;
    }

    public float getMax() {
        return max;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float leftValue, float rightValue) {
        // Left is clamped to 0..max first, then right to left..max; with max 100, setRange(80, 50)
        // gives left 80 and right 80.
        left = Math.max(0, Math.min(leftValue, max));
        right = Math.max(left, Math.min(rightValue, max));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, false);
        }
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float toX(float value) {
        // With width 200 and height 40 the radius is 10 and the track 180 px, so value 50 of 100
        // lands at x = 10 + 90 = 100.
        return radius() + (getWidth() - 2 * radius()) * value / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), cy, getWidth() - radius(), cy, paint);
        paint.setColor(0xFFE8424F);
        canvas.drawLine(toX(left), cy, toX(right), cy, paint);
        canvas.drawCircle(toX(left), cy, radius(), paint);
        canvas.drawCircle(toX(right), cy, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * radius();
        // Before layout, or when the view is narrower than two radii, no value can be computed and
        // the touch is not consumed.
        if (width <= 0) {
            return false;
        }
        float value = Math.max(0, Math.min(max, (event.getX() - radius()) * max / width));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The thumb is picked only on ACTION_DOWN and kept for the whole drag; the nearer one
            // wins. With both at 50, a touch at 30 ties but lies left of left, so the left thumb
            // moves; a touch at 70 moves the right one.
            draggingLeft = Math.abs(value - left) < Math.abs(value - right) || (value < left);
        }
        if (draggingLeft) {
            // The thumbs cannot cross: dragging one past the other stops it at the other's value.
            left = Math.min(value, right);
        } else {
            right = Math.max(value, left);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, true);
        }
        return true;
    }
}
