/*
 * Runs a WeChat OAuth login. init creates and registers the SDK API object, and login stores the
 * caller's listener and sends an auth request if WeChat is installed and supports the API. The
 * SDK's response, delivered to onResponse, either reports a cancel or an error, or exchanges the
 * returned code for an access token over HTTP. The token reply is parsed on the OkHttp callback
 * thread and passed to the same listener as openid, access token and unionid. init must run before
 * login, and login before a response arrives, because onResponse throws when no listener is set.
 */
package com.zaltatro.game.showguys.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.zaltatro.showguys.framework.util.Components;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信SDK登录帮助类
 */
public class WxLoginHelper implements ResponseListeners.ResponseListener {
    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
    /**
     * Replaced on each login call; every later response and token result is reported to the latest
     * one.
     */
    private LoginListener loginListener;

    /**
     * Format template whose three %s slots are filled with the app id, the app secret and the
     * code, in that order; a system property can replace it.
     */
    private final String accessTokenUrl = System.getProperty("showguys.wechat.accessTokenUrl",
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code");

    public void init(Context context) {
        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, Components.appInfo.getWxAppId(), false);
        wxApi.registerApp(Components.appInfo.getWxAppId());
    }

    /**
     * 发送微信登录请求
     */
    public void login(Context context, LoginListener listener) {
        loginListener = listener;
        if (checkWxAvailable(context)) {
            com.tencent.mm.opensdk.modelmsg.SendAuth.Req req = new com.tencent.mm.opensdk.modelmsg.SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is a fixed prefix plus the current time in milliseconds, so each request
            // carries a different value.
            req.state = "DemoApp_WX_LOGIN" + System.currentTimeMillis();
            wxApi.sendReq(req);
        }
    }
    
    private boolean checkWxAvailable(Context context) {
        // When a check fails, a message is shown and no request is sent; the login listener gets
        // no call in that case.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
            return false;
        } else if (wxApi.getWXAppSupportAPI() == 0) {
            ToastUtils.show("微信版本暂不支持");
            return false;
        }
        return true;
    }

    @Override
    public void onResponse(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        resp.getType();

        if (null == resp) {
            throw new NullPointerException("Wechat not send SendAuth.Resp");
        }

        if (null == loginListener) {
            throw new NullPointerException("Not set WXLoginListener");
        }

        String code = "";
        // Only an auth response carries a code; for any other response type, code stays empty.
        if (resp instanceof com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) {
            code = ((com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) resp).code;
        }

        int errCode = resp.errCode;
        String errMsg = resp.errStr;

        try {
            // errCode 0 goes on to the token request, -2 reports a cancel, and every other value
            // goes to onError2 with the SDK's code and text.
            switch (resp.errCode) {
                case 0:  //允许登录
                    requestAccessToken(code, Components.appInfo.getWxAppId(), Components.appInfo.getWxAppSecret());
                    break;
                case -2: //拒绝登录
                    loginListener.onCancel2();
                    break;
                default:
                    loginListener.onError2(errCode, errMsg);
                    break;
            }
        } catch (IOException e) {
            loginListener.onError2(-1, "网络异常请重试");
        }
    }

    private void requestAccessToken(String code, String appID, String appSecret) throws IOException {
        String url = String.format(accessTokenUrl, appID, appSecret, code);
        Request request = new Request.Builder().url(url).build();
        // A new client with a 10 second connect timeout is built for each request.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .build();
        // OkHttp runs these callbacks on a worker thread, so the listener methods are called off
        // the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loginListener.onError2(-1, "网络异常请重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // A reply that contains errcode is an error: errcode 40163 is only logged and
                    // the listener gets no call, while any other code goes to onError2 with the
                    // reply's errmsg.
                    if (object.has("errcode")) {
                        //access_token获取失败
                        if (object.optInt("errcode") != 40163) {
                            loginListener.onError2(object.optInt("errcode"), object.optString("errmsg"));
                        } else {
                            Log.d(WxLoginHelper.class.getSimpleName(), "code==40163");
                        }
                    } else {
                        // openid and access_token are required and throw JSONException when
                        // absent; unionid falls back to an empty string.
                        loginListener.onSuccess(object.getString("openid"),
                                object.getString("access_token"),
                                object.optString("unionid"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing required key is reported as code -2.
                    loginListener.onError2(-2, "微信鉴权失败");
                }
            }
        });
    }

    /**
     * Callbacks for one login attempt: success, an error with a code (-1 for network failure, -2
     * for an unreadable token reply, otherwise the SDK or server code), or a user cancel.
     */
    public interface LoginListener {
        void onSuccess(String openID, String accessToken, String unionID);

        void onError2(int errCode, String errMsg);

        void onCancel2();
    }
}
