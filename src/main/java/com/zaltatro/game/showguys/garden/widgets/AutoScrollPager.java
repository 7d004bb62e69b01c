/*
 * ViewPager that advances one page every four seconds through a chain of delayed runnables, each
 * posting the next at its end. A touch pauses the chain, and lifting or cancelling the touch
 * restarts it from the page then shown. The chain needs an adapter with more than one page and
 * does not wrap, so on the last page it keeps rescheduling without moving.
 */
package com.zaltatro.game.showguys.garden.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class AutoScrollPager extends ViewPager {

    final int intervalMs = 4000;


    Runnable scrollTask;
    /**
     * Guards startAutoScroll so a second call does not post a parallel chain.
     */
    boolean autoScrolling = false;

    public AutoScrollPager(Context context) {
        super(context);
    }

    public void startAutoScroll() {
        if (!autoScrolling) {
            autoScrolling = true;
            scheduleNext();
        }
    }

    boolean resumeAfterTouch = false;

    /**
     * Clears the flag and removes any already posted task so the chain ends at once.
     */
    public void stopAutoScroll() {
        this.autoScrolling = false;
        if (scrollTask != null) {
            removeCallbacks(scrollTask);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (autoScrolling) {
                    stopAutoScroll();
                    if (scrollTask != null) {
                        removeCallbacks(scrollTask);
                        // Set only when a running chain was interrupted, so a touch never turns
                        // auto-scroll on.
                        resumeAfterTouch = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (resumeAfterTouch) {
                    resumeAfterTouch = false;
                    startAutoScroll();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void scheduleNext() {
        if (getAdapter() != null && getAdapter().getCount() > 1 && autoScrolling) {
            // Captured at scheduling time; the task advances from this page, and a touch
            // reschedules with a fresh value.
            final int currentItem = getCurrentItem();
            scrollTask = new Runnable() {
                @Override
                public void run() {
                    if (getAdapter().getCount() > currentItem + 1) {
                        setCurrentItem(currentItem + 1);
                    }
                    scheduleNext();
                }
            };
            postDelayed(scrollTask, intervalMs);
        }
    }
}
