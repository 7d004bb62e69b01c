/*
 * Pull-to-refresh container built on PtrFrameLayout that uses a RefreshHeaderView as its header
 * and drives it from the layout's UI callbacks. init attaches the header and registers this object
 * as the UI handler. It also installs a PtrHandler that allows a refresh in every case and passes
 * the start of each refresh to the RefreshListener, if one is set.
 */
package com.zaltatro.game.showguys.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.showguys.framework.util.DensityUtil2;
import com.zaltatro.showguys.framework.widget.irecyclerview.header.RefreshHeaderView;
import com.zaltatro.showguys.framework.widget.ptr.PtrFrameLayout;
import com.zaltatro.showguys.framework.widget.ptr.PtrHandler;
import com.zaltatro.showguys.framework.widget.ptr.PtrUIHandler;
import com.zaltatro.showguys.framework.widget.ptr.indicator.PtrIndicator;

public class RefreshLayout extends PtrFrameLayout implements PtrUIHandler {
    private final String tag = "RefreshLayout";
    RefreshHeaderView header;
    private RefreshListener refreshListener;

    public RefreshLayout(Context context) {
        super(context);
        init();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        header = new RefreshHeaderView(getContext());
        // Timing values go to PtrFrameLayout as given: a minimum loading time of 1000 and a header
        // close duration of 1500.
        setLoadingMinTime(1000);
        setDurationToCloseHeader(1500);
        setHeaderView(header);
        addPtrUIHandler((PtrUIHandler )this);
        setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout mPtrFrameLayout, View mContent, View mHeader) {
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout mPtrFrameLayout) {
                if (refreshListener != null) refreshListener.onRefresh();
            }
        });
    }

    @Override
    public void a(PtrFrameLayout mPtrFrameLayout) {
        header.onReset();
    }

    /**
     * b and c both put the header into its refreshing look, using a 50dp height converted to
     * pixels.
     */
    @Override
    public void b(PtrFrameLayout mPtrFrameLayout) {
        header.onStart(true, DensityUtil2.dip2px(getContext(), 50f), 0);
        header.onRefresh();
    }

    @Override
    public void c(PtrFrameLayout mPtrFrameLayout) {
        header.onStart(true, DensityUtil2.dip2px(getContext(), 50f), 0);
        header.onRefresh();
    }

    @Override
    public void d(PtrFrameLayout mPtrFrameLayout) {
        header.onComplete();
    }

    /**
     * Ignores the reported position and status and sends the header the same move call every time.
     */
    @Override
    public void onUIPositionChange(
            PtrFrameLayout mPtrFrameLayout, boolean mIsUnderTouch, byte mStatus, PtrIndicator mPtrIndicator) {
        header.onMove(true, true, 0);
    }

    /**
     * Read when each refresh begins; with no listener set, onRefreshBegin does nothing.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
