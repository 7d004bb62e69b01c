/*
 * Adds refreshed-page and next-page results, each with a has-more flag, to the load-state
 * callbacks.
 */
package com.zaltatro.game.showguys.ui.base;

import java.util.ArrayList;

public interface ListDataView<T, V> extends LoadStateView<T> {

    void onRefreshData(ArrayList<V> data, boolean hasMore);
    void onLoadMoreData(ArrayList<V> data, boolean hasMore);

}
