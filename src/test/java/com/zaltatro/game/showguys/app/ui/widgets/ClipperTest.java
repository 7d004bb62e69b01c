/*
 * Exercises the audio waveform clipper and the video range clipper in a bare activity or in the
 * waveform test screen. Each listener turns callbacks into strings in the shared events list.
 * Tests load a generated WAV file, a non-audio file or an empty video file, and awaitEvent idles
 * the main looper until the background load reports. Drags are synthetic MotionEvent sequences,
 * and the resulting start and end values are checked within a small tolerance. The video test
 * traces how a 362 px strip maps to 60 s and how the range is held to at most 30 s.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.audiocliper.BitmapHandleItem;
import com.zaltatro.game.showguys.app.ui.widgets.audiocliper.WaveClipView;
import com.zaltatro.game.showguys.app.ui.widgets.videoclipper.VideoCliperView;
import com.zaltatro.game.showguys.test.WaveFormTestActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    /**
     * Each test starts with an empty list, since JUnit builds a new instance per test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view, int width, int height) {
        // A fixed size followed by an idle gives the view a laid-out width before any audio or
        // video is loaded.
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until an event arrives from a background load.
     */
    private void awaitEvent() throws InterruptedException {
        // The wait is at most about 1000 * 10 ms, or roughly 10 s. It returns quietly on timeout,
        // so the assertions that follow report the failure.
        for (int i = 0; i < 1000 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Grabs a clipper handle at x (on the handles' shared row) and moves it to toX.
     */
    private static void drag(View view, float x, float toX) {
        // All four events use y = 70, and the first move stays at the grab point before the move
        // to toX.
        touch(view, MotionEvent.ACTION_DOWN, x, 70);
        touch(view, MotionEvent.ACTION_MOVE, x, 70);
        touch(view, MotionEvent.ACTION_MOVE, toX, 70);
        touch(view, MotionEvent.ACTION_UP, toX, 70);
    }

    private static void assertClip(String event, long start, long end) {
        String[] range = event.substring("clip ".length()).split("-");
        // A 2 ms tolerance absorbs rounding from the pixel-to-millisecond conversion.
        assertEquals(event, start, Long.parseLong(range[0]), 2);
        assertEquals(event, end, Long.parseLong(range[1]), 2);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A mono 16-bit WAV whose loudness rises second by second.
     */
    private File wav(int seconds, int rate) throws Exception {
        // A 44-byte header plus 2 bytes per sample; 12 s at 22050 Hz gives 44 + 529200 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + seconds * rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + seconds * rate * 2).put("WAVE".getBytes());
        // The fmt chunk declares PCM (1), mono (1), the sample rate, rate * 2 bytes per second,
        // 2-byte blocks and 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(seconds * rate * 2);
        for (int i = 0; i < seconds * rate; i++) {
            // i / rate is integer division, so the amplitude steps up once per second: 1000 in
            // second 0 and 12000 in second 11, which still fits in a short.
            b.putShort((short) (Math.sin(i / 5.0) * 1000 * (1 + i / rate)));
        }
        // TemporaryFolder.newFile throws if the name already exists, so each test builds at most
        // one WAV.
        File f = tmp.newFile("song.wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    private WaveClipView waveView() {
        return listen(new WaveClipView(activity));
    }

    private WaveClipView listen(WaveClipView view) {
        // The callback records range changes as "start-end", finishes as "finished start-end" and
        // clears as "cleared"; onClipChanged is not recorded.
        view.setWaveClipCallback(new WaveClipView.WaveClipCallback() {
            @Override
            public void onCleared() {
                events.add("cleared");
            }

            @Override
            public void onClipChanged(WaveClipView clip, long startMillisec, long endMillisec) {
            }

            @Override
            public void onClipRangeChanged(WaveClipView clip, long clipId, long startMillisec, long endMillisec) {
                events.add(startMillisec + "-" + endMillisec);
            }

            @Override
            public void onClipFinished(WaveClipView clip, long startMillisec, long endMillisec) {
                events.add("finished " + startMillisec + "-" + endMillisec);
            }
        });
        return view;
    }

    @Test
    public void waveformOfAnAudioFileShowsTheRequestedRange() throws Exception {
        WaveClipView view = waveView();
        // The range is set before layout and loading, and the first reported range must still
        // match it within 150 ms.
        view.setTimeRange(2000, 9000);
        show(view, 480, 400);
        view.setAudioPath(wav(12, 22050).getPath());
        awaitEvent();

        String[] range = events.get(0).split("-");
        assertEquals(2000, Long.parseLong(range[0]), 150);
        assertEquals(9000, Long.parseLong(range[1]), 150);
    }

    @Test
    public void aDragBeforeTheWaveformIsBuiltIsIgnoredAndTheAudioStillLoads() throws Exception {
        WaveClipView view = waveView();
        show(view, 480, 400);
        // setAudioPath builds the waveform on the next main-loop turn; the finger is already down.
        view.setAudioPath(wav(12, 22050).getPath());
        touch(view, MotionEvent.ACTION_DOWN, 240, 200);
        touch(view, MotionEvent.ACTION_MOVE, 200, 200);
        touch(view, MotionEvent.ACTION_UP, 200, 200);
        // Touches made before the waveform exists change nothing.
        assertTrue(events.isEmpty());
        awaitEvent();
        // The load still completes afterwards and reports exactly once.
        assertEquals(1, events.size());
    }

    @Test
    public void theWaveformScreensEndHandleIsInItsViewAndDrags() throws Exception {
        File song = wav(12, 22050);
        // Robolectric's MediaPlayer reports a 12000 ms duration for this path only because of this
        // registration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        Activity screen = Robolectric.buildActivity(WaveFormTestActivity.class,
                new Intent().putExtra("filename", song.getPath())).setup().get();
        WaveClipView view = listen((WaveClipView) screen.findViewById(R.id.waver));
        view.setTimeRange(0, 6000);
        awaitEvent();
        // The load's event is dropped so only the drag's events are counted.
        events.clear();

        // Touches go through the window, so they reach the handle only where the view holds it.
        BitmapHandleItem end = ReflectionHelpers.getField(view, "endHandle");
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch x is the view's x in the window plus the handle margin and its current
        // position.
        float x = at[0] + end.getMarginLeft() + end.getPosition();
        // The touch y is the vertical centre of the handle bitmap, offset by the handle's y offset
        // and top margin.
        float y = at[1] + end.getOffsetY() + end.getMarginTop() + end.getHandleBitmap().getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_MOVE, x, y);
        touch(window, MotionEvent.ACTION_MOVE, x - 40, y);
        touch(window, MotionEvent.ACTION_UP, x - 40, y);
        // The drag reports just one event, the finished one, and no range changes.
        assertEquals(1, events.size());
        String[] range = events.get(0).substring("finished ".length()).split("-");
        assertEquals(0, Long.parseLong(range[0]), 150);
        // Moving 40 px left brings the end down from 6000 ms to below 5500.
        assertTrue(events.get(0), Long.parseLong(range[1]) < 5500);
    }

    @Test
    public void aFileThatIsNotAudioClearsTheWaveform() throws Exception {
        File junk = tmp.newFile("junk.wav");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not audio at all".getBytes());
        }
        WaveClipView view = waveView();
        show(view, 480, 400);
        view.setAudioPath(junk.getPath());
        awaitEvent();
        // Unreadable audio produces only the cleared event and no range.
        assertEquals("[cleared]", events.toString());
    }

    @Test
    public void videoClipperHoldsItsRangeWithinThirtySecondsAndTheVideo() throws Exception {
        VideoCliperView view = new VideoCliperView(activity);
        view.setOnVideoCliperCallback(new VideoCliperView.OnVideoCliperCallback() {
            @Override
            public void onLoadFailed() {
                events.add("failed");
            }

            @Override
            public void onClipMoving(VideoCliperView v, long startTime, long endTime) {
            }

            @Override
            public void onVideoLoaded(VideoCliperView v, long duration, long startTime, long endTime) {
                events.add("loaded " + duration + ":" + startTime + "-" + endTime);
            }

            @Override
            public void onClipFinished(VideoCliperView v, long startTime, long endTime) {
                events.add("clip " + startTime + "-" + endTime);
            }
        });
        // The requested end of 90000 ms is past the video's 60000 ms.
        view.setClipRange(0, 90000);
        // 400 px wide at mdpi: the strip is 400 - 2 * 19 = 362 px for 60 s.
        show(view, 400, 86);
        // The file is empty, and the 60000 ms duration is supplied by the caller.
        view.loadVideo(tmp.newFile("clip.mp4").getPath(), 60000);
        awaitEvent();
        // The requested end is capped at the video's end.
        assertEquals("loaded 60000:0-60000", events.get(0));

        // The start handle follows the finger while the range stays at most 30 s or shrinks. The
        // handles are drawn, and grabbed, 19 px right of their strip position.
        drag(view, 19, 79);
        // Dragging 60 px moves the start by 60 * 60000 / 362 ≈ 9945 ms; the range of 50055 ms only
        // shrinks, so the end stays.
        assertClip(events.get(1), 9945, 60000);
        // Widening the range past 30 s pulls the end handle along: 30 s from the new start.
        drag(view, 79, 49);
        // Moving back 30 px puts the start at 30 * 60000 / 362 ≈ 4972, and the end follows to 4972
        // + 30000.
        assertClip(events.get(2), 4972, 34972);
        // The end handle stops at the video's end and pulls the start to 30 s before it.
        drag(view, 230, 1019);
        // The end handle for 34972 ms sits at 34972 * 362 / 60000 ≈ 211, plus 19, which is 230.
        assertClip(events.get(3), 30000, 60000);
    }
}
