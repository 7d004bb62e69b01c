/*
 * Runs EffectTask on real encoded media and checks the mp4 it writes. draft builds a one-part
 * draft with a song, a lyric file and a solid PNG in the draft's storage directory. publish starts
 * the task, blocks on a latch until the first onSuccess or onFail, then checks that only one
 * result was reported. Native media code is loaded before each test, and the single task instance
 * is shut down after each test. The second test shows that a failed publish leaves no output or
 * AAC file, and that the same task can then be run again successfully.
 */
package com.zaltatro.game.showguys.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoEffect;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.showguys.video.TestMedia;
import com.zaltatro.showguys.video.effect.OnEffectProgressListener;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatParamsUtils;
import com.zaltatro.showguys.video.videoutils.VideoParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Publishing composes each part (cut, time effect, lyric rows with the watermark), the song as
 * AAC, and merges them into one mp4.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final EffectTask task = new EffectTask();
    /**
     * Written from the task's callbacks, so copy-on-write lists keep the test thread's reads
     * consistent.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final List<Boolean> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        TestMedia.loadNative();
    }

    @After
    public void tearDown() {
        task.shutdown();
    }

    private VideoClipDraft draft(File video) throws Exception {
        File dir = tmp.getRoot();
        File lyric = new File(dir, "song.lrc");
        // Lyric rows start at 0, 1.5 and 20 s; the part keeps only 3 s, so the row at 20 s lies
        // past its end.
        Files.write(lyric.toPath(), "[00:00.00]first row\n[00:01.50]second row\n[00:20.00]late row\n"
                .getBytes(StandardCharsets.UTF_8));
        MusicEntity music = new MusicEntity();
        music.songPath = TestMedia.tone(dir, "song.mp3", 6).getPath();
        music.lyricPath = lyric.getPath();
        music.rangeStart = 0;
        VideoClipDraft draft = new VideoClipDraft();
        draft.setOriginMusic(music);
        VideoPart part = new VideoPart();
        part.filePath = video.getPath();
        part.partStartTime = 0;
        // The part covers 0-4000 ms of the clip but keeps only 500-3500, so the composed part
        // lasts 3000 ms, which the duration check expects within 100 ms.
        part.partEndTime = 4000;
        part.rangStartTime = 500;
        part.rangEndTime = 3500;
        part.effect = VideoEffect.Builder.create().withType(VideoEffect.EFFECT_TYPE_GHOST).build();
        part.effect.startTime = 1000;
        part.effect.endTime = 2000;
        draft.addVideoPart(part);

        // The 60x60 solid PNG goes into the draft's storage directory, which mkdirs creates first
        // because nothing else has made it yet.
        File flag = new File(draft.getStorageDir(), "flag.png");
        flag.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff8800);
        try (OutputStream out = new FileOutputStream(flag)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return draft;
    }

    /**
     * Publishes and returns the one result reported (true for onSuccess).
     */
    private boolean publish(VideoClipDraft draft, File out) throws Exception {
        // One count: whichever of onSuccess or onFail comes first releases the wait.
        final CountDownLatch done = new CountDownLatch(1);
        // Only results is cleared, so each call counts just its own outcome while progress values
        // add up across calls.
        results.clear();
        task.setProgressListener(1000, new OnEffectProgressListener() {
            @Override
            public void onFail() {
                results.add(false);
                done.countDown();
            }

            @Override
            public void onProgress(int max, int value) {
                // The max given to setProgressListener must come back as every callback's max.
                assertEquals(1000, max);
                progress.add(value);
            }

            @Override
            public void onSuccess() {
                results.add(true);
                done.countDown();
            }
        });
        task.execute(draft, out.getPath());
        // Waits up to 120 s for the first outcome, then another 300 ms so that a second, stray
        // callback would already be in results when the size is checked.
        assertTrue(done.await(120, TimeUnit.SECONDS));
        Thread.sleep(300);
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void composesThePartWithEffectLyricsWatermarkAndSong() throws Exception {
        // A 240x160, 4 s counter clip; the brightness of each output frame shows where the picture
        // jumps back.
        File video = TestMedia.counter(tmp.getRoot(), "part.mp4", 240, 160, 4);
        File out = new File(tmp.getRoot(), "result.mp4");
        assertTrue(publish(draft(video), out));
        VideoParams params = FfmpegFormatParamsUtils.getVideoParams(out.getPath());
        assertEquals(3000, params.duration, 100);
        assertTrue(params.hasAudioStream);
        // the ghost range 1-2 s plays four times at 4x: the picture goes back three times and the
        // part keeps its 3 s
        List<Double> frames = TestMedia.brightness(out);
        // 75 frames for the 3 s part is 25 frames per second.
        assertEquals(75, frames.size());
        int back = 0;
        for (int i = 1; i < frames.size(); i++) {
            // A brightness drop of more than 4 from the previous frame counts as one jump back.
            if (frames.get(i) < frames.get(i - 1) - 4) back++;
        }
        assertEquals(3, back);
        // Exactly two PNGs named after the clip with tmp0 and tmp1 suffixes are left beside it,
        // and no third.
        assertTrue(new File(video.getPath() + "tmp0.png").exists());
        assertTrue(new File(video.getPath() + "tmp1.png").exists());
        assertFalse(new File(video.getPath() + "tmp2.png").exists());
        assertFalse(progress.isEmpty());
        for (int value : progress) {
            assertTrue(value >= 0 && value <= 1000);
        }
    }

    @Test
    public void aPartThatCannotBeComposedFailsThePublishAndARetryReportsOnce() throws Exception {
        // A 64x48 clip; the part is then pointed at a path that does not exist, so composing it
        // fails.
        File video = TestMedia.video(tmp.getRoot(), "part.mp4", 64, 48, 4, false);
        VideoClipDraft draft = draft(video);
        draft.getVideoParts().get(0).filePath = new File(tmp.getRoot(), "gone.mp4").getPath();
        File out = new File(tmp.getRoot(), "result.mp4");
        assertFalse(publish(draft, out));
        assertFalse(out.exists());
        // The song's .aac file, named after its mp3 path, must not be left behind by the failed
        // run.
        assertFalse(new File(draft.getOriginMusic().songPath + ".aac").exists());

        // Restoring the path and publishing again on the same task must succeed and still report
        // exactly one result.
        draft.getVideoParts().get(0).filePath = video.getPath();
        assertTrue(publish(draft, out));
        assertTrue(out.exists());
    }
}
