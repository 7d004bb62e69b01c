/*
 * Backs the user profile screens by calling ShowGuysApi and, for loadUser, the local user table
 * through UserDao. Methods that take contract callbacks adapt ResponseCallback2 results into them.
 * updateSignature, updateProfile, toggleFollow and loadInterestLabels instead hand the caller's
 * ResponseCallback2 straight to the API.
 */
package com.zaltatro.game.showguys.personalHome.model;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.HeadUrlResponse;
import com.zaltatro.game.showguys.response.InterestLabelResp;
import com.zaltatro.game.showguys.response.LikeStatusResp;
import com.zaltatro.game.showguys.response.MentionStatusResp;
import com.zaltatro.game.showguys.response.SongDownloadInfoResponse;
import com.zaltatro.game.showguys.response.UserDetailResponse;
import com.zaltatro.game.showguys.response.VideoListResponse;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.data.pojos.SongDownloadInfoEntity;
import com.zaltatro.game.showguys.personalHome.contract.UserContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

import java.util.HashMap;
import java.util.List;

public class UserRepository implements UserContract.UserPresenter {

    @Override
    public void loadUser(long kugouId, UserContract.UserResultCallback cb) {
        ShowGuysApi.getUserDetail(kugouId, new ResponseCallback2<UserDetailResponse>() {
            @Override
            protected void onFailure(int code, String message) {
                cb.onError(code, message);
            }

            @Override
            protected void onSuccess(UserDetailResponse response) {
                User user = response.getUser();
                // The signed-in user's row keeps its login status (the server's user has none).
                List<User> stored = UserDao.getSqlBuilder().findWhere("userId", "" + user.getUserId());
                // The stored row is looked up by userId as a string, for example 1024 becomes
                // "1024". When no row matches, the login status is left as the server's user
                // object has it.
                if (stored != null && !stored.isEmpty()) {
                    user.setLoginStatus(stored.get(0).getLoginStatus());
                }
                // The write comes after the read, so the stored login status is copied before the
                // row is overwritten; onSuccess then receives the same object that was written.
                UserDao.getSqlBuilder().updateWhere("userId", ""+user.getUserId(), user);
                cb.onSuccess(user);
            }
        });
    }

    @Override
    public void loadPlayUrl(String songHash, UserContract.StringCallback callback) {
        ShowGuysApi.downloadSong(songHash, new ResponseCallback2<SongDownloadInfoResponse>() {
            @Override
            protected void onFailure(int code, String message) {
                callback.onError(message);
            }

            @Override
            protected void onSuccess(SongDownloadInfoResponse response) {
                SongDownloadInfoEntity info = response.getDownloadInfo();
                // The hash is taken from the server's download info, not from the songHash
                // argument.
                callback.onSuccess(info.getSongHash(), info.getSongUrl());
            }
        });
    }

    @Override
    public void updateSignature(String url, ResponseCallback2<HeadUrlResponse> callback) {
        // The caller's callback goes straight to saveAvatar, so no result is converted here.
        ShowGuysApi.saveAvatar(url, callback);
    }

    @Override
    public void updateProfile(HashMap<String, Object> params, ResponseCallback2<PlaceholderEntity> callback) {
        // params is passed to saveUser as given; the caller sets its keys and value types.
        ShowGuysApi.saveUser(params, callback);
    }

    /**
     * Not on UserPresenter; callers need this class to reach it.
     */
    public void loadInterestLabels(ResponseCallback2<InterestLabelResp> callback) {
        ShowGuysApi.getInterest(callback);
    }

    @Override
    public void loadVideoList(int page, int pagesize, int userid, int videoId, UserContract.UserVideoListCallback cb) {
        // The API takes userid first, so the arguments are reordered from this method's signature.
        ShowGuysApi.getUserVideos(userid, page, pagesize, videoId, new ResponseCallback2<VideoListResponse>() {
            @Override
            protected void onFailure(int code, String message) {
                cb.onError(code, message);
            }

            @Override
            protected void onSuccess(VideoListResponse response) {
                cb.onSuccess(response.getVideos());
            }
        });
    }

    @Override
    public void updateFollowState(long kugouId, int mentionSt, UserContract.UserCallback cb) {
        // Goes through the mention API and reports only the mention status, like
        // FeedRepository.mentionUser.
        ShowGuysApi.mention(kugouId, mentionSt, new ResponseCallback2<MentionStatusResp>() {
            @Override
            protected void onFailure(int code, String message) {
                cb.onError(code, message);
            }

            @Override
            protected void onSuccess(MentionStatusResp response) {
                cb.onSuccess(response.getMentionStatus());
            }
        });
    }

    @Override
    public void toggleFollow(long kugouId, int likeSt, ResponseCallback2<LikeStatusResp> callback) {
        // Uses the like API with the caller's callback, so the LikeStatusResp goes to the caller
        // directly.
        ShowGuysApi.likeUser(kugouId, likeSt, callback);
    }
}
