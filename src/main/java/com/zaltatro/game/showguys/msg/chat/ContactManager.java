package com.zaltatro.game.showguys.msg.chat;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zaltatro.game.showguys.data.db.user.ContactsTable;
import com.zaltatro.game.showguys.data.db.user.ContactsVerTable;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.msg.entities.ContactEntity;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.response.FriendListResp;
import com.zaltatro.game.showguys.response.FriendListResponse;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.showguys.framework.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the signed-in user's contacts (t_contacts) in step with the server and the unread count
 * (UserSession new_msg_num) that the message button's red dot shows. Besides the friends the server
 * lists, the contact list always holds the service chat and the likes (-2) and fans (-3) entries.
 */
public class ContactManager {

    public interface ContactListener {
        void onUnreadChanged(int num);

        void onContactsChanged();
    }

    private static ContactManager instance;
    private final List<ContactListener> listeners = new CopyOnWriteArrayList<ContactListener>();

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    public void addListener(ContactListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ContactListener listener) {
        listeners.remove(listener);
    }

    /**
     * Without a local version (first sync, or the list was found empty) the whole list is fetched,
     * otherwise only the changes since that version.
     */
    public void syncContacts() {
        if (ContactsVerTable.getSqlBuilder().getLocalVersion() > 0) {
            refresh();
        } else {
            refreshAll();
        }
    }

    /**
     * The server's whole friend list replaces the stored one.
     */
    public void refreshAll() {
        ShowGuysApi.getMyFriends(new ResponseCallback<FriendListResponse>() {
            @Override
            public void onSuccess(FriendListResponse response) {
                User me = UserSession.getPreferences().getUser();
                if (me == null) {
                    return;
                }
                ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
                contacts.add(toContact(me, fixedContact(-1, ChatMessageSender.SERVICE_USER, "系统消息")));
                contacts.add(toContact(me, fixedContact(-2, null, "喜欢提醒")));
                contacts.add(toContact(me, fixedContact(-3, null, "关注提醒")));
                if (response.getUsers() != null) {
                    for (User user : response.getUsers()) {
                        contacts.add(toContact(me, user));
                    }
                }
                // Both tables are locked in upsert's order before the transaction starts, so a user
                // write on another thread can't hold the user table while waiting for this transaction.
                synchronized (ContactsTable.getSqlBuilder()) {
                    synchronized (UserDao.getSqlBuilder()) {
                        ContactsTable.getSqlBuilder().replaceAll(contacts);
                    }
                }
                ContactsVerTable.getSqlBuilder().saveVersion(response.getUserFriendVer());
                notifyContactsChanged();
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    /**
     * Applies the friends added (likeList) and removed (unLikeList) since the stored version.
     */
    public void refresh() {
        ShowGuysApi.getMyFriendsVersion(ContactsVerTable.getSqlBuilder().getLocalVersion(),
                new ResponseCallback<FriendListResp>() {
                    @Override
                    public void onSuccess(FriendListResp response) {
                        User me = UserSession.getPreferences().getUser();
                        if (me == null) {
                            return;
                        }
                        if (response.getLikeUsers() != null) {
                            for (User user : response.getLikeUsers()) {
                                ContactsTable.getSqlBuilder().upsert(toContact(me, user));
                            }
                        }
                        if (response.getUnLikeUsers() != null) {
                            ArrayList<ContactEntity> removed = new ArrayList<ContactEntity>();
                            for (User user : response.getUnLikeUsers()) {
                                removed.add(toContact(me, user));
                            }
                            ContactsTable.getSqlBuilder().removeAll(removed);
                        }
                        ContactsVerTable.getSqlBuilder().saveVersion(response.getFriendVer());
                        notifyContactsChanged();
                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                });
    }

    public void updateUnreadCount(int num) {
        UserSession.getPreferences().addNewMsgCount(num);
        int total = UserSession.getPreferences().getNewMsgCount();
        for (ContactListener listener : listeners) {
            listener.onUnreadChanged(total);
        }
    }

    /**
     * Fills the last message, its time and the unread count from the contact's chat, when there
     * is one.
     */
    public static void fillContactInfo(ContactEntity contact) {
        if (contact.getContact() == null || contact.getContact().getEasymobName() == null) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(contact.getContact().getEasymobName(), EMConversation.EMConversationType.Chat, false);
        EMMessage last = conversation != null ? conversation.getLastMessage() : null;
        if (last != null) {
            contact.setLastMsg(describe(last));
            contact.setLastMsgTime(last.getMsgTime());
            contact.setNewMsgNum(conversation.getUnreadMsgCount());
        }
    }

    /**
     * Card messages carry JSON (feedback and push cards have a title, video cards none).
     */
    static String describe(EMMessage message) {
        if (message.getType() == EMMessage.Type.IMAGE) {
            return "[图片]";
        } else if (message.getType() != EMMessage.Type.TXT) {
            return "[文件]";
        }
        String text = ((EMTextMessageBody) message.getBody()).getMessage();
        try {
            JSONObject json = new JSONObject(text);
            return json.has("title") ? json.optString("title") : "[视频]";
        } catch (JSONException e) {
            return text;
        }
    }

    private static User fixedContact(long userId, String imName, String nickName) {
        User user = new User();
        user.setUserId(userId);
        user.setEasymobName(imName);
        user.setNickName(nickName);
        return user;
    }

    private static ContactEntity toContact(User me, User user) {
        ContactEntity contact = new ContactEntity();
        contact.setMasterId(me.getUserId());
        contact.setContact(user);
        return contact;
    }

    private void notifyContactsChanged() {
        for (ContactListener listener : listeners) {
            listener.onContactsChanged();
        }
    }
}
