/*
 * Data-access layer for the Download table, shared as a process-wide singleton. Writes map
 * DownloadFile fields to ContentValues and use the writable database from the
 * DownloadDatabaseHelper singleton; reads map each cursor row back into a DownloadFile. After an
 * insert, update or delete, a set TableObserver gets an event code: 16 with the inserted file, or
 * 17 or 18 with null. updateByKey and deleteByKey build a "key = ?" clause and reuse the general
 * update and delete, so they raise the same events. Write methods are synchronized on the
 * instance, so writes from different threads run one at a time.
 */
package com.zaltatro.game.showguys.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.downloader.DownloadFile;
import com.zaltatro.framework.db.BaseTable;
import com.zaltatro.framework.db.TableObserver;
import com.zaltatro.game.showguys.globle.AppController;

import java.util.ArrayList;
import java.util.List;

public class DownloadTable extends BaseTable<DownloadFile> {
    private static DownloadTable instance;

    /**
     * Synchronized so concurrent first calls share one instance; AppController must already hold a
     * context at that point.
     */
    public static synchronized DownloadTable getInstance() {
        if (instance == null) {
            instance = new DownloadTable(AppController.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Optional; each write checks it for null before sending its event code.
     */
    private TableObserver<DownloadFile> observer;

    private DownloadTable(Context context) {
        super(context);
    }

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        // Both handles come from the same helper singleton, so reads and writes use the one
        // GBox.db file.
        return DownloadDatabaseHelper.getInstance(getContext()).openReadableDatabase();
    }

    @Override
    protected SQLiteDatabase getWritableDatabase() {
        return DownloadDatabaseHelper.getInstance(getContext()).openWritableDatabase();
    }

    /**
     * Sets every column except _id, createAt and modifiedAt. SQLite assigns _id as the integer
     * primary key, and the two timestamps stay null because the schema gives them no default.
     */
    public synchronized long insert(DownloadFile file) {
        ContentValues cv = new ContentValues();
        cv.put("resUrl", file.getResUrl());
        cv.put("filePath", file.getFilePath());
        cv.put("fileName", file.getFileName());
        cv.put("fileSize", file.getFileSize());
        cv.put("mimeType", file.getMimeType());
        cv.put("haveRead", file.getHaveRead());
        cv.put("state", file.getState());
        cv.put("key", file.getKey());
        cv.put("classid", file.getClassId());
        cv.put("isDelete", file.getIsDelete());
        cv.put("ext1", file.getExt1());
        cv.put("ext2", file.getExt2());
        cv.put("ext3", file.getExt3());
        cv.put("ext4", file.getExt4());
        cv.put("ext5", file.getExt5());
        cv.put("ext6", file.getExt6());
        cv.put("ext7", file.getExt7());
        cv.put("ext8", file.getExt8());
        cv.put("ext9", file.getExt9());
        cv.put("ext10", file.getExt10());
        cv.put("ext11", file.getExt11());
        cv.put("ext12", file.getExt12());
        cv.put("ext13", file.getExt13());
        cv.put("ext14", file.getExt14());
        cv.put("ext15", file.getExt15());
        cv.put("ext16", file.getExt16());
        // Holds the new row id, or -1 if SQLite rejects the row; the observer is told in both
        // cases.
        long id = getWritableDatabase().insert("Download", null, cv);

        if (observer != null) {
            // 16: a row was inserted
            observer.onChanged(file, 16);
        }

        return id;
    }

    /**
     * Returns the number of rows affected. The observer gets null because the changed rows are not
     * known here.
     */
    public synchronized long update(ContentValues cv, String where, String[] whereArgs) {
        long id = getWritableDatabase().update("Download", cv, where, whereArgs);
        if (observer != null) {
            // 17: rows were updated
            observer.onChanged(null, 17);
        }
        return id;
    }

    /**
     * Returns the number of rows removed. With a null where, SQLite deletes every row.
     */
    public synchronized long delete(String where, String[] whereArgs) {
        long id = getWritableDatabase().delete("Download", where, whereArgs);
        if (observer != null) {
            // 18: rows were deleted
            observer.onChanged(null, 18);
        }
        return id;
    }

    /**
     * Unlike the writers, this is not synchronized. Null columns select all columns, so
     * cursorToList finds every name it reads.
     */
    public List<DownloadFile> query(String where, String[] whereArgs, String orderBy) {
        Cursor cursor = getReadableDatabase().query("Download", null, where, whereArgs, null, null, orderBy);
        return cursorToList(cursor);
    }

    /**
     * Static and synchronized on the class rather than the instance. getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing. A null cursor yields null, not an empty
     * list.
     */
    public synchronized static List<DownloadFile> cursorToList(Cursor cursor) {
        List<DownloadFile> files = null;
        if (cursor != null) {
            files = new ArrayList<DownloadFile>(cursor.getCount());
            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // runs zero times and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadFile file = new DownloadFile();
                file.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                file.setResUrl(cursor.getString(cursor.getColumnIndexOrThrow("resUrl")));
                file.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                file.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                // fileSize and haveRead are read as long, while state, classid and isDelete below
                // are read as int, matching the types insert writes.
                file.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                file.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                file.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                file.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                file.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                file.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                file.setIsDelete(cursor.getInt(cursor.getColumnIndexOrThrow("isDelete")));
                file.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
                file.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
                file.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
                file.setExt4(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
                file.setExt5(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
                file.setExt6(cursor.getString(cursor.getColumnIndexOrThrow("ext6")));
                file.setExt7(cursor.getString(cursor.getColumnIndexOrThrow("ext7")));
                file.setExt8(cursor.getString(cursor.getColumnIndexOrThrow("ext8")));
                file.setExt9(cursor.getString(cursor.getColumnIndexOrThrow("ext9")));
                file.setExt10(cursor.getString(cursor.getColumnIndexOrThrow("ext10")));
                file.setExt11(cursor.getString(cursor.getColumnIndexOrThrow("ext11")));
                file.setExt12(cursor.getString(cursor.getColumnIndexOrThrow("ext12")));
                file.setExt13(cursor.getString(cursor.getColumnIndexOrThrow("ext13")));
                file.setExt14(cursor.getString(cursor.getColumnIndexOrThrow("ext14")));
                file.setExt15(cursor.getString(cursor.getColumnIndexOrThrow("ext15")));
                file.setExt16(cursor.getString(cursor.getColumnIndexOrThrow("ext16")));
                files.add(file);
                cursor.moveToNext();
            }
            cursor.close(); // else memory leak!!
        }
        return files;
    }

    /**
     * Writes every mapped column except key, so matched rows keep their key. The file's own key
     * plays no part; the argument decides which rows change, and all rows with that key get the
     * same values.
     */
    public synchronized long updateByKey(DownloadFile file, String key) {
        String where = "key = ? ";
        String[] whereArgs = new String[] {
            key
        };
        ContentValues cv = new ContentValues();
        cv.put("resUrl", file.getResUrl());
        cv.put("filePath", file.getFilePath());
        cv.put("fileName", file.getFileName());
        cv.put("fileSize", file.getFileSize());
        cv.put("mimeType", file.getMimeType());
        cv.put("haveRead", file.getHaveRead());
        cv.put("state", file.getState());
        cv.put("classid", file.getClassId());
        cv.put("isDelete", file.getIsDelete());
        cv.put("ext1", file.getExt1());
        cv.put("ext2", file.getExt2());
        cv.put("ext3", file.getExt3());
        cv.put("ext4", file.getExt4());
        cv.put("ext5", file.getExt5());
        cv.put("ext6", file.getExt6());
        cv.put("ext7", file.getExt7());
        cv.put("ext8", file.getExt8());
        cv.put("ext9", file.getExt9());
        cv.put("ext10", file.getExt10());
        cv.put("ext11", file.getExt11());
        cv.put("ext12", file.getExt12());
        cv.put("ext13", file.getExt13());
        cv.put("ext14", file.getExt14());
        cv.put("ext15", file.getExt15());
        cv.put("ext16", file.getExt16());
        return this.update(cv, where, whereArgs);
    }

    /**
     * Returns the number of rows deleted, which is zero when no row has that key.
     */
    public synchronized long deleteByKey(String key) {
        String where = "key = ? ";
        String[] whereArgs = new String[] {
            key
        };
        return this.delete(where, whereArgs);
    }

}
