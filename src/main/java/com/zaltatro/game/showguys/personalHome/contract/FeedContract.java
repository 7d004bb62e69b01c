/*
 * Declares the feed presenter, view and callbacks. FeedRepository implements FeedPresenter and
 * answers through FeedVideoCallback, FeedCallback and FeedUserCallback, while FeedView is typed
 * through ResultCallback with FeedEmptyCallback, which has no methods.
 */
package com.zaltatro.game.showguys.personalHome.contract;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.ResultCallback;

import java.util.ArrayList;

public class FeedContract {

    public interface FeedPresenter {
        void mentionUser(long kugouId, int mentionSt, FeedCallback cb);

        void loadVideos(long maxKugouId, int maxTime, int pageSize, FeedVideoCallback cb);

        void loadDraftVideos(FeedVideoCallback cb);

        void loadNewVideos(long maxKugouId, int maxTime, int pageSize, FeedVideoCallback cb);
    }

    public interface FeedView extends ResultCallback<FeedEmptyCallback> {
        void showVideos(ArrayList<VideoEntity> videos);

        void showNewVideos(ArrayList<VideoEntity> videos);

        void showCount(int count);

        void onRefresh();

        void onLoadMore();
    }

    public interface FeedVideoCallback {
        void onSuccess(ArrayList<VideoEntity> videos);
        /**
         * Called by FeedRepository.loadDraftVideos with local drafts converted to VideoEntity;
         * onSuccess carries server pages from loadVideos instead.
         */
        void onDraftVideos(ArrayList<VideoEntity> videos);
        void onError(int code, String message);
    }

    public interface FeedUserCallback {
        /**
         * The four trailing values are filled from the response's minTime, minTimeTwo, toUserId
         * and toUserIdTwo, and match by name the last four parameters of
         * FeedRepository.loadMentions and loadMyLikes, so a caller can pass them back in.
         */
        void onSuccess(ArrayList<User> users, long followTime, long likeTime, long followKugouId, long likeKugouId);
        void onError(int code, String message);
    }

    public interface FeedEmptyCallback { }

    public interface FeedCallback {
        /**
         * status is the mention status taken from the server response in mentionUser.
         */
        void onSuccess(int status);
        void onError(int code, String message);
    }
}
