/*
 * Serves the feed screens by wrapping ShowGuysApi calls and the local DraftModel. Each network
 * method hands a ResponseCallback2 to the API and translates its onFailure and onSuccess into the
 * matching FeedContract callback, passing code and message through unchanged. Draft loading
 * converts each saved VideoClipDraft with toVideoEntity, so local drafts arrive as the same type
 * as server videos.
 */
package com.zaltatro.game.showguys.personalHome.model;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.MentionStatusResp;
import com.zaltatro.game.showguys.data.pojos.UserPageData;
import com.zaltatro.game.showguys.data.pojos.VideoListData;
import com.zaltatro.game.showguys.draft.contract.DraftContract;
import com.zaltatro.game.showguys.draft.model.DraftModel;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.contract.FeedContract;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

import java.util.ArrayList;

public class FeedRepository implements FeedContract.FeedPresenter {

    @Override
    public void mentionUser(long kugouId, int mentionSt, FeedContract.FeedCallback callback) {
        // Only the mention status is taken from the response; the rest of MentionStatusResp is not
        // passed on.
        ShowGuysApi.mention(kugouId, mentionSt, new ResponseCallback2<MentionStatusResp>() {
            @Override
            protected void onFailure(int code, String message) {
                callback.onError(code,message);
            }

            @Override
            protected void onSuccess(MentionStatusResp response) {
                callback.onSuccess(response.getMentionStatus());
            }
        });
    }

    @Override
    public void loadVideos(long kugouId, int minRespTime, int pageSize, FeedContract.FeedVideoCallback callback) {
        // Arguments go to getVideosByPage in the order received, and the page's video list is
        // passed to onSuccess as returned.
        ShowGuysApi.getVideosByPage(kugouId, minRespTime, pageSize, new ResponseCallback2<VideoListData>() {
            @Override
            protected void onFailure(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            protected void onSuccess(VideoListData response) {
                callback.onSuccess(response.getVideos());
            }
        });
    }

    /**
     * Not part of FeedPresenter, so callers need a FeedRepository reference. On success the
     * response values map by position: minTime to followTime, minTimeTwo to likeTime, toUserId and
     * toUserIdTwo to the two id parameters. These match this method's own parameters, so they can
     * be passed back in.
     */
    public void loadMentions(int minRespTime, int pageSize, long followTime, long likeTime, long followKugouId, long likeKugouId, FeedContract.FeedUserCallback callback) {
        ShowGuysApi.getMentions(minRespTime, pageSize, followTime, likeTime, followKugouId, likeKugouId, new ResponseCallback2<UserPageData>() {
            @Override
            protected void onFailure(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            protected void onSuccess(UserPageData response) {
                callback.onSuccess(response.getUsers(), response.getMinTime(), response.getMinTimeTwo(), response.getToUserId(), response.getToUserIdTwo());
            }
        });
    }

    /**
     * Same flow and value mapping as loadMentions, against getMyLikes.
     */
    public void loadMyLikes(int minRespTime, int pageSize, long followTime, long likeTime, long followKugouId, long likeKugouId, FeedContract.FeedUserCallback callback) {
        ShowGuysApi.getMyLikes(minRespTime, pageSize, followTime, likeTime, followKugouId, likeKugouId, new ResponseCallback2<UserPageData>() {
            @Override
            protected void onFailure(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            protected void onSuccess(UserPageData response) {
                callback.onSuccess(response.getUsers(), response.getMinTime(), response.getMinTimeTwo(), response.getToUserId(), response.getToUserIdTwo());
            }
        });
    }

    @Override
    public void loadDraftVideos(FeedContract.FeedVideoCallback callback) {
        // Each call builds its own DraftModel; this repository holds none.
        DraftModel draftModel = new DraftModel();
        draftModel.load(new DraftContract.LoadCallback() {
            @Override
            public void onDraftsLoaded(ArrayList<VideoClipDraft> drafts) {
                // With null or empty drafts, neither onDraftVideos nor onError is called, so the
                // caller gets no answer in that case. For example, 3 drafts give 3 VideoEntity
                // objects in one onDraftVideos call.
                if (drafts != null && drafts.size() > 0) {
                    ArrayList<VideoEntity> videos = new ArrayList<>();
                    for (int i = 0; i < drafts.size(); i++) {
                        videos.add(toVideoEntity(drafts.get(i)));
                    }
                    if (videos.size() > 0) callback.onDraftVideos(videos);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void loadNewVideos(long kugouId, int minRespTime, int pageSize, FeedContract.FeedVideoCallback callback) {

    }

    /**
     * Returns null for a null draft. Otherwise it returns a VideoEntity with videoType 1 and, when
     * the draft has a non-null first part, that part's filePath as its local URL; every other
     * field stays as a new VideoEntity has it.
     */
    public static VideoEntity toVideoEntity(VideoClipDraft draft) {
        VideoEntity dest = null;
        if (draft != null) {
            dest = new VideoEntity();

            dest.setVideoType(1);
            if (draft.hasParts()) {
                VideoPart part = draft.firstPart();
                if (part != null) dest.setLocalUrl(part.filePath);
            }
        }
        return dest;
    }
}
