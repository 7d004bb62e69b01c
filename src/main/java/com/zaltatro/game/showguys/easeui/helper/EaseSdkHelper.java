package com.zaltatro.game.showguys.easeui.helper;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.push.NotificationHelper;
import com.zaltatro.game.showguys.push.PushMsgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat kit's entry point (also known as EaseManager): starts the IM client, keeps the stack of
 * the app's foreground activities and tells the user of messages for chats not on screen.
 */
public class EaseSdkHelper {
    private static final EaseSdkHelper instance = new EaseSdkHelper();
    private final List<Activity> activities = new ArrayList<Activity>();
    private final Notifier notifier = new Notifier();

    public static EaseSdkHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        EMClient.getInstance().init(context);
    }

    public synchronized void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public class Notifier {
        /**
         * Counts one unread and shows a notification that opens the message list (jump 23).
         */
        public void onNewMessage(EMMessage message) {
            ContactManager.getInstance().updateUnreadCount(1);
            PushMsgEntity notice = new PushMsgEntity();
            notice.setTitle(message.getFrom());
            notice.setContent("发来一条新消息");
            notice.setJumpType(23);
            NotificationHelper.getInstance().showNotification(notice);
        }
    }
}
