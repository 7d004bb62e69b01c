/*
 * Relays each CountCallback event to a PageLoader as a page request and passes the loaded page on
 * to a ListCallback view. Failures lose their error code, and the view is only told the load
 * finished. Unlike ContactListPresenter, this presenter does not register itself with the view.
 */
package com.zaltatro.game.showguys.msg.presenter;

import com.zaltatro.game.showguys.msg.callback.MessageCallbacks;

import java.util.ArrayList;

public class FansListPresenter<entity> implements MessageCallbacks.CountCallback {

    MessageCallbacks.ListCallback view;
    MessageCallbacks.PageLoader<entity> model;

    public FansListPresenter(MessageCallbacks.ListCallback view, MessageCallbacks.PageLoader<entity> model){
        this.view = view;
        this.model = model;
    }

    @Override
    public void onEvent(final int requestStep, final long minTime, final long minTimeTwo, final long toKugouId, final long toKugouIdTwo) {
        // All five paging values are forwarded unchanged to the model.
        model.load(requestStep, minTime, minTimeTwo, toKugouId, toKugouIdTwo, new MessageCallbacks.PageCallback<entity>() {
            @Override
            public void onSuccess(long minTime, long rspMinTime, long minTimeTwo, long toKugouId, long toKugouIdTwo, ArrayList<entity> entity) {
                // minTime is the value that was requested and rspMinTime is the server's next
                // value, as FollowMsgModel supplies them.
                view.onSuccess(minTime, rspMinTime, minTimeTwo, toKugouId, toKugouIdTwo, entity);
            }

            @Override
            public void onFailure(int code) {
                // The error code is dropped, and onFinished is the view's only sign of the
                // failure.
                view.onFinished();
            }
        });
    }
}
