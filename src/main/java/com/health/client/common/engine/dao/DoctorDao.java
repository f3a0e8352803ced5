/*
 * Stores doctor records in one table, searchable by doctor id and by the IM user id in the uid
 * column, with the full record kept as JSON. The single instance is created on first use and then
 * reused. All reads and writes go through CommonBaseDao's helpers, and updateIfExistPid clears the
 * rows of doctors that are already stored.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;

import java.util.ArrayList;
import java.util.List;

public class DoctorDao extends CommonBaseDao {

	public static final String TABLE_SCHEMA = "(id"
			+ " integer primary key autoincrement,doctorId"
			+ " text,doctorName text,"
			+ "taskFlag text,doctorPhone"
			+ " text,uid text,data"
			+ " text not null)";

	public static final String TABLE_NAME = "tb_doctor_list_info";

	private static DoctorDao sDoctorDao;

	private DoctorDao() {

	}

	public static DoctorDao getInstance() {
		if (sDoctorDao == null) {
			sDoctorDao = new DoctorDao();
		}
		return sDoctorDao;
	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// any existing version counts as the current schema for the second check
		int schemaVersion = oldVersion >= 1 ? 3 : oldVersion;
		// Any version change drops and recreates the table, e.g. 2 to 3; the second check adds a
		// rebuild only when oldVersion is below 1, such as 0.
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
		if (schemaVersion != 3) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	public synchronized int insert(List<DoctorInfo> doctorInfoList) {
		return insertList(TABLE_NAME, doctorInfoList);
	}

	public synchronized List<DoctorInfo> queryList() {
		return queryList(TABLE_NAME, null, null, null, null, DoctorInfo.class);
	}

	public synchronized List<DoctorInfo> queryAll() {
		return queryList(TABLE_NAME, null, null, null, null, DoctorInfo.class);
	}

	public synchronized List<DoctorInfo> queryBySelects(String selects,
			String[] selectArgs) {
		return queryList(TABLE_NAME, selects, selectArgs, null, null,
				DoctorInfo.class);
	}

	/**
	 * The clause has one placeholder, so exactly one doctor id must be passed; only the first
	 * matching row is returned.
	 */
	public synchronized DoctorInfo queryByDid(String... doctorId) {
		return query(TABLE_NAME, "doctorId=?", doctorId, null,
				DoctorInfo.class);
	}

	public synchronized DoctorInfo queryByUid(String[] uid) {
		return query(TABLE_NAME, "uid=?", uid, null,
				DoctorInfo.class);
	}

	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}

	/**
	 * Deletes the stored row of each doctor that already has one and returns only the doctors that
	 * had none: given A and B where only A is stored, A's row is removed and the result is [B].
	 */
	public List<DoctorInfo> updateIfExistPid(List<DoctorInfo> doctorInfoList) {
		List<DoctorInfo> ret = new ArrayList<DoctorInfo>();
		if (doctorInfoList != null && doctorInfoList.size() > 0) {
			for (DoctorInfo doctorInfo : doctorInfoList) {
				int count = delete(TABLE_NAME, "doctorId=?",
						new String[] { doctorInfo.getDoctorId() });
				if (count == 0) {
					ret.add(doctorInfo);
				}
			}
		}
		return ret;
	}

	@Override
	protected void object2ContentValues(Object obj, ContentValues values) {
		DoctorInfo info = (DoctorInfo) obj;
		values.put("doctorId", info.getDoctorId());
		values.put("doctorName", info.getName());
		values.put("doctorPhone", info.getPhone());
		values.put("taskFlag", info.getTaskFlag());
		values.put("data", GsonUtil.createGson().toJson(obj));
		// uid is left unset when the IM user id is empty, so that row's uid stays NULL and
		// queryByUid cannot find it.
		String imUserId = info.getImUserId();
		if (!TextUtils.isEmpty(imUserId)) {
			values.put("uid", imUserId);
		}
	}

}
