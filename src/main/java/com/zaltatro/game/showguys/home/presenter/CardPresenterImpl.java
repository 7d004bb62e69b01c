/*
 * Connects the card view to its user data source. loadUsers hides the card stack, fetches users
 * and shows them, with null standing for failure. followUser maps the follow response onto
 * onFollowResult codes. The constructor registers this presenter with the view, so the view must
 * already exist.
 */
package com.zaltatro.game.showguys.home.presenter;

import android.text.TextUtils;

import com.zaltatro.game.showguys.response.LikeStatusResp;
import com.zaltatro.game.showguys.home.contract.CardContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback2;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.List;

public class CardPresenterImpl implements CardContract.CardPresenter{
            CardContract.CardView view;
            CardContract.UserRemoteSource model;
            public CardPresenterImpl(CardContract.CardView mView,CardContract.UserRemoteSource mModel){
                view = mView;
                model = mModel;
                view.setPresenter(this);
            }
            @Override
            public void loadUsers(String tokgid, int index) {
                // The stack stays hidden until showUsers runs in either branch below. CardModel
                // already posts both outcomes to the main thread, so no post is needed here.
                view.hideCardStack();
                        model.fetchUsers(tokgid, index, new CardContract.UserListCallback() {
                            @Override
                            public void onSuccess(final List<User> users) {
                               view.showUsers(users);
                            }

                            @Override
                            public void onFailure(final String msg) {
                                // On failure the view still gets showUsers, with null, and the
                                // message is then toasted.
                                view.showUsers(null);
                                ToastUtils.show(msg);
                            }
                        });


            }

    @Override
    public void followUser(final long userId, final int type) {

        // onFollowResult codes: 2 means not applied, with -1 for a request failure and -2 when
        // userStatus is 1. 1 means success and carries getLikeStatus().
        model.setUserFollow(userId, type, new ResponseCallback2<LikeStatusResp>() {
            @Override
            protected void onFailure(int code, String msg) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onFollowResult(2,userId,-1);
                    }
                });
            }

            @Override
            protected void onSuccess(final LikeStatusResp response) {
                if (response.getUserStatus() ==1){
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onFollowResult(2,userId,-2);
                        }
                    });
                    // This toast runs on the callback thread, outside the posted runnable.
                    if (!TextUtils.isEmpty(response.getMessage()))
                        ToastUtils.show(response.getMessage());
                }else {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onFollowResult(1, userId, response.getLikeStatus());
                        }
                    });
                }

            }
        });
    }

}
