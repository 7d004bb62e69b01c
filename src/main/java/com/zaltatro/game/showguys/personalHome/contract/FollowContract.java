/*
 * Pairs FollowView2, a ListDataView of User typed with FollowStatsCallback, with that callback,
 * whose refreshUsers carries a page, a page size, two time values and two id values.
 */
package com.zaltatro.game.showguys.personalHome.contract;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.ListDataView;

public interface FollowContract {
    interface FollowView2 extends ListDataView<FollowStatsCallback, User> {
        void loadFollowers(long time, long time2);

        void loadStats(long minRespTime, long toKugouId);

        void onRefresh();
    }

    interface FollowStatsCallback {
        void refreshUsers(int page, int pageSize, long minTime, long minTimeTwo, long toKgId, long toKgIdTwo);
    }
}
