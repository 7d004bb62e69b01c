/*
 * On an assistant push, fetches the assistant's message and adds it to the service chat. The push
 * entity itself is not read. On success, a non-empty text becomes a text message, and a non-empty
 * video hash becomes an intro-video card; both use the server's user time. The unread count then
 * rises by one. Errors are dropped.
 */
package com.zaltatro.game.showguys.msg.chat;

import android.text.TextUtils;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.push.PushMsgEntity;
import com.zaltatro.game.showguys.response.VideoMessageResp;
import com.zaltatro.showguys.framework.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assistant pushes (msgType 8) fetch the assistant's message (common/getassistant): its text and its
 * intro video (an IntroVideoChatRow card) join the service chat, with one unread.
 */
public class AssistantContactHandler {
    private static final AssistantContactHandler instance = new AssistantContactHandler();

    public static AssistantContactHandler getInstance() {
        return instance;
    }

    public void dispatch(PushMsgEntity pushMsgEntity) {
        ShowGuysApi.getAssistant(new ResponseCallback<VideoMessageResp>() {
            @Override
            public void onSuccess(VideoMessageResp response) {
                if (!TextUtils.isEmpty(response.getMessage2())) {
                    // Both messages carry the server's time, so they sort by when the assistant
                    // message was made, not by when it arrived.
                    ChatMessageSender.sendTextMessage(response.getMessage2(), response.getUserTime());
                }
                if (!TextUtils.isEmpty(response.getVideoHash())) {
                    try {
                        // The card body uses the keys videotitle, videothumb and videohash, and
                        // the is_introvideo_msg attribute marks it. Without a signed-in IM user,
                        // createServiceMessage gives null and send skips it.
                        String body = new JSONObject().put("videotitle", response.getVideoMsg())
                                .put("videothumb", response.getVideoImg())
                                .put("videohash", response.getVideoHash()).toString();
                        ChatMessageSender.send(ChatMessageSender.createServiceMessage(body, "is_introvideo_msg"),
                                response.getUserTime());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Adds exactly one, whether zero, one or two messages were added.
                ContactManager.getInstance().updateUnreadCount(1);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }
}
