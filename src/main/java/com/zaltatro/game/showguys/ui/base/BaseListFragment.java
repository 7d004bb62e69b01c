/*
 * Base for paged list screens that keeps a RecyclerView, a LoadingTipsView overlay and a load-more
 * footer in step with page results. Subclasses supply the adapter and the requestPage and loadMore
 * calls, and the results come back through onRefreshData, onLoadMoreData, onLoadFailed and
 * onEmpty. The page counter starts at 1 and rises by one after each non-empty result, so it names
 * the next page to ask for; every request uses a page size of 10. Pull-to-refresh resets the
 * counter to 1 through reload.
 */
package com.zaltatro.game.showguys.ui.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnLoadMoreListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnRefreshListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;

import java.util.ArrayList;

public abstract class BaseListFragment<T, V> extends BaseFragment implements ListDataView<T, V> {
    protected IRecyclerView recyclerView;
    protected LoadingTipsView tipsView;
    private int page = 1;
    private int categoryId = 0;
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    protected LoadMoreFooterView footer;

    private BaseRecyclerAdapter adapter;

    protected int getLayoutId() {
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // A getLayoutId of -1 selects the default layout. An override must contain tips_layout and
        // recyclerView, which initViews looks up.
        layoutId = layoutId == -1 ? R.layout.sg_fragment_base_recyclerview : layoutId;
        View view = inflater.inflate(layoutId, container, false);

        initViews(view);
        setupContent();
        // The first request runs after a delay of 200, while the loading overlay is shown at once.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPage(page, 10);
            }
        }, 200);
        showLoading();
        return view;
    }

    private void initViews(View view) {
        tipsView = (LoadingTipsView) view.findViewById(R.id.tips_layout);
        recyclerView = (IRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = createAdapter();
        if (adapter != null) {
            recyclerView.setIAdapter(adapter);
        }

        footer = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        footer.setOnRetryListener(new LoadMoreFooterView.OnRetryListener() {
            @Override
            public void onRetry(LoadMoreFooterView view) {
                // Retry calls loadMore for the current page.
                footer.setStatus(LoadMoreFooterView.Status.LOADING);
                loadMore(page, 10);
            }
        });

        //加载更多
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View loadMoreView) {
            // Sends no request for an empty list or when the footer says no more can load. The
            // LOADING check below stops a second scroll from sending a duplicate request.
            if (!footer.canLoadMore() || adapter.getItemCount() <= 0) {
                return;
            }
                if (footer.getStatus() != LoadMoreFooterView.Status.LOADING) {
                    footer.setStatus(LoadMoreFooterView.Status.LOADING);
                    loadMore(page, 10);
                }
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables load more, which updateFooter turns off after the last page.
                recyclerView.setLoadMoreEnabled(true);
                recyclerView.setRefreshing(true);
                reload();
            }
        });

        tipsView.setLoadingTipsListener(new LoadingTipsView.TipsListener() {
            @Override
            public void onTipsClicked() {
                // Retries the same page number that failed, since page advances only on success.
                requestPage(page, 10);
                showLoading();
            }
        });
    }

    //重新请求刷新
    public void reload() {
        setCategoryId(0);
        // Starts over from page 1; onRefreshData then clears the adapter before adding the new
        // items.
        page = 1;
        requestPage(page, 10);
    }


    /**
     * Example: page 1 returns 10 items with hasNext true, so the list is replaced, page becomes 2
     * and the footer is hidden. An empty result clears the list and shows the empty panel instead,
     * leaving page unchanged.
     */
    @Override
    public void onRefreshData(ArrayList<V> data, boolean hasNext) {
        recyclerView.setRefreshing(false);
        adapter.clearItems();
        hideLoading();
        if (data == null || data.size() == 0) {
            onEmpty();
        } else {
            adapter.addItems(data);
            page++;
            updateFooter(hasNext);
        }
    }

    @Override
    public void onLoadMoreData(ArrayList<V> data, boolean hasNext) {
        // Empty data keeps page the same, but the footer still updates, so hasNext false ends
        // paging even when nothing was added.
        if (data != null && data.size() != 0) {
            adapter.addItems(data);
            page++;
        }
        updateFooter(hasNext);
    }

    private void updateFooter(boolean hasNext) {
        if (!hasNext) {
            footer.setStatus(LoadMoreFooterView.Status.THE_END);
            recyclerView.setLoadMoreEnabled(false);
        } else {
            footer.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    public void showLoading() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                tipsView.showLoading();
            }
        });

    }

    @Override
    public void onLoadFailed() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(false);
                // Only a footer load that was in progress turns into the retryable ERROR state.
                // The failure overlay appears only when the list is empty, so items already loaded
                // stay visible.
                if (footer.getStatus() == LoadMoreFooterView.Status.LOADING) {
                    footer.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                if (adapter.getItemCount() <= 0) {
                    tipsView.showFailed();
                }
            }
        });

    }

    public void hideLoading() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                tipsView.hide();
            }
        });

    }

    @Override
    public void onEmpty() {
        // Refresh and load more are both turned off, and the empty panel has no click handling, so
        // the screen stays empty until reload is called.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        tipsView.showEmpty();
    }

    /**
     * 拉取数据
     */
    protected abstract void requestPage(int page, int pageSize);

    /**
     * @return 初始化Adapter
     */
    protected abstract BaseRecyclerAdapter createAdapter();

    /**
     * 加载更多Item
     * @param page
     * @param pageSize
     */
    protected abstract void loadMore(int page, int pageSize);

    /**
     * 附加内容
     */
    protected abstract void setupContent();

}
