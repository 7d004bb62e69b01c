package com.zaltatro.game.showguys.home.contract;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;

public class VideoContract {

    public interface VideoPresenterApi {
        void onVideoRequest(String videoId, int position);
    }

    /**
     * The view gets its VideoPresenterApi through ResultCallback.onResult.
     */
    public interface VideoView extends ResultCallback<VideoPresenterApi> {

        void showPlaceholder();

        void showVideo(String url, VideoEntity video);
    }
}
