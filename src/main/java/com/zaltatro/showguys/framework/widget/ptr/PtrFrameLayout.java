/*
 * Moves a header and the content child down together by translation as the user pulls, keeping the
 * pulled distance in a PtrIndicator. Touches pass through dispatchTouchEvent, which asks the
 * PtrHandler whether a pull may start, cancels the children's gesture once a pull takes over, and
 * on release either starts loading or snaps back. The status runs from INIT through PREPARE,
 * LOADING and COMPLETE back to INIT, and each step is announced to every registered PtrUIHandler.
 * Pulls do nothing until both setHeaderView and setPtrHandler have been called.
 */
package com.zaltatro.showguys.framework.widget.ptr;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.showguys.framework.widget.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame whose content (its first child) can be pulled down to show the header above it; released past
 * the header's height it starts a refresh, which refreshComplete ends.
 */
public class PtrFrameLayout extends FrameLayout {

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private final PtrIndicator indicator = new PtrIndicator();
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private PtrHandler ptrHandler;
    private View headerView;
    private View contentView;
    private byte status = PTR_STATUS_INIT;
    /**
     * Least time in milliseconds a refresh stays in LOADING, counted from the release.
     */
    private int loadingMinTime = 500;
    /**
     * Milliseconds from announcing completion to closing the header.
     */
    private int durationToCloseHeader = 1000;
    private long loadingStart;
    private float lastY;
    private boolean cancelSent;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingMinTime(int time) {
        loadingMinTime = time;
    }

    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        // The header is added after existing children; getContentView takes the first child that
        // is not the header.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        // Duplicates are skipped so each step reaches a handler once.
        if (!uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public View getContentView() {
        // Looked up once and cached, so children added later never become the content.
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerView) {
                    contentView = getChildAt(i);
                    break;
                }
            }
        }
        return contentView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            // The header height is read again after every layout so the refresh threshold follows
            // the measured header, and the position is reapplied so the translations match the new
            // sizes.
            indicator.setHeaderHeight(headerView.getMeasuredHeight());
        }
        movePos(indicator.getCurrentPosY(), false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // While loading or completing, touches pass straight through, so a running refresh cannot
        // be pulled again.
        if (headerView == null || ptrHandler == null || status == PTR_STATUS_LOADING
                || status == PTR_STATUS_COMPLETE) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                cancelSent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halved travel from the down point, not a running sum: a 200 px drag gives a 100
                // px pull.
                int offset = (int) ((e.getY() - lastY) / 2);
                // Once the content is pulled, moves continue without asking the handler again;
                // from rest the handler decides.
                if (offset > 0 && (indicator.getCurrentPosY() > 0
                        || ptrHandler.checkCanDoRefresh(this, getContentView(), headerView))) {
                    if (status == PTR_STATUS_INIT) {
                        status = PTR_STATUS_PREPARE;
                        for (PtrUIHandler h : uiHandlers) h.b(this);
                    }
                    // Children get one ACTION_CANCEL per gesture so that they drop their own press
                    // or scroll while the frame moves.
                    if (!cancelSent) {
                        cancelSent = true;
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    movePos(offset, true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indicator.getCurrentPosY() > 0) {
                    // Example: with a 100 px header, a release at 120 px enters LOADING and
                    // settles at 100 px; a release at 60 px resets to 0.
                    if (indicator.isOverOffsetToRefresh()) {
                        status = PTR_STATUS_LOADING;
                        // Kept so refreshComplete can hold LOADING for loadingMinTime.
                        loadingStart = SystemClock.uptimeMillis();
                        movePos(indicator.getHeaderHeight(), false);
                        for (PtrUIHandler h : uiHandlers) h.c(this);
                        ptrHandler.onRefreshBegin(this);
                    } else {
                        reset();
                    }
                    // Returning true keeps the release from the children, whose gesture was
                    // already cancelled.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Ends a refresh: after the minimum loading time the handlers hear of completion, and the header closes
     * durationToCloseHeader later.
     */
    public void refreshComplete() {
        // Acts only in LOADING.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        // Remaining minimum time: with 500 ms and a refresh that took 200 ms, completion waits 300
        // ms; a longer refresh gives a negative value, clamped to 0.
        long wait = loadingMinTime - (SystemClock.uptimeMillis() - loadingStart);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // COMPLETE still makes touches pass through, so the header cannot be pulled while
                // the completion shows.
                status = PTR_STATUS_COMPLETE;
                for (PtrUIHandler h : uiHandlers) h.d(PtrFrameLayout.this);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reset();
                    }
                }, durationToCloseHeader);
            }
        }, Math.max(0, wait));
    }

    /**
     * Jumps to 0 without animation, and since underTouch is false no position change is reported,
     * only a.
     */
    private void reset() {
        movePos(0, false);
        status = PTR_STATUS_INIT;
        for (PtrUIHandler h : uiHandlers) h.a(this);
    }

    /**
     * The header sits its own height above the content: at pos 0 it is translated fully up out of
     * place, and at pos equal to its height it rests at the top while the content follows pos
     * exactly.
     */
    private void movePos(int pos, boolean underTouch) {
        indicator.setCurrentPos(pos);
        if (headerView != null) {
            headerView.setTranslationY(pos - headerView.getMeasuredHeight());
        }
        if (getContentView() != null) {
            getContentView().setTranslationY(pos);
        }
        if (underTouch) {
            // Position changes are reported only for finger moves, not for resets or the jump to
            // the header height.
            for (PtrUIHandler h : uiHandlers) h.onUIPositionChange(this, true, status, indicator);
        }
    }
}
