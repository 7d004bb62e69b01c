package com.zaltatro.game.showguys.personalHome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.game.showguys.globle.DialogHolder;
import com.zaltatro.game.showguys.personalHome.contract.ProfileContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.fragment.adapter.ConcernAdapter;
import com.zaltatro.game.showguys.personalHome.presenter.UserListPresenter;
import com.zaltatro.game.showguys.personalHome.model.FeedRepository;
import com.zaltatro.game.showguys.ui.base.BaseListFragment;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;

import java.util.ArrayList;

/**
 * Paged list of followed users. The presenter reports cursor values back through loadStats and
 * loadFollowers, and every request sends the latest ones.
 */
public class ConcernListFragment extends BaseListFragment<ProfileContract.StatsCallback,User> implements ProfileContract.ProfileView{
    ConcernAdapter adapter;
    ProfileContract.StatsCallback presenter;
    /**
     * Paging cursors. Zero means no cursor yet, and reload resets all four together.
     */
    long toUserId=0,toUserIdTwo=0;
    long minTime=0,minTimeTwo=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LoadMoreFooterView)recyclerView.getLoadMoreFooterView()).setEndViewText("");
        presenter=new UserListPresenter(this,new FeedRepository());
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        adapter=new ConcernAdapter(getActivity(),2);
        return adapter;
    }

    @Override
    protected void requestPage(int page, int pageSize) {
        // The page size is fixed at 20; the pageSize argument is not used.
        presenter.onStats(page,20, minTime, minTimeTwo, toUserId, toUserIdTwo);
    }

    @Override
    protected void loadMore(int page, int pageSize) {
        presenter.onStats(page,20, minTime, minTimeTwo, toUserId, toUserIdTwo);
    }

    @Override
    protected void setupContent() {

    }

    @Override
    public void onRefresh() {
        DialogHolder.getInstance(this).showDialog(9);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogHolder.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void reload() {
        // Cleared before super.reload, so any request it makes sends zero cursors instead of the
        // last page's values.
        toUserId=0;
        toUserIdTwo=0;
        minTime=0;
        minTimeTwo=0;
        super.reload();
    }

    /**
     * Stores the time cursors for the next request only; nothing is fetched here.
     */
    @Override
    public void loadStats(long minTime, long minTimeTwo) {
        this.minTime=minTime;
        this.minTimeTwo=minTimeTwo;
    }

    @Override
    public void loadFollowers(long toKugouid, long toKugouidTwo) {
        toUserId=toKugouid;
        toUserIdTwo=toKugouidTwo;
    }

    @Override
    public void setPresenter(ProfileContract.StatsCallback presenter) {
        this.presenter=presenter;
    }
    @Override
    public void onEmpty(){
        super.onEmpty();
        // Replaces the default empty message.
        tipsView.showEmpty("未有关注的人");
    }

    @Override
    public void onLoadMoreData(ArrayList<User> data, boolean hasNext) {
        super.onLoadMoreData(data, hasNext);
        // Once there are no more pages, the footer is hidden entirely.
        if(!hasNext){
            footer.setStatus(LoadMoreFooterView.FooterStatus.GONE);
        }
    }
}
