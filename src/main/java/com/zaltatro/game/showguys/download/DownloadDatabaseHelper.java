/*
 * Supplies the one SQLite helper behind the download records: it names the database file, reports
 * schema version 1 and creates the Download table on first open. A lazily built singleton lets
 * callers such as DownloadTable share that helper.
 */
package com.zaltatro.game.showguys.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.db.BaseDatabaseHelper;

class DownloadDatabaseHelper extends BaseDatabaseHelper {
    private static DownloadDatabaseHelper instance;

    /**
     * Builds the helper on the first call and is synchronized, so two threads can't each create
     * one. Later calls ignore their context argument and return the first instance.
     */
    public static synchronized DownloadDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabaseHelper(context);
        }
        return instance;
    }

    private final String databaseName = "GBox.db";
    private final int databaseVersion = 1;

    private DownloadDatabaseHelper(Context context) {
        super(context);
    }

    @Override
    protected String getDatabaseName() {
        return databaseName;
    }

    @Override
    protected int getDatabaseVersion() {
        return databaseVersion;
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        // Columns ext1 to ext16 are generic text slots. IF NOT EXISTS keeps a second run from
        // failing when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS Download (_id INTEGER PRIMARY KEY,key TEXT,resUrl TEXT,filePath TEXT,fileName TEXT,fileSize INTEGER,haveRead INTEGER,mimeType TEXT,state INTEGER,classid INTEGER,isDelete INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT,ext6 TEXT,ext7 TEXT,ext8 TEXT,ext9 TEXT,ext10 TEXT,ext11 TEXT,ext12 TEXT,ext13 TEXT,ext14 TEXT,ext15 TEXT,ext16 TEXT,createAt INTEGER,modifiedAt INTEGER);");
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
