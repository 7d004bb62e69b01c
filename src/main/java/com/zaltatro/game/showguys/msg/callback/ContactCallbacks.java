package com.zaltatro.game.showguys.msg.callback;

import com.zaltatro.game.showguys.msg.entities.ContactEntity;

import java.util.ArrayList;

/**
 * The conversation list: the view asks its presenter to load, the presenter reads the stored
 * contacts through the loader and hands them to the view.
 */
public interface ContactCallbacks {

    interface ContactToken {
        void loadContacts();
    }

    interface ContactListener {
        void setPresenter(ContactToken presenter);

        void onContactsChanged(ArrayList<ContactEntity> contacts);
    }

    interface ContactLoader {
        void load(ContactListCallback callback);
    }

    interface ContactListCallback {
        void onContacts(ArrayList<ContactEntity> contacts);
    }
}
