package com.zaltatro.game.showguys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.db.dao.VideoDraftDao;
import com.zaltatro.game.showguys.data.row.TagItem;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ApiConfig;
import com.zaltatro.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared pieces of the ring's tests: the stub backend (stubs/server, with its seed users) as the
 * app's hosts, and helpers to open screens through ContainerActivity and wait for background work.
 */
public final class RingTestSupport {

    private RingTestSupport() {
    }

    /** Points the app at the stub backend and reloads its seed data. */
    public static void startBackend() throws Exception {
        ApiConfig.BASE_URL = StubServer.useForApp();
        StubServer.reset();
    }

    /** The last record the backend kept for cmd (feedback, crash logs, push client ids), or null. */
    public static JSONObject lastRecord(String cmd) throws Exception {
        JSONArray records = StubServer.records(cmd);
        return records.length() == 0 ? null : records.getJSONObject(records.length() - 1);
    }

    /** A seed user as the backend sends it to that user. */
    public static User seedUser(long id) throws Exception {
        return User.parseUser(StubServer.user(id));
    }

    /** Puts a seed user into the session, signed in with its token. */
    public static User signIn(long id) throws Exception {
        User user = seedUser(id);
        UserSession.getPreferences().setUser(user);
        return user;
    }

    /** Writes a draft file with one song (as the editor saves it) and its t_video_draft row. */
    public static VideoClipDraft saveDraft(String songName) throws Exception {
        VideoClipDraft draft = new VideoClipDraft();
        MusicEntity music = new MusicEntity();
        music.name = songName;
        draft.setBgMusic(music);
        String path = draft.getConfigFilePath();
        java.nio.file.Files.write(new java.io.File(path).toPath(),
                VideoClipDraft.toJson(draft).getBytes(StandardCharsets.UTF_8));
        TagItem row = new TagItem();
        row.label = path;
        VideoDraftDao.getInstance().save(row);
        return draft;
    }

    /** Runs the main looper (advancing its clock) until cond holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity start and returns its intent. */
    public static Intent nextStarted() throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor("an activity start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The fragment class an intent for ContainerActivity names. */
    public static String fragmentOf(Intent intent) {
        return intent.getStringExtra("fragment_class");
    }

    /** Opens a screen the way ActivityNavigator does and returns its host. */
    public static ContainerActivity open(Class<? extends Fragment> fragment, Bundle args) throws InterruptedException {
        ContainerActivity.start(RuntimeEnvironment.getApplication(), fragment.getName(), args, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The start is logged for results too; forget it so later checks see only new starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    public static Fragment hosted(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.sg_fl_content);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown TextView under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Text of the latest ToastUtils toast (a custom view), or null. */
    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
