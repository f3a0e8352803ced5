/*
 * Opens the app's SQLite file at schema version 1 and hands table setup to the DAOs:
 * SQLiteOpenHelper calls onCreate when the file is first made and onUpgrade when the stored
 * version is below DATABASE_VERSION, and each passes the same db to the patient, record and file
 * cache DAOs in that order.
 */
package com.health.rehabair.doctor.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.health.client.common.engine.dao.FileCacheDao;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rainbowfishdoctor.db";
    static final int DATABASE_VERSION = 1;

    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PatientDao.getInstance().onCreate(db);
        RecordDao.getInstance().onCreate(db);
        FileCacheDao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PatientDao.getInstance().onUpgrade(db, oldVersion, newVersion);
        RecordDao.getInstance().onUpgrade(db, oldVersion, newVersion);
        FileCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }

}
