package com.zaltatro.showguys.framework.widget.ptr;

import com.zaltatro.showguys.framework.widget.ptr.indicator.PtrIndicator;

/**
 * Follows a PtrFrameLayout's refresh steps: a = reset (header hidden again), b = prepare (the pull began),
 * c = refresh begins, d = refresh complete.
 */
public interface PtrUIHandler {
    void a(PtrFrameLayout frame);

    void b(PtrFrameLayout frame);

    void c(PtrFrameLayout frame);

    void d(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
