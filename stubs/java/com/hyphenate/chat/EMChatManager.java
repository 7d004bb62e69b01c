package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate IM SDK's chat manager. Messages are kept in memory by id.
 */
public class EMChatManager {

    private final EMClient client;
    final Map<String, EMMessage> messages = new LinkedHashMap<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Messages live only in memory, so there is nothing stored to load. */
    public void loadAllConversations() {
    }

    /**
     * Marks a received message as read. Needs a signed-in user, like the SDK.
     */
    public void ackMessageRead(String from, String msgId) throws HyphenateException {
        if (client.getCurrentUser() == null) {
            throw new HyphenateException("not logged in");
        }
        EMMessage message = messages.get(msgId);
        if (message != null && from != null && from.equals(message.getFrom())) {
            message.acked = true;
        }
    }
}
