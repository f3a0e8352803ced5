/*
 * Stores two-level rehab parameter ranges. Each row carries the record's own id in childId, the
 * parameter it belongs to in paramId, and the whole record as JSON. Rows can be looked up by
 * paramId, by childId or by the table's autoincrement id, and insertOrUpdateList merges a batch by
 * childId, updating matches and batch-inserting the rest.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;

import java.util.ArrayList;
import java.util.List;

public class RehabItemParamRangeChildDao extends CommonBaseDao {

	public static final String TABLE_NAME = "t_rehab_item_param_range_two_level";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," + "paramId TEXT," + "name TEXT," + "status INTEGER," + "descr TEXT," + "childId TEXT, "
			+ "data TEXT )";
	private static RehabItemParamRangeChildDao mInstance;

	public static RehabItemParamRangeChildDao getInstance() {
		if (mInstance == null) {
			mInstance = new RehabItemParamRangeChildDao();
		}
		return mInstance;
	}

	private RehabItemParamRangeChildDao() {

	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and its rows, unlike the file cache table, which
		// survives upgrades.
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	protected void object2ContentValues(Object obj, ContentValues values) {
		try {
			// data is put before the cast, so if the cast or a getter throws, only the JSON column
			// is written.
			values.put("data", GsonUtil.createGson().toJson(obj));
			RehabItemParamRange info = (RehabItemParamRange) obj;
			values.put("childId", info.getId());
			values.put("paramId", info.getParamId());
			values.put("name", info.getName());
			values.put("descr", info.getDescr());
			values.put("status", info.getStatus());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized List<RehabItemParamRange> queryListByParamId(String... paramId) {
		return queryList(TABLE_NAME, "paramId=?", paramId, null, null, RehabItemParamRange.class);
	}
	
	public synchronized RehabItemParamRange queryByChildId(String... childId){
		return query(TABLE_NAME, "childId=?", childId, null,RehabItemParamRange.class);
	}
	
	/**
	 * Matches the autoincrement id column, not childId, which holds the record's own id.
	 */
	public synchronized RehabItemParamRange query(String[] id) {
		return query(TABLE_NAME, "id=?", id, null,
				RehabItemParamRange.class);
	}

	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}

	public synchronized int insert(List<RehabItemParamRange> niParamRangeInfoList) {
		return insertList(TABLE_NAME, niParamRangeInfoList);
	}

	public synchronized int update(String[] id, RehabItemParamRange rehabItemParamRange) {
		return update(TABLE_NAME, "id=?", id, rehabItemParamRange);
	}

	/**
	 * 批量更新或插入
	 * */
	public int insertOrUpdateList(List<RehabItemParamRange> rehabItemParamRangeList) {
		List<RehabItemParamRange> updateList = new ArrayList<RehabItemParamRange>();
		for (RehabItemParamRange niParamRange : rehabItemParamRangeList) {
			String[] id = new String[] { niParamRange.getId() };
			RehabItemParamRange updateName = queryByChildId(id);
			if (updateName != null) {
				update(TABLE_NAME, "childId=?", id, niParamRange);
			} else {
				updateList.add(niParamRange);
			}
		}
		return insert(updateList);
	}

}
