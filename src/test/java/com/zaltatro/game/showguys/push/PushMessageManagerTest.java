/*
 * Feeds a push SDK transmit message with a JSON payload to the push message manager singleton, and
 * checks through a registered listener the one entity it builds. The title, content and kugouId
 * pass through unchanged. msgType 7 is expected from version "v7", and jumpType 19 from a payload
 * jumpType of 2.
 */
package com.zaltatro.game.showguys.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {

    @Test
    public void turnsAPayloadIntoAnEntityForEachListener() throws Exception {
        final List<PushMsgEntity> received = new ArrayList<PushMsgEntity>();
        PushMessageManager manager = PushMessageManager.getInstance();
        manager.addListener(new PushMessageManager.PushMsgListener() {
            @Override
            public void onPushMessage(PushMsgEntity pushMsg) {
                received.add(pushMsg);
            }
        });
        GTTransmitMessage message = new GTTransmitMessage();
        message.setPayload(("{\"version\":\"v7\",\"type\":1,\"typeSmall\":1,\"title\":\"Liked\",\"content\":\"Ann liked you\","
                + "\"UserId\":12,\"jumpData\":{\"jumpType\":2,\"kugouId\":9000000001}}").getBytes("UTF-8"));

        manager.handleTransmitMessage(message);

        assertEquals(1, received.size());
        PushMsgEntity entity = received.get(0);
        assertEquals(7, entity.getMsgType());
        assertEquals("Liked", entity.getTitle());
        assertEquals("Ann liked you", entity.getContent());
        assertEquals(19, entity.getJumpType());
        assertEquals(9000000001L, entity.getJumpKugouId());
        // After handing the entity to its listener, the manager's message list must still be
        // empty.
        assertTrue(manager.getMessages().isEmpty());
    }
}
