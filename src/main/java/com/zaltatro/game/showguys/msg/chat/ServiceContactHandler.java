package com.zaltatro.game.showguys.msg.chat;

import com.zaltatro.game.showguys.push.PushMsgEntity;

/**
 * Service notices (push msgType 9) become text messages of the service chat and one unread.
 */
public class ServiceContactHandler {
    private static final ServiceContactHandler instance = new ServiceContactHandler();

    public static ServiceContactHandler getInstance() {
        return instance;
    }

    public void dispatch(PushMsgEntity pushMsgEntity) {
        ChatMessageSender.sendTextMessage(pushMsgEntity.getContent(), pushMsgEntity.getTimestamp());
        ContactManager.getInstance().updateUnreadCount(1);
    }
}
