/*
 * A paginated message list that subclasses only have to populate with an adapter and a presenter.
 * requestData, onLoadMore and onRefresh pass the stored cursor values to the presenter. Its answer
 * comes back through onSuccess or onFinished, which queue the page in pendingPages and post
 * message codes. onHandleMessage then applies those codes to the adapter, the loading tips and the
 * footer. Each response's cursor becomes the next request's arguments, and -1 in lastTime marks
 * that no page has been loaded yet.
 */
package com.zaltatro.game.showguys.msg.chat2;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.msg.callback.MessageCallbacks;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.NetworkUtils;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnLoadMoreListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnRefreshListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 方便使用，实现了壳子和数据逻辑，只关注实体的显示即可
 *
 */

public abstract class BaseMsgListFragment<entity> extends BaseTitleFragment implements LoadingTipsView.TipsListener,
        MessageCallbacks.ListCallback<entity>, OnLoadMoreListener, OnRefreshListener {

    IRecyclerView recyclerView;

    LoadingTipsView loadingTips;

    View emptyView;
    TextView playNumView;
    LoadMoreFooterView noMoreView;

    BaseRecyclerAdapter adapter;

    /**
     * The page most recently taken from pendingPages by onHandleMessage.
     */
    ArrayList<entity> items;
    /**
     * Requested page size; a returned page shorter than this sets the footer to THE_END.
     */
    int pageSize = 20;
    /**
     * Cursor values copied from each onSuccess and sent back on the next request; all four are -1
     * before the first page and after onRefresh.
     */
    long lastKgId = -1;
    long lastTime = -1;
    long lastKgIdTwo = -1;
    long lastTimeTwo = -1;
    MessageCallbacks.CountCallback presenter;

    /**
     * Codes posted from onSuccess, onFinished and onRefresh, and dispatched in onHandleMessage.
     */
    private final int msgRefreshData = 1;
    private final int msgAppendData = 2;
    private final int msgLoadError = 3;
    private final int msgEmpty = 4;
    private final int msgShowContent = 5;
    private final int msgStopRefresh = 6;
    private final int msgUpdateFooter = 7;
    private LoadMoreFooterView footerView;
    /**
     * FIFO of pages added in onSuccess and consumed in onHandleMessage; access is guarded by
     * locking the list itself.
     */
    private final LinkedList<ArrayList<entity>> pendingPages = new LinkedList<ArrayList<entity>>();

    /**
     * Peeks when remove is false and polls when it is true. The data cases only peek, and
     * msgUpdateFooter, posted last for the same page, removes it.
     */
    private ArrayList<entity> takePage(boolean remove) {
        synchronized (pendingPages) {
            return remove ? pendingPages.poll() : pendingPages.peek();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_followmsg;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (IRecyclerView) findViewById2(R.id.sg_rv_caremsg);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshEnabled(true);
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        footerView.setmRecyclerView(recyclerView);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        playNumView = (TextView) findViewById2(R.id.sg_tv_playnum);
        noMoreView = (LoadMoreFooterView) findViewById2(R.id.sg_tv_nomoremsg);
        noMoreView.setVisibility(View.GONE);

        emptyView = findViewById2(R.id.sg_ll_caremsg);
        loadingTips = (LoadingTipsView) findViewById2(R.id.sg_ltv_caremsg);

        loadingTips.setLoadingTipsListener(this);
        // If a subclass returns a null adapter, no presenter is created and no request is made.
        adapter = createAdapter();
        if (null != adapter) {
            recyclerView.setIAdapter(adapter);
            presenter = createPresenter();
            requestData();
        }
    }

    private void requestData() {
        presenter.onEvent(pageSize, lastTime, lastTimeTwo, lastKgId, lastKgIdTwo);
        // The full-screen loading view appears only for the first page; later pages rely on the
        // footer or the pull-to-refresh spinner.
        if (lastTime == -1) {
            // 显示加载loading
            loadingTips.showLoading();
        }
    }

    protected abstract MessageCallbacks.CountCallback createPresenter();

    protected abstract BaseRecyclerAdapter createAdapter();

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // Clears the list, then adds the head page without removing it, because
            // msgUpdateFooter still needs to read that page.
            case msgRefreshData:
                if (null != adapter) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                // items holds the page that this message was posted for.
                items = takePage(false);
                if (null != items && items.size() > 0)
                    adapter.addItems(items);
                break;
            case msgAppendData:
                items = takePage(false);
                if (null != items && items.size() > 0)
                    adapter.addItems(items);
                break;
            case msgLoadError:
                if (null != recyclerView)
                    recyclerView.setRefreshing(false);// 隐藏下拉刷新loading
                if (null != loadingTips)
                    loadingTips.showFailed();
                break;
            case msgEmpty:
                if (null != loadingTips)
                    loadingTips.showEmpty();
                break;
            case msgShowContent:
                if (null != loadingTips)
                    loadingTips.hide();
                break;
            case msgStopRefresh:
                if (null != recyclerView)
                    recyclerView.setRefreshing(false);
                break;
            case msgUpdateFooter:
                // Removes the page. For example, with pageSize 20, a page of 20 hides the footer
                // so more can load, while a page of 7, an empty page or a null page shows THE_END.
                items = takePage(true);
                if (items != null && items.size() > 0) {
                    if (items.size() < pageSize) {
                        footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else {
                        footerView.setStatus(LoadMoreFooterView.Status.GONE);
                    }
                } else {
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                }

            default:
                break;
        }
    }

    @Override
    public void onSuccess(long minTimeRequest, long minTimeReturn, long minTimeTwo, long toKgId, long toKgIdTwo, ArrayList<entity> list) {
        synchronized (pendingPages) {
            pendingPages.add(list);
        }
        // minTimeRequest为-1表示首次加载或刷新
        if (minTimeRequest == -1) {
            lastTime = minTimeReturn;
            lastKgId = toKgId;
            lastKgIdTwo = toKgIdTwo;
            lastTimeTwo = minTimeTwo;
            if (null == list)
                this.sendEmptyMessage(msgLoadError);
            else if (list.size() <= 0)
                this.sendEmptyMessage(msgEmpty);
            else {
                this.sendEmptyMessage(msgShowContent);
                this.sendEmptyMessage(msgStopRefresh);
                this.sendEmptyMessage(msgRefreshData);
            }
        } else {
            lastTime = minTimeReturn;
            lastKgId = toKgId;
            lastKgIdTwo = toKgIdTwo;
            lastTimeTwo = minTimeTwo;
            // Later pages are appended without a null or size check; the adding code skips null
            // and empty pages itself.
            this.sendEmptyMessage(msgAppendData);
            this.sendEmptyMessage(msgShowContent);
            this.sendEmptyMessage(msgStopRefresh);
        }
        // Posted after the data messages so the page is polled only after it has been peeked.
        sendEmptyMessage(msgUpdateFooter);
    }

    @Override
    public void onFinished() {
        // If no page has ever arrived (lastTime is still -1), finishing counts as a load failure.
        if (lastTime == -1)
            this.sendEmptyMessage(msgLoadError);
        else {
            this.sendEmptyMessage(msgShowContent);
            this.sendEmptyMessage(msgStopRefresh);
        }
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        // load more
        presenter.onEvent(pageSize, lastTime, lastTimeTwo, lastKgId, lastKgIdTwo);
    }

    @Override
    public void onRefresh() {
        // 没有网络就直接显示网络异常的效果
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            this.sendEmptyMessage(msgLoadError);
            return;
        }

        recyclerView.setRefreshing(true);
        // Resetting the cursor to -1 requests the first page again, and onSuccess then replaces
        // the list instead of appending.
        lastTime = -1;
        lastKgId = -1;
        lastKgIdTwo = -1;
        lastTimeTwo = -1;
        presenter.onEvent(pageSize, lastTime, lastTimeTwo, lastKgId, lastKgIdTwo);
    }

    @Override
    public void onTipsClicked() {
        onRefresh();
    }
}
