/*
 * Loads the video list for a song and shows it in the song view. The constructor registers the
 * presenter with the view.
 */
package com.zaltatro.game.showguys.home.presenter;

import com.zaltatro.game.showguys.response.VideoListResponse;
import com.zaltatro.game.showguys.home.contract.SongContract;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class SongPresenter implements SongContract.SongPresenterApi {
    SongContract.SongRemoteSource model;
    SongContract.SongView view;

    public SongPresenter(SongContract.SongView mView, SongContract.SongRemoteSource mModel){
        this.model = mModel;
        this.view = mView;
        view.setPresenter(this);
    }

    @Override
    public void loadSongComments(String songHash,int index,int step) {
        // On failure the view hears nothing. On success showVideos runs on the callback's own
        // thread, with no MainThread.post.
        model.loadSongComments(songHash,index,step,new ResponseCallback2<VideoListResponse>() {
            @Override
            protected void onFailure(int code, String msg) {

            }

            @Override
            protected void onSuccess(VideoListResponse response) {
                view.showVideos(response.getVideos());
            }
        });
    }
}
