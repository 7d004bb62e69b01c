/*
 * Drives the comment view from a CommentRemoteSource. Every view call is posted with
 * MainThread.post, because CommentModel returns results on the network callback thread.
 * loadComments shows a list, or null on failure. postComment echoes the submitted comment on
 * success and may ask for login on failure.
 */
package com.zaltatro.game.showguys.home.presenter;

import com.zaltatro.game.showguys.data.pojos.CommentEntity;
import com.zaltatro.game.showguys.home.contract.CommentContract;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

public class CommentPresenter implements CommentContract.CommentPresenterApi {
    CommentContract.CommentRemoteSource model;
    CommentContract.CommentView view;

    public CommentPresenter(CommentContract.CommentView mView, CommentContract.CommentRemoteSource mModel) {
        this.view = mView;
        this.model = mModel;
        view.setPresenter(this);
    }

    @Override
    public void loadComments(String videoHash, int offset, int step) {
        // offset and step become the source's page and page size.
        model.loadComments(videoHash, offset, step, new CommentContract.CommentListCallback() {
            @Override
            public void onSuccess(final ArrayList<CommentEntity> commentEntities) {

                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showComments(commentEntities);
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {

                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showComments(null);
                    }
                });
            }
        });
    }


    /**
     * toNickName is never sent to the server. It is only echoed to onCommentSubmitted after the
     * server accepts the comment.
     */
    @Override
    public void postComment(final String videoId, final String toKgId, final String toNickName, final String content) {
        model.postComment(videoId, toKgId, content,new CommentContract.CommentPostCallback() {
            @Override
            public void onSuccess() {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onCommentSubmitted(videoId, toKgId, toNickName, content);
                    }
                });

            }

            @Override
            public void onFailure(final int code, final String msg) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure toasts the message, and code 1001 also calls
                        // onLoginRequired first.
                        if (code ==1001)
                            view.onLoginRequired();
                        ToastUtils.show(msg);
                    }
                });
            }
        });
    }
}
