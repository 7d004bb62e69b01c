/*
 * Links the search view with the user model: each request from the view becomes a model call whose
 * callback sends the result back to the view, and errors are shown as a toast. Keyword results
 * arrive through onRefreshData and default users through showDefaultUsers, so the view can tell
 * the two sources apart.
 */
package com.zaltatro.game.showguys.search.presenter;

import com.zaltatro.game.showguys.personalHome.entity.UserBrief;
import com.zaltatro.game.showguys.search.contract.SearchContract;
import com.zaltatro.game.showguys.search.contract.UserSearchContract;
import com.zaltatro.game.showguys.utils.ToastUtils;

import java.util.ArrayList;

public class UserSearchPresenter implements SearchContract.SearchPresenter{

    UserSearchContract.UserModel model;

    SearchContract.SearchView view;

    public UserSearchPresenter(SearchContract.SearchView mView, UserSearchContract.UserModel mModel){
        this.model = mModel;
        this.view = mView;
        // Registers itself on the view during construction, so the view is wired up as soon as the
        // presenter exists.
        view.setPresenter(this);
    }

    @Override
    public void searchUsers(String key, int page, int step) {
        model.searchUsers(key, page, step, new UserSearchContract.UserCallback(){
            @Override
            public void onSuccess(ArrayList<UserBrief> users) {
                // Every keyword result is passed with false for the more flag.
                view.onRefreshData(users, false);
            }

            @Override
            public void onError(String msg) {
                // An error only shows a toast; the view's loading state is not changed here.
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void loadDefaultUsers() {
        model.loadDefaultUsers(new UserSearchContract.UserCallback() {
            @Override
            public void onSuccess(ArrayList<UserBrief> users) {
                view.showDefaultUsers(users);
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg);
            }
        });
    }
}
