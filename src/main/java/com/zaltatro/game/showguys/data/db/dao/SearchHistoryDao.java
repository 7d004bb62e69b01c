/*
 * Reads and writes the search history table. Each row maps to a RankItem whose name is the search
 * text and whose id is the add time. Every call fetches its database from the shared helper
 * singleton. save looks the key up first, then updates the row if found and inserts otherwise.
 * queryFirst builds on query2, which parses the cursor and closes it.
 */
package com.zaltatro.game.showguys.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.game.showguys.data.db.DatabaseHelper;
import com.zaltatro.game.showguys.data.row.RankItem;
import com.zaltatro.game.showguys.globle.AppController;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史的数据操作类
 */
public class SearchHistoryDao extends BaseDao<RankItem> {

	public SearchHistoryDao() {
		super(AppController.getInstance().getContext());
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
	 * 插入搜索记录
	 */
	public long insert(RankItem table) {
		// A null item writes nothing and returns 0 instead of a row id.
		if (table == null) {
			return 0;
		}
		ContentValues value = new ContentValues();
		value.put("add_time", table.id);
		value.put("search_key", table.name);
		// Returns the new row id, or -1 from SQLiteDatabase.insert when the insert fails, such as
		// when the search_key already exists as primary key.
		return getWritableDb().insert("t_search_history", null, value);
	}

	public long update(ContentValues cv, String selection, String[] selectionArgs) {
		return getWritableDb().update("t_search_history", cv, selection, selectionArgs);
	}

	public long save(RankItem table) {
		String selection = "search_key = ? ";
		String[] selectionArgs = new String[] { table.name };
		// Looking the key up first makes a repeated search refresh its add_time through update,
		// instead of a second insert colliding on the primary key.
		RankItem temp = queryFirst(selection, selectionArgs);
		if (temp != null) {
			ContentValues value = new ContentValues();
			value.put("add_time", table.id);
			value.put("search_key", table.name);
			return update(value, selection, selectionArgs);
		}
		return insert(table);
	}

	/**
	 * 删除指定的搜索记录
	 */
	public long deleteByKey(String key) {
		String selection = "search_key = ? ";
		String[] selectionArgs = new String[] { key };
		return getWritableDb().delete("t_search_history", selection, selectionArgs);
	}

	/**
	 * 删除全部搜索记录
	 */
	public long deleteAll() {
		return getWritableDb().delete("t_search_history", null, null);
	}

	/**
	 * 查询数据
	 */
	public List<RankItem> query2(String selection, String[] selectionArgs, String orderby) {
		Cursor cursor = null;
		try {
			// Passing null for the columns selects every column, and parseCursor then reads them
			// by name.
			cursor = getReadableDb().query("t_search_history", null, selection, selectionArgs, null, null, orderby);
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
	public RankItem queryFirst(String selection, String[] selectionArgs) {
		List<RankItem> data = query2(selection, selectionArgs, null);
		// Returns null both when no row matches and when parseCursor got a null cursor.
		if (data == null || data.size() == 0) {
			return null;
		}
		return data.get(0);
	}

	private List<RankItem> parseCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		List<RankItem> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			RankItem table = new RankItem();

			table.name = cursor.getString(cursor.getColumnIndex("search_key"));
			table.id = cursor.getInt(cursor.getColumnIndex("add_time"));

			list.add(table);
		}
		return list;
	}

	/**
	 * 关闭数据库
	 */
	public void close2() {
		// The database comes from the helper singleton, so closing it closes the one shared by
		// every access class.
		getWritableDb().close();
	}

}
