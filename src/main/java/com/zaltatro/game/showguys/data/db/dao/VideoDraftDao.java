/*
 * Singleton access class for the video draft table. Each row maps to a TagItem whose label holds
 * the cache file path, the primary key, and whose count holds the _id column. Every call takes its
 * database from the shared helper singleton. save checks for a row with the same path, then
 * updates both columns if one exists and inserts otherwise. Lookups go through query3, which
 * closes its cursor after parsing it into a list.
 */
package com.zaltatro.game.showguys.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.game.showguys.data.db.DatabaseHelper;
import com.zaltatro.game.showguys.data.row.TagItem;
import com.zaltatro.game.showguys.globle.AppController;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频草稿的数据操作类
 */
public class VideoDraftDao extends BaseDao<TagItem> {
    private VideoDraftDao() {
        super(AppController.getInstance().getContext());
    }

    static class InstanceHolder {
        private static VideoDraftDao instance = new VideoDraftDao();
    }

    public static VideoDraftDao getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected SQLiteDatabase getReadableDb() {
        return DatabaseHelper.getInstance().getReadableDatabase();
    }

    @Override
    protected SQLiteDatabase getWritableDb() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    /**
     * 插入草稿信息
     */
    public long insert(TagItem table) {
        // A null item writes nothing and returns 0 instead of a row id.
        if (table == null) {
            return 0;
        }
        ContentValues value = new ContentValues();
        // Only the path is written, so a freshly inserted row has a null _id. count reaches the
        // table only when save updates an existing row.
        value.put("cache_file_path", table.label);
        return getWritableDb().insert("t_video_draft", null, value);
    }

    public long update(ContentValues cv, String selection, String[] selectionArgs) {
        return getWritableDb().update("t_video_draft", cv, selection, selectionArgs);
    }

    public long save(TagItem table) {
        String selection = "cache_file_path = ? ";
        // Prefixing an empty string turns a null label into the text "null", so the query never
        // binds a null argument.
        String[] selectionArgs = new String[] { "" + table.label };
        TagItem temp = queryFirst(selection, selectionArgs);
        if (temp != null) {
            ContentValues value = new ContentValues();
            value.put("_id", table.count);
            value.put("cache_file_path", table.label);
            // Returns the number of rows changed, at most 1 because the path is the primary key.
            return update(value, selection, selectionArgs);
        }
        return insert(table);
    }

    /**
     * 删除指定的草稿缓存
     */
    public long deleteByPath(String cacheFile) {
        String selection = "cache_file_path = ? ";
        // Same null-to-text conversion as in save, so a null path deletes a row stored under the
        // text "null".
        String[] selectionArgs = new String[] { "" + cacheFile };
        return getWritableDb().delete("t_video_draft", selection, selectionArgs);
    }

    /**
     * 删除全部草稿缓存
     */
    public long deleteAll() {
        return getWritableDb().delete("t_video_draft", null, null);
    }

    /**
     * 查询数据
     */
    public List<TagItem> query3(String selection, String[] selectionArgs, String orderby) {
        Cursor cursor = null;
        try {
            cursor = getReadableDb().query("t_video_draft", null, selection, selectionArgs, null, null, orderby);
            // The finally block closes the cursor even when parsing throws, and the returned list
            // needs no open cursor.
            return parseCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * 获取第一条数据
     */
    public TagItem queryFirst(String selection, String[] selectionArgs) {
        List<TagItem> data = query3(selection, selectionArgs, null);
        // Returns null both when no row matches and when parseCursor got a null cursor.
        if (data == null || data.size() == 0) {
            return null;
        }
        return data.get(0);
    }

    private List<TagItem> parseCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<TagItem> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            TagItem table = new TagItem();

            table.count = cursor.getInt(cursor.getColumnIndex("_id"));
            table.label = cursor.getString(cursor.getColumnIndex("cache_file_path"));

            list.add(table);
        }
        return list;
    }

    /**
     * 关闭数据库
     */
    public void close3() {
        // Closes the database shared through the helper singleton with every other access class.
        getWritableDb().close();
    }

}
