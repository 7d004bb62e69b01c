package com.zaltatro.game.showguys.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import c.aa;
import c.v;
import c.y;

import com.zaltatro.showguys.framework.util.Components;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信SDK登录帮助类
 */
public class WxLoginHelper implements ResponseListeners.ResponseListener {
    private com.tencent.a.a.f.a_2 wxApi;
    private LoginListener loginListener;

    private final String accessTokenUrl =
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

    public void init(Context context) {
        wxApi = com.tencent.a.a.f.d_2.a(context, Components.appInfo.getWxAppId(), false);
        wxApi.a(Components.appInfo.getWxAppId());
    }

    /**
     * 发送微信登录请求
     */
    public void login(Context context, LoginListener listener) {
        loginListener = listener;
        if (checkWxAvailable(context)) {
            com.tencent.a.a.d.c_2.a_2 req = new com.tencent.a.a.d.c_2.a_2();
            req.c = "snsapi_userinfo";
            req.d = "DemoApp_WX_LOGIN" + System.currentTimeMillis();
            wxApi.a(req);
        }
    }
    
    private boolean checkWxAvailable(Context context) {
        if (!wxApi.a()) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!wxApi.b()) {
            ToastUtils.show("微信版本暂不支持");
            return false;
        }
        return true;
    }

    @Override
    public void onResponse(com.tencent.a.a.b.b_2 resp) {
        resp.a();

        if (null == resp) {
            throw new NullPointerException("Wechat not send SendAuth.Resp");
        }

        if (null == loginListener) {
            throw new NullPointerException("Not set WXLoginListener");
        }

        String code = "";
        if (resp instanceof com.tencent.a.a.d.c_2.b_2) {
            code = ((com.tencent.a.a.d.c_2.b_2) resp).e;
        }

        int errCode = resp.a;
        String errMsg = resp.b;

        try {
            switch (resp.a) {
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
        y request = new y.a_2().a(url).a();
        v client = new v.a_2()
                .a(10L, TimeUnit.SECONDS)
                .a();
        client.a(request).a(new c.f() {
            @Override
            public void a(c.e call, IOException e) {
                loginListener.onError2(-1, "网络异常请重试");
            }

            @Override
            public void a(c.e call, aa response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.e().d());
                    if (object.has("errcode")) {
                        //access_token获取失败
                        if (object.optInt("errcode") != 40163) {
                            loginListener.onError2(object.optInt("errcode"), object.optString("errmsg"));
                        } else {
                            Log.d(WxLoginHelper.class.getSimpleName(), "code==40163");
                        }
                    } else {
                        loginListener.onSuccess(object.getString("openid"),
                                object.getString("access_token"),
                                object.optString("unionid"));
                    }
                } catch (JSONException e) {
                    loginListener.onError2(-2, "微信鉴权失败");
                }
            }
        });
    }

    public interface LoginListener {
        void onSuccess(String openID, String accessToken, String unionID);

        void onError2(int errCode, String errMsg);

        void onCancel2();
    }
}
