package com.zaltatro.game.showguys.msg.callback;

import com.zaltatro.game.showguys.msg.entities.ContactEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;

import java.util.ArrayList;

/**
 * Interfaces of the contact list: the view that shows the contacts, the presenter handed to it,
 * the loader and the loader's callback.
 */
public class ContactCallbacks {

    public interface ContactToken {
    }

    public interface ContactListener extends ResultCallback<ContactToken> {
        void onContactsChanged(ArrayList<ContactEntity> contacts);
    }

    public interface ContactLoader {
        void load(ContactListCallback callback);
    }

    public interface ContactListCallback {
        void onContacts(ArrayList<ContactEntity> contacts);
    }
}
