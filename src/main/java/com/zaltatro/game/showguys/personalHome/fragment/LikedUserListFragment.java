package com.zaltatro.game.showguys.personalHome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.game.showguys.globle.DialogHolder;
import com.zaltatro.game.showguys.personalHome.contract.FollowContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.fragment.adapter.ConcernAdapter;
import com.zaltatro.game.showguys.personalHome.presenter.UserListRefreshPresenter;
import com.zaltatro.game.showguys.personalHome.model.FeedRepository;
import com.zaltatro.game.showguys.ui.base.BaseListFragment;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;

import java.util.ArrayList;

/**
 * A paged list of liked users. The presenter hands back four cursor values through loadStats and
 * loadFollowers, and each next request sends them back.
 */
public class LikedUserListFragment extends BaseListFragment<FollowContract.FollowStatsCallback, User> implements FollowContract.FollowView2 {
    ConcernAdapter adapter;
    FollowContract.FollowStatsCallback presenter;
    long toKugouid = 0;
    long toKugouidTwo = 0;
    long minTime = 0;
    long minTimeTwo = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LoadMoreFooterView)recyclerView.getLoadMoreFooterView()).setEndViewText("");
        presenter = new UserListRefreshPresenter(new FeedRepository(), this);
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        adapter = new ConcernAdapter(getActivity(), 1);
        return adapter;
    }

    @Override
    protected void requestPage(int page, int pageSize) {
        // The pageSize argument is not used; every request asks for 20.
        presenter.refreshUsers(page, 20, minTime, minTimeTwo, toKugouid, toKugouidTwo);
    }

    @Override
    protected void loadMore(int page, int pageSize) {
        Logger.debug("Page  " + page);
        presenter.refreshUsers(page, 20, minTime, minTimeTwo, toKugouid, toKugouidTwo);
    }

    @Override
    protected void setupContent() {

    }

    @Override
    public void setPresenter(FollowContract.FollowStatsCallback presenter) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh shows dialog 9. Its activity results come back through onActivityResult
        // below.
        DialogHolder.getInstance(this).showDialog(9);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogHolder.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadStats(long minTime, long minTimeTwo) {
        // Stored only; these values are used by the next requestPage or loadMore call.
        this.minTime = minTime;
        this.minTimeTwo = minTimeTwo;
    }

    @Override
    public void loadFollowers(long toKugouid, long toKugouidTwo) {
        this.toKugouid = toKugouid;
        this.toKugouidTwo = toKugouidTwo;
    }

    @Override
    public void onRefreshData(ArrayList<User> data, boolean hasNext) {
        super.onRefreshData(data, hasNext);
    }

    @Override
    public void onEmpty() {
        super.onEmpty();
        tipsView.showEmpty("未有喜欢的人");
    }

    @Override
    public void reload() {
        // The cursors must be zeroed before super.reload so the first page is requested from the
        // start, not after the last loaded item.
        toKugouid = 0;
        toKugouidTwo = 0;
        minTime = 0;
        minTimeTwo = 0;
        super.reload();
    }

    @Override
    public void onLoadMoreData(ArrayList<User> data, boolean hasNext) {
        super.onLoadMoreData(data, hasNext);
        // On the last page the footer is hidden instead of showing an end state.
        if (!hasNext) {
            footer.setStatus(LoadMoreFooterView.FooterStatus.GONE);
        }
    }
}
