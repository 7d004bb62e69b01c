/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMMessage, which no registry serves: one chat
 * message with its body, direction, state and attributes. As in the SDK, a flag stored as an int
 * reads as a boolean (non-zero is true) and one stored as a boolean reads as an int (true is 1).
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type {TXT, IMAGE, FILE}

    public enum Direct {SEND, RECEIVE}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    private final String msgId = String.valueOf(lastId.incrementAndGet());
    private final Type type;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private String from;
    private String to;
    private EMMessageBody body;
    private long msgTime = System.currentTimeMillis();
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    int progress;
    boolean acked;
    boolean unread;
    EMCallBack callback;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(to);
        return message;
    }

    /**
     * Returns null when the image file does not exist, as the SDK does.
     */
    public static EMMessage createImageSendMessage(String path, boolean sendOriginal, String to) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        EMMessage message = createSendMessage(Type.IMAGE);
        message.addBody(new EMImageMessageBody(new File(path)));
        message.setTo(to);
        return message;
    }

    /**
     * The copy gets a new id and the default direction, status, progress, acked and unread state
     * and no callback. The body object itself is shared with the original, not duplicated.
     */
    EMMessage copy() {
        EMMessage copy = new EMMessage(type);
        copy.from = from;
        copy.to = to;
        copy.body = body;
        copy.msgTime = msgTime;
        copy.attributes.putAll(attributes);
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    /**
     * Always Chat in this stub, whereas the SDK returns the chat type of the message, so group and
     * chat-room messages report those types there.
     */
    public ChatType getChatType() {
        return ChatType.Chat;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public int progress() {
        return progress;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Integer) {
            return (Integer) value != 0;
        }
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
