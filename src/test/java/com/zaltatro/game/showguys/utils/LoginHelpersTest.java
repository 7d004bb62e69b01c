package com.zaltatro.game.showguys.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zaltatro.showguys.framework.util.Components;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The WeChat and QQ sign-in helpers, with their sign-in hosts on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelpersTest {
    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    /**
     * tokenReply is volatile because the test thread sets it while the server's handler thread
     * reads it.
     */
    private volatile String tokenReply;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the chosen port is read back from
        // getAddress to build the URLs below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Path and query are stored together so that tests can check both which endpoint was
            // called and which parameters it received.
            queries.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            byte[] out = tokenReply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // The %s slots are filled in order with app id, secret and code. That is why the test
        // looks for the app id right after appid= and for the code between & signs.
        System.setProperty("showguys.wechat.accessTokenUrl",
                host + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code");
        System.setProperty("showguys.qq.authUrl", host + "/oauth2.0/authorize");
        ToastUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Records each callback as one string. The methods are synchronized because callbacks may
     * arrive on a thread other than the one that polls calls.
     */
    private static class Recorder implements WxLoginHelper.LoginListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public synchronized void onSuccess(String openID, String accessToken, String unionID) {
            calls.add("success " + openID + " " + accessToken + " " + unionID);
        }

        @Override
        public synchronized void onError2(int errCode, String errMsg) {
            calls.add("error " + errCode);
        }

        @Override
        public synchronized void onCancel2() {
            calls.add("cancel");
        }
    }

    /**
     * Polls for up to 200 rounds of 25 ms, idling the main looper on each round, then requires the
     * exact size, so an unexpected extra callback also fails the test.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(size, list.size());
    }

    private static SendAuth.Resp resp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void wechatAnswerWithCodeFetchesTokenFromSignInHost() throws Exception {
        WxLoginHelper helper = new WxLoginHelper();
        helper.init(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        // No WeChat app on this device: the request is not sent and the user is told so.
        helper.login(RuntimeEnvironment.getApplication(), recorder);
        // The check reads the latest toast, which depends on ToastUtils having been initialised in
        // setUp.
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

        tokenReply = "{\"openid\":\"o-1\",\"access_token\":\"t-1\",\"unionid\":\"u-1\"}";
        // An answer with errCode 0 and a code is expected to exchange the code at the token URL.
        // The reply's openid, access_token and unionid then reach onSuccess in that order.
        helper.onResponse(resp(0, "code-7"));
        waitFor(recorder.calls, 1);
        assertEquals("success o-1 t-1 u-1", recorder.calls.get(0));
        assertTrue(queries.get(0).startsWith("/sns/oauth2/access_token?appid=" + Components.appInfo.getWxAppId()));
        assertTrue(queries.get(0).contains("&code=code-7&"));

        tokenReply = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        // A reply that carries errcode instead of tokens is expected to reach onError2 with that
        // code, 40029 here.
        helper.onResponse(resp(0, "bad"));
        waitFor(recorder.calls, 2);
        assertEquals("error 40029", recorder.calls.get(1));

        // These two answers are checked without waiting, so they are expected to be handled on the
        // calling thread: -2 reported as a cancel, and -4 passed on as an error with its code.
        helper.onResponse(resp(-2, null));
        helper.onResponse(resp(-4, null));
        assertEquals("cancel", recorder.calls.get(2));
        assertEquals("error -4", recorder.calls.get(3));
    }

    @Test
    public void qqLoginHandsTheTokenToTheListener() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it is already attached when login starts.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "login").commitNow();
        tokenReply = "{\"access_token\":\"qq-token\",\"openid\":\"qq-open\"}";
        final List<Object> results = new ArrayList<>();
        new QqLoginHelper(fragment).login(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                results.add(response);
            }

            @Override
            public void onError(UiError error) {
                results.add(error.b);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        // The QQ results are polled the same way, and the first result is expected to be the JSON
        // reply from the authorize host.
        waitFor(results, 1);
        assertEquals("qq-token", ((JSONObject) results.get(0)).getString("access_token"));
        assertTrue(queries.get(0).startsWith("/oauth2.0/authorize?"));
    }
}
