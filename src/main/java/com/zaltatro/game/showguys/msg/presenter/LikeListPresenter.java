package com.zaltatro.game.showguys.msg.presenter;

import com.zaltatro.game.showguys.msg.callback.MessageCallbacks;

import java.util.ArrayList;

/**
 * Forwards paging events to the like-message loader and reports the outcome to the list view. A
 * successful page passes all six values through untouched, while a failure reaches the view only
 * as onFinished, with no code.
 */
public class LikeListPresenter<entity> implements MessageCallbacks.CountCallback {

    MessageCallbacks.ListCallback view;
    MessageCallbacks.PageLoader<entity> model;

    public LikeListPresenter(MessageCallbacks.ListCallback view, MessageCallbacks.PageLoader<entity> model){
        this.view = view;
        this.model = model;
    }

    @Override
    public void onEvent(final int requestStep, final long minTime, final long minTimeTwo, final long toKugouId, final long toKugouIdTwo) {
        // The model decides which endpoint serves the request; this class just forwards the cursor
        // values exactly as received.
        model.load(requestStep, minTime, minTimeTwo, toKugouId, toKugouIdTwo, new MessageCallbacks.PageCallback<entity>() {
            @Override
            public void onSuccess(long minTime, long rspMinTime, long minTimeTwo, long toKugouId, long toKugouIdTwo, ArrayList<entity> entity) {
                // The entity list may be null, depending on what the model returned.
                view.onSuccess(minTime, rspMinTime, minTimeTwo, toKugouId, toKugouIdTwo, entity);
            }

            @Override
            public void onFailure(int code) {
                // onFinished is called without the failure code, so the view cannot tell error
                // kinds apart.
                view.onFinished();
            }
        });
    }
}
