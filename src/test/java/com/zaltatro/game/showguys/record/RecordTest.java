/*
 * Drives the recorder's pieces under Robolectric without a camera. A SpeedSelectView hosted in a
 * bare activity is clicked twice during its slide to see which choice wins. Opening the recorder
 * through RecordFragment.start and ContainerActivity is expected to fail on the face tracker
 * licence check. FilterManager unpacks the filter packs once AppController is installed and the
 * storage directories exist. A CameraTimer with a recording listener runs at two speeds to check
 * tick steps, segment bounds, the limit and removal of the last segment, all paced by real wall
 * time through waitFor.
 */
package com.zaltatro.game.showguys.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.record.filter.FilterInfo;
import com.zaltatro.game.showguys.record.filter.FilterManager;
import com.zaltatro.game.showguys.record.recorder.Speed;
import com.zaltatro.game.showguys.record.widget.SpeedSelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.zaltatro.game.showguys.RingTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder screen stops at the face tracker's licence check; its speed slider and the segment
 * timing behind it (speed, finishing at the limit, deleting the last segment) are driven directly,
 * and the sticker packs the recorder offers are unpacked at app start.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void theSpeedSliderSettlesOnTheLastChoiceMadeMidSlide() {
        // A plain activity hosts the view so that it is attached and laid out, and idling the main
        // looper runs that pending layout before the first click.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpeedSelectView speeds = new SpeedSelectView(activity, null);
        activity.setContentView(speeds);
        shadowOf(Looper.getMainLooper()).idle();
        speeds.findViewById(R.id.sg_btn_very_fast).performClick();
        // Only 10 ms of looper time passes before the second click, so it lands while the first
        // choice is still settling. The later full second lets every posted step finish, and the
        // test expects both the speed and the indicator margin to follow the last click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        speeds.findViewById(R.id.sg_btn_normal).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Speed.NORMAL, speeds.getSpeed());
        // A left margin of 0 is where the test expects the slide indicator to rest for the normal
        // choice.
        assertEquals(0, ((RelativeLayout.LayoutParams) speeds.findViewById(R.id.sg_iv_slide).getLayoutParams()).leftMargin);
    }

    @Test
    public void recorderRefusesWithoutFaceTrackerLicence() {
        AppController.getInstance().install(RuntimeEnvironment.getApplication());
        MusicEntity song = new MusicEntity();
        song.name = "夏日晴天";
        // start records an activity launch on the application, and the shadow hands back that
        // intent so the container can be built from it under test.
        RecordFragment.start(RuntimeEnvironment.getApplication(), song);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Robolectric.buildActivity(ContainerActivity.class, intent).setup();
            fail("the recorder opened without a face tracker licence");
        } catch (RuntimeException e) {
            // The licence failure can be wrapped in the lifecycle's own exceptions, so the cause
            // chain is walked until a message mentions the activation failure. If none does, the
            // loop stops at the deepest cause and the assertion fails on that cause's message.
            Throwable cause = e;
            while (cause.getCause() != null && !String.valueOf(cause.getMessage()).contains("activation failed")) {
                cause = cause.getCause();
            }
            assertTrue(String.valueOf(cause.getMessage()).contains("ULSee Multi-Face Tracker activation failed"));
        }
    }

    @Test
    public void filterPacksUnpackFromAssetsIntoTheFilterList() throws Exception {
        AppController.getInstance().install(RuntimeEnvironment.getApplication());
        // External storage is reported as mounted before StoragePaths creates its directories and
        // before the packs are unpacked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.ensureDirectories();
        FilterManager.downloadFilters();
        List<FilterInfo> filters = FilterManager.loadFilters();
        // Eight entries are expected. The first is the clear entry checked at the end, so only the
        // seven after it have icon files to wait for.
        assertEquals(8, filters.size());
        // Unpacking may still be running after loadFilters returns, so the test polls until every
        // one of the seven icons exists as a file on disk.
        waitFor("the filter packs", () -> {
            for (FilterInfo filter : filters.subList(1, filters.size())) {
                if (!new File(filter.iconUrl).isFile()) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(filters.get(0).clear);
    }

    @Test
    public void segmentsFollowSpeedFinishAtLimitAndDeleteLast() throws Exception {
        // ticks holds the clip position of each tick since the last start, because onStart clears
        // it; events keeps the order of starts, finishes and segment changes.
        final List<Integer> ticks = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        CameraTimer timer = new CameraTimer();
        timer.addListener(new RecordController.RecordProgressListener() {
            public void onTick(CameraTimer t, int cur, int total) { ticks.add(cur); }
            public void onFinish(CameraTimer t) { events.add("finish"); }
            public void onStart(CameraTimer t) { ticks.clear(); events.add("start"); }
            public void onSegmentAdded(CameraTimer t, int cur, int total) { events.add("segment " + cur); }
            public void onLastSegmentRemoved(CameraTimer t, int cur, int total) { events.add("removed " + cur); }
            public void onSegmentsCleared(CameraTimer t, int cur, int total) { events.add("cleared"); }
        });
        // With a 2000 ms total, the second run carries on from the end of the first segment until
        // getElapsedTime reads exactly 2000, which is when onFinish is expected.
        timer.setTotalDuration(2000);

        // FAST records a 16 ms step of the clip per 32 ms tick.
        timer.start(Speed.FAST);
        waitFor("some fast ticks", () -> ticks.size() >= 4);
        // The segment is closed after stop returns, so the test waits for hasSegments before
        // reading the elapsed time that marks the first segment's end.
        timer.stop();
        waitFor("the first segment", timer::hasSegments);
        long first = timer.getElapsedTime();
        // Consecutive ticks must differ by exactly 16; for example, four ticks read p, p+16, p+32
        // and p+48.
        for (int i = 1; i < ticks.size(); i++) {
            assertEquals(16, ticks.get(i) - ticks.get(i - 1));
        }
        // The first segment spans 0 to first, and a few FAST ticks are expected to stay below the
        // minimum duration.
        assertArrayEquals(new long[]{0, first}, timer.getLastSegmentTimes());
        assertTrue(!timer.hasMinimumDuration());

        // VERY_SLOW steps 128 ms a tick and stops at the limit.
        timer.start(Speed.VERY_SLOW);
        waitFor("the limit", () -> events.contains("finish"));
        // onStart cleared ticks, so indexes 0 and 1 are the first two VERY_SLOW ticks.
        assertEquals(128, ticks.get(1) - ticks.get(0));
        assertEquals(2000, timer.getElapsedTime());
        assertTrue(timer.isMaxDurationReached());

        timer.removeLastSegment();
        // Idling the main looper delivers the removal callback before the checks. The checks
        // require elapsed time to fall back to the first segment's end and the last event to name
        // that position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, timer.getElapsedTime());
        assertEquals("removed " + first, events.get(events.size() - 1));
        timer.quit();
    }
}
