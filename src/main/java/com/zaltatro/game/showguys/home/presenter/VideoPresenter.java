/*
 * Loads a playable URL and the video detail through CardModel.fetchVideoUrl and shows either the
 * video or its cover. The constructor does not call setPresenter on the view.
 */
package com.zaltatro.game.showguys.home.presenter;

import android.text.TextUtils;

import com.zaltatro.game.showguys.home.contract.CardContract;
import com.zaltatro.game.showguys.home.contract.VideoContract;
import com.zaltatro.game.showguys.home.data.CardModel;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.showguys.framework.util.MainThread;

public class VideoPresenter implements VideoContract.VideoPresenterApi {
    VideoContract.VideoView view;
    CardModel model;
    public VideoPresenter(VideoContract.VideoView mView, CardModel mModel){
        this.view = mView;
        this.model = mModel;
    }
    @Override
    public void loadVideo(String songHash,int videoId) {
        // fetchVideoUrl reports success only with a non-null URL, but an empty URL still falls
        // back to showCover.
        model.fetchVideoUrl(songHash,videoId,new CardContract.VideoUrlCallback() {
            @Override
            public void onSuccess(final String url,final VideoEntity videoEntity) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if(TextUtils.isEmpty(url)){
                            view.showCover();
                        }else{
                            view.showVideo(url,videoEntity);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                // This call is not posted, so it runs on whichever thread delivered the failure.
                view.showCover();
            }
        });
    }




}
