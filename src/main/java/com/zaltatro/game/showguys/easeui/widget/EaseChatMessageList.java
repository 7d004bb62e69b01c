/*
 * Wraps a divider-less ListView in a SwipeRefreshLayout and fills it with one one-to-one
 * conversation through a private adapter. init binds the conversation, the avatar and an optional
 * row provider, then selects the last message. The refresh methods reload the adapter from the
 * conversation and may scroll; they run inline on the main thread and are posted there from other
 * threads. Each time a row is bound it gets the click listener and an avatar URL chosen by the
 * message's direction.
 */
package com.zaltatro.game.showguys.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.zaltatro.game.showguys.easeui.widget.chatrow.BaseChatRow;
import com.zaltatro.game.showguys.easeui.widget.chatrow.FileChatRow;
import com.zaltatro.game.showguys.easeui.widget.chatrow.ImageChatRow;
import com.zaltatro.game.showguys.easeui.widget.chatrow.MessageViewProvider;
import com.zaltatro.game.showguys.easeui.widget.chatrow.TextChatRow;
import com.zaltatro.game.showguys.session.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one chat in a pull-to-refresh list. Rows come from the provider when it has one
 * for a message, otherwise text, image or file rows. The refresh calls may come from any thread;
 * the list changes on the main thread.
 */
public class EaseChatMessageList extends FrameLayout {

    public interface MessageItemClickListener extends BaseChatRow.OnBubbleClickListener {
        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);

        void onResendClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);
    }

    /**
     * Custom view types are offset by this count so they never collide with the built-in ones.
     */
    private static final int BUILT_IN_TYPES = 6;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView listView;
    /**
     * Bound to the main looper, so refreshes requested from other threads are applied on the
     * thread where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MessageAdapter adapter;
    private MessageItemClickListener itemClickListener;

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        swipeRefreshLayout.addView(listView);
        addView(swipeRefreshLayout);
    }

    /**
     * The conversation is looked up as a one-to-one chat by the other user's name.
     */
    public void init(String toChatUsername, String nickName, String avatarUrl, MessageViewProvider provider) {
        adapter = new MessageAdapter(EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EMConversation.EMConversationType.Chat, true), avatarUrl, provider);
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public EMMessage getItem(int position) {
        return adapter.getItem(position);
    }

    public void setItemClickListener(MessageItemClickListener listener) {
        itemClickListener = listener;
    }

    public void refresh() {
        refreshSeekTo(-1);
    }

    /**
     * Integer.MAX_VALUE is clamped to the last index, so the list ends on the newest message;
     * refresh passes -1, which reloads without moving the list.
     */
    public void refreshSelectLast() {
        refreshSeekTo(Integer.MAX_VALUE);
    }

    /**
     * Reloads the messages and, for a position of 0 or more, scrolls there (clamped to the last).
     */
    public void refreshSeekTo(final int position) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Before init there is no adapter, so a refresh then does nothing.
                if (adapter == null) {
                    return;
                }
                adapter.reload();
                if (position >= 0 && adapter.getCount() > 0) {
                    // Example: with 10 messages, refreshSelectLast selects min(MAX_VALUE, 9) = 9;
                    // an empty list skips the selection because there is no valid index.
                    listView.setSelection(Math.min(position, adapter.getCount() - 1));
                }
            }
        };
        // On the main thread the task runs at once, so the list is updated before the call
        // returns; from any other thread it is posted to the handler and applied later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private final EMConversation conversation;
        private final String avatarUrl;
        private final MessageViewProvider provider;
        private List<EMMessage> messages = new ArrayList<EMMessage>();

        MessageAdapter(EMConversation conversation, String avatarUrl, MessageViewProvider provider) {
            this.conversation = conversation;
            this.avatarUrl = avatarUrl;
            this.provider = provider;
        }

        void reload() {
            messages = conversation.getAllMessages();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs this count to cover every value getItemViewType can return, so the
            // provider must count all of its custom types here.
            return BUILT_IN_TYPES + (provider != null ? provider.getViewTypeCount() : 0);
        }

        /**
         * Built-in rows are types 0 to 5 (text, image, file; each sent, then received); custom ones
         * follow them.
         */
        @Override
        public int getItemViewType(int position) {
            EMMessage message = getItem(position);
            int custom = provider != null ? provider.getMessageViewType(message) : 0;
            if (custom > 0) {
                // Custom type 1 becomes 6, type 2 becomes 7, and so on; a provider answer of 0 or
                // less falls back to the built-in mapping.
                return BUILT_IN_TYPES - 1 + custom;
            }
            int type = message.getType() == EMMessage.Type.IMAGE ? 2 : message.getType() == EMMessage.Type.FILE ? 4 : 0;
            // Example: a received image is 2 + 1 = 3, a sent file stays 4, and any type other than
            // image or file is treated as text.
            return message.direct() == EMMessage.Direct.RECEIVE ? type + 1 : type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            // ListView hands back recycled views by view type, so a reused row is of the same kind
            // this adapter built for that type.
            BaseChatRow row = (BaseChatRow) convertView;
            if (row == null && provider != null) {
                // The provider gets the first chance to build a row; a null answer falls through
                // to the built-in kinds.
                row = provider.createMessageView(message, position, this);
            }
            if (row == null) {
                Context context = parent.getContext();
                if (message.getType() == EMMessage.Type.IMAGE) {
                    row = new ImageChatRow(context, message, position, this);
                } else if (message.getType() == EMMessage.Type.FILE) {
                    row = new FileChatRow(context, message, position, this);
                } else {
                    row = new TextChatRow(context, message, position, this);
                }
            }
            String ownAvatar = UserSession.getPreferences().getUser() != null
                    ? UserSession.getPreferences().getUser().getHeadUrl() : null;
            // Every bind, new or recycled, gets the current click listener and an avatar: the
            // contact's for received messages, and for sent ones the signed-in user's head URL, or
            // null when no user is stored.
            row.setUpView(message, position, itemClickListener,
                    message.direct() == EMMessage.Direct.RECEIVE ? avatarUrl : ownAvatar);
            return row;
        }
    }
}
