/*
 * Stand-in for the QQ open SDK's Tencent entry point (com.tencent.tauth), which no registry serves.
 * There is no QQ app to hand the login to: login asks the sign-in host (system property
 * showguys.qq.authUrl) for a token with the app id and scope, and hands its JSON answer to the
 * listener on the main thread, as the SDK does after the QQ app answers. a() is the SDK's
 * isSessionValid, a(Fragment, String, IUiListener) its login, under the names the app calls.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Tencent {
    public static final String KEY_RESPONSE = "key_response";
    private final String appId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** isSessionValid: a token was received by an earlier login. */
    public boolean a() {
        return accessToken != null;
    }

    /** login: fetches the token and calls the listener back on the main thread. */
    public int a(Fragment fragment, final String scope, final IUiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject json = new JSONObject(get(System.getProperty("showguys.qq.authUrl", "https://graph.qq.com/oauth2.0/authorize") + "?response_type=token&client_id="
                            + URLEncoder.encode(String.valueOf(appId), "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8")));
                    accessToken = json.optString("access_token", null);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(json);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new UiError(-1, String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        }).start();
        return 0;
    }

    /** Hands a login result carried by an activity result to the listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (Exception e) {
            listener.onError(new UiError(-4, String.valueOf(e.getMessage())));
        }
        return true;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
