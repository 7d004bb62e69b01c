package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Custom rows of a chat list: types 1 to getViewTypeCount() (0 = no custom row), and the row for a
 * message (null = the built-in row).
 */
public interface MessageViewProvider {
    int getViewTypeCount();

    int getMessageViewType(EMMessage message);

    BaseChatRow createMessageView(EMMessage message, int position, BaseAdapter adapter);
}
