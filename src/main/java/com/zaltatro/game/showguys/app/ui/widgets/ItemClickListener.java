/*
 * Turns single taps on a RecyclerView into onItemClick calls, passing the tapped child's
 * ViewHolder and adapter position. Both touch callbacks feed one lazily created gesture detector,
 * which only observes events and never consumes them. Scrolling and child touches therefore keep
 * working.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class ItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;

    public abstract void onItemClick(final RecyclerView.ViewHolder vh, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        getGestureDetector(rv).onTouchEvent(e);
        // Returning false never claims the gesture, so the list still scrolls and children still
        // receive their touches.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        getGestureDetector(rv).onTouchEvent(e);
    }

    /**
     * Built on first use around the RecyclerView passed then; later calls reuse it, so taps are
     * always resolved against that first RecyclerView.
     */
    private GestureDetectorCompat getGestureDetector(final RecyclerView recyclerView) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    // Taps on empty space find no child and are ignored.
                    if (childView != null) {
                        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                        onItemClick(vh, recyclerView.getChildAdapterPosition(childView));
                    }
                    return true;
                }
            });
        }
        return gestureDetector;
    }
}
