/*
 * Contract for the video detail screen. The presenter loads a video by hash or id, loads its
 * uploader, and sends like and follow actions with an opt value. The remote source carries out
 * these calls, using generic response callbacks for user info and hash lookup and two callbacks of
 * its own for the rest. The view receives the video, the user card, the play URL, the like and
 * follow outcomes, and an empty state.
 */
package com.zaltatro.game.showguys.home.contract;

import com.zaltatro.game.showguys.response.UrlResponse;
import com.zaltatro.game.showguys.response.UserDetailResponse;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.ResultCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class VideoDetailContract {

    /**
     * Besides content, the view is told the play URL, the like and follow results and when login
     * is required.
     */
    public interface VideoDetailCallback extends ResultCallback<VideoDetailPresenter> {

        void showVideo(VideoEntity video);

        void showUserCard(User user);

        /**
         * Reports the user id together with the opt value of the follow action that was sent.
         */
        void onFollowChanged(String userId, int opt);

        void onZanResult(int opt);

        void onPlayUrlReady(String url);

        void onEmpty();
    }

    public interface VideoDetailPresenter {
        void likeVideo(String videoId, String videoUserId, int opt);

        void loadVideo(String videoHash);

        void loadUser(long userId);

        void followUser(String userId, int opt);

        void loadVideoDetail(String videoId);
    }

    /**
     * Two styles of callback are used: generic response callbacks for user info and hash lookup,
     * and the callbacks below for the detail load and for like and follow actions.
     */
    public interface VideoDetailRemoteSource {
        void loadVideoDetail(String videoId, VideoEntityCallback callback);

        void loadUserInfo(long userId, ResponseCallback2<UserDetailResponse> callback);

        void loadVideoByHash(String hash, ResponseCallback<UrlResponse> callback);

        void setVideoLike(String videoId, String userId, int type,
                VideoActionCallback callback);

        void setUserFollow(long userId, int opt, VideoActionCallback callback);

    }

    /**
     * Callback for loadVideoDetail: the loaded entity on success, or a message on failure.
     */
    public interface VideoEntityCallback {
        void onSuccess(VideoEntity video);

        void onFailure(String msg);
    }

    /**
     * Reports only success or failure. Data is delivered elsewhere.
     */
    public interface VideoActionCallback {
        void onFailure(int errCode, String errMsg);

        void onSuccess();
    }
}
