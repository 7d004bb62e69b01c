/*
 * Contract for a user card screen. The view gets follow results and lists of users, and can be
 * asked to hide its card stack. The presenter follows users and loads pages of users by key. The
 * remote source makes the network calls and answers through callbacks.
 */
package com.zaltatro.game.showguys.home.contract;

import com.zaltatro.game.showguys.response.LikeStatusResp;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.ResultCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

import java.util.List;

public class CardContract {

    /**
     * The view gets its CardPresenter through setPresenter from ResultCallback.
     */
    public interface CardView extends ResultCallback<CardPresenter> {

        /**
         * Carries the outcome for userId together with the like status the follow call returned.
         */
        void onFollowResult(int result, long userId, int likeStatus);

        void showUsers(List<User> users);

        void hideCardStack();
    }

    public interface CardPresenter {
        void followUser(long userId, int type);

        void loadUsers(String key, int page);
    }

    public interface UserRemoteSource {

        void setUserFollow(long userId, int type, ResponseCallback2<LikeStatusResp> callback);

        void fetchUsers(String key, int page, UserListCallback callback);
    }

    /**
     * Callback for fetchUsers: a page of users on success, or a message on failure.
     */
    public interface UserListCallback {

        void onSuccess(List<User> users);

        void onFailure(String msg);
    }

    public interface VideoUrlCallback {
        void onSuccess(String url, VideoEntity video);

        void onFailure(String msg);
    }
}
