package com.zaltatro.game.showguys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The application's crash hook sends the stack trace to the server before the process exits. */
@RunWith(RobolectricTestRunner.class)
public class CrashHookTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionReportsTheCrashLog() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // Stops the hook's System.exit, which would end the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            ((ShowGuysApplication) RuntimeEnvironment.getApplication())
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the hook should exit");
        } catch (SecurityException exit) {
            // reached System.exit(0)
        } finally {
            System.setSecurityManager(previous);
        }
        // The backend keeps the log decoded from the Base64 the app sends.
        String log = lastRecord("appService/appFailLog").getString("failDesc");
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
    }
}
