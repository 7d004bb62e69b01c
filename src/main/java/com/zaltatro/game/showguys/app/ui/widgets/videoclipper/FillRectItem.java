/*
 * Filled rectangle drawn on a VideoCliperView, used there for the two masks and the selected-range
 * overlay. The owner sets its color and bounds, and draw shifts the rectangle by the left and top
 * margins.
 */
package com.zaltatro.game.showguys.app.ui.widgets.videoclipper;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FillRectItem extends VideoCliperView.ClipItem {
    private int color;

    protected FillRectItem(VideoCliperView parent) {
        // Color 0 is fully transparent ARGB, so an item made here draws nothing visible until
        // setColor.
        this(parent, 0);
    }

    protected FillRectItem(VideoCliperView parent, int color) {
        super(parent);
        this.color = color;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Applies whether or not the item is enabled.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    void draw(Canvas canvas) {
        // Bounds are relative to the margins: x 10 with marginLeft 19 starts the fill at 29.
        canvas.drawRect(x + marginLeft, y + marginTop, x + width + marginLeft, y + height + marginTop, paint);
    }


}
