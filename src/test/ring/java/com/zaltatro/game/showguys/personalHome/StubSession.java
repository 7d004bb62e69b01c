package com.zaltatro.game.showguys.personalHome;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ApiConfig;
import com.zaltatro.game.showguys.utils.cachedPlayer.MusicService;
import com.zaltatro.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stub backend from its seed data, with a seed user signed into the session, and the music
 * service's binder handed to PlayerController for its later binds.
 */
final class StubSession {
    private StubSession() {
    }

    static User signIn(long id) throws Exception {
        ApiConfig.BASE_URL = StubServer.useForApp();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // PlayerController bound the music service while the application started, before any
            // binder was registered, so its pending onServiceConnected gets none and fails.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException e) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                    Robolectric.setupService(MusicService.class).onBind(null));
        }
        User me = User.parseUser(StubServer.user(id));
        UserSession.getPreferences().setUser(me);
        return me;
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
