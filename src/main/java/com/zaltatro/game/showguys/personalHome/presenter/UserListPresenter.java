/*
 * Pages through a list of users from FeedRepository.loadMentions and drives a refreshable,
 * load-more list view. Each response carries two pairs of cursor values that are passed to the
 * view through loadStats and loadFollowers. Errors show a toast and mark the load failed.
 */
package com.zaltatro.game.showguys.personalHome.presenter;

import com.zaltatro.game.showguys.personalHome.contract.FeedContract;
import com.zaltatro.game.showguys.personalHome.contract.ProfileContract;
import com.zaltatro.game.showguys.personalHome.model.FeedRepository;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.utils.ToastUtils;

import java.util.ArrayList;

public class UserListPresenter implements ProfileContract.StatsCallback {

    ProfileContract.ProfileView view;
    FeedRepository model;

    public UserListPresenter(ProfileContract.ProfileView view, FeedRepository model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    @Override
    public void onStats(final int page, int pagesize, long minTime, long minTimeTwo, long toKgId, long toKgIdTwo) {
        model.loadMentions(page, pagesize, minTime, minTimeTwo, toKgId, toKgIdTwo, new FeedContract.FeedUserCallback() {
            @Override
            public void onSuccess(ArrayList<User> infos, long minTime, long minTimeTwo, long toKgId, long toKgIdTwo) {
                if (page == 1 && infos.isEmpty()) {
                    view.onEmpty();
                }
                // The cursor values from the response, not the ones sent, are passed on, so the
                // view holds the pair returned last.
                view.loadStats(minTime, minTimeTwo);
                view.loadFollowers(toKgId, toKgIdTwo);
                // Page 1 replaces the list through onRefreshData; later pages append through
                // onLoadMoreData, whose flag is false when a page comes back empty. A page number
                // below 1 updates only the cursor values.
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
                ToastUtils.show(msg);
                view.onLoadFailed();
                // On code 1001 the view is also asked to refresh, after onLoadFailed has run.
                if (code == 1001) {
                    view.onRefresh();
                }
            }
        });
    }

}
