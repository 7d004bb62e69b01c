/*
 * Connects a user detail screen to the user model: it loads a profile, a song's play URL and the
 * user's videos, sends follow changes, and passes each result to the view. Results go straight to
 * the view, except the play URL, which is handed to MainThread.post first. Errors show the message
 * as a toast, and a failed profile load also asks the view to refresh. The last loaded User is
 * kept in a field.
 */
package com.zaltatro.game.showguys.personalHome.presenter;

import com.zaltatro.game.showguys.response.LikeStatusResp;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.contract.UserContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback2;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

public class UserDetailPresenter implements UserContract.UserDataCallback {

    UserContract.UserPresenter model;
    UserContract.UserView view;
    /**
     * Set only by a successful loadUser and null until then; a failed load keeps the previous
     * user.
     */
    User user;
    public UserDetailPresenter(UserContract.UserView view, UserContract.UserPresenter model) {
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadUser(long userId) {
        model.loadUser(userId, new UserContract.UserResultCallback() {
            @Override
            public void onSuccess(User userInfo) {
                user = userInfo;
                view.showUser(user);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(msg);
                view.onRefresh();
                // Code 1001 also triggers onLoadMore after the refresh; other codes stop at the
                // refresh.
                if (code == 1001) {
                    view.onLoadMore();
                }
            }
        });
    }

    @Override
    public void loadPlayUrl(String fileHash) {
        model.loadPlayUrl(fileHash, new UserContract.StringCallback() {
            @Override
            public void onSuccess(final String fileHash, final String url) {
                // Only this callback is posted through MainThread; the other callbacks in this
                // class call the view directly.
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showPair(fileHash, url);
                    }
                });

            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void loadVideoList(int page, int pageSize, int userid, int videoId) {
        model.loadVideoList(page,pageSize,userid, videoId, new UserContract.UserVideoListCallback() {
            @Override
            public void onSuccess(ArrayList<VideoEntity> entities) {
                view.showVideos(entities);
            }

            @Override
            public void onError(int code, String prompt) {
                ToastUtils.show(prompt);
            }
        });
    }

    @Override
    public void updateFollowState(long userId, int opt) {
        // opt is forwarded untouched; the state the view shows is whatever the model reports, not
        // something derived from opt.
        model.updateFollowState(userId, opt, new UserContract.UserCallback() {
            @Override
            public void onSuccess(int state) {
                view.showCount(state);
            }

            @Override
            public void onError(int code, String prompt) {
                ToastUtils.show(prompt);
            }
        });
    }

    @Override
    public void toggleFollow(long userId, int opt) {
        model.toggleFollow(userId, opt, new ResponseCallback2<LikeStatusResp>() {
            @Override
            protected void onSuccess(LikeStatusResp response) {
                // The like status comes from the response, not from the request arguments; the
                // view reads it through showError.
                view.showError(response.getLikeStatus(),response.getMessage());
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

}
