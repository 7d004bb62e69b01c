/*
 * RelativeLayout that caps its height from the screen's shorter side. It removes the padding,
 * divides by the column count, then divides by the scale ratio. The width is measured as normal.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.showguys.framework.R;

public class GameFitGridRelativeLayout extends RelativeLayout {

    private int screenSize;
    private float scale;
    private int column;
    private float screenPadding;

    public GameFitGridRelativeLayout(Context context) {
        this(context, null);
    }

    public GameFitGridRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameFitGridRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        measureScreen();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoFitLayout);
        scale = typedArray.getFloat(R.styleable.AutoFitLayout_scale, 0);
        column = typedArray.getInteger(R.styleable.AutoFitLayout_column, 1);
        screenPadding = typedArray.getDimension(R.styleable.AutoFitLayout_screen_padding, 0);
        // Scale divides the height, so an unset or zero value throws at construction.
        if (scale == 0) {
            throw new IllegalArgumentException("The topOffset AutoFitLayout_scale is required.");
        }
        typedArray.recycle();
    }

    /**
     * Reads the screen once at construction. The shorter side is used, so 1080 × 1920 gives 1080
     * in either orientation.
     */
    private void measureScreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		boolean isPortrait = w < h;
		screenSize = isPortrait ? w : h;
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets content be shorter than the cap. With a 1080 px screen, 40 px padding, 2
        // columns and scale 1.3, the cap is 1040 / 2 / 1.3 = 400 px.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) ((screenSize - screenPadding) / column / scale), View.MeasureSpec.AT_MOST));
    }
}
