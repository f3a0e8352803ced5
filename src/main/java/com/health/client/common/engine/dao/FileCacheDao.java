/*
 * Keeps a log of cached files with their size and the time each was recorded, so the oldest entry
 * can be found and removed. Rows are written by this class's own insert rather than the base
 * helpers, because its object mapping writes nothing. getOldestItem returns a map, and its id
 * entry is what delete uses.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;

public class FileCacheDao extends CommonBaseDao {

	public static final String TABLE_NAME = "TbFileCache";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," + " fileSize INTEGER," + " date INTEGER," + " filePath TEXT )";
	private static FileCacheDao mInstance;

	public static FileCacheDao Instance() {
		if (mInstance == null) {
			mInstance = new FileCacheDao();
		}
		return mInstance;
	}

	private FileCacheDao() {

	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every existing version is treated as 3, so the table and its rows survive upgrades; only
		// an oldVersion below 1 rebuilds it.
		if (oldVersion >= 1)
			oldVersion = 3;
		if (oldVersion != 3) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	public HashMap<String, Object> getOldestItem() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		final SQLiteDatabase dataBase = getDB();
		Cursor cursor = null;
		try {
			// Sorting by date ascending puts the oldest record first; on an empty table, reading
			// the first row throws, which is caught and leaves the map empty.
			cursor = dataBase.query(TABLE_NAME, null, null, null, null, null, "date ASC");
			cursor.moveToFirst();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("size", cursor.getLong(cursor.getColumnIndex("fileSize")));
			map.put("filePath", cursor.getString(cursor.getColumnIndex("filePath")));
			map.put("date", cursor.getLong(cursor.getColumnIndex("date")));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	@Override
	protected void object2ContentValues(Object obj, ContentValues values) {
		
	}

	public void insert(String filePath, long fileSize) {
		ContentValues values = new ContentValues();
		values.put("filePath", filePath);
		values.put("fileSize", fileSize);
		values.put("date", new Date().getTime());
		SQLiteDatabase dataBase = getDB();
		try {
			dataBase.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete(HashMap<String,Object> map) {
		SQLiteDatabase dataBase = getDB();
		try {
			// With a map that lacks id, the clause becomes id = null, which matches no row, so
			// nothing is deleted.
			dataBase.delete(TABLE_NAME, "id = " + map.get("id"), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
