package com.zaltatro.game.showguys.home.contract;

import com.zaltatro.game.showguys.data.pojos.CommentEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;

import java.util.ArrayList;

/**
 * Interfaces that link the comment panel, its presenter and the remote comment source.
 */
public class CommentContract {

    public interface CommentPresenterApi {
        void fetchComments(String videoId, int page, int pageSize);

        /**
         * to_kg_id and to_nick_name are copied onto the new comment as its reply target when the
         * send succeeds.
         */
        void sendComment(String videoId, String to_kg_id, String to_nick_name, String content);
    }

    public interface CommentView extends ResultCallback<CommentPresenterApi> {
        void showComments(ArrayList<CommentEntity> commentEntities);

        void showCommentSent(String videoId, String to_kg_id, String to_nick_name,
                String content);

        void onLoadEnd();
    }

    public interface CommentRemoteSource {
        void requestComments(String videoId, int page, int pageSize,
                CommentListCallback callback);

        /**
         * Only the reply target's id is sent. The nickname is kept locally.
         */
        void postComment(String videoId, String to_kg_id,
                String content, CommentPostCallback callback);
    }

    public interface CommentListCallback {
        void onCommentsLoaded(ArrayList<CommentEntity> commentEntities);

        void onError(String msg);
    }

    public interface CommentPostCallback {
        void onSuccess();

        /**
         * A failed post reports a numeric code as well as a message, unlike the list callback.
         */
        void onFailure(int errCode, String errMsg);
    }
}
