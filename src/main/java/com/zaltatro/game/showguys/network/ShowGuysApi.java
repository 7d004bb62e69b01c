/*
 * Wraps the app's server endpoints as static methods. Most fill a RequestParams map and create a
 * fresh response object of the expected type. They then build an ApiRequest for ApiConfig.BASE_URL
 * with a command path and POST, and hand it with the caller's callback to the shared HttpClient
 * instance. Every method returns void, so results reach the caller only through the callbacks. The
 * only session state read is the logged-in user in getUserDetail. uploadFile chains three steps:
 * it hashes a file, asks song/authUpload for credentials, then streams the file through
 * HttpClient.uploadVideo, reporting progress and the final hash.
 */
package com.zaltatro.game.showguys.network;

import android.text.TextUtils;

import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.data.pojos.UserListData;
import com.zaltatro.game.showguys.data.pojos.UserPageData;
import com.zaltatro.game.showguys.data.pojos.VideoDraftEntity;
import com.zaltatro.game.showguys.data.pojos.VideoListData;
import com.zaltatro.game.showguys.userinfo.model.ProfileForm;
import com.zaltatro.game.showguys.response.ApiIndexResp;
import com.zaltatro.game.showguys.response.ChorusResp;
import com.zaltatro.game.showguys.response.CommentListResp;
import com.zaltatro.game.showguys.response.DataResp;
import com.zaltatro.game.showguys.response.DataResponse;
import com.zaltatro.game.showguys.response.FriendListResp;
import com.zaltatro.game.showguys.response.FriendListResponse;
import com.zaltatro.game.showguys.response.HeadUrlResponse;
import com.zaltatro.game.showguys.response.HotKeyWordsResponse;
import com.zaltatro.game.showguys.response.HotTagsResponse;
import com.zaltatro.game.showguys.response.InterestLabelResp;
import com.zaltatro.game.showguys.response.LikeMsgListResponse;
import com.zaltatro.game.showguys.response.LikeStatusResp;
import com.zaltatro.game.showguys.response.LyricResponse;
import com.zaltatro.game.showguys.response.MentionStatusResp;
import com.zaltatro.game.showguys.response.SongDownloadInfoResponse;
import com.zaltatro.game.showguys.response.SongListResponse;
import com.zaltatro.game.showguys.response.StatusResponse;
import com.zaltatro.game.showguys.response.TokenResponse;
import com.zaltatro.game.showguys.response.TopicListResponse;
import com.zaltatro.game.showguys.response.UrlResponse;
import com.zaltatro.game.showguys.response.UserDetailResponse;
import com.zaltatro.game.showguys.response.UserPageResp;
import com.zaltatro.game.showguys.response.UserPageResponse;
import com.zaltatro.game.showguys.response.UserResponse;
import com.zaltatro.game.showguys.response.VideoDetailResponse;
import com.zaltatro.game.showguys.response.VideoListResponse;
import com.zaltatro.game.showguys.response.VideoMessageResp;
import com.zaltatro.game.showguys.response.VideoResp;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ApiConfig;
import com.zaltatro.showguys.framework.network.HttpClient;
import com.zaltatro.showguys.framework.network.ApiRequest;
import com.zaltatro.showguys.framework.network.RequestParams;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;
import com.zaltatro.showguys.framework.util.ByteStrings;
import com.zaltatro.showguys.framework.util.HashUtils;
import com.zaltatro.showguys.framework.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 项目接口类
 */
public class ShowGuysApi {
    /**
     * 取助手信息
     */
    public static void getAssistant(ResponseCallback<VideoMessageResp> callback) {
        // The request has no parameters of its own. A new VideoMessageResp is created on every
        // call and handed to the builder as the response object, so two calls in flight never
        // share one instance.
        RequestParams params = new RequestParams();
        VideoMessageResp videoMessageResp = new VideoMessageResp();
        // The builder gets the base URL, command path, method, parameters and response object,
        // then build() produces the request. The response object set here is distinct from the
        // caller's callback, which is passed separately to send.
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("common/getassistant")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(videoMessageResp).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 取喜欢记录列表，大于0的分页参数才会上传
     */
    public static void getLikes(int step, long minTime, long minTimeTwo, long toKugouId, long toKugouIdTwo,ResponseCallback<LikeMsgListResponse> callback) {
        // Step is always sent, but each of the four cursor values is added only when greater than
        // 0. A first page such as getLikes(20, 0, 0, 0, 0) therefore sends just Step=20, and a
        // zero cursor is left off the request rather than sent as zero.
        RequestParams params = new RequestParams();
        params.put("Step", step);
        if(minTime>0){
            params.put("minTime",minTime);
        }
        if(minTimeTwo>0){
            params.put("minTimeTwo",minTimeTwo);
        }
        if(toKugouId>0){
            params.put("toKugouId",toKugouId);
        }
        if (toKugouIdTwo>0) {
            params.put("toKugouIdTwo",toKugouIdTwo);
        }
        LikeMsgListResponse resp = new LikeMsgListResponse();
        // The response object has the same type as the callback, LikeMsgListResponse, and is
        // created fresh per call.
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("userLike/likes")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(resp).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 取粉丝列表，大于0的分页参数才会上传
     */
    public static void getFans(int step, long minTime, long minTimeTwo, long toKugouId, long toKugouIdTwo,ResponseCallback<UserPageResp> callback) {
        // Uses the same cursor rules as getLikes: Step always, and each cursor only when positive.
        // No Page key is sent, so paging here rests on the cursor values alone.
        RequestParams params = new RequestParams();
        params.put("Step", step);
        if(minTime>0){
            params.put("minTime",minTime);
        }
        if(minTimeTwo>0){
            params.put("minTimeTwo",minTimeTwo);
        }
        if(toKugouId>0){
            params.put("toKugouId",toKugouId);
        }
        if (toKugouIdTwo>0) {
            params.put("toKugouIdTwo",toKugouIdTwo);
        }
        UserPageResp userPageResp = new UserPageResp();
        // The reply type is UserPageResp, while the other cursor-paged user lists in this class,
        // getMentions and getMyLikes, use UserPageData.
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("mention/fans")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(userPageResp).build();
        HttpClient.getInstance().send(request, callback);
    }
    /**
     * 取好友列表版本号
     */
    public static void getMyFriendsVersion(int userFriendVer,ResponseCallback<FriendListResp> callback) {
        // The caller's known friend-list version is sent as userFriendVer. The reply is a
        // FriendListResp, a different type from the FriendListResponse that getMyFriends returns.
        RequestParams params = new RequestParams();
        params.put("userFriendVer",userFriendVer);
        FriendListResp friendListResp = new FriendListResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("userLike/getMyFriendsVer")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(friendListResp).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 调用 api/index 接口，请求参数由响应对象生成
     */
    public static void sendIndex(ApiIndexResp apiIndexResp, ResponseCallback<ApiIndexResp> callback) {
        // A null apiIndexResp makes the method return without sending anything. In that case the
        // callback is never invoked, so a caller waiting on it receives neither success nor error.
        if(apiIndexResp!=null) {
            // The same object supplies the request parameters through buildRequest and is then
            // passed to setCallback as the response object. The request and its reply therefore
            // share one instance, and the caller's object is reused rather than a new one created.
            RequestParams params = apiIndexResp.buildRequest();
            ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                    .setCmd("api/index")
                    .setMethod(HttpClient.HttpMethod.POST)
                    .addParam(params).setCallback(apiIndexResp).build();
            HttpClient.getInstance().send(request, callback);
        }
    }

    /**
     * 取好友列表
     */
    public static void getMyFriends(ResponseCallback<FriendListResponse> callback) {
        // No parameters are sent, and the reply is typed FriendListResponse.
        RequestParams params = new RequestParams();
        FriendListResponse friendListResponse = new FriendListResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("userLike/getMyFriends")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(friendListResponse).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 上报用户匹配性别与年龄段偏好
     */
    public static void setUserConfig(int sex, String range, ResponseCallback<PlaceholderEntity> callback) {
        // sex goes out as an int and range as a string, exactly as given; no validation or
        // formatting happens here.
        RequestParams params = new RequestParams();
        params.put("userMatchingSex", sex);
        params.put("userAgeRange", range);
        // PlaceholderEntity is the response type for this and the other write calls in this class,
        // such as bindClient, likeVideo, playVideo and deleteVideo.
        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/setConfig")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }


    /**
     * 按视频取匹配结果
     */
    public static void matchVideo(int videoId, ResponseCallback<VideoResp> callback) {
        // videoId is an int here, whereas getVideoDetail, playVideo and deleteVideo take it as a
        // String under the same key.
        RequestParams params = new RequestParams();
        params.put("videoId", videoId);
        VideoResp module = new VideoResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("video/matching")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 取用户的匹配视频
     */
    public static void getUserMatchingVideo(long toKugouId, ResponseCallback<VideoResp> callback) {
        // The reply has the same VideoResp type as matchVideo, but the lookup is by a user id
        // under user/getmatchingVideo rather than by video.
        RequestParams params = new RequestParams();
        params.put("toKugouId", toKugouId);
        VideoResp module = new VideoResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/getmatchingVideo")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 绑定客户端ID
     */
    public static void bindClient(String cid, ResponseCallback<PlaceholderEntity> callback) {
        // cid is put unchanged under userClientId; a null or empty id is not filtered here.
        RequestParams params = new RequestParams();
        params.put("userClientId", cid);
        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/bindClient")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 验证token
     */
    public static void verifyToken(long userId, String token, String loginAppId, ResponseCallback<UserResponse> callback) {
        // Sends the stored user id, its token and the login app id. The reply is a UserResponse,
        // the same type login and bindUserInfo use.
        RequestParams params = new RequestParams();
        params.put("kugouId", userId);
        params.put("Token", token);
        params.put("LoginAppId", loginAppId);
        UserResponse module = new UserResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/verifyToken")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 热门歌曲（歌单）
     */
    public static void getHotSongs(int page, int step, ResponseCallback<SongListResponse> callback) {
        // Page and Step are sent as given with no bounds check, so zero or negative values reach
        // the server unchanged.
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("Step", step);
        SongListResponse module = new SongListResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/hotlist")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }


    /**
     * 歌曲标签列表
     */
    public static void getTagList(ResponseCallback2<HotTagsResponse> callback) {
        // Takes a ResponseCallback2 rather than a ResponseCallback; HttpClient.send is called with
        // both kinds in this class, as saveAvatar also shows.
        RequestParams params = new RequestParams();
        HotTagsResponse module = new HotTagsResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/taglist")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 歌曲收藏操作
     */
    public static void collectSong(String songHash, String fileName, int opt, ResponseCallback<DataResp> callback) {
        // opt is forwarded unchanged and is not interpreted here. The song is named both by hash
        // and by file name.
        RequestParams params = new RequestParams();
        params.put("songHash", songHash);
        params.put("songFileName", fileName);
        params.put("Opt", opt);
        DataResp module = new DataResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/collection")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 登陆
     */
    public static void login(int partnerId, String openId, String access_token, String UnionId, ResponseCallback<UserResponse> callback) {
        // Forwards the partner login values as they are: partnerId, openId, the access token and
        // the union id. This method itself writes nothing to UserSession.
        RequestParams params = new RequestParams();
        params.put("PartnerId", partnerId);
        params.put("OpenId", openId);
        params.put("AccessToken", access_token);
        params.put("UnionId", UnionId);
        UserResponse user = new UserResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/login")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(user).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 标签下的歌曲
     */
    public static void getSongsByTag(int tagId, int page, int step, ResponseCallback<SongListResponse> callback) {
        // Sends TagId plus Page and Step. The reply is the same SongListResponse type as
        // getHotSongs, searchSongs and getCollectionList, so one list handler can serve all of
        // them.
        RequestParams params = new RequestParams();
        params.put("TagId", tagId);
        params.put("Page", page);
        params.put("Step", step);

        SongListResponse module = new SongListResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/getsonglistbytag")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 通过hash获取音频下载信息
     */
    public static void downloadSong(String hash, ResponseCallback<SongDownloadInfoResponse> callback) {
        // Only the hash is sent, under FileHash; the reply is a SongDownloadInfoResponse
        // describing the download, not the audio data itself.
        RequestParams params = new RequestParams();
        params.put("FileHash", hash);

        SongDownloadInfoResponse module = new SongDownloadInfoResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/download")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 通过Hash取歌词
     */
    public static void getLyric(String hash, String keyWord, ResponseCallback<LyricResponse> callback) {
        // KeyWord is sent alongside the hash.
        RequestParams params = new RequestParams();
        params.put("FileHash", hash);
        params.put("KeyWord", keyWord);

        // The hash is also passed to the LyricResponse constructor, so the response object carries
        // the song it was requested for.
        LyricResponse module = new LyricResponse(hash);
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/lyric")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 搜索歌曲
     */
    public static void searchSongs(String keyword, int page, int step, ResponseCallback<SongListResponse> callback) {
        // The search term goes under Keyword, while getLyric and searchUsers use KeyWord; each key
        // is sent exactly as spelled.
        RequestParams params = new RequestParams();
        params.put("Keyword", keyword);
        params.put("Page", page);
        params.put("Step", step);

        SongListResponse module = new SongListResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/search")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 热门关键词
     */
    public static void getHotKeywords(ResponseCallback<HotKeyWordsResponse> callback) {
        // No parameters are sent, and the reply is typed HotKeyWordsResponse.
        RequestParams params = new RequestParams();

        HotKeyWordsResponse module = new HotKeyWordsResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/hotkeylist")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 申请上传授权
     */
    public static void authUpload(String appid, String hash, ResponseCallback<TokenResponse> callback) {
        // Requests upload credentials for the file identified by hash. uploadFile reads getAuth
        // and getTimeStamp from the resulting TokenResponse for the actual transfer.
        RequestParams params = new RequestParams();
        params.put("Appid", appid);
        params.put("FileHash", hash);

        TokenResponse module = new TokenResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/authUpload")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 上传文件，先计算文件MD5再申请上传授权
     */
    public static void uploadFile(final File file, final ResultCallback<StatusResponse> callback) {
        try {
            // The file's MD5 is lowercased before use. It serves both as the FileHash for
            // authorization and, on completion, as the code in the StatusResponse. Hashing runs on
            // the calling thread before any request is sent.
            final String md5 = HashUtils.md5(file).toLowerCase();
            String appid = "YOUR_UPLOAD_APP_ID";
            // Authorization must succeed before any bytes are uploaded. The transfer starts only
            // inside onSuccess, so a failed authorization reaches the caller through onFailure and
            // the file is never sent.
            authUpload(appid, md5, new ResponseCallback2<TokenResponse>() {
                @Override
                protected void onSuccess(TokenResponse resp) {
                    Logger.debug("upload", "start upload");
                    // The upload target is read from the showguys.upload.url system property, with
                    // a built-in default when the property is unset. The auth string and timestamp
                    // from the token response travel with the file.
                    HttpClient.getInstance().uploadVideo(System.getProperty("showguys.upload.url", "http://upload.example/upload"), file, resp.getAuth(), resp.getTimeStamp(), new HttpClient.UploadListener() {
                        @Override
                        public void onComplete() {
                            // Success is reported with a new StatusResponse whose code is the
                            // lowercase MD5, so the caller can refer to the uploaded file by that
                            // hash.
                            StatusResponse status = new StatusResponse();
                            status.setCode(md5);
                            status.setSuccess(true);
                            callback.onSuccess(status);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // Upload errors pass their code and message to the caller unchanged.
                            callback.onError(code, message);
                        }

                        @Override
                        public void onProgress(long total, long uploaded) {
                            Logger.debug("upload progress", "total: " + total + "progress: " + uploaded);
                            // A report with uploaded equal to 0 writes an extra log line. Every
                            // report, including that one, is then forwarded to
                            // callback.onProgress.
                            if (uploaded == 0) {
                                Logger.log("total done");
                            }
                            callback.onProgress(total, uploaded);
                        }
                    });
                }

                @Override
                protected void onFailure(int code, String message) {
                    // An authorization failure is forwarded with the server's code and message,
                    // and no upload is attempted.
                    callback.onError(code, message);
                }
            });
        } catch (IOException e) {
            // Only an IOException from hashing is caught here. It is reported as code -1 and both
            // network steps are skipped; the callback is invoked on this path only when it is
            // non-null.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(-1, "文件MD5计算失败");
            }
        }
    }

    /**
     * 高潮片段
     */
    public static void getClimax(String hash, ResponseCallback<ChorusResp> callback) {
        // Sends only the song hash under FileHash; the reply is a ChorusResp.
        RequestParams params = new RequestParams();
        params.put("FileHash", hash);

        ChorusResp module = new ChorusResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/climax")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 上传视频信息
     */
    public static void uploadVideo(VideoDraftEntity entity, int totalNum, ResponseCallback<DataResponse> callback) {
        // Maps the draft's fields to server keys. The thumbnail goes out as videoImgUrl, the
        // background music hash and name as songHash and songFileName, the description as
        // videoTitle and the score as videoMatchingStatus. entity must be non-null, since its
        // getters are called directly.
        RequestParams params = new RequestParams();
        params.put("videoHash", entity.getVideoHash());
        params.put("videoImgUrl", entity.getThumb());
        params.put("songHash", entity.getBgmHash());
        params.put("songFileName", entity.getBgmName());
        params.put("videoTitle", entity.getDescription());
        params.put("videoDuration", entity.getDuration());
        params.put("videoMatchingStatus", entity.getScore());
        // totalNum is the caller's part count, sent as videoPartTotal.
        params.put("videoPartTotal", totalNum);
        // The same fixed app id constant is sent here, in uploadFile's authorization request and
        // in querySong.
        params.put("Appid", "YOUR_UPLOAD_APP_ID");


        DataResponse module = new DataResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("video/upload")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * (作品详情) 根据videoId查询视频详细信息
     */
    public static void getVideoDetail(String videoId, ResponseCallback<VideoDetailResponse> callback) {
        // videoId is sent as a string under the lowercase key videoId.
        RequestParams params = new RequestParams();
        params.put("videoId", videoId);

        VideoDetailResponse module = new VideoDetailResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("video/detail")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 搜索用户
     */
    public static void searchUsers(String keyWord, int page, int step, ResponseCallback<UserPageResponse> callback) {
        // Searches by keyword with paging. It shares the user/search command with searchUserById,
        // which sends a different parameter set and expects a MatchUserResp.
        RequestParams params = new RequestParams();
        params.put("KeyWord", keyWord);
        params.put("Page", page);
        params.put("Step", step);
        UserPageResponse module = new UserPageResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/search")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 取匹配用户，toKugouId 为空时不上传
     */
    public static void searchUserById(String toKugouId, int step, ResponseCallback<MatchUserResp> callback) {
        // A null or empty id is left out, since TextUtils.isEmpty treats both as empty. The call
        // then sends only Step to user/search.
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(toKugouId)) {
            params.put("toKugouId", toKugouId);
        }
        params.put("Step", step);

        MatchUserResp module = new MatchUserResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/search")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 取默认搜索用户
     */
    public static void getDefaultSearch(ResponseCallback<UserListData> callback) {
        // No parameters are sent; the reply is a UserListData.
        RequestParams params = new RequestParams();
        UserListData module = new UserListData();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/searchDefault")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }


    /**
     * 获取用户信息，当前登录用户自己走 user/detail，其他用户走 user/getdetail
     */
    public static void getUserDetail(long userId, ResponseCallback<UserDetailResponse> callback) {
        // Both paths use the same UserDetailResponse; only the command, and whether the target id
        // is sent, change.
        RequestParams params = new RequestParams();
        UserDetailResponse module = new UserDetailResponse();
        ApiRequest request;
        // Only a non-null session user whose kugouId equals userId counts as self. With no
        // logged-in user this is false for every id, so the request goes to user/getdetail.
        // Checking getUser() for null first keeps getUserId() from being called on null.
        if (UserSession.getPreferences().getUser() != null && userId == UserSession.getPreferences().getUser().getUserId()) {
            // For the logged-in user no target id is added, so user/detail receives an empty
            // parameter set.
            request= new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                    .setCmd("user/detail")
                    .setMethod(HttpClient.HttpMethod.POST)
                    .addParam(params).setCallback(module).build();
        } else {
            // For example, with user 42 logged in, getUserDetail(42, cb) goes to user/detail with
            // no parameters, while getUserDetail(7, cb) goes to user/getdetail with toKugouId set
            // to 7.
            params.put("toKugouId", userId);
            request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                    .setCmd("user/getdetail")
                    .setMethod(HttpClient.HttpMethod.POST)
                    .addParam(params).setCallback(module).build();
        }

        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 获取用户的视频列表
     */
    public static void getUserVideos(long toKugouId, int page, int step, int videoId,ResponseCallback<VideoListResponse> callback) {
        // All four values are sent, including videoId when it is 0. This differs from the
        // cursor-paged methods, which drop zero values.
        RequestParams params = new RequestParams();
        params.put("toKugouId", toKugouId);
        params.put("Page", page);
        params.put("Step", step);
        params.put("videoId",videoId);

        VideoListResponse module = new VideoListResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("video/my")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 评论列表
     */
    public static void getComments(String videoId, int page, int step, ResponseCallback<CommentListResp> callback) {
        // The key VideoId is capitalized here and in likeVideo and saveComment, while playVideo,
        // getVideoDetail and deleteVideo send videoId; each key is sent as written.
        RequestParams params = new RequestParams();
        params.put("VideoId", videoId);
        params.put("Page", page);
        params.put("Step", step);
        CommentListResp module = new CommentListResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("comment/list")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 分页获取用户喜欢的视频列表
     */
    public static void getVideosByPage(long kugouId, int page, int step,ResponseCallback<VideoListData> callback) {
        // The target user's id goes under ToKgId, a different key from the other user-based calls,
        // and the list comes from video/likelist.
        RequestParams params = new RequestParams();
        params.put("ToKgId", kugouId);
        params.put("Page", page);
        params.put("Step", step);
        VideoListData videoListData=new VideoListData();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("video/likelist")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(videoListData).build();
        HttpClient.getInstance().send(request, callback);
    }
    /**
     * 取我的关注列表
     */
    public static void getMentions(int page, int step,long minTime, long minTimeTwo, long toKugouId, long toKugouIdTwo,ResponseCallback<UserPageData> callback) {
        // Unlike getLikes and getFans, Page and Step are both always sent. The four cursors are
        // still added only when positive.
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("Step", step);
        if(minTime>0){
            params.put("minTime",minTime);
        }
        if(minTimeTwo>0){
            params.put("minTimeTwo",minTimeTwo);
        }
        if(toKugouId>0){
            params.put("toKugouId",toKugouId);
        }
        if (toKugouIdTwo>0) {
            params.put("toKugouIdTwo",toKugouIdTwo);
        }
        UserPageData userPageData=new UserPageData();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("mention/mymentions")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(userPageData).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 取我的喜欢列表
     */
    public static void getMyLikes(int page, int step,long minTime, long minTimeTwo, long toKugouId,long toKugouIdTwo,ResponseCallback<UserPageData> callback) {
        // Uses the same parameter rules as getMentions, with the userLike/mylikes command and the
        // UserPageData reply type.
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("Step", step);
        if(minTime>0){
            params.put("minTime",minTime);
        }
        if(minTimeTwo>0){
            params.put("minTimeTwo",minTimeTwo);
        }
        if(toKugouId>0){
            params.put("toKugouId",toKugouId);
        }
        if (toKugouIdTwo>0) {
            params.put("toKugouIdTwo",toKugouIdTwo);
        }
        UserPageData userPageData=new UserPageData();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("userLike/mylikes")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(userPageData).build();
        HttpClient.getInstance().send(request, callback);
    }
    /**
     * 喜爱视频/取消喜爱视频
     */
    public static void likeVideo(String videoId,String videoUserId,int opt,ResponseCallback<PlaceholderEntity> callback) {
        // Sends the video, its owner id as VideoUserId and the caller's opt value unchanged.
        RequestParams params = new RequestParams();
        params.put("VideoId", videoId);
        params.put("VideoUserId", videoUserId);
        params.put("Opt", opt);

        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("video/like")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }
    /**
     * 上报视频播放
     * */
    public static void playVideo(String videoId,ResponseCallback<PlaceholderEntity> callback) {
        // Sends a single videoId; the reply is a PlaceholderEntity.
        RequestParams params = new RequestParams();
        params.put("videoId", videoId);
        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("video/play")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 关注/取消关注用户
     */
    public static void mention(long toKugouId, int opt, ResponseCallback<MentionStatusResp> callback) {
        // opt is forwarded unchanged, and the reply is typed MentionStatusResp rather than a plain
        // PlaceholderEntity.
        RequestParams params = new RequestParams();
        params.put("toKugouId", toKugouId);
        params.put("Opt", opt);

        MentionStatusResp module = new MentionStatusResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("mention/mention")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }
    /**
     * 喜爱用户/取消喜爱
     */
    public static void likeUser(long toKugouId, int opt, ResponseCallback<LikeStatusResp> callback) {
        // Mirrors mention, but goes to userLike/likedo and replies with a LikeStatusResp.
        RequestParams params = new RequestParams();
        params.put("toKugouId", toKugouId);
        params.put("Opt", opt);

        LikeStatusResp module = new LikeStatusResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("userLike/likedo")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }
    /**
     * 保存个人资料
     */
    public static void saveUser(HashMap<String, Object> map, ResponseCallback<PlaceholderEntity> callback) {
        RequestParams params = new RequestParams();
        // Every map entry is copied under its own key, so the caller decides which profile fields
        // are saved. An empty map sends no fields, and a null map throws a NullPointerException at
        // keySet.
        for (String key : map.keySet()) {
            params.put(key, map.get(key));
        }
        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/save")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }
    /*
    保存头像地址
     */
    public static void saveAvatar(String avatar, ResponseCallback2<HeadUrlResponse> callback) {
        // Uses the same user/save command as saveUser, but sends only userAvatarUrl and expects a
        // HeadUrlResponse through a ResponseCallback2.
        RequestParams params = new RequestParams();
        params.put("userAvatarUrl", avatar);
        HeadUrlResponse module = new HeadUrlResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/save")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 意见反馈
     */
    public static void sendFeedback(String content, String contact, ResponseCallback<PlaceholderEntity> callback) {
        RequestParams params = new RequestParams();
        // Contact is sent only together with non-empty content. With null or empty content the
        // request still goes out, carrying no parameters at all.
        if (!TextUtils.isEmpty(content)) {
            params.put("Content", content);
            params.put("Contact", contact);
        }
        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("feedback/save")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }
    /**
     * 提交评论
     */
    public static void saveComment(String videoId, String toKugouId, String commentContent, ResponseCallback<PlaceholderEntity> callback) {
        // Sends the video, the target user id as ToKugouId and the comment text, with no checks on
        // any of them.
        RequestParams params = new RequestParams();
        params.put("VideoId", videoId);
        params.put("ToKugouId", toKugouId);
        params.put("Content", commentContent);
        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("comment/save")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 我收藏的列表
     */
    public static void getCollectionList(int page, int step, ResponseCallback<SongListResponse> callback) {
        // Sends Page and Step only; the reply has the same SongListResponse type as the other song
        // lists.
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("Step", step);
        SongListResponse module = new SongListResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/collectionlist")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 查询使用该歌曲的视频列表
     */
    public static void getVideoList(String songHash, int page, int step, ResponseCallback<VideoListResponse> callback) {
        // The song is identified by its hash under FileHash, the key the song endpoints also use.
        RequestParams params = new RequestParams();
        params.put("FileHash", songHash);
        params.put("Page", page);
        params.put("Step", step);
        VideoListResponse module = new VideoListResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("video/list")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * Sends the fixed app id and the hash under FileHash.
     */
    public static void querySong(String hash, ResponseCallback<UrlResponse> callback) {
        RequestParams params = new RequestParams();
        params.put("Appid", "YOUR_UPLOAD_APP_ID");
        params.put("FileHash", hash);
        // As in getLyric, the hash is also passed to the response object's constructor, so the
        // reply is tied to the song it was requested for.
        UrlResponse response = new UrlResponse(hash);
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("song/query")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(response).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * Paged with Page and Step; the reply is a TopicListResponse.
     */
    public static void getTopics(int page, int step, ResponseCallback<TopicListResponse> callback) {
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("Step", step);
        TopicListResponse response = new TopicListResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("topic/getList")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(response).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * Sends only videoId; the reply is a PlaceholderEntity.
     */
    public static void deleteVideo(String videoId, ResponseCallback<PlaceholderEntity> callback) {
        RequestParams params = new RequestParams();
        params.put("videoId", videoId);
        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("video/delete")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 资料完善
     */
    public static void bindUserInfo(ProfileForm info, ResponseCallback<UserResponse> callback) {
        // All seven profile values are put without checks, whatever the ProfileForm returns. The
        // reply is a UserResponse, like login and verifyToken.
        RequestParams params = new RequestParams();
        //userBirthday  userNickName  userSex  userProvince  userCity  songHash songFileName

        params.put("userBirthday", info.getBirthday());
        params.put("userNickName", info.getNickname());
        params.put("userSex",info.getGender());
        params.put("userProvince", info.getProvince());
        params.put("userCity", info.getCity());
        params.put("songHash", info.getSongHash());
        params.put("songFileName", info.getSongFileName());


        UserResponse user = new UserResponse();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/bindInfo")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(user).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 兴趣标签列表
     */
    public static void getInterest(ResponseCallback<InterestLabelResp> callback) {
        // Takes no parameters; the reply is an InterestLabelResp.
        RequestParams params = new RequestParams();
        InterestLabelResp interestLabelResp = new InterestLabelResp();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("user/getInterest")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(interestLabelResp).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 上报启动APP
     */
    public static void reportAppStart(ResponseCallback<PlaceholderEntity> callback) {
        // An empty parameter set is sent; the command name alone identifies the event.
        RequestParams params = new RequestParams();
        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("appService/startApp")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }

    /**
     * 崩溃日志
     */
    public static void reportCrashLog(String failDesc, ResponseCallback<PlaceholderEntity> callback) {
        RequestParams params = new RequestParams();
        // The description is passed through ByteStrings.encode before being put under failDesc, so
        // the server receives the encoded form rather than the raw text.
        params.put("failDesc", ByteStrings.encode(failDesc));
        PlaceholderEntity module = new PlaceholderEntity();
        ApiRequest request = new ApiRequest.RequestBuilder().setUrl(ApiConfig.BASE_URL)
                .setCmd("appService/appFailLog")
                .setMethod(HttpClient.HttpMethod.POST)
                .addParam(params).setCallback(module).build();
        HttpClient.getInstance().send(request, callback);
    }
}
