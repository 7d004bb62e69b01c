/*
 * Declares the user-profile presenter, view and callbacks. UserRepository implements UserPresenter
 * and reports through UserResultCallback, UserCallback, StringCallback and UserVideoListCallback,
 * or straight through ResponseCallback2. UserView is typed through ResultCallback with
 * UserDataCallback, whose five methods take the same arguments as the matching presenter methods
 * but no callback.
 */
package com.zaltatro.game.showguys.personalHome.contract;

import com.zaltatro.game.showguys.response.HeadUrlResponse;
import com.zaltatro.game.showguys.response.LikeStatusResp;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.ResultCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

import java.util.ArrayList;
import java.util.HashMap;

public class UserContract {

    public interface UserCallback {
        /**
         * In UserRepository, status is the server's mention status from updateFollowState.
         */
        void onSuccess(int status);
        void onError(int code, String message);
    }

    public interface UserResultCallback {
        /**
         * Receives the user after UserRepository has copied the stored login status onto it and
         * written it to the local user table.
         */
        void onSuccess(User info);
        void onError(int code, String message);
    }

    public interface UserPresenter {
        /**
         * UserRepository sends this through the mention API, while toggleFollow below goes through
         * the like API.
         */
        void updateFollowState(long kugouId, int mentionSt, UserCallback cb);

        void loadUser(long kugouId, UserResultCallback cb);

        void loadPlayUrl(String songHash, UserContract.StringCallback callback);

        /**
         * updateSignature, updateProfile and toggleFollow take the network callback directly, so callers handle
         * the ResponseCallback2 events themselves.
         */
        void updateSignature(String url, ResponseCallback2<HeadUrlResponse> callback);

        void updateProfile(HashMap<String, Object> params, ResponseCallback2<PlaceholderEntity> callback);

        /**
         * Argument order here is page, pagesize, userid, videoId; UserRepository hands them to the
         * API as userid, page, pagesize, videoId.
         */
        void loadVideoList(int page, int pagesize, int userid, int videoId, UserVideoListCallback cb);

        void toggleFollow(long kugouId, int likeSt, ResponseCallback2<LikeStatusResp> callback);
    }

    /**
     * UserRepository.loadPlayUrl passes the song hash as data and the song URL as thumb. The
     * error case gives only the message, with no code.
     */
    public interface StringCallback {
        void onSuccess(String data, String thumb);

        void onError(String message);
    }

    public interface UserView extends ResultCallback<UserDataCallback> {

        void showError(int code, String message);
        void showVideos(ArrayList<VideoEntity> videos);
        void showUser(User info);
        void showPair(String fansStr, String followStr);
        void showCount(int count);
        void onRefresh();
        void onLoadMore();
    }

    public interface UserVideoListCallback {
        void onSuccess(ArrayList<VideoEntity> videos);
        void onError(int code, String message);
    }

    public interface UserDataCallback {
        void loadUser(long kugouId);
        void toggleFollow(long kugouId, int likeStatus);
        void loadPlayUrl(String fileHash);
        void loadVideoList(int page, int pageSize, int userid, int videoId);
        void updateFollowState(long kugouId, int followStatus);
    }
}
