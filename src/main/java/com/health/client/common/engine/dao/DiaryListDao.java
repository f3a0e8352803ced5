package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 日记上传队列：每条待上传、上传中或已上传的日记一行，以用户ID和发生时间(happenTime)区分。
 * The DiaryInfo is kept as JSON in data; userId, happenTime, status and itemType are columns.
 * status holds DiaryItem.uploadStatus ("1" 上传中, "2" 成功, "3" 失败).
 */
public class DiaryListDao extends CommonBaseDao {

	public static final String TABLE_NAME = "tb_diary_list";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," + "userId TEXT,"
			+ "happenTime TEXT," + "status TEXT," + "itemType INTEGER," + "data TEXT not null)";

	private static final String WHERE_USER_HAPPEN_TIME = "userId=? AND happenTime=?";

	private static DiaryListDao mInstance;

	public static DiaryListDao getInstance() {
		if (mInstance == null) {
			mInstance = new DiaryListDao();
		}
		return mInstance;
	}

	private DiaryListDao() {

	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops and recreates the table, discarding the queue.
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * @param userId one value: the user id
	 */
	public synchronized List<DiaryItem> queryList(String[] userId) {
		return queryItems("userId=?", userId);
	}

	/**
	 * @param userIdAndStatus two values: the user id, then the upload status
	 */
	public synchronized List<DiaryItem> queryListByStatus(String[] userIdAndStatus) {
		return queryItems("userId=? AND status=?", userIdAndStatus);
	}

	/**
	 * Rewrites the rows matching user id and happen time with the item's values.
	 *
	 * @param userIdAndHappenTime two values: the user id, then the happen time
	 * @return the number of rows changed; 0 for an item without a DiaryInfo
	 */
	public synchronized int update(String[] userIdAndHappenTime, DiaryItem diaryItem) {
		if (diaryItem == null || diaryItem.mDiaryInfo == null) {
			return 0;
		}
		return update(TABLE_NAME, WHERE_USER_HAPPEN_TIME, userIdAndHappenTime, diaryItem);
	}

	/**
	 * Adds the item, or replaces the row of the same user and happen time, so one diary keeps one
	 * row while its status moves from "1" to "2" or "3". An item without a DiaryInfo is ignored.
	 *
	 * @return the number of rows written
	 */
	public synchronized int insert(DiaryItem diaryItem) {
		if (diaryItem == null || diaryItem.mDiaryInfo == null) {
			return 0;
		}
		String happenTime = diaryItem.mDiaryInfo.getHappenTime();
		if (happenTime != null) {
			String[] args = { resolveUserId(diaryItem), happenTime };
			int count = update(TABLE_NAME, WHERE_USER_HAPPEN_TIME, args, diaryItem);
			if (count > 0) {
				return count;
			}
		}
		return insertObj(TABLE_NAME, diaryItem);
	}

	/**
	 * @param happenTime one value: the happen time; rows of every user match
	 * @return 1 when any row was deleted, otherwise 0
	 */
	public synchronized int delete(String[] happenTime) {
		return delete(TABLE_NAME, "happenTime=?", happenTime);
	}

	/**
	 * Newest happen time first. Rows whose data does not parse are skipped; errors give an empty
	 * list.
	 */
	private List<DiaryItem> queryItems(String selection, String[] selectionArgs) {
		List<DiaryItem> items = new ArrayList<DiaryItem>();
		Gson gson = GsonUtil.createGson();
		SQLiteDatabase dataBase = getDB();
		Cursor cursor = null;
		try {
			cursor = dataBase.query(TABLE_NAME, null, selection, selectionArgs, null, null,
					"happenTime DESC");
			if (cursor.moveToFirst()) {
				do {
					try {
						DiaryInfo diaryInfo = gson.fromJson(
								cursor.getString(cursor.getColumnIndex("data")), DiaryInfo.class);
						if (diaryInfo != null) {
							items.add(new DiaryItem(diaryInfo,
									cursor.getString(cursor.getColumnIndex("userId")),
									cursor.getString(cursor.getColumnIndex("status")),
									cursor.getInt(cursor.getColumnIndex("itemType"))));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * The item's own user id, else the diary's, else the selected patient's; "" when none is known.
	 */
	private String resolveUserId(DiaryItem diaryItem) {
		if (!TextUtils.isEmpty(diaryItem.userId)) {
			return diaryItem.userId;
		}
		if (diaryItem.mDiaryInfo != null && !TextUtils.isEmpty(diaryItem.mDiaryInfo.getUserId())) {
			return diaryItem.mDiaryInfo.getUserId();
		}
		BaseConfig config = BaseEngine.singleton().getConfig();
		UserInfo userInfo = config != null ? config.getUserInfo() : null;
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
			return userInfo.getUserId();
		}
		return "";
	}

	@Override
	protected void object2ContentValues(Object obj, ContentValues values) {
		DiaryItem item = (DiaryItem) obj;
		values.put("userId", resolveUserId(item));
		values.put("happenTime", item.mDiaryInfo.getHappenTime());
		values.put("status", item.uploadStatus);
		values.put("itemType", item.type);
		values.put("data", GsonUtil.createGson().toJson(item.mDiaryInfo));
	}

}
