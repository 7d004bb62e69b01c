/*
 * An ImageView that first draws its normal image. It can then paint an extra bitmap at its
 * top-left corner, and after that fill the whole view with a color.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OverlayImageView extends ImageView {
    /**
     * -1 marks "no color overlay", so setting -1 (opaque white as an ARGB int) turns the overlay
     * off.
     */
    private int overlayColorValue = -1;
    private Bitmap overlayBitmap;
    private Paint overlayPaint;
    public OverlayImageView(Context context) {
        super(context);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Neither setter calls invalidate, so a change appears only at the next redraw.
     */
    public void setOverlayImg(Bitmap bitmap){
        overlayBitmap = bitmap;
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setOverlayColor(int color){
        this.overlayColorValue = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayBitmap != null){
            // Drawn unscaled at (0,0). The color fill that follows covers both this bitmap and the
            // image, so only a translucent color keeps them visible.
            canvas.drawBitmap(overlayBitmap, 0, 0, overlayPaint);
        }
        if (overlayColorValue != -1){
            canvas.drawColor(overlayColorValue);
        }
    }
}
