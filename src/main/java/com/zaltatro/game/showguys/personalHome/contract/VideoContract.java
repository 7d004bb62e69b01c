/*
 * Declares the video presenter, the detail view and their callbacks. VideoRepository implements
 * VideoPresenter, reporting network results through VideoCallback, VideoListCallback and
 * DeleteCallback and the local draft count through CountCallback. DetailView is typed through
 * ResultCallback with DetailCallback.
 */
package com.zaltatro.game.showguys.personalHome.contract;

import com.zaltatro.game.showguys.home.entities.VideoEntity;

import java.util.ArrayList;

public class VideoContract {

    public interface VideoPresenter {
        void loadDetail(int vid, VideoCallback callback);

        void loadVideoList(int page, int pagesize, int userid, int videoId, VideoListCallback callback);

        /**
         * VideoRepository sends vid to the delete API as its decimal string.
         */
        void deleteVideo(int vid, DeleteCallback callback);

        void loadDraftCount(CountCallback callback);
    }

    public interface VideoCallback {
        void onSuccess(VideoEntity video);
        void onError(int code, String message);
    }

    public interface VideoListCallback {
        void onSuccess(ArrayList<VideoEntity> videos);
        void onError(int code, String message);
    }

    public interface DeleteCallback {
        void onSuccess();
        void onError(int code, String message);
    }

    public interface CountCallback {
        /**
         * Has no error method; VideoRepository reports 0 when loading drafts fails or yields no
         * list.
         */
        void onCount(int count);
    }

    public interface DetailView extends com.zaltatro.game.showguys.ui.base.ResultCallback<DetailCallback> {
        void showError(int code, String message);
        void showVideos(int videoId, ArrayList<VideoEntity> videos);
        void showData(int type, Object data);
        void showCount(int videoId);
        void onRefresh();
    }

    public interface DetailCallback {
        void loadVideoCount();
        void loadVideo(int videoId);
        void deleteVideo(int videoId);
        void loadVideos(int page, int pageSize, int userid, int videoId);
    }
}
