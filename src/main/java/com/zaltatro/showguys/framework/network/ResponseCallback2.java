/*
 * Adapts the untyped ResponseCallback into a typed callback. onSuccess(ResponseParser) casts the
 * parser to T, then dispatchResponse sends code 1 to onSuccess(T) and any other code to onFailure
 * along with the response's message. Network errors reach onFailure with the network code and a
 * fixed message. When runOnUiThread is true, both paths are posted through MainThread instead of
 * running on the caller's thread.
 */
package com.zaltatro.showguys.framework.network;

import com.zaltatro.showguys.framework.util.MainThread;

public abstract class ResponseCallback2<T extends ApiResponse> implements ResponseCallback {

    /**
     * Fixed at construction; the no-argument constructor sets it to true.
     */
    private boolean runOnUiThread = false;


    @Override
    public void onSuccess(ResponseParser response) {
        dispatchResponse((T) response);
    }


    public ResponseCallback2(boolean isRunInUiThread) {
        this.runOnUiThread = isRunInUiThread;
    }

    /**
     * Runs callback in UI thread (default behaviour)
     */
    public ResponseCallback2() {
        this(true);
    }

    public void dispatchResponse(final T response) {
        if (runOnUiThread) {
            MainThread.post(new MainThread.UiTask() {
                @Override
                public void run2() {
                    if (response.getCode() == 1){
                        onSuccess(response);
                    } else{
                        onFailure(response.getCode(), response.getMessage());
                    }
                }
            });
        } else {
            if (response.getCode() == 1) {
                onSuccess(response);
            } else {
                onFailure(response.getCode(), response.getMessage());
            }
        }
    }

    @Override
    public void onError(final int networkCode) {
        if (this.runOnUiThread) {
            MainThread.post(new MainThread.UiTask () {
                @Override
                public void run2() {
                    ResponseCallback2.this.onFailure(networkCode, "网络异常，请检查网络");
                }
            });
        } else {
            onFailure(networkCode, "网络异常，请检查网络");
        }

    }


    protected abstract void onFailure(int code, String message);

    protected abstract void onSuccess(T response);
}
