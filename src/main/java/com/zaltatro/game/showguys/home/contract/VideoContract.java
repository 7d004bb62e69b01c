/*
 * Contract for one video: the presenter loads by song hash and video id, and the view shows either
 * a cover or the video's URL and entity.
 */
package com.zaltatro.game.showguys.home.contract;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;

public class VideoContract {

    public interface VideoPresenterApi {
        void loadVideo(String songHash, int videoId);
    }

    /**
     * The view gets its VideoPresenterApi through ResultCallback.setPresenter.
     */
    public interface VideoView extends ResultCallback<VideoPresenterApi> {

        void showCover();

        void showVideo(String url, VideoEntity video);
    }
}
