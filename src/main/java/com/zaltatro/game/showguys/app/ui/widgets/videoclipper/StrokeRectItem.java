/*
 * Outlined rectangle drawn on a VideoCliperView for the strip outline and the selection border.
 * Stroke width and color go straight into the item's paint. setBounds moves the rectangle only
 * while the item is enabled, and draw shifts it by the left and top margins.
 */
package com.zaltatro.game.showguys.app.ui.widgets.videoclipper;

import android.graphics.Canvas;
import android.graphics.Paint;

public class StrokeRectItem extends VideoCliperView.ClipItem {
    private float strokeWidth;
    private int color;

    protected StrokeRectItem(VideoCliperView parent) {
        // A zero stroke width and color 0 give a transparent hairline until setStrokeWidth and
        // setColor are called.
        this(parent, 0, 0);
    }

    protected StrokeRectItem(VideoCliperView parent, float strokeWidth, int color) {
        super(parent);
        this.strokeWidth = strokeWidth;
        this.color = color;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setBounds(int x, int y, int width, int height) {
        // A disabled item keeps its last bounds here; the plain setX and setWidth setters are not
        // gated.
        if (enabled) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    @Override
    void draw(Canvas canvas) {
        // With STROKE the line is centred on the rectangle edge, so half the stroke width lies
        // outside the bounds.
        canvas.drawRect(x + marginLeft, y + marginTop, x + width + marginLeft, y + marginTop + height, paint);
    }


}
