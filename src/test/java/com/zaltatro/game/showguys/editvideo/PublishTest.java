/*
 * Drives the video editor end to end against the local backend, signed in as user 10001. draft
 * writes a one-part draft into its cache directory with a merged video, a song and a lyric file,
 * saves its JSON at the config path and stores that path as a draft row. The first test opens the
 * editor, picks an effect, publishes, and waits for the toast; it then expects the row gone, the
 * editor finishing and the title among the user's videos. The second test picks a topic from a
 * dialog and saves the draft. It expects the topic in the JSON, a single row, the part file kept
 * and an unreferenced mp4 removed.
 */
package com.zaltatro.game.showguys.editvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.db.dao.VideoDraftDao;
import com.zaltatro.game.showguys.data.row.TagItem;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.response.VideoListResponse;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.video.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A draft opened in the editor gets a time effect and is published: composed, uploaded and registered. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() throws Exception {
        // Starts the backend and signs in as 10001; the getUserVideos lookup in the first test
        // asks for the same id.
        Backend.start(10001);
        signIn(10001);
        AppController.getInstance().install(RuntimeEnvironment.getApplication());
        // Emptied so the row counts below see only the rows each test creates.
        VideoDraftDao.getInstance().deleteAll();
        ToastUtils.init(RuntimeEnvironment.getApplication());
        // External storage is reported mounted before StoragePaths makes its directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.ensureDirectories();
        TestMedia.loadNative();
        // Every source the shadow media player opens reports a 2000 ms duration with no
        // preparation delay, the same as the draft's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void draftWithEffectIsPublishedToTheUsersWorks() throws Exception {
        VideoClipDraft draft = draft();
        VideoEditFragment.openEditor(RuntimeEnvironment.getApplication(), draft, true);
        // openEditor only starts an activity; the test takes the recorded intent and builds the
        // activity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContainerActivity editor = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();

        click(editor, R.id.sg_btn_effect);
        RecyclerView effects = (RecyclerView) editor.findViewById(R.id.sg_rv_effect);
        // The effect list gets a fixed 720x200 size and layout so its rows have positions that tap
        // can hit.
        effects.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 720, 200);
        tap(effects, effects.getChildAt(1)); // 鬼畜
        assertEquals(View.VISIBLE, editor.findViewById(R.id.sg_layout_top).getVisibility());
        click(editor, R.id.sg_btn_ok);

        click(editor, R.id.sg_btn_publish);
        // Composed files whose names start with sg_result appear in the draft's cache directory.
        final File dir = new File(draft.getCacheDir());
        waitFor("the publish", () -> {
            // The thumbnail is the composed video's first frame.
            File[] results = dir.listFiles((d, name) -> name.startsWith("sg_result"));
            // listFiles gives null when the directory cannot be listed, so an empty array is used
            // instead.
            for (File f : results == null ? new File[0] : results) {
                // The shadow retriever only returns frames that have been added, so each poll adds
                // a 16x16 frame at time 0 for every result file found so far.
                ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), 0,
                        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
            }
            return "发布成功".equals(lastToastText());
        });
        // After publishing, the draft's row is removed.
        assertTrue(VideoDraftDao.getInstance().query3(null, null, null).isEmpty());
        // Publishing closes the creation screens, the editor among them.
        waitFor("the editor to close", editor::isFinishing);

        final List<String> works = new ArrayList<>();
        // Page 1 of 20 of user 10001's videos. Errors are ignored, so a failed lookup shows up as
        // a timeout of the wait below.
        ShowGuysApi.getUserVideos(10001, 1, 20, 0, new ResponseCallback<VideoListResponse>() {
            @Override
            public void onSuccess(VideoListResponse response) {
                for (VideoEntity video : response.getVideos()) {
                    works.add(video.getVideoTitle());
                }
            }

            @Override
            public void onError(int code) {
            }
        });
        waitFor("the published video among the user's works", () -> works.contains("夏日的歌"));
    }

    @Test
    public void topicIsChosenAndDraftSavedWithoutStrayFiles() throws Exception {
        VideoClipDraft draft = draft();
        // A 1 s clip in the draft's cache directory that no part refers to; after saving it must
        // be gone.
        File stray = TestMedia.video(new File(draft.getCacheDir()), "stray.mp4", 160, 288, 1, false);
        VideoEditFragment.openEditor(RuntimeEnvironment.getApplication(), draft, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContainerActivity editor = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();

        click(editor, R.id.sg_layout_topic);
        // The topic picker opens as a dialog, so its list is taken from the latest dialog.
        final RecyclerView topics = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.sg_rv_topic);
        final View[] row = new View[1];
        // Topics come from the backend, so each poll lays the list out again at 720x1280 and looks
        // for the row that shows the wanted topic.
        waitFor("the topics", () -> {
            topics.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            topics.layout(0, 0, 720, 1280);
            for (int i = 0; i < topics.getChildCount(); i++) {
                if (findText(topics.getChildAt(i), "夏日歌会") != null) {
                    row[0] = topics.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        tap(topics, row[0]);
        // The chosen topic is shown with a leading #.
        assertEquals("#夏日歌会", text(editor.getWindow().getDecorView(), R.id.sg_tv_topic));

        click(editor, R.id.sg_btn_save_draft);
        // Polls the saved JSON until it carries a topic.
        waitFor("the saved topic", () -> VideoClipDraft.loadFromFile(draft.getConfigFilePath()).getTopic() != null);
        // The save closes the shared database on its worker after the insert; the editor closes
        // only once that is done, so the query below does not race it.
        waitFor("the editor to close", editor::isFinishing);
        assertEquals("夏日歌会", VideoClipDraft.loadFromFile(draft.getConfigFilePath()).getTopic().title);
        // Still one row after saving, so saving a draft whose row already exists does not add a
        // duplicate.
        assertEquals(1, VideoDraftDao.getInstance().query3(null, null, null).size());
        assertTrue(new File(draft.getVideoParts().get(0).filePath).exists());
        assertTrue(!stray.exists());
    }

    /**
     * Any RuntimeException from lastToast becomes null, so the polling wait keeps trying instead
     * of failing.
     */
    private static String lastToastText() {
        try {
            return lastToast();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A two-second part with its merged video and the seed song, saved as the editor saves drafts. */
    private static VideoClipDraft draft() throws Exception {
        VideoClipDraft draft = new VideoClipDraft();
        File dir = new File(draft.getCacheDir());
        VideoPart part = new VideoPart();
        part.filePath = TestMedia.video(dir, "part0.mp4", 160, 288, 2, false).getAbsolutePath();
        // The start times keep their defaults; the end times of 2000 match the 2 s clip.
        part.partEndTime = 2000;
        part.rangEndTime = 2000;
        draft.addVideoPart(part);
        File merged = new File(dir, "merged.mp4");
        // The merged result is a plain copy of the single part.
        Files.copy(new File(part.filePath).toPath(), merged.toPath());
        draft.resultFile = merged.getAbsolutePath();
        draft.setDuration(2000);
        draft.setTitle("夏日的歌");
        MusicEntity song = new MusicEntity();
        song.name = "晴天乐队 - 夏日晴天";
        song.hashKey = "e0f62b0b35978ca8176bb6425d105e26";
        song.songPath = TestMedia.tone(dir, "song.mp3", 3).getAbsolutePath();
        File lyric = new File(dir, "song.lrc");
        Files.write(lyric.toPath(), "[00:00.00]夏日的风\n[00:00.70]吹过海面\n".getBytes(StandardCharsets.UTF_8));
        song.lyricPath = lyric.getAbsolutePath();
        song.rangeStart = 0;
        // The song is used from 0 to 2000 ms, the same length as the draft.
        song.rangeEnd = 2000;
        song.duration = 2000;
        draft.setOriginMusic(song);
        // Saved as the editor saves: the JSON at the config path, then a row whose label is that
        // path.
        Files.write(new File(draft.getConfigFilePath()).toPath(),
                VideoClipDraft.toJson(draft).getBytes(StandardCharsets.UTF_8));
        TagItem row = new TagItem();
        row.label = draft.getConfigFilePath();
        VideoDraftDao.getInstance().save(row);
        return draft;
    }

    private static void tap(RecyclerView list, View child) {
        // The child's centre in the list's coordinates, since the events are dispatched to the
        // list.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down event and an up event 50 ms later at the same point form the tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
