package com.zaltatro.game.showguys.personalHome;

import com.zaltatro.game.showguys.RingTestSupport;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The stub backend from its seed data with a seed user signed in; any song plays for a second. */
final class StubSession {
    private StubSession() {
    }

    static User signIn(long id) throws Exception {
        RingTestSupport.startBackend();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return RingTestSupport.signIn(id);
    }

    /** Adds a work for user id to the backend (the seed's clip, already on the upload host). */
    static void addVideo(long id, String title) throws Exception {
        String base = StubServer.start();
        new URL(base + "media/clip.mp4").openStream().close();
        HttpURLConnection post = (HttpURLConnection) new URL(base + "video/upload").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(new JSONObject().put("Header", new JSONObject().put("KugouId", id).put("Token", "token-" + id))
                    .put("Body", new JSONObject().put("videoHash", "clip").put("videoTitle", title))
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        post.getInputStream().close();
    }

    /** A field of a user as the backend now holds it ("" when absent). */
    static String field(long id, String name) {
        try {
            return StubServer.user(id).optString(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
