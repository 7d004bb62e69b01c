/*
 * Presenter that forwards a feedback submission to its model and turns the model's callback into
 * view.showResult codes. Success gives 0; failure gives 1 with the reason. The constructor
 * registers the presenter with the view through setPresenter, so the view is wired to it as soon
 * as it is built.
 */
package com.zaltatro.game.showguys.common.presenter;

import com.zaltatro.game.showguys.common.contract.SubmitContract;

public class FeedbackPresenter implements SubmitContract.SubmitPresenter {
    SubmitContract.SubmitModel model;
    SubmitContract.FeedbackView view;

    public FeedbackPresenter(SubmitContract.FeedbackView view, SubmitContract.SubmitModel model) {
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void submit(String content, String contact) {
        model.submit(content, contact, new SubmitContract.SubmitCallback() {
            @Override
            public void onSuccess() {
                // On code 0 the view ignores the message, so null is passed.
                view.showResult(0, null);
            }

            @Override
            public void onFailure(String reason) {
                view.showResult(1, reason);
            }
        });
    }
}
