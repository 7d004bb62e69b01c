/*
 * Implements the downloader's file store on top of the DownloadTable singleton, so each call from
 * the download library becomes a SQL operation on the Download table. insert and update hand over
 * whole DownloadFile objects. updateFields turns a loose name-to-value map into typed
 * ContentValues. Full updates and deletes find rows by the key column. Row counts from the table
 * become booleans, where true means at least one row changed.
 */
package com.zaltatro.game.showguys.download;

import android.content.ContentValues;
import android.content.Context;

import com.zaltatro.downloader.AbstractFileStore;
import com.zaltatro.downloader.DownloadFile;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DownloadStore extends AbstractFileStore {

    private DownloadTable table;
    private Context context;

    public DownloadStore(Context context) {
        this.context = context;
        // Gets the table singleton, which takes its context from AppController rather than from
        // the context passed here.
        table = DownloadTable.getInstance();
    }

    @Override
    public long insert(DownloadFile file) {
        // Returns the new row id from SQLite's insert, which is -1 when the insert fails.
        return table.insert(file);
    }

    @Override
    public boolean update(DownloadFile file) {
        // Matches rows by the file's key, so every row with that key is overwritten. Returns false
        // when no row has it.
        return table.updateByKey(file, file.getKey()) > 0;
    }

    @Override
    public boolean updateFields(HashMap<String, Object> updateFileds, String where, String[] whereArgs) {
        long update = 0;
        // A null or empty map skips the database call and returns false.
        if (updateFileds != null && updateFileds.size() > 0) {
            ContentValues cv = new ContentValues();
            Set<String> keys = updateFileds.keySet();
            for (String key : keys) {
                // Each recognised column is cast to the type DownloadTable writes for it. A value
                // of another type throws ClassCastException; for example, an Integer under
                // fileSize fails the cast to Long.
                if ("key".equals(key)) {
                    cv.put("key", (String) updateFileds.get(key));
                } else if ("classid".equals(key)) {
                    cv.put("classid", (Integer) updateFileds.get(key));
                } else if ("fileName".equals(key)) {
                    cv.put("fileName", (String) updateFileds.get(key));
                } else if ("filePath".equals(key)) {
                    cv.put("filePath", (String) updateFileds.get(key));
                } else if ("fileSize".equals(key)) {
                    cv.put("fileSize", (Long) updateFileds.get(key));
                } else if ("resUrl".equals(key)) {
                    cv.put("resUrl", (String) updateFileds.get(key));
                } else if ("haveRead".equals(key)) {
                    cv.put("haveRead", (Long) updateFileds.get(key));
                } else if ("mimeType".equals(key)) {
                    cv.put("mimeType", (String) updateFileds.get(key));
                } else if ("state".equals(key)) {
                    cv.put("state", (Integer) updateFileds.get(key));
                } else if ("isDelete".equals(key)) {
                    cv.put("isDelete", (Integer) updateFileds.get(key));
                } else if ("ext1".equals(key)) {
                    cv.put("ext1", (String) updateFileds.get(key));
                } else if ("ext2".equals(key)) {
                    cv.put("ext2", (String) updateFileds.get(key));
                } else if ("ext3".equals(key)) {
                    cv.put("ext3", (String) updateFileds.get(key));
                } else if ("ext4".equals(key)) {
                    cv.put("ext4", (String) updateFileds.get(key));
                } else if ("ext5".equals(key)) {
                    cv.put("ext5", (String) updateFileds.get(key));
                } else if ("ext6".equals(key)) {
                    cv.put("ext6", (String) updateFileds.get(key));
                } else if ("ext7".equals(key)) {
                    cv.put("ext7", (String) updateFileds.get(key));
                } else if ("ext8".equals(key)) {
                    cv.put("ext8", (String) updateFileds.get(key));
                } else if ("ext9".equals(key)) {
                    cv.put("ext9", (String) updateFileds.get(key));
                } else if ("ext10".equals(key)) {
                    cv.put("ext10", (String) updateFileds.get(key));
                } else if ("ext11".equals(key)) {
                    cv.put("ext11", (String) updateFileds.get(key));
                } else if ("ext12".equals(key)) {
                    cv.put("ext12", (String) updateFileds.get(key));
                } else if ("ext13".equals(key)) {
                    cv.put("ext13", (String) updateFileds.get(key));
                } else if ("ext14".equals(key)) {
                    cv.put("ext14", (String) updateFileds.get(key));
                } else if ("ext15".equals(key)) {
                    cv.put("ext15", (String) updateFileds.get(key));
                } else if ("ext16".equals(key)) {
                    // Names outside this list, such as _id, createAt or modifiedAt, are dropped
                    // without error.
                    cv.put("ext16", (String) updateFileds.get(key));
                }
            }
            // If no name was recognised, cv is empty, and SQLiteDatabase.update rejects empty
            // values with IllegalArgumentException.
            update = table.update(cv, where, whereArgs);
        }
        return update > 0;
    }

    @Override
    public boolean deleteByKey(String key) {
        // True when at least one row with that key was removed; a set observer gets the delete
        // event either way.
        return table.deleteByKey(key) > 0;
    }

    @Override
    public List<DownloadFile> query(String where, String[] whereArgs) {
        // Passes no ordering, so rows come back in SQLite's default order. where and whereArgs go
        // straight to SQLite, so the placeholders must match the argument count.
        return table.query(where, whereArgs, null);
    }

}
