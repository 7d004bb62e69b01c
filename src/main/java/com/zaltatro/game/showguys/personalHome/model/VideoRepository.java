/*
 * Backs the video detail and list screens. Three methods wrap ShowGuysApi calls and turn
 * ResponseCallback2 results into VideoContract callbacks, and loadDraftCount counts locally saved
 * drafts through DraftModel.
 */
package com.zaltatro.game.showguys.personalHome.model;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.VideoListResponse;
import com.zaltatro.game.showguys.response.VideoResp;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.draft.contract.DraftContract;
import com.zaltatro.game.showguys.draft.model.DraftModel;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.personalHome.contract.VideoContract;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

import java.util.ArrayList;

public class VideoRepository implements VideoContract.VideoPresenter {

    int counter = 0;

    @Override
    public void loadVideoList(int page, int pagesize, int userid, int videoId, VideoContract.VideoListCallback callback) {

        // The API expects userid first, then page, pagesize and videoId, so the arguments are
        // reordered from this method's signature.
        ShowGuysApi.getUserVideos(userid, page, pagesize, videoId, new ResponseCallback2<VideoListResponse>() {
            @Override
            protected void onFailure(int code, String message) {
                callback.onError(code,message);
            }

            @Override
            protected void onSuccess(VideoListResponse response) {
                callback.onSuccess(response.getVideos());
            }
        });
    }

    @Override
    public void loadDetail(int vid, VideoContract.VideoCallback callback) {
        // Details come from matchVideo; only the response's VideoEntity is passed on.
        ShowGuysApi.matchVideo(vid, new ResponseCallback2<VideoResp>() {
            @Override
            protected void onFailure(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            protected void onSuccess(VideoResp response) {
                callback.onSuccess(response.getVideo());
            }
        });
    }

    @Override
    public void deleteVideo(int vid, VideoContract.DeleteCallback callback) {
        // The id is sent as a string, for example 42 becomes "42"; the PlaceholderEntity response
        // is not passed on, so DeleteCallback.onSuccess carries no data.
        ShowGuysApi.deleteVideo(""+vid, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onFailure(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            protected void onSuccess(PlaceholderEntity response) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void loadDraftCount(VideoContract.CountCallback callback) {
        // Each call builds its own DraftModel.
        DraftModel draftModel = new DraftModel();
        draftModel.load(new DraftContract.LoadCallback() {
            @Override
            public void onDraftsLoaded(ArrayList<VideoClipDraft> drafts) {
                // A null list counts as 0, and 3 drafts give onCount(3).
                if (drafts != null) {
                    callback.onCount(drafts.size());
                } else {
                    callback.onCount(0);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors also report 0, so callers cannot tell a failed load from having no
                // drafts.
                callback.onCount(0);
            }
        });
    }
}
