/*
 * Keeps one contacts-version number per signed-in user in t_contactsver, keyed by masterId.
 * getLocalVersion reads the row for the session user, and saveVersion updates it when the number
 * changes or inserts it when absent; both do nothing when no user is in the session.
 */
package com.zaltatro.game.showguys.data.db.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.game.showguys.data.entity.ContactsVerEntity;
import com.zaltatro.game.showguys.session.UserSession;

import java.util.List;

public class ContactsVerTable extends BaseTable<ContactsVerEntity> {

    private static ContactsVerTable instance = null;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static ContactsVerTable getSqlBuilder() {
        if (instance == null) {
            instance = new ContactsVerTable();
        }
        return instance;
    }

    @Override
    ContactsVerEntity readEntity(Cursor c) {
        return readVersion(c);
    }

    @Override
    ContentValues toContentValues(ContactsVerEntity entity) {
        return toValues(entity);
    }

    @Override
    void defineColumns() {
        addIntColumn("version");
        addTextColumn("masterId");
    }

    @Override
    String getTableName() {
        return "t_contactsver";
    }

    /**
     * masterId is a long put into a TEXT column, stored as its decimal text, which is why lookups
     * pass "" + userId.
     */
    ContentValues toValues(ContactsVerEntity contactsVerTable) {
        ContentValues values = null;

        if (contactsVerTable != null) {
            values = new ContentValues();
            values.put("version", contactsVerTable.getVersion());
            values.put("masterId", contactsVerTable.getMasterId());
        }

        return values;
    }

    ContactsVerEntity readVersion(Cursor c) {
        ContactsVerEntity contactsVerTable = null;
        if (c != null && !c.isClosed()) {
            contactsVerTable = new ContactsVerEntity();

            contactsVerTable.setVersion(c.getInt(c.getColumnIndex("version")));

            // Long.parseLong throws NumberFormatException if masterId is NULL or not numeric.
            contactsVerTable.setMasterId(Long.parseLong(c.getString(c.getColumnIndex("masterId"))));

        }
        return contactsVerTable;
    }


    /**
     * 获取本地通讯录版本号
     */
    public int getLocalVersion() {
        // Stays 0 when no user is in the session or no row exists for that user, so a missing row
        // reads as version 0.
        int localVer = 0;
        if (UserSession.getPreferences().getUser() != null) {
            long userId = UserSession.getPreferences().getUser().getUserId();
            List<ContactsVerEntity> lists = super.findWhere("masterId", "" + userId);
            if (lists != null && lists.size() > 0) {
                ContactsVerEntity entity = lists.get(0);
                localVer = entity.getVersion();
            }
        }
        return localVer;
    }

    /**
     * 保存通讯录版本号
     */
    public void saveVersion(int version) {
        if (UserSession.getPreferences().getUser() != null) {
            long userId = UserSession.getPreferences().getUser().getUserId();
            List<ContactsVerEntity> lists = super.findWhere("masterId", "" + userId);
            if (lists != null && lists.size() > 0) {
                ContactsVerEntity entity = lists.get(0);
                // Skips the write when the stored number already matches.
                if (entity.getVersion() != version) {
                    entity.setVersion(version);
                    super.updateWhere("masterId", "" + userId, entity);
                }
            } else {
                // No row yet for this user: insert one, e.g. user 42 with version 3 stores
                // masterId "42" and version 3.
                ContactsVerEntity entity = new ContactsVerEntity();
                entity.setMasterId(userId);
                entity.setVersion(version);
                super.insert4(entity);
            }
        }

    }
}
