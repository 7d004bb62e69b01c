/*
 * A rectangle filled with one colour, drawn at its offset plus its margins, with a size that
 * setBounds can replace in one call.
 */
package com.zaltatro.game.showguys.app.ui.widgets.audiocliper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FillRectItem extends WaveClipView.ClipItem {
    private int fillColor;

    protected FillRectItem(WaveClipView parent) {
        this(parent, Color.TRANSPARENT);
    }

    protected FillRectItem(WaveClipView parent, int color) {
        super(parent);
        fillColor = color;

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setFillColor(int color) {
        fillColor = color;
        paint.setColor(color);
    }

    /**
     * The margins are not changed here; drawItem still adds marginLeft and marginTop to these
     * values.
     */
    public void setBounds(int offsetX, int offsetY, int itemWidth, int itemHeight) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }


    @Override
    void drawItem(Canvas canvas) {
        // For example, offsetX 10, marginLeft 54, itemWidth 200 gives the horizontal span 64 to
        // 264.
        canvas.drawRect(offsetX + marginLeft, marginTop + offsetY, marginLeft + offsetX + itemWidth, marginTop + offsetY + itemHeight, paint);
    }
}
