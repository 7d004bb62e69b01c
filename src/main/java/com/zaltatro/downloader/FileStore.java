/*
 * Stores download task rows; DownloadBinder queries them by key, inserts new tasks for their id,
 * updates them on progress and deletes them by key.
 */
package com.zaltatro.downloader;

import java.util.HashMap;
import java.util.List;

/**
 * Persistent rows of the download tasks.
 */
public interface FileStore {

    long insert(DownloadFile file);

    boolean update(DownloadFile file);

    boolean updateFields(HashMap<String, Object> fields, String where, String[] whereArgs);

    boolean deleteByKey(String key);

    List<DownloadFile> query(String where, String[] whereArgs);
}
