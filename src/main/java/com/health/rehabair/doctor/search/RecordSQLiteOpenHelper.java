/*
 * Opens the local search-history database file and creates its single table the first time the
 * file is opened.
 */
package com.health.rehabair.doctor.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史: the records table (id, name) that SearchActivity lists, checks and fills.
 */
public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String NAME = "search_record.db";
    /**
     * At version 1, onCreate runs only when the file does not exist yet.
     */
    private static final int VERSION = 1;

    public RecordSQLiteOpenHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Ids grow with each insert and are not reused; SQLite does not enforce the 200 in
        // varchar(200).
        db.execSQL("create table records(id integer primary key autoincrement, name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
