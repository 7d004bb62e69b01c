/*
 * Groups the interfaces of the login flow. LoginModel performs the IM login and the third-party
 * sign-ins, ThirdPartyLoginActions is what a view can ask the presenter to do, LoginCallback
 * carries the IM login result, and LoginView receives either the loaded user or an error.
 * LoginPresenter implements ThirdPartyLoginActions and sits between the model and the view.
 */
package com.zaltatro.game.showguys.login.contract;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.ResultCallback;
import com.zaltatro.game.showguys.utils.WxLoginHelper;

import com.tencent.tauth.IUiListener;

public class LoginContract {

    public interface LoginModel {

        /**
         * The result arrives through the callback instead of a return value, from inside the IM
         * library's callback.
         */
        void login2(String name, String psw,LoginCallback callback);

        void requestLocation(Context context, WxLoginHelper.LoginListener listener);

        void startQqLogin(Fragment context, IUiListener listener);

        /**
         * Must be forwarded from the host so the QQ helper can finish its flow.
         */
        void onActivityResult(int requestCode,int resultCode,Intent intent);
    }

    public interface ThirdPartyLoginActions {
        void requestLocation(Context context);

        void startQqLogin(Fragment context);

        void onActivityResult(int requestCode,int resultCode,Intent intent);
    }

    public interface LoginCallback {
        void onLoginSuccess(String name);

        void onLoginFail(String msg);
    }

    /**
     * The view receives its ThirdPartyLoginActions through setPresenter, which the presenter's
     * constructor calls.
     */
    public interface LoginView extends ResultCallback<ThirdPartyLoginActions> {
        void onUserLoaded(User user);

        void showError(String msg);
    }


}
