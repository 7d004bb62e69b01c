/*
 * Singleton SQLite helper for the app database sg_db at version 1, built from the application
 * context on first use through a holder class. When the file is first created, onCreate makes
 * three tables: songs, video drafts with the cache file path as primary key, and search history
 * with the search text as primary key. The upgrade hook is empty.
 */
package com.zaltatro.game.showguys.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.game.showguys.globle.AppController;

public class DatabaseHelper extends SQLiteOpenHelper {

    private DatabaseHelper() {
        super(AppController.getInstance().getContext(), "sg_db", null, 1);
    }

    public static DatabaseHelper getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        static DatabaseHelper instance = new DatabaseHelper();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 歌曲表
        db.execSQL("CREATE TABLE IF NOT EXISTS t_song (_id INTEGER PRIMARY KEY,hash TEXT,song_name TEXT,song_id INTEGER,singer_name TEXT,singer_img TEXT,singer_id INTEGER,duration INTEGER,krc_id INTEGER,album_url TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT,create_at INTEGER,modified_at INTEGER);");
        // 视频草稿表
        db.execSQL("CREATE TABLE IF NOT EXISTS t_video_draft (_id INTEGER,cache_file_path TEXT PRIMARY KEY);");
        // 搜索历史表
        db.execSQL("CREATE TABLE IF NOT EXISTS t_search_history (add_time INTEGER,search_key TEXT PRIMARY KEY);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
