package com.zaltatro.game.showguys.login;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zaltatro.game.showguys.MainFragment;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.wxapi.WXEntryActivity;
import com.zaltatro.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in through the WeChat and QQ stand-ins, to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
        UserSession.getPreferences().setUser(null);
        UserDao.getSqlBuilder().clearTable();
    }

    private static long storedLogin() {
        List<?> rows = UserDao.getSqlBuilder().findWhere("login_status", "1");
        assertEquals(1, rows.size());
        return ((User) rows.get(0)).getUserId();
    }

    @Test
    public void weChatAnswerSignsInAndOpensMain() throws Exception {
        ContainerActivity host = open(LoginFragment.class, null);
        click(host, R.id.sg_btn_login_wechat);

        // What the WeChat app does after the user agrees: it starts WXEntryActivity with its answer.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "10001"; // the stub's WeChat host maps it to the seed user 10001's account
        entry.onResp(resp);

        assertEquals(MainFragment.class.getName(), fragmentOf(nextStarted()));
        assertEquals(10001, storedLogin());
        assertEquals("token-10001", UserSession.getPreferences().getUser().getToken());
        assertTrue(UserSession.getPreferences().isLoggedIn());
        assertTrue(host.isFinishing());
    }

    @Test
    public void qqSignInWithIncompleteProfileCompletesItThenOpensMain() throws Exception {
        // The stub's QQ host knows no seed user for this app's QQ account: the server makes a new user
        // with an empty profile (status 0).
        ContainerActivity host = open(LoginFragment.class, null);
        click(host, R.id.sg_btn_login_qq);

        ShadowActivity shadow = shadowOf(host);
        waitFor("complete-info request", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(CompleteInfoFragment.class.getName(), fragmentOf(request.intent));
        assertEquals(18, request.requestCode);
        long id = storedLogin();
        assertEquals("1", StubServer.user(id).optString("LoginAppId"));
        assertEquals(0, UserSession.getPreferences().getUser().getStatus());

        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start, logged twice
        shadow.receiveResult(request.intent, 1, null);
        assertEquals(MainFragment.class.getName(), fragmentOf(nextStarted()));
        assertTrue(host.isFinishing());
    }
}
