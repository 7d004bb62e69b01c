/*
 * Builds a banner that stacks a full-size auto-scrolling pager under a thin page indicator pinned
 * 6 dp above its bottom edge.
 */
package com.zaltatro.game.showguys.garden.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zaltatro.showguys.framework.util.DensityUtil2;

public class AutoBanner extends FrameLayout {

    AutoScrollPager pager;
    AutoPagerIndicator indicator;

    int pageIndex = -1;


    public AutoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        pager = new AutoScrollPager(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(params);
        addView(pager);

        indicator = new AutoPagerIndicator(getContext());
        // The indicator is bound with a fixed count of two and the first mark selected, so it
        // tracks page changes by position modulo two rather than by the adapter's size.
        indicator.bindViewPager(pager, 2, 0);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil2.dpToPx(getContext(), 3));
        params2.gravity = Gravity.BOTTOM;
        params2.bottomMargin = DensityUtil2.dpToPx(getContext(), 6);
        indicator.setLayoutParams(params2);
        addView(indicator);

    }
}
