/*
 * Interfaces for feedback submission. The view hands content and contact to the presenter, and the
 * presenter passes them to the model. The model answers through SubmitCallback, which the
 * presenter turns into a result code for the view.
 */
package com.zaltatro.game.showguys.common.contract;

import com.zaltatro.game.showguys.ui.base.ResultCallback;

public class SubmitContract {
    public interface SubmitCallback {
        void onSuccess();

        void onFailure(String reason);
    }

    public interface SubmitModel {
        void submit(String content, String contact, SubmitCallback callback);
    }


    public interface SubmitPresenter {
        void submit(String content, String contact);
    }

    public interface FeedbackView
            extends ResultCallback<SubmitContract.SubmitPresenter> {
        /**
         * FeedbackPresenter sends code 0 with a null message on success, and code 1 with the
         * failure reason otherwise.
         */
        void showResult(int code, String message);
    }

}
