package com.zaltatro.showguys.framework.widget.ptr;

import android.view.View;

public interface PtrHandler {
    /**
     * Whether a pull on the frame may start a refresh now.
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
