/*
 * Paints a rounded rectangle filled with a background color and carrying a shadow layer, inset
 * from its bounds so the shadow fits inside. ShadowProperty supplies blur, offset, color and which
 * sides get room; onBoundsChange computes the inset rectangle, and draw paints it twice, once
 * normally and once in SRC_OUT mode. Shadow settings and the inset size are read once, in the
 * constructor.
 */
package com.zaltatro.showguys.framework.widget.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ShadowDrawable extends Drawable {

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 阴影属性
     */
    private ShadowProperty shadowProperty;

    /**
     * 阴影圆角属性
     */
    private float rx;

    /**
     * 阴影圆角属性
     */
    private float ry;

    /**
     * 画笔具体绘图区域
     */
    private RectF bounds = new RectF();

    /**
     * xfermode设置
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    /**
     * 阴影边上，该空余部分用于填充阴影（(max(shadowDx, shadowDy) + shadowRadius) * 2）
     */
    private int shadowSpace;

    /**
     * 实际画着色其的阴影绘图区域
     */
    private RectF shadowBounds;

    /**
     * 总宽
     */
    private int width;
    /**
     * 总高
     */
    private int height;

    /**
     * @param shadowProperty {@link ShadowProperty}
     * @param rx             阴影圆角属性
     * @param ry             阴影圆角属性
     */
    public ShadowDrawable(ShadowProperty shadowProperty, int bgColor, float rx, float ry) {

        this.shadowProperty = shadowProperty;
        // Captured now, so later changes to the ShadowProperty object do not reach this drawable.
        shadowSpace = shadowProperty.getTotalExtent();
        this.rx = rx;
        this.ry = ry;

        // 设置画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        //设置背景颜色
        paint.setColor(bgColor);
        //设置阴影效果，
        paint.setShadowLayer(shadowProperty.getShadowRadius()
                , shadowProperty.getShadowDx()
                , shadowProperty.getShadowDy()
                , shadowProperty.getShadowColor());

        shadowBounds = new RectF();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty or inverted bounds are ignored, leaving the previous rectangle in place.
        if (bounds.right - bounds.left <= 0 || bounds.bottom - bounds.top <= 0) {
            return;
        }
        this.bounds.left = bounds.left;
        this.bounds.right = bounds.right;
        this.bounds.top = bounds.top;
        this.bounds.bottom = bounds.bottom;

        width = (int) (this.bounds.right - this.bounds.left);
        height = (int) (this.bounds.bottom - this.bounds.top);

        // Example: bounds 200 by 100 with radius 4, dx 0 and dy 2 give shadowSpace 12; with all
        // four side bits set the rectangle is (12, 12, 188, 88).
        int shadowSide = shadowProperty.getShadowSide();

        // The rectangle is measured from (0, 0), not from the bounds' left and top.
        int left = 0,
                top = 0,
                right = width,
                bottom = height;

        if ((shadowSide & 0x1) == 0x1) {
            left = shadowSpace;
        }
        if ((shadowSide & 0x10) == 0x10) {
            top = shadowSpace;
        }
        if ((shadowSide & 0x100) == 0x100) {
            right -= shadowSpace;
        }
        if ((shadowSide & 0x1000) == 0x1000) {
            bottom -= shadowSpace;
        }
        shadowBounds = new RectF(left, top, right, bottom);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {

        // The paint still carries SRC_OUT from the previous draw, so it is cleared first, or the
        // fill and shadow would also be drawn in that mode.
        paint.setXfermode(null);
        // 在这里画出这个阴影,因为我们上面设置了shadowLayer,画任何东西都会有阴影
        canvas.drawRoundRect(shadowBounds, rx, ry, paint);
        // 处理被遮挡区域
        paint.setXfermode(xfermode);
        // SRC_OUT keeps source pixels only where the destination is transparent and clears the
        // destination where the source is opaque.
        canvas.drawRoundRect(shadowBounds, rx, ry, paint);

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
