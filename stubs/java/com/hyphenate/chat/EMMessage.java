package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK's EMMessage: one chat message with its direction, body,
 * send status and progress, and read acknowledgement.
 */
public class EMMessage {

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    ChatType chatType = ChatType.Chat;
    EMMessageBody body;
    String from;
    String msgId;
    int progress;
    boolean acked;

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getMsgId() {
        return msgId;
    }

    public int progress() {
        return progress;
    }

    public boolean isAcked() {
        return acked;
    }
}
