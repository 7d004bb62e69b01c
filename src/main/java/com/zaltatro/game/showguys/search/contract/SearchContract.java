/*
 * Pairs the user-search presenter with its list view: the presenter runs keyword searches or loads
 * default users, and the view shows the results through ListDataView plus showDefaultUsers.
 */
package com.zaltatro.game.showguys.search.contract;

import com.zaltatro.game.showguys.personalHome.entity.UserBrief;
import com.zaltatro.game.showguys.ui.base.ListDataView;

import java.util.ArrayList;

public class SearchContract {
    public interface SearchPresenter{
        void searchUsers(String key, int page, int step);
        void loadDefaultUsers();
    }

    public interface SearchView extends ListDataView<SearchPresenter, UserBrief>{
        void showDefaultUsers(ArrayList<UserBrief> data);
    }
}
