package com.zaltatro.game.showguys.home.contract;

import com.zaltatro.game.showguys.response.UrlResponse;
import com.zaltatro.game.showguys.response.UserDetailResponse;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.ResultCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

/**
 * Interfaces for the video detail screen: the callback the view implements, its presenter and the
 * remote source.
 */
public class VideoDetailContract {

    /**
     * Besides content, the view is told the like state, counts, errors and when to hide loading.
     */
    public interface VideoDetailCallback extends ResultCallback<VideoDetailPresenter> {

        void showVideo(VideoEntity video);

        void showUser(User user);

        void showLikeState(String videoId, int isLike);

        void showCount(int count);

        void showError(String msg);

        void hideLoading();
    }

    public interface VideoDetailPresenter {
        void onCommentChanged(String videoId, String lastId, int page);

        void onVideoChanged(String videoId);

        void onUserChanged(long kgId);

        void onLikeChanged(String videoId, int isLike);

        void onDeleted(String videoId);
    }

    public interface VideoDetailRemoteSource {
        void requestVideo(String videoId, VideoEntityCallback callback);

        void requestUserInfo(long kgId, ResponseCallback2<UserDetailResponse> callback);

        void requestVideoList(String listId, ResponseCallback<UrlResponse> callback);

        /**
         * Comments here page by cursor: lastId plus pageSize, not a page number.
         */
        void requestVideoComments(String videoId, String lastId, int pageSize,
                VideoActionCallback callback);

        /**
         * User videos page by number instead of by cursor.
         */
        void requestUserVideos(long kgId, int page, VideoActionCallback callback);

    }

    public interface VideoEntityCallback {
        void onVideoClick(VideoEntity video);

        void onError(String msg);
    }

    /**
     * Reports only a failure or an empty result. Data is delivered elsewhere.
     */
    public interface VideoActionCallback {
        void onFailure(int errCode, String errMsg);

        void onEmptyResult();
    }
}
