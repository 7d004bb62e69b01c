/*
 * Builds one bar-shaped indicator per page inside a supplied LinearLayout. As a ViewPager
 * page-change listener, it moves the selected drawable to the bar for the current page. The
 * constructor adds each bar to the layout and to indicatorViews in the same order, so list index i
 * is bar i, which onPageSelected relies on.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.showguys.framework.AppResources;
import com.zaltatro.showguys.framework.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PageIndicator implements ViewPager.OnPageChangeListener {
	private Context           context;
	private LinearLayout      indicatorLayout;
	private int               count;
	private int maxDots     = 15;
	private List<ImageView> indicatorViews = new ArrayList<>();

	public PageIndicator(Context ctx, LinearLayout indicatorlayout,
                         int count) {
		context = ctx;
		indicatorLayout = indicatorlayout;
		this.count = count;
		for (int i = 0; i < count; ++i) {

				ImageView dot = new ImageView(ctx);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				params.leftMargin = DensityUtil.dp2px(context, 1f);
				params.rightMargin = DensityUtil.dp2px(context, 1f);
				// Each bar is 12dp wide and 3dp high with 1dp of margin on either side, so
				// neighbouring bars sit 2dp apart.
				params.height = DensityUtil.dp2px(context, 3f);
				params.width = DensityUtil.dp2px(context, 12f);
				// Only the first bar starts selected; the others keep the normal drawable until
				// onPageSelected runs.
				if (i == 0) {
					dot.setBackgroundResource(AppResources.Drawable.shape_tab_indicator_selected);
               } else {
                    dot.setBackgroundResource(AppResources.Drawable.shape_tab_indicator_normal);
               }
               indicatorLayout.addView(dot, params);
               indicatorViews.add(dot);

		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < count; ++i) {

			// Taking the position modulo count lets positions past the last page wrap: with count
			// 4, position 6 selects bar 2. With count 0 the loop body never runs, so no division
			// by zero occurs.
			if (position % count == i)
				indicatorViews.get(i).setBackgroundResource(AppResources.Drawable.shape_tab_indicator_selected);
			else
				indicatorViews.get(i).setBackgroundResource(AppResources.Drawable.shape_tab_indicator_normal);
		}
	}
}
