/*
 * Covers where the splash screen goes from the user row stored with login_status 1. With no row it
 * opens login after at least a second. With a valid stored user it opens the main screen and
 * refreshes the session from the server. A profile with no birthday first requests the
 * complete-info screen for a result. Each test clears the session and the user table first, and
 * storeLogin seeds that row from backend seed users. A separate test checks that the stored row
 * survives three simulated relaunches without being duplicated.
 */
package com.zaltatro.game.showguys.app.ui.activity;

import android.content.Intent;

import com.zaltatro.game.showguys.MainFragment;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.login.CompleteInfoFragment;
import com.zaltatro.game.showguys.login.LoginFragment;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's three ways out: login, main screen, and complete-profile before main. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
        // Clearing both the session and the user table gives each test a launch with nobody signed
        // in.
        UserSession.getPreferences().setUser(null);
        UserDao.getSqlBuilder().clearTable();
    }

    /** The user the last sign-in stored (login_status 1), as the splash finds it. */
    private static void storeLogin(long id, String nickName) throws Exception {
        // The nickname is replaced so a test can tell the stored copy apart from what the server
        // later sends back.
        User stored = seedUser(id);
        stored.setNickName(nickName);
        stored.setLoginStatus(1);
        UserDao.getSqlBuilder().upsertUser(stored);
    }

    @Test
    public void storedUsersAreFoundWithoutABirthdayAndWithTheNewestVideosSongHash() throws Exception {
        storeLogin(10004, ""); // an empty profile: no birthday
        UserDao.getSqlBuilder().upsertUser(seedUser(10001));
        // Only the login_status 1 row is fetched, which is the one the splash reads.
        User login = (User) UserDao.getSqlBuilder().findWhere("login_status", "1").get(0);
        assertNull(login.getBirthday());
        User withVideo = (User) UserDao.getSqlBuilder().findWhere("userId", "10001").get(0);
        // The hash comes from the seed data for user 10001.
        assertEquals("e0f62b0b35978ca8176bb6425d105e26", withVideo.getNewVideoSongHash());
    }

    @Test
    public void withoutStoredUserOpensLoginAfterOneSecond() throws Exception {
        long start = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(LoginFragment.class.getName(), fragmentOf(next));
        // Measured in wall-clock time from before setup, so the splash delay is a real wait and
        // not looper time.
        assertTrue("splash shown at least 1 s", System.currentTimeMillis() - start >= 1000);
        assertTrue(splash.get().isFinishing());
        // Building the started activity from its intent proves the intent actually hosts the login
        // fragment.
        ContainerActivity login = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        assertTrue(hosted(login) instanceof LoginFragment);
        // The backend keeps a record of each startApp call, so a non-null record means the splash
        // reported the start.
        assertTrue("the app start is reported", lastRecord("appService/startApp") != null);
    }

    @Test
    public void storedUserWithValidTokenOpensMain() throws Exception {
        // The stored nickname differs from the server's seed nickname, so 小鱼 in the session shows
        // it was refreshed.
        storeLogin(10001, "旧昵称");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainFragment.class.getName(), fragmentOf(nextStarted()));
        // The session holds the user as the server verified it.
        assertTrue(UserSession.getPreferences().isLoggedIn());
        assertEquals("小鱼", UserSession.getPreferences().getUser().getNickName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void signedInUserStaysSignedInAcrossRelaunches() throws Exception {
        storeLogin(10001, "旧昵称");
        for (int launch = 1; launch <= 3; launch++) {
            // Dropping only the in-memory session imitates a new process, while the database row
            // remains.
            UserSession.getPreferences().setUser(null); // a new process
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = nextStarted();
            assertEquals("launch " + launch, MainFragment.class.getName(), fragmentOf(next));
            ActivityController<ContainerActivity> main = Robolectric.buildActivity(ContainerActivity.class, next).setup();
            // The mine tab refreshes the own user, and the main screen stores the session's user as it closes.
            waitFor("the own user", () -> "小鱼".equals(text(main.get().findViewById(android.R.id.content), R.id.sg_tv_username)));
            main.pause().stop().destroy();
            // After each close, the stored login is still exactly one row, so relaunching neither
            // loses it nor duplicates it.
            assertEquals(1, UserDao.getSqlBuilder().findWhere("login_status", "1").size());
        }
    }

    @Test
    public void incompleteProfileGoesThroughCompleteInfoToMain() throws Exception {
        storeLogin(10004, "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // This start is made for a result and is logged on the activity, so the test waits there
        // and not on the application.
        waitFor("complete-info request", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(CompleteInfoFragment.class.getName(), fragmentOf(request.intent));
        assertEquals(18, request.requestCode);
        assertTrue(!splash.isFinishing());
        // This removes the application-level copy, so the next nextStarted sees only the main
        // screen start.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start, logged twice

        // Result code 1 from complete-info lets the splash go on to the main screen.
        shadow.receiveResult(request.intent, 1, null);
        assertEquals(MainFragment.class.getName(), fragmentOf(nextStarted()));
        assertTrue(splash.isFinishing());
    }
}
