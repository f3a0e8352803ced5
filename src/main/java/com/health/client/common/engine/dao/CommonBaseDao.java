/*
 * Base for the table DAOs: subclasses supply a table name and a mapping from an object to column
 * values, and these helpers run inserts, queries, updates and deletes against the shared writable
 * handle. Each row keeps the whole object as JSON in a column named data, and reads parse that
 * column back, while the other columns serve for filtering. The write and query helpers are
 * synchronized on the DAO instance. They catch and log SQL errors and report failure as a zero
 * count, an empty list or null instead of throwing.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonBaseDao {

	private static final String TAG = CommonBaseDao.class.getName();

	/**
	 * Creates a table with the given schema.
	 */
	protected void createTable(SQLiteDatabase dataBase, String tableName,
			String tableSchema) {
		String sql = "CREATE TABLE " + tableName + " " + tableSchema;
		dataBase.execSQL(sql);
	}

	/**
	 * Drops the table if it exists.
	 */
	protected void dropTable(SQLiteDatabase dataBase, String tableName) {
		dataBase.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	/**
	 * 获取数据库, 不要使用完就close !! 别的地方在使用该数据库的时候会得到一个closed的 database
	 * */
	public SQLiteDatabase getDB() {
		// Stays null if opening fails; callers then hit a NullPointerException inside their own
		// try blocks, which becomes a zero count or an empty result.
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = BaseEngine.singleton().getBaseDatabaseHelper()
					.getWritableDatabase();
		} catch (SQLiteException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sqLiteDatabase;
	}

	/**
	 * Parses the data column of every row into cls, skipping rows whose data is null or fails to
	 * parse, so three rows with one bad JSON value give a two-element list. A null or empty cursor
	 * yields an empty list.
	 */
	protected <T> ArrayList<T> covertListResult(Cursor cursor, Class<T> cls) {
		ArrayList<T> objList = new ArrayList<T>();
		Gson gson = GsonUtil.createGson();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String dataStr = cursor.getString(cursor
						.getColumnIndex("data"));
				if (dataStr != null) {
					try {
						T obj = gson.fromJson(dataStr, cls);
						objList.add(obj);
						// Runs after the object is already in the list, so a subclass can fill
						// fields from other columns of the same row.
						afterDataFromCursor(cursor, obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} while (cursor.moveToNext());
		}
		return objList;
	}

	protected void afterDataFromCursor(Cursor cursor, Object obj) {
	}

	/**
	 * Reads only the first row; unlike the list version, a parse error is not caught here and
	 * reaches the caller.
	 */
	protected <T> T covertResult(Cursor cursor, Class<T> cls) {
		Gson gson = GsonUtil.createGson();
		if (cursor != null && cursor.moveToFirst()) {
			String dataStr = cursor.getString(cursor
					.getColumnIndex("data"));
			if (dataStr != null) {
				T obj = gson.fromJson(dataStr, cls);
				afterDataFromCursor(cursor, obj);
				return obj;
			}
		}
		return null;
	}

	/**
	 * Returns 1 only when SQLite reports a positive row id; insert gives -1 on failure, and a null
	 * object or a thrown error gives 0.
	 */
	protected synchronized int insertObj(String tableName, Object obj) {
		if (obj == null)
			return 0;
		int count = 0;
		ContentValues values = new ContentValues();
		object2ContentValues(obj, values);
		SQLiteDatabase dataBase = getDB();
		try {
			long ret = dataBase.insert(tableName, null, values);
			if (ret > 0) {
				afterInsertObj(obj, ret);
				count = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	protected void afterInsertObj(Object obj, long id) {

	}

	/**
	 * Subclasses copy their object's fields into columns here; every insert and update helper
	 * depends on it, so an empty implementation writes no columns.
	 */
	protected abstract void object2ContentValues(Object obj,
			ContentValues values);

	/**
	 * Variant that also receives a parent id; insertList with a non-zero pId calls this instead,
	 * and the base version leaves values empty.
	 */
	protected void object2ContentValues(Object obj, ContentValues values,
			long pId) {

	}

	/**
	 * Builds all column values first, then inserts them in one transaction. The first insert that
	 * returns a negative id stops the loop and returns 0 without marking success, so
	 * endTransaction rolls back every row of the batch.
	 */
	protected synchronized <T> int insertList(String tableName, List<T> list) {
		if (list == null)
			return 0;
		long recordCount;
		recordCount = System.currentTimeMillis();
		// setup contentValues array from the list
		int count = list.size();
		ContentValues[] contentValuesArray = new ContentValues[count];
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			object2ContentValues(list.get(i), values);
			contentValuesArray[i] = values;
		}

		SQLiteDatabase dataBase = getDB();
		try {
			// If no transaction can be started, including when getDB returned null, nothing is
			// written and 0 is returned.
			dataBase.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		int index = 0;
		try {
			for (ContentValues aContentValuesArray : contentValuesArray) {
				long ret = dataBase.insert(tableName, null,
						aContentValuesArray);
				if (ret < 0) {
					return 0;
				}
				index++;
			}
			dataBase.setTransactionSuccessful();
		} catch (Exception e) {
			// rows inserted so far are still reported, but the transaction is rolled back
			e.printStackTrace();
		} finally {
			try {
				dataBase.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		recordCount = System.currentTimeMillis() - recordCount;
		return index;
	}

	/**
	 * Same as the two-argument insertList, except that a pId of 0 selects the plain mapping and
	 * any other value is passed to the three-argument mapping.
	 */
	protected synchronized <T> int insertList(String tableName, List<T> list, long pId) {
		if (list == null)
			return 0;
		long recordCount;
		recordCount = System.currentTimeMillis();
		// setup contentValues array from the list
		int count = list.size();
		ContentValues[] contentValuesArray = new ContentValues[count];
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			if (pId == 0) {
				object2ContentValues(list.get(i), values);
			} else {
				object2ContentValues(list.get(i), values, pId);
			}
			contentValuesArray[i] = values;
		}

		SQLiteDatabase dataBase = getDB();
		try {
			dataBase.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		int index = 0;
		try {
			for (ContentValues aContentValuesArray : contentValuesArray) {
				long ret = dataBase.insert(tableName, null,
						aContentValuesArray);
				if (ret < 0) {
					return 0;
				}
				index++;
			}
			dataBase.setTransactionSuccessful();
		} catch (Exception e) {
			// rows inserted so far are still reported, but the transaction is rolled back
			e.printStackTrace();
		} finally {
			try {
				dataBase.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		recordCount = System.currentTimeMillis() - recordCount;
		return index;
	}

	/**
	 * Returns 1 when any row matched, not the number removed: a clause matching five rows still
	 * returns 1.
	 */
	protected synchronized int delete(String tableName, String whereClause,
			String[] whereArgs) {
		int count = 0;
		SQLiteDatabase dataBase = getDB();
		try {
			long ret = dataBase.delete(tableName, whereClause, whereArgs);
			if (ret > 0) {
				count = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	protected synchronized void deleteAll(String tableName) {
		SQLiteDatabase dataBase = getDB();
		try {
			dataBase.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected synchronized <T> ArrayList<T> queryList(String tableName,
			String selection, String[] selectionArgs, String orderBy,
			String limit, Class<T> cls) {
		ArrayList<T> objList = new ArrayList<T>();
		Cursor cursor = null;
		final SQLiteDatabase dataBase = getDB();
		try {
			cursor = dataBase.query(tableName, null, selection, selectionArgs,
					null, null, orderBy, limit);
			objList = covertListResult(cursor, cls);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return objList;
	}

	protected synchronized <T> T query(String tableName, String selection,
			String[] selectionArgs, String orderBy, Class<T> cls) {
		final SQLiteDatabase dataBase = getDB();
		Cursor cursor = null;
		try {
			cursor = dataBase.query(tableName, null, selection, selectionArgs,
					null, null, orderBy);
			return covertResult(cursor, cls);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Unlike delete, returns SQLite's actual count of changed rows, or 0 on a null object or an
	 * error.
	 */
	protected synchronized int update(String tableName, String whereClause,
			String[] whereArgs, Object obj) {
		if (obj == null)
			return 0;
		int count = 0;
		final ContentValues contentValues = new ContentValues();
		object2ContentValues(obj, contentValues);
		final SQLiteDatabase dataBase = getDB();
		try {
			count = dataBase.update(tableName, contentValues, whereClause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public int multiTable(String categoryId) {
		// Uses the readable handle directly rather than getDB, so an error opening it is not
		// caught here and reaches the caller.
		SQLiteDatabase sqLiteDatabase = BaseEngine.singleton()
				.getBaseDatabaseHelper().getReadableDatabase();
		Cursor cursor = sqLiteDatabase
				.rawQuery(
						"select a.* from "
								+ "t_rehab_item_param_range_one_level"
								+ " a, "
								+ "t_rehab_item_param_range_map_relation"
								+ " b "
								+ "WHERE a.rehabId = b.rangeId AND b.categoryId = ?",
						new String[] { String.valueOf(categoryId) });
		if (cursor.moveToFirst()) {
			while (!cursor.isLast()) {
				cursor.moveToNext();
			}
		}
		cursor.close();
		return 0;

	}

}
