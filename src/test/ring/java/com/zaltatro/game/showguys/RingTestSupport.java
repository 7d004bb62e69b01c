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

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.db.dao.VideoDraftDao;
import com.zaltatro.game.showguys.data.row.TagItem;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ApiConfig;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared pieces of the ring's tests: a backend on 127.0.0.1 that answers each API command with the
 * envelope and keeps the last body posted per command (it also answers the QQ and WeChat sign-in
 * hosts), and helpers to open screens through ContainerActivity and wait for background work.
 */
public final class RingTestSupport {
    private static HttpServer server;
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> bodies = new ConcurrentHashMap<>();

    private RingTestSupport() {
    }

    /** Starts the backend once per JVM and forgets what earlier tests set or posted. */
    public static synchronized void startBackend() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", RingTestSupport::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("showguys.api.baseUrl", base + "/v1/");
        System.setProperty("showguys.upload.url", base + "/upload");
        System.setProperty("showguys.qq.authUrl", base + "/qq/authorize");
        System.setProperty("showguys.qq.meUrl", base + "/qq/me?access_token=%s&unionid=1");
        System.setProperty("showguys.wechat.accessTokenUrl", base + "/wx/token?appid=%s&secret=%s&code=%s");
        ApiConfig.BASE_URL = base + "/v1/";
        answers.clear();
        bodies.clear();
    }

    /** The "Data" the backend sends for cmd (default: an empty object). */
    public static void answer(String cmd, String data) {
        answers.put(cmd, data);
    }

    /** The "Body" of the last request for cmd, or null if none came. */
    public static JSONObject posted(String cmd) {
        return bodies.get(cmd);
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String request = read(exchange.getRequestBody());
            String reply;
            if (path.startsWith("/v1/")) {
                String cmd = path.substring(4);
                JSONObject form = new JSONObject(request.isEmpty() ? "{}" : request);
                Object body = form.opt("Body");
                bodies.put(cmd, body instanceof JSONObject ? (JSONObject) body : new JSONObject());
                String data = answers.containsKey(cmd) ? answers.get(cmd) : "{}";
                reply = "{\"RespCode\":1,\"Errmsg\":\"\",\"Data\":" + data + "}";
            } else if (path.equals("/qq/authorize")) {
                reply = "{\"access_token\":\"qq-token\",\"openid\":\"qq-openid\"}";
            } else if (path.equals("/qq/me")) {
                reply = "callback( {\"client_id\":\"1\",\"openid\":\"qq-openid\",\"unionid\":\"qq-union\"} );";
            } else if (path.equals("/wx/token")) {
                reply = "{\"access_token\":\"wx-token\",\"openid\":\"wx-openid\",\"unionid\":\"wx-union\"}";
            } else {
                reply = "{}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** A user as the backend sends it (see User.parseUser). */
    public static String userJson(long id, String nickName, int status) {
        return "{\"kugouId\":" + id + ",\"userNickName\":\"" + nickName + "\",\"userToken\":\"token-" + id
                + "\",\"userName\":\"u" + id + "\",\"userStatus\":" + status + ",\"userSex\":1"
                + ",\"userEasymobName\":\"im" + id + "\",\"userEasymobPwd\":\"pw" + id + "\"}";
    }

    /** Puts a signed-in user into the session. */
    public static User signIn(long id, int status) throws Exception {
        User user = User.parseUser(new JSONObject(userJson(id, "阿明", status)));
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
