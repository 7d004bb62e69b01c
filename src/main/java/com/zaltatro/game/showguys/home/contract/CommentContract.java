/*
 * Contract for the comment panel. CommentManager is the view. The presenter loads pages of
 * comments and posts comments. The remote source does the network work and reports through a list
 * callback and a post callback.
 */
package com.zaltatro.game.showguys.home.contract;

import com.zaltatro.game.showguys.data.pojos.CommentEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;

import java.util.ArrayList;

public class CommentContract {

    public interface CommentPresenterApi {
        void loadComments(String videoId, int page, int pageSize);

        void postComment(String videoId, String to_kg_id, String to_nick_name, String content);
    }

    public interface CommentView extends ResultCallback<CommentPresenterApi> {
        void showComments(ArrayList<CommentEntity> commentEntities);

        void onCommentSubmitted(String videoId, String to_kg_id, String to_nick_name,
                String content);

        void onLoginRequired();
    }

    public interface CommentRemoteSource {
        void loadComments(String videoId, int page, int pageSize,
                CommentListCallback callback);

        /**
         * Unlike the presenter's postComment, the remote post takes no target nickname.
         */
        void postComment(String videoId, String to_kg_id,
                String content, CommentPostCallback callback);
    }

    public interface CommentListCallback {
        void onSuccess(ArrayList<CommentEntity> commentEntities);

        void onFailure(String msg);
    }

    public interface CommentPostCallback {
        void onSuccess();

        /**
         * A failed post gives an error code as well as a message.
         */
        void onFailure(int errCode, String errMsg);
    }
}
