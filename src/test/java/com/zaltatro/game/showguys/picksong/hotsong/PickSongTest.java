/*
 * Exercises the song picker screen under Robolectric. Setup starts the stub backend signed in as
 * 10002, then installs the app singletons, mounts external storage, starts the native controller,
 * binds the music service and starts the player and the proxy cache, all before any screen opens.
 * Each test launches the picker and builds a ContainerActivity from the intent it started, then
 * polls a tab's list for a song row. One test clicks the row and checks the record screen's draft:
 * a cut mp3 file, a lyric file and a 0 to 15000 range. The other collects the song and finds it
 * again in tab 0.
 */
package com.zaltatro.game.showguys.picksong.hotsong;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.cache.SongCacheItem;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.record.RecordFragment;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.CacheDirectory;
import com.zaltatro.game.showguys.utils.cachedPlayer.MusicService;
import com.zaltatro.game.showguys.utils.cachedPlayer.PlayerController;
import com.zaltatro.game.showguys.utils.cachedPlayer.ProxyCacheManager;

import com.zaltatro.showguys.video.NdkFrameworkController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song picker: the hot list to the record step, and collecting a song into the collected tab. */
@RunWith(RobolectricTestRunner.class)
public class PickSongTest {

    @Before
    public void setUp() throws Exception {
        Backend.start(10002);
        AppController.getInstance().install(RuntimeEnvironment.getApplication());
        ToastUtils.init(RuntimeEnvironment.getApplication());
        // Storage is reported as mounted before ensureDirectories runs, and the two calls must
        // stay in this order.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.ensureDirectories();
        NdkFrameworkController.get().onCreate();
        // Robolectric's MediaPlayer plays any source as a 1.5 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The system hands bindService the service's binder; Robolectric needs to be told which.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // This binder is registered before PlayerController.init and before any screen opens, so
        // any later bindService call for MusicService receives it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(new Intent()));
        PlayerController.init(RuntimeEnvironment.getApplication());
        ProxyCacheManager.init(RuntimeEnvironment.getApplication(),
                CacheDirectory.getDirectory(RuntimeEnvironment.getApplication()).getAbsolutePath(), -1, -1L);
    }

    @Test
    public void hotSongReachesRecordWithCutClipAndLyric() throws Exception {
        ContainerActivity host = openPicker();
        View row = songRow(tab(host, 1), "夏日晴天");
        row.performClick();

        Intent record;
        // If no activity was started, the failure is thrown again with the last toast as its
        // message, so it shows what the screen reported.
        try { record = nextStarted(); } catch (AssertionError e) { throw new AssertionError(lastToast(), e); }
        assertEquals(RecordFragment.class.getName(), fragmentOf(record));
        // The draft reaches the record screen inside the fragment arguments bundle, under the key
        // key_video_draft.
        VideoClipDraft draft = record.getBundleExtra("fragment_arguments").getParcelable("key_video_draft");
        assertTrue(draft.originMusic.songPath.endsWith("_cut.mp3"));
        assertTrue(new File(draft.originMusic.songPath).length() > 0);
        assertTrue(new File(draft.originMusic.lyricPath).length() > 0);
        // The expected range runs from 0 to 15000, the first 15 seconds if the values are
        // milliseconds.
        assertEquals(0L, draft.originMusic.rangeStart);
        assertEquals(15000L, draft.originMusic.rangeEnd);
    }

    @Test
    public void collectedSongShowsInCollectedTab() throws Exception {
        ContainerActivity host = openPicker();
        View row = songRow(tab(host, 1), "夏日晴天");
        row.findViewById(R.id.sg_tv_song_collect).performClick();
        // Lets one second of wall-clock time pass, so the collect request and its effect on the
        // lists can finish before the test switches tabs.
        idleMain();

        ViewPager pager = (ViewPager) host.findViewById(R.id.pick_song_viewPager);
        // Page 0 is the collected tab, and its list is then polled for the same title.
        pager.setCurrentItem(0);
        assertNotNull(songRow(tab(host, 0), "夏日晴天"));
    }

    private static void idleMain() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        // The condition depends only on the clock, so this call returns once a full second has
        // passed and checks nothing else.
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    private static ContainerActivity openPicker() throws Exception {
        // launch starts an activity instead of returning one. The intent it started is taken from
        // the shadow application and built with setup, which drives the activity through create,
        // start and resume.
        PickSongFragment.launch(RuntimeEnvironment.getApplication(), SongCacheItem.EditMode.OTHER);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    /** The list of the picker's tab at index (0 collected, 1 hot). */
    static ViewGroup tab(ContainerActivity host, int index) throws Exception {
        Fragment picker = hosted(host);
        // Pager pages are looked up by the tag FragmentPagerAdapter gives them,
        // "android:switcher:<pager id>:<index>". The lambda keeps no result, so once the page
        // exists it is looked up again.
        waitFor("the tabs", () -> picker.getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pick_song_viewPager + ":" + index) != null);
        Fragment page = picker.getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pick_song_viewPager + ":" + index);
        // Both tabs use the id hot_song_rv for their list, so the lookup is limited to this page's
        // view.
        return (ViewGroup) page.getView().findViewById(R.id.hot_song_rv);
    }

    /** The row of list whose title holds name, once it shows. */
    static View songRow(ViewGroup list, String name) throws Exception {
        final View[] row = new View[1];
        waitFor("the song " + name, () -> {
            // Nothing draws in a test, so each poll measures and lays out the list at a fixed
            // 720×1280 to make it create its rows. The row found is kept in a one-element array
            // because the lambda cannot assign a local variable.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            row[0] = rowWith(list, name);
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Searches depth-first for the first descendant whose tv_song_name contains name, so a part of
     * the title is enough to match. It does not descend into nested RecyclerViews. It returns null
     * when nothing matches, which makes songRow keep polling.
     */
    private static View rowWith(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = (TextView) child.findViewById(R.id.tv_song_name);
            if (title != null && title.getText().toString().contains(name)) {
                return child;
            }
            if (child instanceof ViewGroup && !(child instanceof android.support.v7.widget.RecyclerView)) {
                View inner = rowWith((ViewGroup) child, name);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
