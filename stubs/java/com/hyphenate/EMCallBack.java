/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMCallBack, which no registry serves: the answer to
 * login, logout and attachment transfers.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
