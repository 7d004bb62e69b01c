/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMChatManager, which no registry serves. Chats live
 * in memory: a message the local user sends goes into the conversation with its recipient; a
 * message from another user to the local user is stored in the conversation with its sender, as
 * unread, and handed to every registered EMMessageListener. Attachments are local files only.
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null && createIfNotExists && username != null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * Nothing is sent over a network: the message is stored, and one addressed to the local user is
     * delivered at once. A message sent while nobody is logged in fails.
     */
    public void sendMessage(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        if (message.getFrom() == null) {
            message.setFrom(me);
        }
        if (me == null || message.getTo() == null) {
            message.status = EMMessage.Status.FAIL;
            if (message.callback != null) {
                message.callback.onError(EMError.INVALID_USER_NAME, "not logged in");
            }
            return;
        }
        EMMessage received = message;
        if (me.equals(message.getFrom())) {
            message.direct = EMMessage.Direct.SEND;
            message.status = EMMessage.Status.SUCCESS;
            message.progress = 100;
            conversationOf(message.getTo()).append(message);
            if (message.callback != null) {
                message.callback.onSuccess();
            }
            received = me.equals(message.getTo()) ? message.copy() : null;
        }
        if (received != null && me.equals(received.getTo())) {
            received.direct = EMMessage.Direct.RECEIVE;
            received.status = EMMessage.Status.SUCCESS;
            received.unread = true;
            conversationOf(received.getFrom()).append(received);
            for (EMMessageListener listener : listeners) {
                listener.onMessageReceived(Collections.singletonList(received));
            }
        }
    }

    private EMConversation conversationOf(String username) {
        return getConversation(username, EMConversation.EMConversationType.Chat, true);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.find(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /**
     * There is no file server: an attachment is "downloaded" when its local file is on disk.
     */
    public void downloadAttachment(EMMessage message) {
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        if (message.callback != null) {
            if (new File(body.getLocalUrl()).exists()) {
                message.callback.onProgress(100, null);
                message.callback.onSuccess();
            } else {
                message.callback.onError(EMError.FILE_NOT_FOUND, "file not found: " + body.getLocalUrl());
            }
        }
    }

    public void downloadThumbnail(EMMessage message) {
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        body.thumbnailStatus = new File(body.thumbnailLocalPath()).exists()
                ? EMFileMessageBody.EMDownloadStatus.SUCCESSED : EMFileMessageBody.EMDownloadStatus.FAILED;
        for (EMMessageListener listener : listeners) {
            listener.onMessageChanged(message, body.thumbnailStatus);
        }
    }

    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException("not logged in");
        }
        EMMessage message = getMessage(msgId);
        if (message != null) {
            message.acked = true;
        }
    }

    /**
     * After a login only the newest message of each chat is kept in memory, as the SDK does; older
     * ones come back through EMConversation.loadMoreMsgFromDB.
     */
    public synchronized void loadAllConversations() {
        for (EMConversation conversation : conversations.values()) {
            conversation.trimToLast();
        }
    }

    synchronized void clear() {
        conversations.clear();
    }
}
