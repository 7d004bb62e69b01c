/*
 * Stores conversation contacts per owning user, keyed by the pair masteruserid and userid, and
 * keeps the referenced User rows in step through UserDao. Writing a contact first upserts its
 * User, then updates the existing row for that pair or inserts a new one; because insert4 is
 * routed to upsert, the base insertAll and replaceAll also upsert each entry. Reading a row
 * rebuilds the ContactEntity and loads its User by userId. The owner and user ids live in TEXT
 * columns, so lookups pass them as decimal strings.
 */
package com.zaltatro.game.showguys.data.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaltatro.game.showguys.data.db2.DbHelper;
import com.zaltatro.game.showguys.msg.entities.ContactEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;

import java.util.ArrayList;
import java.util.List;

public class ContactsTable extends BaseTable<ContactEntity> {//联系人

    private static ContactsTable instance = null;

    /**
     * Lazily creates the single shared table; synchronized so concurrent first calls build one
     * instance.
     */
    public static synchronized ContactsTable getSqlBuilder() {
        if (instance == null) {
            instance = new ContactsTable();
        }
        return instance;
    }

    /**
     * Gives any caller of insert4, including insertAll, upsert behaviour for contacts.
     */
    @Override
    public long insert4(ContactEntity o) {
        return upsert(o);
    }

    @Override
    ContactEntity readEntity(Cursor c) {
        return readContact(c);
    }

    @Override
    ContentValues toContentValues(ContactEntity entity) {
        return toValues(entity);
    }

    @Override
    void defineColumns() {
        addIntColumn("ContactType");
        addTextColumn("lastMsg");
        addTextColumn("newMsgTime");
        addIntColumn("newMsgNum");
        addTextColumn("userid");
        addTextColumn("masteruserid");
    }

    @Override
    String getTableName() {
        return "t_contacts";
    }

    /**
     * userid is left out when the entity has no contact, so an insert leaves that column NULL and
     * an update keeps its stored value.
     */
    ContentValues toValues(ContactEntity contactEntity) {
        ContentValues values = null;

        if (contactEntity != null) {
            values = new ContentValues();
            values.put("ContactType", contactEntity.getContactType());
            values.put("lastMsg", contactEntity.getLastMsg());
            values.put("newMsgTime", contactEntity.getLastMsgTime());
            values.put("newMsgNum", contactEntity.getNewMsgNum());
            if (contactEntity.getContact() != null) {
                values.put("userid", contactEntity.getContact().getUserId());
            }
            values.put("masteruserid", contactEntity.getMasterId());
        }

        return values;
    }

    ContactEntity readContact(Cursor c) {
        ContactEntity contactEntity = null;
        if (c != null && !c.isClosed()) {
            contactEntity = new ContactEntity();

            contactEntity.setContactType(c.getInt(c.getColumnIndex("ContactType")));

            contactEntity.setLastMsg(c.getString(c.getColumnIndex("lastMsg")));

            // newMsgTime is a TEXT column holding the time as decimal text; Long.parseLong throws
            // NumberFormatException on a NULL or non-numeric value.
            contactEntity.setLastMsgTime(Long.parseLong(c.getString(c.getColumnIndex("newMsgTime"))));

            contactEntity.setNewMsgNum(c.getInt(c.getColumnIndex("newMsgNum")));

            String useridStr = c.getString(c.getColumnIndex("userid"));

            if (!TextUtils.isEmpty(useridStr)) {

                // Only the first matching User is attached; the contact stays null when the id has
                // no User row.
                List<User> users = UserDao.getSqlBuilder().findWhere("userId", useridStr);
                if (users != null && users.size() > 0) {
                    contactEntity.setContact(users.get(0));
                }
            }

            // masterId keeps its default when the column is NULL or empty.
            String masterIdStr = c.getString(c.getColumnIndex("masteruserid"));
            if (!TextUtils.isEmpty(masterIdStr)) {
                contactEntity.setMasterId(Long.parseLong(masterIdStr));
            }

        }

        return contactEntity;
    }


    /**
     * 替换所有本地通讯录
     */
    public synchronized boolean replaceAll(ArrayList<ContactEntity> contactEntities) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            // Clearing and reinserting share this outer transaction, so the delete commits only
            // together with the inserts; insertAll's own transaction nests inside it.
            db.beginTransaction();
            super.clearTable();
            super.insertAll(contactEntities);
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 刪除所有本地通讯录
     */
    public synchronized boolean removeAll(ArrayList<ContactEntity> contactEntities) {
        boolean result = false;
        if (contactEntities != null && contactEntities.size() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                db.beginTransaction();
                for (ContactEntity entity : contactEntities) {
                    // Each entity needs a contact; both ids become decimal strings to match the
                    // TEXT columns, e.g. master 7 and user 42 give the arguments {"7", "42"}.
                    super.deleteWhereAll(new String[]{"masteruserid", "userid"}, new String[]{"" + entity.getMasterId(), "" + entity.getContact().getUserId()});
                }
                db.setTransactionSuccessful();
                result = true;
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * 单条数据，增加或更新，同时增加或更新其联系人用户
     */
    public synchronized long upsert(ContactEntity contactEntity) {
        long id = 0;
        if (contactEntity != null) {
            // The User row is written first so readContact can later resolve userid to it.
            if (contactEntity.getContact() != null) {
                UserDao.getSqlBuilder().upsertUser(contactEntity.getContact());
            }
            // The pair lookup dereferences the contact, so a contact is required on this path.
            List<ContactEntity> lists = super.findWhereAll(new String[]{"masteruserid", "userid"}, new String[]{"" + contactEntity.getMasterId(), "" + contactEntity.getContact().getUserId()});
            // This branch returns the updated-row count; the insert branch returns the new rowid
            // or -1, which insertAll treats as failure.
            if (lists != null && lists.size() > 0) {
                //存在更新
                id = super.updateWhereAll(new String[]{"masteruserid", "userid"}, new String[]{"" + contactEntity.getMasterId(), "" + contactEntity.getContact().getUserId()}, contactEntity);
            } else {
                // super.insert4 goes straight to the database insert; calling the overridden
                // insert4 would loop back into upsert.
                id = super.insert4(contactEntity);
            }
        }
        return id;
    }

}
