/*
 * Fetches data for the card screen through ShowGuysApi and hands the results to contract
 * callbacks, mostly after MainThread.post. fetchVideoUrl sends a song query and a video detail
 * request as one ApiIndexResp and succeeds only when both parts come back. fetchUsers unwraps a
 * user list. setUserFollow forwards its callback unchanged, so that callback runs on whatever
 * thread ShowGuysApi uses.
 */
package com.zaltatro.game.showguys.home.data;

import com.zaltatro.game.showguys.network.MatchUserResp;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.ApiIndexResp;
import com.zaltatro.game.showguys.response.LikeStatusResp;
import com.zaltatro.game.showguys.response.UrlResponse;
import com.zaltatro.game.showguys.response.VideoDetailResponse;
import com.zaltatro.game.showguys.home.contract.CardContract;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.showguys.framework.network.ApiResponse;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

public class CardModel implements CardContract.UserRemoteSource {
    @Override
    public void fetchUsers(String tokgid, int index, final CardContract.UserListCallback callback) {
        // Both outcomes are posted to the main thread, and success hands over response.getUsers()
        // unchanged.
        ShowGuysApi.searchUserById(tokgid, index, new ResponseCallback2<MatchUserResp>() {
            @Override
            protected void onFailure(int code, final String msg) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(msg);
                    }
                });
            }

            @Override
            protected void onSuccess(final MatchUserResp response) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response.getUsers());
                    }
                });
            }
        });
    }

    public void fetchVideoUrl(String hash,int videoId,final CardContract.VideoUrlCallback callback) {
        ApiIndexResp indexResp = new ApiIndexResp();
        // Both commands travel in one request. The song query carries the hash and a fixed Appid,
        // and the detail command carries the id as a string, so 42 becomes "42".
        indexResp.addParam("song/query","Appid","0023");
        indexResp.addParam("song/query","FileHash",hash);
        indexResp.addParam("video/detail","videoId",""+videoId);
        // Response objects are registered per command. The loop below picks them out by
        // getCommand() and casts them, so each command must come back as the type registered here.
        indexResp.addResponse("song/query", new UrlResponse(hash));
        indexResp.addResponse("video/detail",new VideoDetailResponse());
        ShowGuysApi.sendIndex(indexResp, new ResponseCallback<ApiIndexResp>() {
            @Override
            public void onSuccess(final ApiIndexResp response) {
                ArrayList<ApiResponse> responses = response.getResponses();
                if (responses != null) {
                    String url = null;
                    VideoEntity videoEntity =null;
                    // If a command appears more than once, the last one read wins, and unknown
                    // commands are skipped.
                    for (ApiResponse res : responses) {
                        if (res.getCommand().equals("video/detail")) {
                            videoEntity = ((VideoDetailResponse) res).getVideo();
                        }else if(res.getCommand().equals("song/query")){
                            url = ((UrlResponse) res).getUrl();
                        }
                    }
                    // onSuccess is posted only when both the URL and the video entity were found;
                    // otherwise the same failure text as a null list is reported.
                    if(url!=null&&videoEntity!=null){
                        final String finalUrl = url;
                        final VideoEntity finalVideoEntity = videoEntity;
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(finalUrl,finalVideoEntity);
                            }
                        });
                    }else{
                        // These two failure calls are not posted, so they run on the thread that
                        // delivered onSuccess.
                        callback.onFailure("接口数据返回失败");
                    }
                }else{
                    callback.onFailure("接口数据返回失败");
                }
            }

            @Override
            public void onError(final int networkCode) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The network code becomes the failure message, so 404 is reported as
                        // "404".
                        callback.onFailure(""+networkCode);
                    }
                });
            }
        });
    }

    /**
     * The callback is passed straight through with no thread switch, so callers post to the main
     * thread themselves.
     */
    @Override
    public void setUserFollow(long userId, int type,ResponseCallback2<LikeStatusResp> callback) {
        ShowGuysApi.likeUser(userId,type,callback);
    }
}
