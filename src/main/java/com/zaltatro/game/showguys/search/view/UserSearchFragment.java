/*
 * Shows user search in a list. At start it lists default users; when a KeyHolder event arrives on
 * the EventBus, it clears the list and shows the search results for that key instead. The
 * adapter's mode switches with the source, 1 for default users and 0 for search results, and
 * decides whether each row shows its extra content line. The presenter is created in
 * onViewCreated, and the EventBus registration made there is dropped in onDestroy.
 */
package com.zaltatro.game.showguys.search.view;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import com.zaltatro.game.showguys.holder.KeyHolder;
import com.zaltatro.game.showguys.personalHome.entity.UserBrief;
import com.zaltatro.game.showguys.search.contract.SearchContract;
import com.zaltatro.game.showguys.search.model.UserModelImpl;
import com.zaltatro.game.showguys.search.presenter.UserSearchPresenter;
import com.zaltatro.game.showguys.search.view.adapter.UserSearchAdapter;
import com.zaltatro.game.showguys.ui.base.BaseListFragment;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserSearchFragment extends BaseListFragment<SearchContract.SearchPresenter, UserBrief>
implements SearchContract.SearchView{

    UserSearchAdapter adapter;

    SearchContract.SearchPresenter presenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is off, so the list changes only through requestPage or search events.
        recyclerView.setRefreshEnabled(false);
        // Checked first because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The presenter's constructor calls setPresenter, which is empty here, so the field is set
        // only by this assignment.
        presenter = new UserSearchPresenter(this, new UserModelImpl());
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        adapter = new UserSearchAdapter(getActivity());
        return adapter;
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {

    }

    @Override
    protected void requestPage(int page, int pagesize) {
        // Ignores page and size; every page request loads the default users.
        presenter.loadDefaultUsers();
    }

    @Override
    protected void loadMore(int page, int pagesize) {

    }

    @Override
    protected void setupContent() {

    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly. Each event restarts at
     * page 1 with a step of 10.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchUser(KeyHolder event){
        adapter.clearItems();
        adapter.setMode(0);
        presenter.searchUsers(event.getKey(), 1, 10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showDefaultUsers(ArrayList<UserBrief> data) {
        hideLoading();
        adapter.setMode(1);
        // Appends to whatever the adapter already holds, so the default users are added to
        // existing items rather than replacing them.
        adapter.addItems(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshData(ArrayList<UserBrief> data, boolean more) {
        super.onRefreshData(data, more);
        // The mode is set after the base refresh, and the explicit notify redraws the rows with
        // the content line hidden.
        adapter.setMode(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreData(ArrayList<UserBrief> data, boolean more) {
        //搜索详情没有翻页
    }

    @Override
    public void onEmpty() {
        super.onEmpty();
        tipsView.showEmpty("暂无相关用户");
    }
}
