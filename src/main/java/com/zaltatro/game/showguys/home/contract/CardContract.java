package com.zaltatro.game.showguys.home.contract;

import com.zaltatro.game.showguys.response.LikeStatusResp;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.ResultCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

import java.util.List;

/**
 * Groups the view, presenter, remote-source and callback interfaces for the user card screen.
 */
public class CardContract {

    /**
     * The view gets its CardPresenter through onResult from ResultCallback.
     */
    public interface CardView extends ResultCallback<CardPresenter> {

        void showUserVideo(int position, long fromUserKgId, int userId);

        void showUsers(List<User> users);

        void showEmpty();
    }

    public interface CardPresenter {
        void loadPageById(long kgId, int page);

        void loadPageByKey(String key, int page);
    }

    public interface UserRemoteSource {

        void requestUserVideos(long kgId, int userId, ResponseCallback2<LikeStatusResp> callback);

        /**
         * Results come back through UserListCallback. A failure carries only a message string.
         */
        void requestUsers(String key, int page, UserListCallback callback);
    }

    public interface UserListCallback {

        void onUsersLoaded(List<User> users);

        void onError(String msg);
    }

    public interface VideoUrlCallback {
        void onVideoLoaded(String url, VideoEntity video);

        void onError(String msg);
    }
}
