/*
 * Wraps the comment endpoints of ShowGuysApi, turning ResponseCallback2 results into
 * CommentContract callbacks without switching threads.
 */
package com.zaltatro.game.showguys.home.data;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.CommentListResp;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.home.contract.CommentContract;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class CommentModel implements CommentContract.CommentRemoteSource {
    int offset = 0;

    /**
     * page and pageSize go to the server unchanged. Failures keep only the message, and successes
     * pass on getComments().
     */
    @Override
    public void loadComments(String VideoId, int page, int pageSize, final CommentContract.CommentListCallback callback) {
        ShowGuysApi.getComments(VideoId, page, pageSize, new ResponseCallback2<CommentListResp>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onFailure(msg);
            }

            @Override
            protected void onSuccess(CommentListResp response) {
                callback.onSuccess(response.getComments());
            }
        });
    }



    /**
     * Failures keep the code so callers can react to specific codes, such as 1001 in
     * CommentPresenter. The success body is ignored.
     */
    @Override
    public void postComment(String videoId, String toKgId, String content, final CommentContract.CommentPostCallback callback) {

        ShowGuysApi.saveComment(videoId, toKgId, content, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onFailure(code,msg);
            }

            @Override
            protected void onSuccess(PlaceholderEntity response) {
                callback.onSuccess();
            }
        });

    }


}
