/*
 * Presenter for the video detail screen: each method calls one VideoDetailRemoteSource method and
 * turns the result into a view call or a toast. Nothing is posted to the main thread here, so view
 * calls run on the source's callback thread. For like and follow, code 1001 calls onEmpty before
 * the toast.
 */
package com.zaltatro.game.showguys.home.presenter;

import com.zaltatro.game.showguys.response.UrlResponse;
import com.zaltatro.game.showguys.response.UserDetailResponse;
import com.zaltatro.game.showguys.home.contract.VideoDetailContract;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class VideoDetailPresenterImpl implements VideoDetailContract.VideoDetailPresenter {
    VideoDetailContract.VideoDetailRemoteSource model;
    VideoDetailContract.VideoDetailCallback view;

    public VideoDetailPresenterImpl(VideoDetailContract.VideoDetailCallback mView, VideoDetailContract.VideoDetailRemoteSource mModel) {
        this.model = mModel;
        this.view = mView;
        view.setPresenter(this);
    }

    @Override
    public void loadVideo(final String videoHash) {

        // Network errors are dropped, so onPlayUrlReady is called only on success.
        model.loadVideoByHash(videoHash, new ResponseCallback<UrlResponse>() {
            @Override
            public void onSuccess(UrlResponse response) {
                view.onPlayUrlReady(response.getUrl());
            }

            @Override
            public void onError(int networkCode) {
            }
        });

    }

    @Override
    public void loadVideoDetail(String VideoId) {
        // On failure only a toast is shown, and the view hears nothing.
        model.loadVideoDetail(VideoId, new VideoDetailContract.VideoEntityCallback() {
            @Override
            public void onSuccess(VideoEntity videoEntity) {
                view.showVideo(videoEntity);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * The success callback carries no data, so the view gets back the opt it asked for.
     */
    @Override
    public void likeVideo(String videoId, String videoUserId, final int opt) {

        model.setVideoLike(videoId, videoUserId, opt, new VideoDetailContract.VideoActionCallback() {
            @Override
            public void onSuccess() {
                view.onZanResult(opt);
            }

            @Override
            public void onFailure(int code,String msg) {
                if (code ==1001)
                    view.onEmpty();
                ToastUtils.show(msg);
            }
        });

    }

    @Override
    public void followUser(final String kugouId, final int opt) {
        // kugouId must be a decimal string, or Long.parseLong throws before any request; "123" is
        // sent as 123L. onFollowChanged gets the original string.
        model.setUserFollow(Long.parseLong(kugouId), opt, new VideoDetailContract.VideoActionCallback() {
            @Override
            public void onSuccess() {
                view.onFollowChanged(kugouId, opt);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code ==1001)
                    view.onEmpty();
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * On failure only a toast is shown.
     */
    @Override
    public void loadUser(long userId) {
        model.loadUserInfo(userId, new ResponseCallback2<UserDetailResponse>() {
            @Override
            protected void onFailure(int code, String msg) {

                ToastUtils.show(msg);
            }

            @Override
            protected void onSuccess(UserDetailResponse response) {
                view.showUserCard(response.getUser());
            }
        });

    }
}
