/*
 * Stores RehabParamRangeCategoryRel records in one SQLite table. Each row holds the object's full
 * Gson JSON in the data column, plus copies of categoryId and rangeId that serve as lookup keys.
 * The table is created through the base DAO helpers, and it is dropped and recreated on any
 * version change. object2ContentValues overrides the base hook that maps an object to column
 * values. List reads filter on categoryId, while single lookups and updates match rangeId;
 * insertOrUpdateList combines the two into an upsert keyed on rangeId.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategoryRel;

import java.util.ArrayList;
import java.util.List;

public class RehabItemParamRangeMapRelationDao extends CommonBaseDao {

    public static final String TABLE_NAME = "t_rehab_item_param_range_map_relation";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement" +
            ",categoryId TEXT" +
            ",paramId TEXT" +
            ",rangeId TEXT" +
            ", data TEXT )";

    private static RehabItemParamRangeMapRelationDao mInstance;
    public static RehabItemParamRangeMapRelationDao getInstance() {
        if (mInstance == null) {
            mInstance = new RehabItemParamRangeMapRelationDao();
        }
        return mInstance;
    }
    private RehabItemParamRangeMapRelationDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version difference, up or down, drops the table and creates it empty, so every stored
     * relation is discarded.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object obj, ContentValues cv) {
        try {
            // The JSON is written before the cast, so a failed cast still leaves the data column
            // set. The exception is only printed, and categoryId and rangeId stay unset.
            cv.put("data", GsonUtil.createGson().toJson(obj));
            RehabParamRangeCategoryRel rel =(RehabParamRangeCategoryRel) obj;
            cv.put("categoryId",rel.getCategoryId());
            cv.put("rangeId",rel.getRangeId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 存，取数据集
     */
    public synchronized List<RehabParamRangeCategoryRel> queryListByCategoryId(String[] rehabId) {
        return queryList(TABLE_NAME, "categoryId=?", rehabId, null, null, RehabParamRangeCategoryRel.class);
    }

    public synchronized List<RehabParamRangeCategoryRel> queryList(String[] parentId) {
        return queryList(TABLE_NAME, "categoryId=?", parentId, null, null, RehabParamRangeCategoryRel.class);
    }

    public synchronized RehabParamRangeCategoryRel query(String[] id) {
        return query(TABLE_NAME, "rangeId=?", id, null, RehabParamRangeCategoryRel.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(List<RehabParamRangeCategoryRel> list) {
       return insertList(TABLE_NAME, list);
    }

    public synchronized int update(String[] id, RehabParamRangeCategoryRel jsonObj) {
        return update(TABLE_NAME, "rangeId=?", id, jsonObj);
    }

    //存储或者更新一个list  数据
    public int insertOrUpdateList(List<RehabParamRangeCategoryRel> list) {
        List<RehabParamRangeCategoryRel> insertList  = new ArrayList<>();

        // Each item is looked up by its rangeId. A hit is updated at once, and misses are
        // collected and inserted together after the loop. The returned count comes only from that
        // final insert. Two new items that share a rangeId are both inserted, because the lookup
        // sees only rows already in the table.
        for(RehabParamRangeCategoryRel rel: list){
            String[] ids = {rel.getRangeId()};
            RehabParamRangeCategoryRel value = query(ids);
            if(value !=null){
                update(ids,rel);
            }else {
                insertList.add(rel);
            }
        }
        return insert(insertList);
    }


}
