/*
 * Abstract view that paints a centred row of page marks, one per page, drawing the selected one
 * with a different subclass drawable. It keeps a count and a selected index and repaints only when
 * either changes. bindViewPager follows a pager with a fixed count and maps positions by modulo.
 * setupWithViewPager takes the count from the adapter and resets to the first mark when the
 * adapter changes. Each first detaches any listeners left on a previously bound pager.
 */
package com.zaltatro.game.showguys.garden.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public abstract class SimpleIndicateView extends View {

    int count = 0;
    int selectedIndex = 0;
    /**
     * Gap in pixels between neighbouring marks.
     */
    int spacing = 10;
    int leftOffset = 0;


    public SimpleIndicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public int getCountSize() {
        return count;
    }

    public SimpleIndicateView(Context context) {
        this(context, null);
    }

    public void updateSelection(int countSize, int selectedIndex) {
        if (countSize == this.count && selectedIndex == this.selectedIndex) return;
        this.count = countSize;
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    ViewPager viewPager;
    ViewPager.OnAdapterChangeListener adapterChangeListener;
    ViewPager.OnPageChangeListener pageListener;

    /**
     * Works on the pager still held in viewPager, so it must run before that field is replaced;
     * otherwise the old pager keeps calling into this view.
     */
    private void detachListeners() {
        if (viewPager != null && adapterChangeListener != null) {
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
            adapterChangeListener = null;
        }
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            pageListener = null;
        }
    }

    public void bindViewPager(ViewPager viewPager, int countSize, int selectedIndex) {
        detachListeners();
        updateSelection(countSize, selectedIndex);
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the stored count, so positions beyond it wrap: with count 2, position 5
                // selects mark 1.
                updateSelection(count, position % count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(pageListener);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        detachListeners();
        adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                // A null or empty adapter leaves the previous marks in place.
                if (newAdapter != null && newAdapter.getCount() > 0) {
                    updateSelection(newAdapter.getCount(), 0);
                }
            }
        };

        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(SimpleIndicateView.this.viewPager.getAdapter().getCount(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        this.viewPager = viewPager;
        this.viewPager.addOnAdapterChangeListener(adapterChangeListener);
        this.viewPager.addOnPageChangeListener(pageListener);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < count; i++) {
            Drawable itemDrawable;
            if (i == selectedIndex) {
                itemDrawable = getSelectedDrawable();
            } else {
                itemDrawable = getNormalDrawable();
            }

            Rect rect = itemDrawable.getBounds();
            int w = rect.right - rect.left;
            // Left edge of the whole row, which centres it: with width 200, count 3, mark width 36
            // and spacing 10, (200 - 108 - 20) / 2 = 36, so the marks start at 36, 82 and 128.
            int sizeX = (getMeasuredWidth() - count * w - (count - 1) * spacing) / 2;
            int left = sizeX + i * w + spacing * i;
            // Top and bottom come from the subclass bounds; only the horizontal position is set
            // here.
            itemDrawable.setBounds(left, rect.top, left + w, rect.bottom);
            itemDrawable.draw(canvas);
        }
    }


    /**
     * Must return a drawable whose bounds already carry its size; it is requested once per mark on
     * every draw.
     */
    protected abstract Drawable getNormalDrawable();

    protected abstract Drawable getSelectedDrawable();
}
