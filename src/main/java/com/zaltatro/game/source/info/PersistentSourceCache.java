/*
 * Keeps each url's length and mime type in one SQLite table, one row per url. put replaces any
 * existing row for the url through the UNIQUE constraint, and get returns null when no row
 * matches. Both methods are synchronized on the helper.
 */
package com.zaltatro.game.source.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.game.source.SourceInfo;

/**
 * {@link SourceInfoCache} kept in a SQLite database, so lengths and mime types survive restarts.
 */
class PersistentSourceCache extends SQLiteOpenHelper implements SourceInfoCache {

    private static final String TABLE = "SourceInfo";

    PersistentSourceCache(Context context) {
        // Uses the application context, with database version 1 and no upgrade steps.
        super(context.getApplicationContext(), "SourceInfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on url makes CONFLICT_REPLACE in put delete the old row and insert a new one, so
        // each url keeps exactly one row.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL UNIQUE, length INTEGER, mime TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized SourceInfo get(String url) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"length", "mime"}, "url=?", new String[] {url}, null, null, null);
        try {
            // Only the first matching row is read, and its length comes back as an int.
            return cursor.moveToFirst() ? new SourceInfo(url, cursor.getInt(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void put(String url, SourceInfo sourceInfo) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("length", sourceInfo.length);
        values.put("mime", sourceInfo.mime);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
