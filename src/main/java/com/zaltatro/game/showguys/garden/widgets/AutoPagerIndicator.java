/*
 * Supplies the two drawables SimpleIndicateView paints for each page mark: a normal shape and a
 * selected shape, both loaded from resources and sized 12 by 3 dp.
 */
package com.zaltatro.game.showguys.garden.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.util.DensityUtil2;

public class AutoPagerIndicator extends SimpleIndicateView {

    public AutoPagerIndicator(Context context) {
        super(context);
    }

    public AutoPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Drawable getNormalDrawable() {
        GradientDrawable rectf = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.sg_shape_indicator_normal);
        // Only the size matters here: the base view reads the width from right minus left, keeps
        // top and bottom, and moves the horizontal bounds to each mark's slot when drawing.
        rectf.setBounds(0, 0, DensityUtil2.dpToPx(getContext(), 12), DensityUtil2.dpToPx(getContext(), 3));
        return rectf;
    }

    @Override
    protected Drawable getSelectedDrawable() {
        GradientDrawable rects = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.sg_shape_indicator_selected);
        rects.setBounds(0, 0, DensityUtil2.dpToPx(getContext(), 12), DensityUtil2.dpToPx(getContext(), 3));
        return rects;
    }
}
