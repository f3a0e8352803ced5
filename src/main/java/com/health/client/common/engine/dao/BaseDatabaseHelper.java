/*
 * Opens the app's SQLite database at a fixed schema version and hands table setup to the DAO
 * singletons. When the file is first created, each DAO creates its own table. When the stored
 * version differs from the current one, each DAO gets the old and new numbers and decides for
 * itself whether to drop and rebuild its table, so each table's upgrade rule lives in its own DAO.
 */
package com.health.client.common.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDatabaseHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "jalvofen.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, and the DAOs react differently: going
	 * from 3 to 4 rebuilds the doctor and two-level range tables but keeps the file cache table
	 * and its rows.
	 */
	final static int DATABASE_VERSION = 3;

	public BaseDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FileCacheDao.Instance().onCreate(db);
		DoctorDao.getInstance().onCreate(db);
		WorkspaceDao.getInstance().onCreate(db);
		DiaryListDao.getInstance().onCreate(db);
		RehabItemDosageRangeDao.getInstance().onCreate(db);
		RehabItemParamRangeDao.getInstance().onCreate(db);
		RehabItemParamRangeParentDao.getInstance().onCreate(db);
		RehabItemParamRangeChildDao.getInstance().onCreate(db);
		RehabItemParamRangeMapRelationDao.getInstance().onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FileCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
		DoctorDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		WorkspaceDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		DiaryListDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		RehabItemDosageRangeDao.getInstance().onUpgrade(db, oldVersion,
				newVersion);
		RehabItemParamRangeDao.getInstance().onUpgrade(db, oldVersion,
				newVersion);
		RehabItemParamRangeParentDao.getInstance().onUpgrade(db, oldVersion,
				newVersion);
		RehabItemParamRangeChildDao.getInstance().onUpgrade(db, oldVersion,
				newVersion);
		RehabItemParamRangeMapRelationDao.getInstance().onUpgrade(db,
				oldVersion, newVersion);
	}
}
