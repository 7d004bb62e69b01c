package com.zaltatro.game.showguys.msg.chat;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages from the service account ("kankanservicenew") to the signed-in user: pushes and the
 * service chat's auto-reply become messages of the service chat. Without a signed-in IM user there
 * is no chat to put them in, and nothing is sent.
 */
public class ChatMessageSender {
    public static final String SERVICE_USER = "kankanservicenew";

    private static final String AUTO_REPLY = "{\"title\":\"已收到你的留言，遇到问题也可以直接提交反馈哦\","
            + "\"btntext\":\"提交反馈\",\"jumpdata\":{\"jumpType\":21}}";

    /**
     * A feedback card whose button opens the feedback screen; null without a signed-in user.
     */
    public static EMMessage createAutoReplyMessage() {
        return createServiceMessage(AUTO_REPLY, "is_autoreply_msg");
    }

    /**
     * A card with the title and a button that performs the jump in jumpJson (jumpType, VideoId,
     * VideoImgUrl, kugouId), as FeedbackChatRow reads it.
     */
    public static void sendJumpMessage(String jumpJson, String title, String buttonText) throws JSONException {
        JSONObject body = new JSONObject().put("title", title).put("btntext", buttonText)
                .put("jumpdata", new JSONObject(jumpJson));
        send(createServiceMessage(body.toString(), "is_autoreply_msg"), System.currentTimeMillis());
    }

    public static void sendTextMessage(String content, long time) {
        send(createServiceMessage(content, null), time);
    }

    static EMMessage createServiceMessage(String body, String flag) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            return null;
        }
        EMMessage message = EMMessage.createTxtSendMessage(body, me);
        message.setFrom(SERVICE_USER);
        if (flag != null) {
            message.setAttribute(flag, true);
        }
        return message;
    }

    static void send(EMMessage message, long time) {
        if (message != null) {
            message.setMsgTime(time);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }
}
