/*
 * Keeps up to three adapter views as children, index 0 of cards being the top card, and lays them
 * out again as a shrinking, lowered pile after each change. Touch handling takes over a mostly
 * sideways drag beyond the touch slop, moves and tilts the top card, and on release animates it
 * off or back. A dismissal only sets dismissing and calls onCardDismiss; the stack stays as it is
 * until the adapter's notifyItemRemoved calls removeCard, which clears the flag and binds again
 * from the adapter.
 */
package com.zaltatro.showguys.framework.widget.stackcardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the first cards of its adapter as a stack, position 0 on top. The top card can be dragged
 * sideways; let go past a third of the view's width, or sent off by swipeTopCard, it leaves the stack and
 * the listeners hear onCardDismiss with its direction (1 left, 2 right). The listener removes the item from
 * the adapter, and notifyItemRemoved brings the next card up.
 */
public class StackCardsView extends FrameLayout {

    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    /**
     * Items past the third adapter position get no view until earlier ones are removed.
     */
    private static final int VISIBLE_CARDS = 3;
    private static final long DISMISS_DURATION = 200;

    public interface OnCardSwipeListener {
        void onCardDismiss(int direction);

        void onCardScrolled(View cardView, float progress, int direction);

        void onCardScrollEnd(View cardView);
    }

    public static abstract class Adapter {
        /**
         * Set by setAdapter and cleared when another adapter replaces this one, so notifications
         * from a replaced adapter do nothing.
         */
        private StackCardsView view;

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public int getItemWidth(int position) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        public int getItemHeight(int position) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        public boolean isItemSwipeable(int position) {
            return true;
        }

        public int getItemOffset(int position) {
            return 0;
        }

        /**
         * New data gets new card views: an item's view is handed back only to that item.
         */
        public void notifyDataSetChanged() {
            if (view != null) {
                view.setAdapter(this);
            }
        }

        public void notifyItemRemoved(int position) {
            if (view != null) {
                view.removeCard(position);
            }
        }
    }

    private Adapter adapter;
    private final List<View> cards = new ArrayList<>();
    private final List<OnCardSwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    private boolean dismissing;

    public StackCardsView(Context context) {
        this(context, null);
    }

    public StackCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        adapter.view = this;
        // Children are cleared first, so getView gets a null convertView for every position.
        removeAllViews();
        cards.clear();
        bindCards();
    }

    public void addOnCardSwipeListener(OnCardSwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * Sends the top card off the stack to the left (1) or right (2); any other direction lets it fall down.
     */
    public void swipeTopCard(int direction) {
        if (cards.isEmpty() || dismissing) {
            return;
        }
        dismiss(cards.get(0), direction);
    }

    private void bindCards() {
        // At most three cards; an adapter with no items leaves the view empty.
        int count = Math.min(adapter.getCount(), VISIBLE_CARDS);
        for (int i = 0; i < count; i++) {
            View old = i < cards.size() ? cards.get(i) : null;
            // Each position is offered its current view; only a different returned view replaces
            // it. New views go in at index 0, under the others, and arrange then sets the final
            // order.
            View card = adapter.getView(i, old, this);
            if (card != old) {
                if (old != null) {
                    removeView(old);
                    cards.set(i, card);
                } else {
                    cards.add(card);
                }
                addView(card, 0, params(i));
            }
        }
        // Cards past the new count are dropped, as when the adapter shrinks from 3 items to 1.
        while (cards.size() > count) {
            removeView(cards.remove(cards.size() - 1));
        }
        arrange();
    }

    /**
     * After the item is removed from the adapter, its card is dropped with its animation stopped,
     * and the rest are bound again: the old second card becomes position 0 and a new third card is
     * fetched.
     */
    private void removeCard(int position) {
        if (position < cards.size()) {
            View card = cards.remove(position);
            card.animate().cancel();
            removeView(card);
        }
        dismissing = false;
        bindCards();
    }

    private LayoutParams params(int position) {
        return new LayoutParams(adapter.getItemWidth(position), adapter.getItemHeight(position), Gravity.CENTER);
    }

    /**
     * Orders the cards (top card drawn last) and shrinks and lowers each one behind the top.
     */
    private void arrange() {
        // Going from the back and bringing each card to front leaves card 0 drawn last. Example:
        // card 2 gets scale 0.9 and moves down twice its offset, card 1 scale 0.95, card 0 full
        // size.
        for (int i = cards.size() - 1; i >= 0; i--) {
            View card = cards.get(i);
            card.bringToFront();
            // Params are set again because a card's position, and so its size from the adapter,
            // changes after a removal.
            card.setLayoutParams(params(i));
            card.setTranslationX(0);
            card.setTranslationY(adapter.getItemOffset(i) * i);
            card.setRotation(0);
            card.setScaleX(1f - 0.05f * i);
            card.setScaleY(1f - 0.05f * i);
        }
    }

    private boolean canDragTop() {
        // Swipeability comes from adapter position 0; nothing can be dragged during a dismissal.
        return !cards.isEmpty() && !dismissing && adapter.isItemSwipeable(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDragTop()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag starts only when sideways travel beats both the slop and the vertical
                // travel, so vertical moves still reach the card.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
        }
        // Once true, the rest of the gesture comes to onTouchEvent and the child gets a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDragTop()) {
            return false;
        }
        View top = cards.get(0);
        // dx is measured from the last down point, recorded in onInterceptTouchEvent or, when no
        // child took the down event, below.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                // A drag across the full width tilts 20 degrees; the max of 1 avoids dividing by
                // zero before layout.
                top.setRotation(dx / Math.max(1, getWidth()) * 20);
                // Example: on a 900 px view the threshold is 300 px, so a 150 px drag reports 0.5
                // and a 450 px drag reports 1.
                float progress = Math.min(1f, Math.abs(dx) / threshold());
                for (OnCardSwipeListener l : listeners) {
                    l.onCardScrolled(top, progress, dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                for (OnCardSwipeListener l : listeners) {
                    l.onCardScrollEnd(top);
                }
                // A cancel never dismisses; only a release past the threshold does, toward the
                // drag's side.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) >= threshold()) {
                    dismiss(top, dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
                } else {
                    top.animate().translationX(0).rotation(0).setDuration(DISMISS_DURATION).start();
                }
                return true;
        }
        return false;
    }

    private float threshold() {
        // A third of the width, at least 1 so progress never divides by zero.
        return Math.max(1, getWidth() / 3f);
    }

    private void dismiss(final View card, final int direction) {
        dismissing = true;
        // Twice the larger of view and card width: on a 1080 px view the card flies 2160 px
        // sideways keeping its vertical offset, or for any other direction drops 2160 px down.
        int distance = Math.max(getWidth(), card.getWidth()) * 2;
        card.animate().translationX(direction == SWIPE_LEFT ? -distance : direction == SWIPE_RIGHT ? distance : 0)
                .translationY(direction == SWIPE_LEFT || direction == SWIPE_RIGHT ? card.getTranslationY() : distance)
                .setDuration(DISMISS_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dismissing = false;
                        // dismissing is cleared before the callbacks, and they run over a copy so
                        // a listener may add listeners while called.
                        for (OnCardSwipeListener l : new ArrayList<>(listeners)) {
                            l.onCardDismiss(direction);
                        }
                    }
                }).start();
    }
}
