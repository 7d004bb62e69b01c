/*
 * Performs logins for the presenter: an IM login through Hyphenate's EMClient that reports through
 * a LoginCallback, and third-party sign-ins through two helpers that are created on first use and
 * then reused. login2 first logs out a different IM account that is already logged in, then loads
 * groups and conversations before it reports success. requestLocation and startQqLogin pass their
 * listeners straight to the helpers, and the host's activity results must be forwarded through
 * onActivityResult for the QQ helper to receive them.
 */
package com.zaltatro.game.showguys.login.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.zaltatro.game.showguys.login.contract.LoginContract;
import com.zaltatro.game.showguys.utils.QqLoginHelper;
import com.zaltatro.game.showguys.utils.ResponseListeners;
import com.zaltatro.game.showguys.utils.WxLoginHelper;
import com.zaltatro.showguys.framework.util.Logger;
import com.tencent.tauth.IUiListener;

public class LoginModelImpl implements LoginContract.LoginModel{

    /**
     * Built and registered with ResponseListeners only once, but init runs again on every
     * requestLocation call.
     */
    private WxLoginHelper locationHelper;
    /**
     * Bound to the Fragment from the first startQqLogin call and reused after that, even if a
     * later call passes another Fragment.
     */
    private QqLoginHelper qqLoginHelper;
    private final String TAG="LoginModel";

    public LoginModelImpl() {

    }

    @Override
    public void login2(final String username, final String pwd, final LoginContract.LoginCallback callback) {
        try {
            // Another account's IM session ends first, as the splash does; the same account's
            // session is kept and its login answers 200.
            if (EMClient.getInstance().isLoggedInBefore() && !username.equals(EMClient.getInstance().getCurrentUser())) {
                EMClient.getInstance().logout(true, null);
            }
            EMClient.getInstance().login(username, pwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Logger.log("logintime","EMClient login onSuccess:"+System.currentTimeMillis());
                    // Groups and conversations are loaded before the callback, so they are in
                    // place when the caller hears of success.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    callback.onLoginSuccess(username);
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    Logger.log("logintime","EMClient login onError:"+code+":"+System.currentTimeMillis());
                    // Code 200 counts as success; for any other code the branches below only
                    // choose the log line, and onLoginFail gets the library's message.
                    if (code==200){
                        callback.onLoginSuccess(username);
                    }else {
                        if(code==EMError.USER_REMOVED){
                            Log.i(TAG,"登录失败，帐号已经被移除");
                        }else if (code==EMError.USER_LOGIN_ANOTHER_DEVICE){
                            Log.i(TAG,"登录失败，帐号在其他设备登录");
                        }else{
                            Log.i(TAG,"登录失败，检查网络");
                        }
                        callback.onLoginFail(message);
                    }

                }
            });
        }catch (Exception e){
            // A thrown exception is printed, and neither callback method runs.
            e.printStackTrace();
        }
    }

    @Override
    public void requestLocation(Context context, WxLoginHelper.LoginListener listener) {
        if (locationHelper == null) {
            locationHelper = new WxLoginHelper();
            ResponseListeners.register(locationHelper);
        }
        locationHelper.init(context);
        locationHelper.login(context, listener);
    }

    @Override
    public void startQqLogin(Fragment context, IUiListener listener) {
        if (qqLoginHelper==null){
            qqLoginHelper=new QqLoginHelper(context);
        }
        qqLoginHelper.login(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Does nothing until startQqLogin has created the helper.
        if (qqLoginHelper!=null){
            qqLoginHelper.onActivityResult(requestCode,resultCode,intent);
        }
    }
}
