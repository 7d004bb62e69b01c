/*
 * Lists contacts in a ListView through ContactAdapter. presenter.loadContacts asks for data, and
 * the answer arrives in onContactsChanged with a list, which swaps the adapter's list and redraws.
 * Reloads start on resume, on ContactManager contact changes or a positive unread count, and on
 * Hyphenate messages received while resumed. Listeners are paired with the lifecycle: the
 * chat-manager listener onResume and onPause, the ContactManager listener onViewCreated and
 * onDestroyView.
 */
package com.zaltatro.game.showguys.msg.chat2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.msg.callback.ContactCallbacks;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.msg.entities.ContactEntity;
import com.zaltatro.game.showguys.msg.model.FriendListModel;
import com.zaltatro.game.showguys.msg.presenter.ContactListPresenter;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list: each contact with its last message, time and unread count, plus the likes
 * (-2) and fans (-3) entries. Opening it clears the unread count of the message button; new
 * messages and contact changes reload it.
 */
public class MessageListFragment extends BaseTitleFragment implements ContactCallbacks.ContactListener,
        ContactManager.ContactListener, EMMessageListener, AdapterView.OnItemClickListener {

    /**
     * Assigned only in setPresenter; every loadContacts call here needs that callback to have
     * happened first.
     */
    private ContactCallbacks.ContactToken presenter;
    private final ContactAdapter adapter = new ContactAdapter();

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_messagelist;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("消息");
        ListView listView = (ListView) findViewById2(R.id.sg_lv_contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The new presenter is not stored here; the field above gets it only through setPresenter.
        new ContactListPresenter(this, new FriendListModel());
        ContactManager.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so messages arriving while another
        // screen is in front cause no reload; the loadContacts below catches up on return.
        EMClient.getInstance().chatManager().addMessageListener(this);
        UserSession.getPreferences().clearNewMsgCount();
        // If ContactManager reports this 0 back through onUnreadChanged, the num > 0 check there
        // ignores it, so only the loadContacts below runs.
        ContactManager.getInstance().updateUnreadCount(0);
        presenter.loadContacts();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContactManager.getInstance().removeListener(this);
    }

    @Override
    public void setPresenter(ContactCallbacks.ContactToken presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onContactsChanged(ArrayList<ContactEntity> contacts) {
        // A null result becomes an empty list, so getCount and getItem never see null.
        adapter.contacts = contacts != null ? contacts : new ArrayList<ContactEntity>();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onContactsChanged() {
        presenter.loadContacts();
    }

    @Override
    public void onUnreadChanged(int num) {
        // Only positive counts reload; a count of 0 comes from clearing, as in onResume.
        if (num > 0) {
            presenter.loadContacts();
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        presenter.loadContacts();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ids -2 and -3 are the likes and fans entries; any other id opens a chat with that
        // user.
        User user = adapter.getItem(position).getContact();
        if (user.getUserId() == -2) {
            ActivityNavigator.startActivity(getContext(), LikeMsgFragment.class);
        } else if (user.getUserId() == -3) {
            ActivityNavigator.startActivity(getContext(), FansMsgFragment.class);
        } else {
            ActivityNavigator.startActivity(getContext(), ChatFragment.class, ChatFragment.createUserArguments(user));
        }
    }

    private class ContactAdapter extends BaseAdapter {
        List<ContactEntity> contacts = new ArrayList<ContactEntity>();

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public ContactEntity getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given; every field below, including the unread badge's
            // visibility, is set each time so a reused row keeps nothing from its previous
            // contact.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.sg_item_contact, parent, false);
            ContactEntity contact = getItem(position);
            User user = contact.getContact();
            ImageView avatarView = (ImageView) view.findViewById(R.id.sg_iv_avatar);
            // An empty or null head URL shows the default avatar; otherwise the URL is loaded as a
            // circle.
            if (!TextUtils.isEmpty(user.getHeadUrl())) {
                ImageLoader.loadCircle(avatarView, user.getHeadUrl());
            } else {
                avatarView.setImageResource(R.drawable.sg_img_avatar_default);
            }
            ((TextView) view.findViewById(R.id.sg_tv_name)).setText(user.getNickName());
            ((TextView) view.findViewById(R.id.sg_tv_lastmsg)).setText(contact.getLastMsg());
            ((TextView) view.findViewById(R.id.sg_tv_msgtime)).setText(
                    contact.getLastMsgTime() > 0 ? CommonUtils.formatChatTime(contact.getLastMsgTime()) : "");
            // With newMsgNum 3 the badge shows "3"; with 0 or less it is hidden.
            TextView unreadView = (TextView) view.findViewById(R.id.sg_tv_unread);
            unreadView.setVisibility(contact.getNewMsgNum() > 0 ? View.VISIBLE : View.GONE);
            unreadView.setText(String.valueOf(contact.getNewMsgNum()));
            return view;
        }
    }
}
