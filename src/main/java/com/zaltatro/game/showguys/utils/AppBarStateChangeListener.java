/*
 * Turns raw AppBarLayout offset callbacks into three coarse states and reports only transitions.
 * onOffsetChanged classifies each offset, compares it with the last stored state, calls the
 * abstract onStateChanged when they differ, then stores the new state.
 */
package com.zaltatro.game.showguys.utils;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset that falls between the two ends does not fire
     * onStateChanged.
     */
    private State state = State.IDLE;

    /**
     * Final, so subclasses cannot change the classification and react only through onStateChanged.
     * An offset of 0 is EXPANDED, and an absolute offset at least the total scroll range is
     * COLLAPSED (for example, -300 with a range of 300). Anything in between is IDLE.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
