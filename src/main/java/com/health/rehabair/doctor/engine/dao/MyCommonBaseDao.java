/*
 * Base for table DAOs that store each record as a JSON string in a "data" column beside a few key
 * columns. Subclasses supply object2ContentValues to flatten an object into columns, and the
 * insert and update helpers call it, then write through the writable database fetched from the
 * engine on each call. Reads go the other way: the query helpers run SQLiteDatabase.query, and
 * covertResult or covertListResult rebuild objects from "data" with Gson, calling the
 * afterDataFromCursor hook per row. Write and query helpers are synchronized on the DAO instance,
 * and failures are printed and returned as 0, null or an empty list.
 */
package com.health.rehabair.doctor.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;
import com.health.client.common.utils.GsonUtil;
import com.health.rehabair.doctor.engine.MyEngine;

import java.util.ArrayList;
import java.util.List;

public abstract class MyCommonBaseDao {
    private final static String TAG = MyCommonBaseDao.class.getName();

    protected void createTable(SQLiteDatabase db, String tableName,
                               String tableSchema) {
        // tableSchema is appended after the name as-is, so it must be the full parenthesised
        // column list; with no IF NOT EXISTS, creating an existing table throws SQLiteException.
        db.execSQL("CREATE TABLE " + tableName + " " + tableSchema);
    }

    protected void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Any exception is printed and null returned; every caller here uses the result inside a try
     * block, so a null database ends as a caught NullPointerException and the caller's failure
     * value.
     */
    public SQLiteDatabase getDB() {
        try {
            return MyEngine.singleton().getMyDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills values with the object's columns; the insert helpers pick the three-argument form only
     * when createtime is non-zero.
     */
    protected abstract void object2ContentValues(Object obj,
                                                 ContentValues values);

    protected abstract void object2ContentValues(Object obj,
                                                 ContentValues values, long createtime);

    /**
     * A row whose "data" is null or fails to parse is left out, so the list can be shorter than
     * the cursor. afterDataFromCursor runs while the cursor is still on that row, after the object
     * is added. A null or empty cursor gives an empty list.
     */
    protected <T> ArrayList<T> covertListResult(Cursor cursor, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        T resultObj;

        Gson gson = GsonUtil.createGson();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String strObj = cursor.getString(cursor.getColumnIndex("data"));
                if (strObj != null) {

                    try {

                        resultObj = gson.fromJson(strObj, clazz);

                        list.add(resultObj);
                        afterDataFromCursor(cursor, resultObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Only the first row is read; unlike the list version, a parse error is not caught here and
     * reaches the caller.
     */
    protected <T> T covertResult(Cursor cursor, Class<T> clazz) {
        T resultObj = null;
        Gson gson = GsonUtil.createGson();
        if (cursor != null && cursor.moveToFirst()) {
            String strObj = cursor.getString(cursor
                    .getColumnIndex("data"));
            if (strObj != null) {
                resultObj = gson.fromJson(strObj, clazz);
                afterDataFromCursor(cursor, resultObj);
            }
        }
        return resultObj;
    }

    /**
     * Returns 1 only when insert gives a positive row id, and only then calls afterInsertObj with
     * that id; a null obj, an insert returning -1, or an exception gives 0.
     */
    protected synchronized int insertObj(String tableName, Object obj,
                                         long createtime) {
        if (obj == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        if (createtime == 0) {
            object2ContentValues(obj, values);
        } else {
            object2ContentValues(obj, values, createtime);
        }
        int code = 0;
        SQLiteDatabase db = getDB();
        try {
            long rowId = db.insert(tableName, null, values);
            if (rowId > 0) {
                afterInsertObj(obj, rowId);
                code = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Behaves like the three-argument form called with createtime 0.
     */
    protected synchronized int insertObj(String tableName, Object obj) {
        if (obj == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        object2ContentValues(obj, values);

        int code = 0;
        SQLiteDatabase db = getDB();
        try {
            long rowId = db.insert(tableName, null, values);
            if (rowId > 0) {
                afterInsertObj(obj, rowId);
                code = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    protected void afterInsertObj(Object obj, long rowId) {

    }

    protected void afterDataFromCursor(Cursor cursor, Object object) {

    }

    /**
     * All items are converted before the transaction starts. If any insert returns -1 the method
     * returns 0 at once; finally still ends the transaction, and because setTransactionSuccessful
     * was never reached the whole batch rolls back. For example, three items with the second
     * failing give 0 and no new rows. An empty list commits an empty transaction and returns 0.
     */
    protected synchronized <T> int insertList(String tableName,
                                              List<T> list) {
        if (list == null) {
            return 0;
        }
        int total = 0;
        long startTime = System.currentTimeMillis();
        ContentValues[] valuesAry = new ContentValues[list.size()];
        int index = 0;

        for (T t : list) {
            ContentValues values = new ContentValues();
            object2ContentValues(t, values);
            valuesAry[index++] = values;
        }
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            for (ContentValues contentValues : valuesAry) {
                if (db.insert(tableName, null, contentValues) >= 0) {
                    total++;
                } else {

                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long endTime = System.currentTimeMillis();
        return total;
    }

    /**
     * Same batch and rollback rules; createtime 0 picks the two-argument object2ContentValues for
     * every item.
     */
    protected synchronized <T> int insertList(String tableName, List<T> list,
                                              long createtime) {
        if (list == null) {
            return 0;
        }
        int total = 0;
        long startTime = System.currentTimeMillis();
        ContentValues[] valuesAry = new ContentValues[list.size()];
        int index = 0;

        for (T t : list) {
            ContentValues values = new ContentValues();
            if (createtime == 0) {
                object2ContentValues(t, values);
            } else {
                object2ContentValues(t, values, createtime);
            }
            valuesAry[index++] = values;
        }
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            for (ContentValues contentValues : valuesAry) {
                if (db.insert(tableName, null, contentValues) >= 0) {
                    total++;
                } else {

                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long endTime = System.currentTimeMillis();

        Log.d(TAG, "total: " + total);

        return total;
    }


    /**
     * Returns 1 when at least one row was deleted, not the count: deleting 5 rows also gives 1.
     */
    protected synchronized int delete(String tableName, String whereClause,
                                      String[] whereArgs) {
        int code = 0;

        SQLiteDatabase db = getDB();
        try {
            long row = db.delete(tableName, whereClause, whereArgs);
            if (row > 0) {
                code = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;

    }

    public synchronized void deleteAll(String tableName) {
        SQLiteDatabase db = getDB();
        try {
            // A null where clause removes every row; the count and any error are not reported to
            // the caller.
            db.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The argument named groupBy fills the orderBy slot of SQLiteDatabase.query, so it sorts
     * rather than groups; limit is LIMIT text such as "10". The cursor is closed in finally after
     * conversion has read it.
     */
    protected synchronized <T> ArrayList<T> queryList(String tableName,
                                                      String whereClause, String[] whereArgs,
                                                      String groupBy, String limit, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getDB();
        try {
            cursor = db.query(tableName, null, whereClause, whereArgs, null,
                    null, groupBy, limit);

            if (cursor != null) {
                list = covertListResult(cursor, clazz);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "list.size(): " + list.size());
        return list;
    }


    /**
     * Same argument mapping as queryList without a limit. Returns the object from the first
     * matching row, or null when none match or anything throws, including a Gson error from
     * covertResult; the return inside try still runs finally, so the cursor is closed.
     */
    protected synchronized <T> T query(String tableName, String whereClause,
                                       String[] whereArgs, String groupBy, Class<T> clazz) {
        Cursor cursor = null;
        SQLiteDatabase db = getDB();
        try {
            cursor = db.query(tableName, null, whereClause, whereArgs, null,
                    null, groupBy);

            T obj = null;
            if (cursor != null) {
                obj = covertResult(cursor, clazz);
            }

            return obj;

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
     * Rewrites every column object2ContentValues fills, including data, on all rows matching the
     * where clause, and returns how many rows changed.
     */
    protected synchronized int update(String tableName, String whereClause,
                                      String[] whereArgs, Object obj) {

        if (obj == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        object2ContentValues(obj, values);

        int row = 0;
        SQLiteDatabase db = getDB();

        try {
            row = db.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

}
