/*
 * Small chat helpers: one maps a numeric chat type to the IM conversation type, and the others
 * report external storage and network state.
 */
package com.zaltatro.game.showguys.easeui.utils;

import android.content.Context;
import android.os.Environment;

import com.hyphenate.chat.EMConversation;
import com.zaltatro.game.showguys.utils.NetworkUtils;

public class ChatUtils {

    /**
     * chatType 1 is a one-to-one chat, 2 a group, anything else a chat room.
     */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        }
        return chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.ChatRoom;
    }

    public static boolean isSdcardExist() {
        // Only the MEDIA_MOUNTED state counts, so storage that is mounted read-only, or absent,
        // returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
