/*
 * Persists RehabParamRangeCategory records in one SQLite table. Each row keeps the Gson JSON of
 * the whole object in data, next to copies of pid, id (stored in the rehabId column), paramId,
 * name and status for filtering. Table creation, and the drop and recreate on any version change,
 * go through the base DAO helpers; object2ContentValues supplies the column values for each
 * object. List reads filter on paramId, optionally limited to rows with no pid. query and update
 * match the autoincrement id column, whereas insertOrUpdateList matches on rehabId and inserts
 * only the unmatched items.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategory;

import java.util.ArrayList;
import java.util.List;

public class RehabItemParamRangeParentDao extends CommonBaseDao {

    public static final String TABLE_NAME = "t_rehab_item_param_range_one_level";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement" +
            ",rehabId TEXT" +
            ",pid TEXT" +
            ",paramId TEXT" +
            ",name TEXT" +
            ",status INTEGER" +
            ",descr TEXT" +
            ", data TEXT )";

    private static RehabItemParamRangeParentDao mInstance;
    public static RehabItemParamRangeParentDao getInstance() {
        if (mInstance == null) {
            mInstance = new RehabItemParamRangeParentDao();
        }
        return mInstance;
    }
    private RehabItemParamRangeParentDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version difference drops the table and recreates it empty, discarding all stored
     * categories.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object obj, ContentValues cv) {
        // data is filled first, so if the cast fails only the JSON column is set and the exception
        // is printed, not thrown.
        try {
            cv.put("data", GsonUtil.createGson().toJson(obj));
            RehabParamRangeCategory category =(RehabParamRangeCategory) obj;
            cv.put("pid",category.getPid());
            // The object's own id goes into rehabId, not into the autoincrement id column, which
            // SQLite assigns itself.
            cv.put("rehabId",category.getId());
            cv.put("paramId",category.getParamId());
            cv.put("name",category.getName());
            cv.put("status",category.getStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 存，取数据集
     */
    public synchronized List<RehabParamRangeCategory> queryList(String[] paramId) {
        return queryList(TABLE_NAME, "paramId=?", paramId, null, null, RehabParamRangeCategory.class);
    }

    public synchronized List<RehabParamRangeCategory> queryListByPid(String parentId) {
        // Only rows whose pid column is SQL NULL match, that is, categories stored without a pid.
        return queryList(TABLE_NAME, "paramId=? AND pid IS NULL", new String[]{String.valueOf(parentId)}, null, null, RehabParamRangeCategory.class);
    }

    public synchronized List<RehabParamRangeCategory> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, RehabParamRangeCategory.class);
    }

    public synchronized RehabParamRangeCategory query(String[] id) {
        return query(TABLE_NAME, "id=?", id, null, RehabParamRangeCategory.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(List<RehabParamRangeCategory> list) {
       return insertList(TABLE_NAME, list);
    }

    public synchronized int update(String[] id, RehabParamRangeCategory jsonObj) {
        return update(TABLE_NAME, "id=?", id, jsonObj);
    }



    /**
     * Hands the string straight to the base multiTable helper and returns its int result.
     */
    public synchronized int multiQuery(String date) {
        return  multiTable(date);
    }

    //存储或者更新一个list  数据
    public int insertOrUpdateList(List<RehabParamRangeCategory> list) {
        List<RehabParamRangeCategory> insertList  = new ArrayList<>();

        // This loop matches on rehabId, unlike query(String[]), so an item whose id is already
        // stored is updated rather than added again. The count returned covers only the newly
        // inserted items, and duplicates within the list that are not yet stored are all inserted.
        for(RehabParamRangeCategory c: list){
            String[] ids = {c.getId()};
            RehabParamRangeCategory value = query(TABLE_NAME, "rehabId=?", ids, null, RehabParamRangeCategory.class);
            if(value !=null){
                update(TABLE_NAME, "rehabId=?", ids, c);
            }else {
                insertList.add(c);
            }
        }
        return insert(insertList);
    }


}
