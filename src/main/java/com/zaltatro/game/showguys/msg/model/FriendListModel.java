/*
 * Reads the current user's stored contacts from ContactsTable and fills in each one through
 * ContactManager. It then drops two special entries when the user's like or fans count is zero or
 * less. When nothing is found it resets the stored contact version to 0. The work runs
 * synchronously, and the callback is invoked on the caller's thread.
 */
package com.zaltatro.game.showguys.msg.model;

import com.zaltatro.game.showguys.data.db.user.ContactsTable;
import com.zaltatro.game.showguys.data.db.user.ContactsVerTable;
import com.zaltatro.game.showguys.msg.callback.ContactCallbacks;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.msg.entities.ContactEntity;
import com.zaltatro.game.showguys.session.UserSession;

import java.util.ArrayList;

public class FriendListModel implements ContactCallbacks.ContactLoader {
    private final String tag = "FriendListModel";

    @Override
    public void load(ContactCallbacks.ContactListCallback callback) {

        loadFriends(callback);
    }

    private void loadFriends(ContactCallbacks.ContactListCallback callback) {

        // With a null callback nothing is read at all.
        if(callback != null){
            // The user id is matched as a string against masteruserid, e.g. 1234 becomes "1234".
            ArrayList<ContactEntity> entities = (ArrayList) ContactsTable.getSqlBuilder().findWhere("masteruserid", "" + UserSession.getPreferences().getUser().getUserId());
            if (entities != null && entities.size() > 0) {
                // fill info
                ContactEntity deleteEntity = null;
                // Only the last match for each special id is kept, so at most one entry of each
                // kind is removed.
                ContactEntity deleteFansEntity = null;
                for (int i = 0; i < entities.size(); i++) {
                    // Info is filled for every entry, including the ones removed below.
                    ContactManager.fillContactInfo(entities.get(i));

                    // 去除没被赞列表
                    if ((UserSession.getPreferences().getUser().getBeLikeNum() <= 0) && (entities.get(i).getContact().getUserId() == -2)) {
                        deleteEntity = entities.get(i);
                    }

                    // 去除没粉丝列表
                    if ((UserSession.getPreferences().getUser().getFansNum() <= 0) && (entities.get(i).getContact().getUserId() == -3)) {
                        deleteFansEntity = entities.get(i);
                    }
                }

                // Removal waits until after the loop, so indices do not shift during iteration.
                if (deleteEntity != null) {
                    entities.remove(deleteEntity);
                }

                if (deleteFansEntity != null) {
                    entities.remove(deleteFansEntity);
                }
            }
            else {
                // reset contact version
                ContactsVerTable.getSqlBuilder().saveVersion(0);
            }
            // The callback gets the list as returned by the query, which may be empty or null when
            // the version was just reset.
            callback.onContacts(entities);
        }
    }
}
