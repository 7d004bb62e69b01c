/*
 * Connects a fragment to the Tencent SDK for QQ login. The constructor creates the Tencent
 * instance from the configured QQ app id and the fragment's activity, login stores the listener
 * and starts the SDK call, and the host must pass onActivityResult here so the stored listener
 * gets the result. login must therefore run before the result arrives.
 */
package com.zaltatro.game.showguys.utils;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.ref.WeakReference;

import com.zaltatro.showguys.framework.util.WxAppConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqLoginHelper {

    private final Tencent tencent;
    /**
     * Held weakly, so the helper does not keep the fragment alive; get() returns null once the
     * fragment has been collected.
     */
    private WeakReference<Fragment> fragmentRef;
    private IUiListener listener;

    public QqLoginHelper(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        Log.d("qq", "qqAppId ==>" + WxAppConfig.getQqAppId());
        tencent = Tencent.createInstance(WxAppConfig.getQqAppId(), fragment.getActivity());
    }

    /**
     * Stores the listener before the branch, so it is kept for onActivityResult even when the SDK
     * call is not made.
     */
    public void login(IUiListener listener) {
        this.listener = listener;
        if (!tencent.a()) {
            tencent.a(fragmentRef.get(), "", listener);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying request code 11101 are forwarded; any other request code is
        // ignored.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }
}
