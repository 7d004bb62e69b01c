/*
 * Fetches one page of like messages through ShowGuysApi.getLikes and passes the response's list
 * and paging values straight to the PageCallback with no conversion. Failures are forwarded as the
 * bare error code.
 */
package com.zaltatro.game.showguys.msg.model;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.LikeMsgListResponse;
import com.zaltatro.game.showguys.msg.callback.MessageCallbacks;
import com.zaltatro.game.showguys.msg.entities.LikeMsgEntity;
import com.zaltatro.showguys.framework.network.ResponseCallback;

public class LikeMsgModel implements MessageCallbacks.PageLoader<LikeMsgEntity> {

    @Override
    public void load(int requestStep, final long minTime, long minTimeTwo, long toKugouId, long toKugouIdTwo, final MessageCallbacks.PageCallback<LikeMsgEntity> callback) {
        ShowGuysApi.getLikes(requestStep, minTime, minTimeTwo, toKugouId, toKugouIdTwo,
             new ResponseCallback<LikeMsgListResponse>() {
             @Override
            public void onSuccess(LikeMsgListResponse response) {
                // The request's minTime is passed first, and getLikeMsgs is handed on as is, so a
                // null list reaches the caller.
                callback.onSuccess(minTime, response.getMinTime(), response.getMinTimeTwo(), response.getToKugouId(), response.getToKugouIdTwo(), response.getLikeMsgs());
            }

            @Override
            public void onError(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }
}
