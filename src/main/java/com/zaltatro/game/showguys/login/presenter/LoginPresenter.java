/*
 * Drives third-party login. It forwards the view's requests to the model and receives the
 * WxLoginHelper result as its LoginListener and the QQ result as its IUiListener. Both paths end
 * in lognWithPartner, which sends the partner credentials through ShowGuysApi.login, saves the
 * returned user to the session and, when the user's status is nonzero, logs into IM through
 * model.login2 before it tells the view. The view gets onUserLoaded on success or showError on
 * failure, and an IM failure clears the saved session user. The QQ path first fetches openid and
 * unionid from a URL on a new thread.
 */
package com.zaltatro.game.showguys.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.UserResponse;
import com.zaltatro.game.showguys.login.contract.LoginContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.WxLoginHelper;
import com.zaltatro.showguys.framework.network.HttpClient;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.util.MainThread;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginPresenter implements LoginContract.ThirdPartyLoginActions,WxLoginHelper.LoginListener,IUiListener{

    /**
     * Package-private; both fields are set once, by the constructor.
     */
    LoginContract.LoginView view;
    LoginContract.LoginModel model;

    public LoginPresenter(LoginContract.LoginView view, LoginContract.LoginModel model){
        // Fields are assigned before setPresenter so the view can use this presenter immediately.
        this.view=view;
        this.model=model;
        this.view.setPresenter(this);
    }

    @Override
    public void requestLocation(Context context) {
        model.requestLocation(context,this);
    }

    @Override
    public void startQqLogin(Fragment context) {
        model.startQqLogin(context,this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes results to the model so the QQ helper can complete its login.
        if (model!=null){
            model.onActivityResult(requestCode,resultCode,intent);
        }
    }

    /**
     * partner is passed through unchanged: the WxLoginHelper path uses 36 and the QQ path uses 1.
     */
    public void lognWithPartner(int partner,String openid,String token,String unionid) {
        ShowGuysApi.login(partner,openid,token,unionid,new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(final UserResponse response) {
                Logger.log("logintime","startWechatLogin onNetworkSuccess:"+System.currentTimeMillis());
                // A response without a user counts as a failure, and only its message is shown as
                // a toast.
                if (response != null&&response.getUser()!=null) {
                    final User user1=response.getUser();
                    //登陆成功之后保存信息
                    UserSession.getPreferences().setUser(user1);
                    // Status 0 skips the IM login and goes straight to onUserLoaded; any other
                    // status needs login2 to succeed first, and if it fails the user saved just
                    // above is removed.
                    int status=user1.getStatus();
                    if (status!=0){
                        model.login2(user1.getEasymobName(), user1.getEasymobPwd(), new LoginContract.LoginCallback() {
                            @Override
                            public void onLoginSuccess(String name) {
                                Logger.log("logintime","login onSuccess:"+System.currentTimeMillis());
                                // onUserLoaded is posted through MainThread so the view is updated
                                // from there.
                                MainThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.onUserLoaded(user1);
                                    }
                                });

                            }

                            @Override
                            public void onLoginFail(final String msg) {
                                Logger.log("logintime","login onFail:"+System.currentTimeMillis()+";msg:"+msg);
                                UserSession.getPreferences().setUser(null);
                                // This is called directly on the callback's thread. Success, by
                                // contrast, is posted through MainThread.
                                view.showError(msg);
                            }
                        });
                    }else {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onUserLoaded(user1);
                            }
                        });

                    }

                } else {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(response.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError(final int networkCode) {
                // Network errors are logged and reported to the view.
                Logger.log("logintime","startWechatLogin onNetworkFail:"+System.currentTimeMillis());
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showError("登录失败 code："+networkCode);
                    }
                });
            }
        });
    }

    @Override
    public void onSuccess(String uid, String access_token, String unionID) {
        // The helper's uid is sent as the openid, with partner 36.
        lognWithPartner(36,uid,access_token,unionID);
    }

    @Override
    public void onError2(int code, String msg) {
        // WxLoginHelper errors and cancellation only show a toast; the view is not told.
        ToastUtils.show("微信登录失败 code："+code +" msg "+msg);
    }

    @Override
    public void onCancel2() {
        ToastUtils.show("用户取消登录");
    }

    /**
     * Handles QQ success by doing the HTTP lookup on a new thread. The argument is cast to
     * JSONObject and its access_token is read.
     */
    @Override
    public void onComplete(final Object o) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = ((JSONObject) o).optString("access_token");
                try {
                    if (!TextUtils.isEmpty(token)) {
                        // The URL template comes from the system property showguys.qq.meUrl, or
                        // the built-in default if the property is unset; %s takes the token.
                        String url = String.format(System.getProperty("showguys.qq.meUrl", "https://graph.qq.com/oauth2.0/me?access_token=%s&unionid=1"), token);
                        String respStr = HttpClient.getInstance().fetchString(url);
                        if (!TextUtils.isEmpty(respStr)) {
                            // Keeps the text from the first "{" through the last "}", so anything
                            // wrapped around the JSON object is dropped. The reply
                            // x({"openid":"a"}); parses as {"openid":"a"}. A reply without braces
                            // makes substring throw, and the catch below turns that into the
                            // failure toast.
                            String jsonStr = respStr.substring(respStr.indexOf("{"), respStr.lastIndexOf("}") + 1);
                            JSONObject unionIdObj = new JSONObject(jsonStr);
                            // optString returns an empty string for a missing field, and that
                            // empty value is passed on unchanged.
                            String openId = unionIdObj.optString("openid");
                            String unionId = unionIdObj.optString("unionid");
                            // Runs on this worker thread; the network call's callbacks handle the
                            // rest.
                            lognWithPartner(1, openId, token, unionId);
                        } else {
                            ToastUtils.show("qq登录无响应");
                        }
                    } else {
                        ToastUtils.show("qq返回token为空");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.show("qq登录失败");
                }
            }
        }).start();

    }

    @Override
    public void onError(UiError uiError) {
        // The toast shows the error's b field as it stands.
        ToastUtils.show(uiError.b);
    }

    @Override
    public void onCancel() {
        ToastUtils.show("用户取消登录");
    }
}
