/*
 * Pressable image view that toggles a multiply colour filter on each finger lift. The filter
 * colour and starting state come from XML attributes.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.showguys.framework.R;
import com.zaltatro.showguys.framework.widget.PressViews.PressImageView;

public class ColorFilterImageView extends PressImageView {

    boolean filterEnabled = false;
    int filterColor;

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorFilterImageView);
        // Read as a raw int with white as the default. Multiplying by white leaves the image
        // unchanged.
        filterColor = a.getInt(R.styleable.ColorFilterImageView_filterColorResId,
                android.graphics.Color.WHITE);
        filterEnabled = a.getBoolean(R.styleable.ColorFilterImageView_filterDefault, false);
        if (filterEnabled)
            setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
        // Clickable makes the superclass claim the gesture on ACTION_DOWN, so the later ACTION_UP
        // reaches this method.
        setClickable(true);
        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            // Any lift toggles the filter, even one outside the view's bounds. A cancelled gesture
            // leaves it unchanged.
            case MotionEvent.ACTION_UP:
                if (!filterEnabled) {
                    setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
                    filterEnabled = true;
                } else {
                    clearColorFilter();
                    filterEnabled = false;
                }
            default:
                break;
        }
        // Always passes the event on, so click handling in the parents still runs.
        return super.onTouchEvent(event);
    }
}
