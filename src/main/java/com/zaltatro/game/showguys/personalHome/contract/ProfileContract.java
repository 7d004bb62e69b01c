/*
 * Pairs ProfileView, a ListDataView of User typed with StatsCallback, with that callback, whose
 * onStats delivers fan and follow counts together with time and id values.
 */
package com.zaltatro.game.showguys.personalHome.contract;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.ListDataView;

public interface ProfileContract {

    interface ProfileView extends ListDataView<StatsCallback, User> {

        void loadFollowers(long time, long time2);

        void loadStats(long minRespTime, long toKugouId);

        void onRefresh();
    }

    interface StatsCallback {
        void onStats(int fansNum, int followNum, long minRespTime, long fansTime, long fansKugouId, long followKugouId);
    }
}
