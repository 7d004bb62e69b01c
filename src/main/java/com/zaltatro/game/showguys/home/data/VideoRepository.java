/*
 * Implements the video detail data source over ShowGuysApi. Some methods pass the caller's
 * ResponseCallback straight through, and others adapt ResponseCallback2 results into
 * VideoDetailContract callbacks. None of them switch threads.
 */
package com.zaltatro.game.showguys.home.data;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.MentionStatusResp;
import com.zaltatro.game.showguys.response.UrlResponse;
import com.zaltatro.game.showguys.response.UserDetailResponse;
import com.zaltatro.game.showguys.response.VideoDetailResponse;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.home.contract.VideoDetailContract;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class VideoRepository implements VideoDetailContract.VideoDetailRemoteSource {
    /**
     * The song query result reaches the caller as it is.
     */
    @Override
    public void loadVideoByHash(String hash, final ResponseCallback<UrlResponse> callback) {
        ShowGuysApi.querySong(hash,callback);
    }

    @Override
    public void loadVideoDetail(String VideoId, final VideoDetailContract.VideoEntityCallback callback) {
        // Only the video entity reaches the caller, and failures keep only the message.
        ShowGuysApi.getVideoDetail(VideoId,new ResponseCallback2<VideoDetailResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onFailure(msg);
            }

            @Override
            protected void onSuccess(VideoDetailResponse response) {
                callback.onSuccess(response.getVideo());
            }
        });
    }

    @Override
    public void setVideoLike(String videoId, String userId, int type, final VideoDetailContract.VideoActionCallback callback) {
        // Success carries no data. Failure keeps the code, which the presenter checks for 1001.
        ShowGuysApi.likeVideo(videoId, userId, type, new ResponseCallback2<PlaceholderEntity>() {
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

    @Override
    public void setUserFollow(long kugouId, int opt, final VideoDetailContract.VideoActionCallback callback) {

        // Follow goes through the mention endpoint with opt as given. The MentionStatusResp body
        // is dropped, so success only says the call went through.
        ShowGuysApi.mention(kugouId, opt, new ResponseCallback2<MentionStatusResp>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onFailure(code,msg);
            }

            @Override
            protected void onSuccess(MentionStatusResp response) {
                callback.onSuccess();
            }
        });

    }

    /**
     * The callback is passed through, whereas loadVideoDetail unwraps its result.
     */
    @Override
    public void loadUserInfo(long userId, ResponseCallback2<UserDetailResponse> callback) {
        ShowGuysApi.getUserDetail(userId,callback);
    }
}
