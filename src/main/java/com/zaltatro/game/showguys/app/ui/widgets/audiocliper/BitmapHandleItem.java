/*
 * A draggable marker drawn as a vertical line with a handle bitmap centred on it, at x =
 * marginLeft + position in the parent view. position is a pixel offset changed through setPosition
 * or movePosition. hitTest and drawItem both read position, so the touch box follows the drawing.
 * The line's vertical span comes from strokeStartY and strokeEndY, which the owner must set.
 * Nothing is drawn until a non-recycled bitmap is set.
 */
package com.zaltatro.game.showguys.app.ui.widgets.audiocliper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapHandleItem extends WaveClipView.ClipItem {
    /**
     * Pixel offset from marginLeft at which the line and handle are drawn and hit-tested.
     */
    private int position;            // selected position.
    private int color;          // line color.
    private float strokeWidth;  // line width.
    private float strokeHeight; // line height
    private int strokeStartY;   // stroke start Y position
    private int strokeEndY;     // stroke end Y position
    private Bitmap handleBitmap;

    private Paint bitmapPaint;
    private Paint linePaint;

    /**
     * Starts with no bitmap, a transparent colour and zero stroke, so the owner must set a bitmap,
     * colour and stroke before the marker shows.
     */
    protected BitmapHandleItem(WaveClipView parent) {
        this(parent, null, Color.TRANSPARENT, 0, 0);
    }

    protected BitmapHandleItem(WaveClipView parent, Bitmap bitmap, int lineColor, float lineWidth, float strokeHeight) {
        super(parent);
        this.position = 0;
        this.color = lineColor;
        this.strokeWidth = lineWidth;
        this.strokeHeight = strokeHeight;
        this.handleBitmap = bitmap;
        // The bitmap has its own paint, so the line's colour and stroke width do not affect how
        // the bitmap is drawn.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    /**
     * The touch box spans one full bitmap width on each side of marginLeft + position and the bitmap's height
     * downward from its top. A bitmap must be set first, or this throws NullPointerException.
     */
    @Override
    public boolean hitTest(float onTouchX, float onTouchY) {
        return onTouchX > marginLeft + position - handleBitmap.getWidth()
                && onTouchX < marginLeft + position + handleBitmap.getWidth()
                && onTouchY > marginTop + offsetY
                && onTouchY < (marginTop + offsetY + handleBitmap.getHeight());
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        linePaint.setStrokeWidth(strokeWidth);
    }

    public void setStrokeStartY(int strokeStartY) {
        this.strokeStartY = strokeStartY;
    }

    public void setStrokeEndY(int strokeEndY) {
        this.strokeEndY = strokeEndY;
    }

    public void setStrokeHeight(float strokeHeight) {
        this.strokeHeight = strokeHeight;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setColor(int color) {
        this.color = color;
        linePaint.setColor(color);
    }

    public void movePosition(float x) {
        // Compound assignment casts the float sum back to int, truncating toward zero. A move of
        // 2.7 shifts the position by 2, and -2.7 shifts it by -2.
        position += x;
    }

    public Bitmap getHandleBitmap() {
        return handleBitmap;
    }

    public void setHandleBitmap(Bitmap handleBitmap) {
        this.handleBitmap = handleBitmap;
    }

    @Override
    void drawItem(Canvas canvas) {
        // Drawing a recycled bitmap throws, so the whole marker is skipped in that case, line
        // included.
        if (handleBitmap == null || handleBitmap.isRecycled()) {
            return;
        }

        // The line's y ends are absolute view coordinates; unlike the bitmap, they are not shifted
        // by offsetY or marginTop.
        canvas.drawLine(marginLeft + position, strokeStartY, marginLeft + position, strokeEndY, linePaint);
        // Half the bitmap width, using integer division, is subtracted so the bitmap centres on
        // the line. For example, marginLeft 54, position 100 and width 40 put the left edge at
        // 134.
        canvas.drawBitmap(handleBitmap, marginLeft + position - handleBitmap.getWidth() / 2, offsetY + marginTop, bitmapPaint);
    }
}
