/*
 * Runs the push path end to end under Robolectric. Registering and initializing the SDK starts
 * service intents, which runPushService replays into SGIntentService by hand. The stub server must
 * then record a bindClient request carrying the SDK's client id. Two payloads are fed to the SDK
 * and replayed the same way, and each must post one notification on the manager held by
 * NotificationHelper. The first notification's tap intent, handed to NotificationReceiver, must
 * start the profile screen in a new task.
 */
package com.zaltatro.game.showguys.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pushed message becomes a notification whose tap opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        startBackend();
        app = RuntimeEnvironment.getApplication();
        // Clears SGIntentService's static client id and registration flag, so each test starts
        // with no client id and not registered.
        SGIntentService.clientId = null;
        SGIntentService.registered = false;
        signIn(10001);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the ones bound at start
    }

    /** Runs the push service for each intent the push SDK started (the SDK is one per process). */
    private void runPushService() {
        // Empties the started-service queue. Each intent builds a fresh service, which is created
        // and given one start command, until getNextStartedService returns null.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(SGIntentService.class, intent).create().startCommand(0, 1);
        }
    }

    private static int boundClients() {
        try {
            // Counts the bindClient requests the stub server has recorded. Any exception is turned
            // into an AssertionError, so this can be called inside waitFor's lambda.
            return StubServer.records("user/bindClient").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void payloadIsNotifiedAndItsTapOpensTheProfile() throws Exception {
        PushManager.getInstance().registerPushIntentService(app, SGIntentService.class);
        PushManager.getInstance().initialize(app, null);
        runPushService();
        waitFor("the client id to be bound", () -> boundClients() > 0);
        // The id sent to the server must equal the client id the SDK reports.
        assertEquals(PushManager.getInstance().getClientid(app), lastRecord("user/bindClient").getString("userClientId"));

        String payload = "{\"version\":\"v-10001\",\"type\":0,\"typeSmall\":0,\"title\":\"新的关注\",\"content\":\"小明关注了你\","
                + "\"ToUserId\":10001,\"jumpData\":{\"jumpType\":2,\"kugouId\":7001}}";
        PushManager.getInstance().receivePayload(app, payload.getBytes(StandardCharsets.UTF_8));
        runPushService();
        // The manager is read by reflection from NotificationHelper's private field, so the shadow
        // counts the notifications that this helper posted.
        final NotificationManager manager = ReflectionHelpers.getField(NotificationHelper.getInstance(), "notificationManager");
        waitFor("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新的关注", shadowOf(notification).getContentTitle().toString());
        assertEquals("小明关注了你", shadowOf(notification).getContentText().toString());

        // A second tappable push (to the message list) leaves the first one's tap as it was.
        String second = "{\"version\":\"v-10002\",\"type\":0,\"typeSmall\":0,\"title\":\"新消息\",\"content\":\"你有新消息\","
                + "\"ToUserId\":10001,\"jumpData\":{\"jumpType\":6}}";
        PushManager.getInstance().receivePayload(app, second.getBytes(StandardCharsets.UTF_8));
        runPushService();
        waitFor("the second notification", () -> shadowOf(manager).getAllNotifications().size() == 2);

        // The first notification's saved intent is read only after the second post, so the second
        // post must not have changed it. The intent is handed to NotificationReceiver directly
        // rather than sent through the PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        new NotificationReceiver().onReceive(app, tap);
        Intent opened = nextStarted();
        assertEquals(PersonalHomeFragment2.class.getName(), fragmentOf(opened));
        // The activity is started from a receiver's context, not an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
