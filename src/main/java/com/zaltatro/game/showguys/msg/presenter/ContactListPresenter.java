/*
 * Connects a contact view with a ContactLoader. The constructor registers this presenter with the
 * view, and loadContacts asks the model for contacts and posts the result to the view through
 * MainThread.
 */
package com.zaltatro.game.showguys.msg.presenter;

import com.zaltatro.game.showguys.msg.callback.ContactCallbacks;
import com.zaltatro.game.showguys.msg.entities.ContactEntity;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

public class ContactListPresenter implements ContactCallbacks.ContactToken {

    ContactCallbacks.ContactListener view;
    ContactCallbacks.ContactLoader model;

    public ContactListPresenter(ContactCallbacks.ContactListener view, ContactCallbacks.ContactLoader model){
        this.view = view;
        this.model = model;
        // Registration happens in the constructor, so the view holds this presenter before any
        // load is requested.
        view.setPresenter(this);
    }

    public void loadContacts() {
        model.load(new ContactCallbacks.ContactListCallback() {

            @Override
            public void onContacts(final ArrayList<ContactEntity> entities) {
                // 一切到UI线程
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view receives the same list instance the model produced, and it may
                        // be null.
                        view.onContactsChanged(entities);
                    }
                });
            }
        });
    }
}
