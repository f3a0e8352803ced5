package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户工作空间缓存：每个用户最近一次获取的第一页(/user/workspace/show)。
 * workId holds the entry's own id and userId the patient it belongs to; id is the local
 * autoincrement key and keeps the server's order. The whole entry is kept as JSON in data.
 */
public class WorkspaceDao extends CommonBaseDao {

	public static final String TABLE_NAME = "tb_workspace_info";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," + "workId TEXT,"
			+ "userId TEXT," + "type INTEGER," + "updateTime TEXT," + "data TEXT not null)";

	private static WorkspaceDao mInstance;

	public static WorkspaceDao getInstance() {
		if (mInstance == null) {
			mInstance = new WorkspaceDao();
		}
		return mInstance;
	}

	private WorkspaceDao() {

	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops and recreates the table; it is only a cache.
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * The user's stored entries in the order they were received. Never returns null.
	 */
	public synchronized List<WorkspaceInfo> queryList(String userId) {
		if (userId == null) {
			return new ArrayList<WorkspaceInfo>();
		}
		return queryList(TABLE_NAME, "userId=?", new String[] { userId }, "id ASC", null,
				WorkspaceInfo.class);
	}

	/**
	 * Replaces all stored entries of the user with the given list, in one transaction: on any
	 * failure the previous entries stay. Null entries are skipped.
	 *
	 * @return the number of entries stored
	 */
	public synchronized int replaceList(String userId, List<WorkspaceInfo> workspaceInfoList) {
		if (userId == null || workspaceInfoList == null) {
			return 0;
		}
		SQLiteDatabase dataBase = getDB();
		if (dataBase == null) {
			return 0;
		}
		int count = 0;
		try {
			dataBase.beginTransaction();
			try {
				dataBase.delete(TABLE_NAME, "userId=?", new String[] { userId });
				for (WorkspaceInfo workspaceInfo : workspaceInfoList) {
					if (workspaceInfo == null) {
						continue;
					}
					ContentValues values = new ContentValues();
					object2ContentValues(workspaceInfo, values);
					values.put("userId", userId);
					if (dataBase.insert(TABLE_NAME, null, values) < 0) {
						// Leaving without setTransactionSuccessful rolls everything back.
						return 0;
					}
					count++;
				}
				dataBase.setTransactionSuccessful();
			} finally {
				dataBase.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

	/**
	 * Deletes the entry with this id, for every user. A null id does nothing.
	 *
	 * @return 1 when any row was deleted, otherwise 0
	 */
	public synchronized int delete(String workId) {
		if (workId == null) {
			return 0;
		}
		return delete(TABLE_NAME, "workId=?", new String[] { workId });
	}

	/**
	 * Fills every column except userId, which replaceList adds.
	 */
	@Override
	protected void object2ContentValues(Object obj, ContentValues values) {
		WorkspaceInfo info = (WorkspaceInfo) obj;
		values.put("workId", info.getId());
		values.put("type", info.getType());
		values.put("updateTime", info.getUpdateTime());
		values.put("data", GsonUtil.createGson().toJson(obj));
	}

}
