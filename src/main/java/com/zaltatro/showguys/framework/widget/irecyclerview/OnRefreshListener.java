/*
 * IRecyclerView calls this once each time a refresh starts, by a pull or by setRefreshing(true).
 */
package com.zaltatro.showguys.framework.widget.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
