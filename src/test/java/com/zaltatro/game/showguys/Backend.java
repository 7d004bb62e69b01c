package com.zaltatro.game.showguys;

import android.os.Looper;

import com.zaltatro.game.showguys.utils.ApiConfig;
import com.zaltatro.showguys.framework.util.Components;
import com.zaltatro.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stub backend for the presenter tests: started with its seed data, with ApiConfig pointed at
 * it and a seed user signed in.
 */
public final class Backend {

    /** userId 0 signs nobody in, so calls that need a user are refused with 1001. */
    public static void start(long userId) throws IOException {
        ApiConfig.BASE_URL = StubServer.useForApp();
        StubServer.reset();
        Components.Initializer.init(RuntimeEnvironment.getApplication());
        signIn(userId);
    }

    public static void signIn(long userId) {
        Components.appInfo.setUserId(userId);
        Components.appInfo.setToken(userId == 0 ? "" : "token-" + userId);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
