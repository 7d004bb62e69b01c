/*
 * Feedback model that sends content and contact through the network API and maps the response
 * callback onto SubmitCallback.
 */
package com.zaltatro.game.showguys.common.model;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.common.contract.SubmitContract;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class SubmitModelImpl implements SubmitContract.SubmitModel {
    @Override
    public void submit(String content, String contact, final SubmitContract.SubmitCallback  callback) {
        ShowGuysApi.sendFeedback(content, contact, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onFailure(int errorCode, String msg) {
                // The error code is dropped here, so the presenter only ever sees the message
                // text.
                callback.onFailure(msg);
            }

            @Override
            protected void onSuccess(PlaceholderEntity response) {
                // The response body is not inspected; any successful response counts as success.
                callback.onSuccess();
            }
        });
    }
}
