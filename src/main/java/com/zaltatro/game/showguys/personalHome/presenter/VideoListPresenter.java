/*
 * Connects a feed view to FeedContract.FeedPresenter for a user's video lists, recommended videos
 * and follow state. Loaded lists reach the view through MainThread.post, and an error with code
 * 1001 also calls onLoadMore. Most error paths show a toast. The presenter keeps only the view and
 * the model, so each request stands on its own.
 */
package com.zaltatro.game.showguys.personalHome.presenter;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.contract.FeedContract;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

public class VideoListPresenter implements FeedContract.FeedEmptyCallback {


    /**
     * Set only in the constructor, like the model below, and never reassigned.
     */
    private FeedContract.FeedView view;

    private FeedContract.FeedPresenter model;


    public VideoListPresenter(FeedContract.FeedView view, FeedContract.FeedPresenter model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    public void loadVideos(long userId, int page, int step) {
        model.loadNewVideos(userId, page, step, new FeedContract.FeedVideoCallback() {
            @Override
            public void onSuccess(ArrayList<VideoEntity> videoEntities) {

            }

            @Override
            public void onDraftVideos(ArrayList<VideoEntity> videoEntities) {

            }

            @Override
            public void onError(int code, String msg) {
                // Code 1001 is the only error that reaches the view; every error shows the toast.
                if (code == 1001) {
                    view.onLoadMore();
                }
                ToastUtils.show(msg);
            }
        });

    }


    /**
     * Uses model.loadVideos and shows the result with showNewVideos; the error path matches
     * loadVideos.
     */
    public void loadMoreVideos(long userId, int page, int step) {
        model.loadVideos(userId, page, step, new FeedContract.FeedVideoCallback() {
            @Override
            public void onSuccess(final ArrayList<VideoEntity> videoEntities) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showNewVideos(videoEntities);
                    }
                });
            }

            @Override
            public void onDraftVideos(ArrayList<VideoEntity> videoEntities) {

            }

            @Override
            public void onError(int code, String msg) {
                if (code == 1001) {
                    view.onLoadMore();
                }
                ToastUtils.show(msg);
            }
        });
    }

    public void loadRecommendVideos() {
        // Uses model.loadDraftVideos; a failure shows no toast and only asks the view to refresh,
        // posted through MainThread like the success path.
        model.loadDraftVideos(new FeedContract.FeedVideoCallback() {
            @Override
            public void onSuccess(ArrayList<VideoEntity> videoEntities) {

            }

            // Recommended videos arrive through onDraftVideos, not onSuccess.
            @Override
            public void onDraftVideos(final ArrayList<VideoEntity> videoEntities) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showVideos(videoEntities);
                    }
                });

            }

            @Override
            public void onError(int code, String msg) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onRefresh();
                    }
                });
            }
        });
    }

    public void updateFollowState(long userId, int opt) {
        // Goes through model.mentionUser and shows the returned state with showCount directly,
        // without MainThread.post, unlike the list loads above.
        model.mentionUser(userId, opt, new FeedContract.FeedCallback() {
            @Override
            public void onSuccess(final int state) {
                view.showCount(state);
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 1001) {
                    view.onLoadMore();
                }
                ToastUtils.show(msg);
            }
        });
    }
}
