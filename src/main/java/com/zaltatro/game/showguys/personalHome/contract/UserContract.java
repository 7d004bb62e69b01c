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

    /**
     * onSuccess carries the mention status taken from the server response.
     */
    public interface UserCallback {
        void onSuccess(int status);
        void onError(int code, String message);
    }

    public interface UserResultCallback {
        void onSuccess(User info);
        void onError(int code, String message);
    }

    public interface UserPresenter {
        void mentionUser(long kugouId, int mentionSt, UserCallback cb);

        void getUserDetail(long kugouId, UserResultCallback cb);

        void downloadSong(String songHash, UserContract.StringCallback callback);

        /**
         * saveAvatar, saveUser and likeUser take the network callback directly, so callers handle
         * the ResponseCallback2 events themselves.
         */
        void saveAvatar(String url, ResponseCallback2<HeadUrlResponse> callback);

        void saveUser(HashMap<String, Object> params, ResponseCallback2<PlaceholderEntity> callback);

        void loadVideos(int page, int pagesize, int userid, int videoId, UserVideoListCallback cb);

        void likeUser(long kugouId, int likeSt, ResponseCallback2<LikeStatusResp> callback);
    }

    /**
     * UserRepository.downloadSong passes the song hash as data and the song URL as thumb. The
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

    /**
     * onStats takes int times and ids, unlike the long values in ProfileContract.StatsCallback.
     */
    public interface UserDataCallback {
        void onSuccess(long kugouId);
        void onLikeChanged(long kugouId, int likeStatus);
        void onError(String message);
        void onStats(int fansNum, int followNum, int fansTime, int fansKugouId);
        void onFollowChanged(long kugouId, int followStatus);
    }
}
