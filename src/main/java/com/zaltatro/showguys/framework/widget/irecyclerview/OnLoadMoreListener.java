package com.zaltatro.showguys.framework.widget.irecyclerview;

import android.view.View;

public interface OnLoadMoreListener {
    /**
     * Called when the list is scrolled to its end; loadMoreView is the list's load-more footer.
     */
    void onLoadMore(View loadMoreView);
}
