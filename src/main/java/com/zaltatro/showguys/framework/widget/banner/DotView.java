/*
 * Draws a row of pill-shaped page indicators, one per page, with the current one painted over in
 * the selected color. Radius, gap and colors come from XML attributes when present; setTotalCount
 * and setCurrentIndex trigger a redraw, and each draw resizes the view's layout params to fit the
 * dots exactly. Nothing is drawn for one page or fewer.
 */
package com.zaltatro.showguys.framework.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.showguys.framework.AppResources;
import com.zaltatro.showguys.framework.util.DensityUtil;

public class DotView extends View {

    /**
     * 圆点的半径
     */
    private int radius;

    /**
     * 圆点透明间隔
     */
    private int dividerWidth = 10;

    /**
     * 圆点宽度
     */
    private int dotWidth = 22;

    private int totalCount;
    private int currentIndex = 0;
    private Paint selectedPaint = new Paint();
    private Paint normalPaint;

    public int getRadius() {
        return radius;
    }

    public void setRadius(int mRadius) {
        radius = mRadius;
    }

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setAntiAlias(true);
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        if (attrs != null) {
            // With XML attributes the defaults are a 2dp radius and a 0dp gap, replacing the
            // field's 10px gap; without them the radius is 5dp and the gap stays 10px.
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.sg_DotView);
            radius = a.getDimensionPixelSize(AppResources.Styleable.sg_DotView_d_radius,
                    DensityUtil.dp2px(context, 2));

            dividerWidth = a.getDimensionPixelSize(AppResources.Styleable.sg_DotView_d_divider_width,
                    DensityUtil.dp2px(context, 0));

            int normalColor = a.getColor(AppResources.Styleable.sg_DotView_d_normal_color,
                    Color.GRAY);
            int selectedColor = a.getColor(AppResources.Styleable.sg_DotView_d_selected_color,
                    Color.WHITE);
            normalPaint.setColor(normalColor);
            selectedPaint.setColor(selectedColor);
            a.recycle();
        } else {
            normalPaint.setColor(Color.GRAY);
            selectedPaint.setColor(Color.WHITE);
            radius = DensityUtil.dp2px(context, 5);
        }
    }

    public void setNormalColor(int color) {
        normalPaint.setColor(color);
    }

    public void setSelectColor(int color) {
        selectedPaint.setColor(color);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        invalidate();
    }

    public void setTotalCount(int count) {
        totalCount = count;
        invalidate();
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (totalCount > 1) {
            // Each dot is a straight run of dotWidth with a half-circle cap of radius at each end,
            // since the corner radius equals half the height.
            int tempX = dotWidth + radius * 2;
            ViewGroup.LayoutParams params = getLayoutParams();
            // Example: radius 4, gap 10 and three dots give tempX 30, width 3*30 + 2*10 = 110 and
            // height 8; this needs layout params, so the view must already have a parent.
            params.width = totalCount * tempX + (totalCount-1) * dividerWidth;  //这里加上了间隔
            params.height = radius * 2;
            setLayoutParams(params);
            
            for (int i = 0, len = totalCount; i < len; i++) {
                // Dot i starts at i*(tempX + dividerWidth); with the numbers above, dot 2 spans 80
                // to 110.
                RectF rectF = new RectF(i * tempX + dividerWidth * i,
                        0,
                         i * tempX + dividerWidth * i + tempX,
                        radius * 2);

                canvas.drawRoundRect(rectF, radius, radius, normalPaint);
            }
            
            // The selected dot uses the same formula at currentIndex and is drawn after the gray
            // ones, so it covers one of them.
            RectF rectF = new RectF(currentIndex * tempX + currentIndex * dividerWidth,
                    0,
                    currentIndex * tempX + currentIndex * dividerWidth + tempX,
                    radius * 2);

            canvas.drawRoundRect(rectF, radius, radius, selectedPaint);
        }
    }
}
