/*
 * Draws two horizontal lines, at y = offsetY + marginTop and itemHeight below that, which are the
 * top and bottom edges of a band.
 */
package com.zaltatro.game.showguys.app.ui.widgets.audiocliper;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LinesItem extends WaveClipView.ClipItem {
    private float lineWidth;    // stroke width.
    private int lineColor;

    protected LinesItem(WaveClipView parent, float strokeWidth, int color) {
        super(parent);
        lineWidth = strokeWidth;
        lineColor = color;

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        paint.setStrokeWidth(lineWidth);
    }


    @Override
    void drawItem(Canvas canvas) {
        // The x span runs from 0 to itemWidth and ignores offsetX and marginLeft, so both lines
        // start at the view's left edge.
        canvas.drawLine(0, offsetY + marginTop, itemWidth + 0, offsetY + marginTop, paint);
        canvas.drawLine(0, offsetY + marginTop + itemHeight, itemWidth + 0, offsetY + marginTop + itemHeight, paint);
    }
}
