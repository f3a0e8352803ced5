package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;

import java.util.ArrayList;
import java.util.List;

/**
 * 康复项目的推荐剂量区间(周期/频次缩写)，来自 /rehab/item/dosage/range/show。
 * dosageId holds the range's own id; id is the local autoincrement key. The whole object is kept
 * as JSON in data.
 */
public class RehabItemDosageRangeDao extends CommonBaseDao {

	public static final String TABLE_NAME = "t_rehab_item_dosage_range";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," + "dosageId TEXT,"
			+ "abbr TEXT," + "descr TEXT," + "data TEXT )";

	private static RehabItemDosageRangeDao mInstance;

	public static RehabItemDosageRangeDao getInstance() {
		if (mInstance == null) {
			mInstance = new RehabItemDosageRangeDao();
		}
		return mInstance;
	}

	private RehabItemDosageRangeDao() {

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
		try {
			values.put("data", GsonUtil.createGson().toJson(obj));
			RehabItemDosageRange info = (RehabItemDosageRange) obj;
			values.put("dosageId", info.getId());
			values.put("abbr", info.getAbbr());
			values.put("descr", info.getDescr());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All stored ranges, in the order they were stored. Never returns null.
	 */
	public synchronized List<RehabItemDosageRange> queryList() {
		return queryList(TABLE_NAME, null, null, "id ASC", null, RehabItemDosageRange.class);
	}

	/**
	 * 批量更新或插入. Rows are matched by the range id: a stored range is rewritten, a new one is
	 * added. A null list does nothing.
	 *
	 * @return the number of ranges added (updated ones are not counted)
	 */
	public synchronized int insertOrUpdateList(List<RehabItemDosageRange> rehabItemDosageRangeList) {
		if (rehabItemDosageRangeList == null) {
			return 0;
		}
		List<RehabItemDosageRange> insertList = new ArrayList<RehabItemDosageRange>();
		for (RehabItemDosageRange range : rehabItemDosageRangeList) {
			if (range == null) {
				continue;
			}
			int count = 0;
			if (range.getId() != null) {
				count = update(TABLE_NAME, "dosageId=?", new String[] { range.getId() }, range);
			}
			if (count == 0) {
				insertList.add(range);
			}
		}
		return insertList(TABLE_NAME, insertList);
	}

}
