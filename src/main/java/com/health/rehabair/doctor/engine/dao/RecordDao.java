/*
 * Keeps a second set of UserInfo records in tb_temp_patient_info, with the same columns and JSON
 * "data" as the patient table, through one shared instance. Here userId is unique and phone is
 * required, so an item with no phone, or two items sharing a userId in one list, make that insert
 * return -1 and the whole batch roll back to 0. Inserts delete existing rows for each userId
 * first; queries rebuild objects from the JSON column.
 */
package com.health.rehabair.doctor.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.health.rehabair.doctor.bean.MemberInfo;
import com.health.rehabair.doctor.engine.MyEngine;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RecordDao extends MyCommonBaseDao {

    // 表名：
    public static final String TABLE_NAME = "tb_temp_patient_info";
    // 表结构字段名称：
    public static final String TABLE_SCHEMA = "(id integer primary key autoincrement,"
            + "userId integer unique,"
            + "did integer not null,"
            + "phone text not null,"
            + "uid text,"
            + "data text not null)";

    public static RecordDao sPatientDao = null;

    public static RecordDao getInstance() {
        if (sPatientDao == null) {
            sPatientDao = new RecordDao();
        }
        return sPatientDao;
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Same rule as the patient table: any version change, or an oldVersion below 1, drops this
     * table with its rows and recreates it.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int ok = oldVersion >= 1 ? 1 : oldVersion;
        if (oldVersion == newVersion) {

        } else {// 数据库升级完成不要忘了修改oldVersion为newVersion
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
        if (ok != 1) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object obj, ContentValues values) {
        // A null phone is put as NULL and breaks the not-null constraint, so the insert of that
        // row returns -1.
        UserInfo roleInfo = (UserInfo) obj;
        values.put("userId", roleInfo.getUserId());
        values.put("phone", roleInfo.getPhone());

        final String docId = MyEngine.singleton().getConfig().getDoctorInfo().getDoctorId();
        values.put("did", docId);
        final String jsonStr = new Gson().toJson(obj);

        values.put("data", jsonStr);
        values.put("uid", roleInfo.getImUserId());
    }

    @Override
    protected void object2ContentValues(Object obj, ContentValues values,
                                        long createTime) {
        // createTime is not stored; the columns match the two-argument form.
        UserInfo roleInfo = (UserInfo) obj;
        values.put("userId", roleInfo.getUserId());
        values.put("phone", roleInfo.getPhone());

        final String docId = MyEngine.singleton().getConfig().getDoctorInfo().getDoctorId();
        values.put("did", docId);
        final String jsonStr = new Gson().toJson(obj);

        values.put("data", jsonStr);
        values.put("uid", roleInfo.getImUserId());
    }

    /**
     * Deleting existing rows with the same userIds first lets a record sent again pass the unique
     * constraint; those deletes are outside the batch transaction and stay even if it rolls back.
     */
    public synchronized int insert(List<UserInfo> roleInfoList, long createtime) {
        roleInfoList = updateIfExistPid(roleInfoList);
        return insertList(TABLE_NAME, roleInfoList, createtime);
    }


    public synchronized List<UserInfo> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, UserInfo.class);
    }

    public synchronized List<MemberInfo> queryMemberList() {
        return queryList(TABLE_NAME, null, null, null, null, MemberInfo.class);
    }

    public synchronized List<UserInfo> queryAll() {
        return queryList(TABLE_NAME, null, null, null, null, UserInfo.class);
    }

    public synchronized List<UserInfo> queryBySelects(final String selection, final String[] selectionArgs
    ) {

        return queryList(TABLE_NAME, selection, selectionArgs, null, null, UserInfo.class);
    }

    /**
     * Only the first matching row is returned, or null when none match or the query throws.
     */
    public synchronized UserInfo queryByPid(final String[] selectionArgs) {
        return query(TABLE_NAME, "userId" + "=?",
                selectionArgs, null, UserInfo.class);
    }

    public synchronized UserInfo queryByUid(final String[] selectionArgs) {
        return query(TABLE_NAME, "uid" + "=?",
                selectionArgs, null, UserInfo.class);
    }

    public synchronized UserInfo queryByDid(final String[] selectionArgs) {
        return query(TABLE_NAME, "did" + "=?",
                selectionArgs, null, UserInfo.class);
    }

    /**
     * The returned list holds every input item in order, or is empty for null or empty input;
     * delete's 0 or 1 result does not filter any item out.
     */
    public List<UserInfo> updateIfExistPid(List<UserInfo> patientInfoList) {
        List<UserInfo> patientInfos = new ArrayList<UserInfo>();
        if (patientInfoList != null && patientInfoList.size() > 0) {

            for (UserInfo patientInfo : patientInfoList) {

                int state = delete(TABLE_NAME, "userId" + "=?",
                        new String[]{patientInfo.getUserId() + ""});
                patientInfos.add(patientInfo);
            }
        }
        return patientInfos;
    }
}
