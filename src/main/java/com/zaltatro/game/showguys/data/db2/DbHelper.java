/*
 * Opens the app's single SQLite database at version 1 with the application context from
 * AppController, and on first creation builds the user, contacts and contacts-version tables from
 * each table object's generated CREATE statement.
 */
package com.zaltatro.game.showguys.data.db2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.game.showguys.data.db.user.ContactsTable;
import com.zaltatro.game.showguys.data.db.user.ContactsVerTable;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.globle.AppController;

public class DbHelper extends SQLiteOpenHelper {

    // 数据库名称
    private final static String DB_NAME = "showguys_db";
    // 数据库版本
    private final static int VERSION = 1;

    private DbHelper() {
        super(AppController.getInstance().getContext(), DB_NAME, null, VERSION);
    }

    /**
     * The holder class is initialized on the first getInstance call, which makes creation lazy and
     * thread-safe through Java class initialization.
     */
    static class InstanceHolder {
        static DbHelper instance = new DbHelper();
    }

    public static DbHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs only when the database file does not yet exist; buildCreateSql is called here once per
     * table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserDao.getSqlBuilder().buildCreateSql());
        db.execSQL(ContactsTable.getSqlBuilder().buildCreateSql());
        db.execSQL(ContactsVerTable.getSqlBuilder().buildCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void close() {
        this.getWritableDatabase().close();
    }
}
