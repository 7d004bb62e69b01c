package com.hyphenate;

/**
 * Stand-in for the Hyphenate IM SDK's EMCallBack: the outcome of an asynchronous IM call.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
