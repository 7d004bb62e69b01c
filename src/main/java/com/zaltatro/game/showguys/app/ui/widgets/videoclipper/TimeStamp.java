/*
 * Holds one marker's strip position and draws it as a vertical line with a bitmap centred on it.
 * TimeRange moves it through move and setPosition and asks hitTest whether a touch grabs it. The
 * inherited marginLeft, marginTop and y offset both drawing and hit testing.
 */
package com.zaltatro.game.showguys.app.ui.widgets.videoclipper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A draggable marker: a vertical line strokeHeight tall with the bitmap at its top. position is in
 * strip pixels; drawing and the grab zone both add marginLeft.
 */
public class TimeStamp extends VideoCliperView.ClipItem {
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private float strokeWidth;
    private float strokeHeight;
    private int position = 0;
    private int color;
    private Paint linePaint;

    protected TimeStamp(VideoCliperView parent, Bitmap bg, int color, float strokeWidth, float strokeHeight) {
        super(parent);
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.strokeHeight = strokeHeight;
        this.bitmap = bg;
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Leaves the bitmap null, the colour 0 and both stroke sizes 0. draw shows nothing until
     * setBitmap supplies a bitmap, and hitTest needs one too.
     */
    protected TimeStamp(VideoCliperView parent) {
        this(parent, null, 0, 0, 0);
    }

    /**
     * The grab zone reaches one full bitmap width on each side of the line, twice the drawn
     * half-width: marginLeft 20, position 100 and width 30 accept x strictly between 90 and 150.
     */
    @Override
    public boolean hitTest(float x, float y) {
        return x > marginLeft + position - bitmap.getWidth() && x < marginLeft + position + bitmap.getWidth() &&
                y > marginTop + this.y && y < marginTop + this.y + strokeHeight;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        linePaint.setStrokeWidth(strokeWidth);
    }

    public void setStrokeHeight(float strokeHeight) {
        this.strokeHeight = strokeHeight;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int stripPos) {
        this.position = stripPos;
    }

    public void setColor(int color) {
        this.color = color;
        linePaint.setColor(color);
    }

    /**
     * position + oft is computed as a float and narrowed back to int toward zero, so 10 + 2.7
     * gives 12 and 10 - 2.7 gives 7.
     */
    public void move(float oft) {
        this.position += oft;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A recycled bitmap cannot be drawn, so the whole marker is skipped then. The bitmap's left
     * edge is position minus half its width, integer-divided, which centres it on the line.
     */
    @Override
    void draw(Canvas canvas) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            canvas.drawLine(marginLeft + position, y, marginLeft + position, y + strokeHeight, linePaint);
            canvas.drawBitmap(
                    this.bitmap,
                    marginLeft + position - bitmap.getWidth() / 2,
                    y + marginTop, bitmapPaint
            );
        }
    }

}
