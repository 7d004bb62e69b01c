/*
 * Drives the main screen hosted in ContainerActivity against the stub backend with seed user 10001
 * signed in. The test switches the view pager with the two tab buttons and checks that the camera
 * button starts the song picker. It then confirms that the first back press only shows a toast and
 * the second finishes the host. Finally it shows that logging the session out from a freshly
 * opened main screen starts login and finishes that screen.
 */
package com.zaltatro.game.showguys;

import android.support.v4.view.ViewPager;

import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.login.LoginFragment;
import com.zaltatro.game.showguys.picksong.hotsong.PickSongFragment;
import com.zaltatro.game.showguys.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen: its two tabs, the camera button, back twice to leave, and logout to login. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
        // The main screen expects a signed-in session, so the user is set before open.
        signIn(10001);
    }

    @Test
    public void tabsCameraBackAndLogout() throws Exception {
        ContainerActivity host = open(MainFragment.class, null);
        ViewPager pager = (ViewPager) host.findViewById(R.id.sg_main_content_vp);
        click(host, R.id.sg_main_tab_mine);
        // The mine tab maps to pager page 1 and home maps to page 0.
        assertEquals(1, pager.getCurrentItem());
        click(host, R.id.sg_main_tab_home);
        assertEquals(0, pager.getCurrentItem());

        click(host, R.id.sg_main_tab_camera);
        // The camera button opens the song picker as a new ContainerActivity start, named by its
        // fragment extra.
        assertEquals(PickSongFragment.class.getName(), fragmentOf(nextStarted()));

        host.onBackPressed();
        // The first back press only shows this toast, and the activity keeps running.
        assertEquals("再按一次退出应用", lastToast());
        assertFalse(host.isFinishing());
        host.onBackPressed();
        assertTrue(host.isFinishing());

        ContainerActivity again = open(MainFragment.class, null);
        // The logout happens outside any click, so the open main screen has to react to the
        // session change on its own.
        UserSession.getPreferences().logout();
        assertEquals(LoginFragment.class.getName(), fragmentOf(nextStarted()));
        assertTrue(again.isFinishing());
    }
}
