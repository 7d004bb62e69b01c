/*
 * ImageView that, while not selected, shifts its image region by adding 3% of its measured height
 * to both the top and bottom padding, and restores the original padding when selected. The check
 * runs on every drawable state change.
 */
package com.zaltatro.game.showguys.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SelectedImage extends ImageView {

    public SelectedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    int origLeft, origTop, origRight, origBottom;
    private boolean origCaptured;
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        boolean selected = isSelected();
        // The original padding is captured once, before any offset is added.
        if (!origCaptured) {
            origCaptured = true;
            origLeft = getPaddingLeft();
            origTop = getPaddingTop();
            origRight = getPaddingRight();
            origBottom = getPaddingBottom();
        }
        int h = getMeasuredHeight();
        if (!selected && h > 0) {
            // Truncated to int: a height of 100 gives 3px on each side, while heights under 34
            // give 0.
            int offset = (int) (h*0.03);
            setPadding(origLeft, origTop + offset,  origRight,  origBottom + offset);
        } else {
            setPadding(origLeft, origTop ,  origRight , origBottom);
        }

    }
}
