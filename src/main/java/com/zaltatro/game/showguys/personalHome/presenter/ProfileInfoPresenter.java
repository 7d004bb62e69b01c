/*
 * Loads the interest labels from UserRepository when the view reports it is done, and passes them
 * to the view's showTags; a failed load only shows the server message as a toast.
 */
package com.zaltatro.game.showguys.personalHome.presenter;

import com.zaltatro.game.showguys.personalHome.contract.VideoListContract;
import com.zaltatro.game.showguys.personalHome.model.UserRepository;
import com.zaltatro.game.showguys.response.InterestLabelResp;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class ProfileInfoPresenter implements VideoListContract.LoadCallback {

    UserRepository model;
    VideoListContract.VideoListView view;

    public ProfileInfoPresenter(VideoListContract.VideoListView view,UserRepository model) {
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void onDone() {
        // Each onDone call starts a new request with no caching, so repeated calls fetch the
        // labels again and can call showTags more than once.
        model.loadInterestLabels(new ResponseCallback2<InterestLabelResp>() {
            @Override
            protected void onSuccess(InterestLabelResp response) {
                view.showTags(response.getLabels());
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }
}
