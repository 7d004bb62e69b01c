/*
 * Forwards paged video-list requests for a song hash to ShowGuysApi, passing the caller's callback
 * through untouched.
 */
package com.zaltatro.game.showguys.home.data;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.VideoListResponse;
import com.zaltatro.game.showguys.home.contract.SongContract;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class VideoModel implements SongContract.SongRemoteSource{
    /**
     * index and step are sent as given, and results arrive on ShowGuysApi's callback thread.
     */
    @Override
    public void loadSongComments(String songHash, int index, int step,final ResponseCallback2<VideoListResponse> callback) {
        ShowGuysApi.getVideoList(songHash,index,step,callback);
    }
}
