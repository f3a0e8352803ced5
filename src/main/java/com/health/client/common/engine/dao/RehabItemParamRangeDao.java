package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;

import java.util.ArrayList;
import java.util.List;

/**
 * 康复项目参数的取值范围(枚举参数的可选值)，来自 /rehab/item/param/range/show。
 * rangeId holds the range's own id, paramId the parameter it belongs to; id is the local
 * autoincrement key. The whole object is kept as JSON in data.
 */
public class RehabItemParamRangeDao extends CommonBaseDao {

	public static final String TABLE_NAME = "t_rehab_item_param_range";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," + "rangeId TEXT,"
			+ "paramId TEXT," + "name TEXT," + "status INTEGER," + "descr TEXT," + "data TEXT )";

	private static RehabItemParamRangeDao mInstance;

	public static RehabItemParamRangeDao getInstance() {
		if (mInstance == null) {
			mInstance = new RehabItemParamRangeDao();
		}
		return mInstance;
	}

	private RehabItemParamRangeDao() {

	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops and recreates the table; the ranges are fetched again.
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	protected void object2ContentValues(Object obj, ContentValues values) {
		// Errors are printed, not rethrown, like the other range DAOs.
		try {
			values.put("data", GsonUtil.createGson().toJson(obj));
			RehabItemParamRange info = (RehabItemParamRange) obj;
			values.put("rangeId", info.getId());
			values.put("paramId", info.getParamId());
			values.put("name", info.getName());
			values.put("descr", info.getDescr());
			values.put("status", info.getStatus());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ranges of the given parameter ids, in the order they were stored. Callers pass one id, as a
	 * String or a one-element array; several ids match any of them. No id, or a null id, gives an
	 * empty list. Never returns null.
	 */
	public synchronized List<RehabItemParamRange> queryList(String... paramIds) {
		if (paramIds == null || paramIds.length == 0) {
			return new ArrayList<RehabItemParamRange>();
		}
		StringBuilder selection = new StringBuilder("paramId IN (");
		for (int i = 0; i < paramIds.length; i++) {
			if (paramIds[i] == null) {
				return new ArrayList<RehabItemParamRange>();
			}
			selection.append(i == 0 ? "?" : ",?");
		}
		selection.append(')');
		return queryList(TABLE_NAME, selection.toString(), paramIds, "id ASC", null,
				RehabItemParamRange.class);
	}

	/**
	 * 批量更新或插入. Rows are matched by the range id: a stored range is rewritten, a new one is
	 * added. A null list does nothing.
	 *
	 * @return the number of ranges added (updated ones are not counted)
	 */
	public synchronized int insertOrUpdateList(List<RehabItemParamRange> rehabItemParamRangeList) {
		if (rehabItemParamRangeList == null) {
			return 0;
		}
		List<RehabItemParamRange> insertList = new ArrayList<RehabItemParamRange>();
		for (RehabItemParamRange range : rehabItemParamRangeList) {
			if (range == null) {
				continue;
			}
			int count = 0;
			if (range.getId() != null) {
				count = update(TABLE_NAME, "rangeId=?", new String[] { range.getId() }, range);
			}
			if (count == 0) {
				insertList.add(range);
			}
		}
		return insertList(TABLE_NAME, insertList);
	}

}
