/*
 * Loads pages of liked users through FeedRepository.loadMyLikes and feeds them to a FollowView2
 * list. Page 1 replaces the list and later pages append. The two pairs of cursor values returned
 * with each page are passed to loadStats and loadFollowers before the list data.
 */
package com.zaltatro.game.showguys.personalHome.presenter;

import com.zaltatro.game.showguys.personalHome.contract.FeedContract;
import com.zaltatro.game.showguys.personalHome.contract.FollowContract;
import com.zaltatro.game.showguys.personalHome.model.FeedRepository;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.utils.ToastUtils;

import java.util.ArrayList;

public class UserListRefreshPresenter implements FollowContract.FollowStatsCallback {
    FeedRepository model;
    FollowContract.FollowView2 view;

    @Override
    public void refreshUsers(final int page, int pagesize, long minTime, long minTimeTwo, long toKgId, long toKgIdTwo) {
        model.loadMyLikes(page, pagesize, minTime, minTimeTwo, toKgId, toKgIdTwo, new FeedContract.FeedUserCallback() {
            @Override
            public void onSuccess(ArrayList<User> infos, long minTime, long minTimeTwo, long toKgId, long toKgIdTwo) {
                if (page == 1 && infos.isEmpty()) {
                    view.onEmpty();
                }
                view.loadStats(minTime, minTimeTwo);
                view.loadFollowers(toKgId, toKgIdTwo);
                // onLoadMoreData gets true for a non-empty later page and false for an empty one;
                // page numbers below 1 only update the cursor values.
                if (page == 1) {
                    if (infos.size() > 0) {
                        view.onRefreshData(infos, true);
                    } else {
                        view.onEmpty();
                    }
                } else {
                    if (page > 1) {
                        if (infos.size() > 0) {
                            view.onLoadMoreData(infos, true);
                        } else {
                            view.onLoadMoreData(infos, false);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The order differs from UserListPresenter: the refresh for code 1001 comes before
                // onLoadFailed, and the toast comes last.
                if (code == 1001) {
                    view.onRefresh();
                }
                view.onLoadFailed();
                ToastUtils.show(msg);
            }
        });

    }

    /**
     * The constructor takes the repository first and the view second, the reverse of the other
     * presenters here, and registers itself with the view.
     */
    public UserListRefreshPresenter(FeedRepository model, FollowContract.FollowView2 view) {
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }
}
