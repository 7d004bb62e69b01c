/*
 * Contract for loading the videos of a song, keyed by song hash and paged. The remote source
 * returns a VideoListResponse, and the view is given the resulting list of VideoEntity items.
 */
package com.zaltatro.game.showguys.home.contract;

import com.zaltatro.game.showguys.response.VideoListResponse;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

import java.util.ArrayList;

public class SongContract {

    public interface SongPresenterApi {
        void loadSongComments(String songHash, int page, int pageSize);
    }

    public interface SongView extends ResultCallback<SongPresenterApi> {
        void showVideos(ArrayList<VideoEntity> videoList);
    }

    public interface SongRemoteSource {
        void loadSongComments(String songHash, int page, int pageSize,
                ResponseCallback2<VideoListResponse> callback);
    }
}
