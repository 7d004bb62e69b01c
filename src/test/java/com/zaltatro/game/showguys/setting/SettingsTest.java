/*
 * Opens SettingFragment over a prepared state and checks each setting against that state. setUp
 * clears stored users and drafts and signs in user 10001, storing them as logged in. It turns both
 * wifi-only flags off, empties every cache directory, then writes two files of known size and one
 * draft, so the screen shows exact numbers. The test then flips the switches, clears the cache
 * through the confirm dialog and logs out, checking preferences, files, the toast and the
 * database.
 */
package com.zaltatro.game.showguys.setting;

import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.db.dao.VideoDraftDao;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.setting.view.SettingFragment;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.CacheDirectory;
import com.zaltatro.showguys.framework.util.CacheCleaner;
import com.zaltatro.showguys.framework.util.FileUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings: the wifi switches, cache size and clearing, the draft count, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These two cache files, of 300 KB and 75 KB, make up the expected cache size, and they are
     * kept so the test can check that clearing removes them.
     */
    private File cached;
    private File other;

    @Before
    public void setUp() throws Exception {
        startBackend();
        UserDao.getSqlBuilder().clearTable();
        VideoDraftDao.getInstance().deleteAll();
        User user = signIn(10001);
        // The user is stored with login status 1 so that logout has a logged-in row for user 10001
        // to remove.
        user.setLoginStatus(1);
        UserDao.getSqlBuilder().upsertUser(user);
        // Both flags start off, so one click on each switch must turn it on.
        UserSession.getPreferences().setUploadVideoWifiOnly(false);
        UserSession.getPreferences().setPlayVideoWifiOnly(false);
        // Every cache directory is wiped and recreated so that leftovers from earlier tests do not
        // add to the size.
        for (File dir : CacheCleaner.getCacheDirs(RuntimeEnvironment.getApplication())) {
            FileUtils2.deleteRecursive(dir.getPath());
            dir.mkdirs();
        }
        File dir = CacheDirectory.getCacheDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        cached = new File(dir, "video.mp4");
        Files.write(cached.toPath(), new byte[300 * 1024]);
        other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.jpg");
        // 300 * 1024 + 75 * 1024 = 384000 bytes, which equals the 375 * 1024 that the test formats
        // and expects on screen.
        Files.write(other.toPath(), new byte[75 * 1024]);
        saveDraft("晴天");
    }

    @Test
    public void switchesCacheDraftsAndLogout() throws Exception {
        ContainerActivity host = open(SettingFragment.class, null);
        final View page = host.findViewById(android.R.id.content);
        waitFor("the draft count", () -> "1".equals(text(page, R.id.sg_tv_draftsize)));
        // Formatting 375 KB with CommonUtils.formatFileSize keeps the expected text in that
        // formatter's own units and rounding.
        final String size = CommonUtils.formatFileSize(375 * 1024);
        waitFor("the cache size", () -> size.equals(text(page, R.id.sg_tv_cache_size)));

        click(host, R.id.sg_sb_wifi_upload);
        click(host, R.id.sg_sb_wifi_play);
        assertTrue(UserSession.getPreferences().isUploadVideoWifiOnly());
        assertTrue(UserSession.getPreferences().isPlayVideoWifiOnly());

        click(host, R.id.sg_rl_clean_cache);
        // Clearing needs confirmation, and the confirm button is found on the most recent dialog
        // shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_tv_confirm).performClick();
        waitFor("the cache to be cleared", () -> !cached.exists() && !other.exists());
        // Any text other than the old 375 KB string counts as the updated size, because the size
        // left after clearing is not fixed here.
        waitFor("the new size", () -> !size.equals(text(page, R.id.sg_tv_cache_size)));
        assertEquals("缓存清理成功", lastToast());

        click(host, R.id.sg_rl_login_out);
        waitFor("the screen to close on logout", host::isFinishing);
        assertNull(UserSession.getPreferences().getUser());
        assertFalse(UserSession.getPreferences().isLoggedIn());
        // Logout is expected to delete the user's database row as well as clearing the
        // preferences.
        assertTrue(UserDao.getSqlBuilder().findWhere("userId", "10001").isEmpty());
    }
}
