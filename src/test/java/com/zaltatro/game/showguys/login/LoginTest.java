package com.zaltatro.game.showguys.login;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zaltatro.game.showguys.MainFragment;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.db.user.ContactsTable;
import com.zaltatro.game.showguys.data.db.user.ContactsVerTable;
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
import org.robolectric.android.controller.ActivityController;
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

    /** Signs in on a new login screen with the WeChat stand-in's answer for the seed user 10001; returns its host. */
    private static ActivityController<ContainerActivity> weChatSignIn() throws Exception {
        ContainerActivity.start(RuntimeEnvironment.getApplication(), LoginFragment.class.getName(), null, true);
        ActivityController<ContainerActivity> host = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(host.get(), R.id.sg_btn_login_wechat);

        // What the WeChat app does after the user agrees: it starts WXEntryActivity with its answer.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "10001"; // the stub's WeChat host maps it to the seed user 10001's account
        entry.onResp(resp);

        assertEquals(MainFragment.class.getName(), fragmentOf(nextStarted()));
        assertTrue(host.get().isFinishing());
        return host;
    }

    @Test
    public void weChatAnswerSignsInAndOpensMain() throws Exception {
        ContactsTable.getSqlBuilder().clearTable();
        ContactsVerTable.getSqlBuilder().clearTable();
        ActivityController<ContainerActivity> first = weChatSignIn();
        assertEquals(10001, storedLogin());
        assertEquals("token-10001", UserSession.getPreferences().getUser().getToken());
        assertTrue(UserSession.getPreferences().isLoggedIn());
        // The conversation list's entries (system messages, likes, follows) are there at once.
        waitFor("the contacts", () -> ContactsTable.getSqlBuilder().findWhere("masteruserid", "10001").size() == 3);

        // Logout, then the same sign-in again in this process, after the first login screen is gone.
        first.pause().stop().destroy();
        UserSession.getPreferences().logout();
        ActivityController<ContainerActivity> second = weChatSignIn();
        assertEquals(10001, storedLogin());
        second.pause().stop().destroy();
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
