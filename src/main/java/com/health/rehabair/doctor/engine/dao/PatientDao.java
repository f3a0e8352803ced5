/*
 * Keeps a list of UserInfo records in tb_patient_info, each row holding the userId, phone, IM user
 * id and the doctor id from the engine config, plus the whole object as JSON. One shared instance
 * handles table creation, upgrade and all access. Inserts first delete any stored row with the
 * same userId, then add the list in one transaction through the base class; queries rebuild
 * UserInfo or MemberInfo from the JSON, matching on userId, uid or did.
 */
package com.health.rehabair.doctor.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.health.rehabair.doctor.bean.MemberInfo;
import com.health.rehabair.doctor.engine.MyEngine;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PatientDao extends MyCommonBaseDao {

    // 表名：
    public static final String TABLE_NAME = "tb_patient_info";
    // 表结构字段名称：
    public static final String TABLE_SCHEMA = "(id integer primary key autoincrement,"
            + "userId text not null ,"
            + "did integer not null,"
            + "phone text ,"
            + "uid text,"
            + "data text not null)";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static PatientDao sPatientDao = null;

    public static PatientDao getInstance() {
        if (sPatientDao == null) {
            sPatientDao = new PatientDao();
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
     * ok is 1 for any oldVersion of 1 or more, otherwise oldVersion itself. Any version change
     * drops and recreates the table, losing its rows, and an oldVersion below 1 does it a second
     * time. For example 1 to 2 rebuilds once, 0 to 1 rebuilds twice, and 1 to 1 leaves the table
     * alone.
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
        // obj must be a UserInfo; a failed cast throws out of the insert or update helper, since
        // conversion runs outside their try blocks.
        UserInfo roleInfo = (UserInfo) obj;
        values.put("userId",
                roleInfo.getUserId());
        String phoneNumber = roleInfo.getPhone();
        // Both branches put the phone unchanged, so a null or empty phone is stored as it is; this
        // table's phone column allows null.
        if (!TextUtils.isEmpty(phoneNumber)) {
            values.put("phone",
                    phoneNumber);
        } else {
            values.put("phone",
                    phoneNumber);
        }

        // did is read from the current doctor config at write time, not from obj.
        String docId = MyEngine.singleton().getConfig().getDoctorInfo().getDoctorId();
        values.put("did", docId);
        // data holds the whole object; the query methods rebuild results only from this column.
        String jsonStr = new Gson().toJson(obj);

        values.put("data", jsonStr);
        values.put("uid", roleInfo.getImUserId());
    }

    /**
     * createTime is not stored. As in the two-argument version, uid comes from the object.
     */
    @Override
    protected void object2ContentValues(Object obj, ContentValues values,
                                        long createTime) {
        UserInfo roleInfo = (UserInfo) obj;
        values.put("userId",
                roleInfo.getUserId());
        String phoneNumber = roleInfo.getPhone();
        if (!TextUtils.isEmpty(phoneNumber)) {
            values.put("phone",
                    phoneNumber);
        } else {
            values.put("phone",
                    phoneNumber);
        }

        String docId = MyEngine.singleton().getConfig().getDoctorInfo().getDoctorId();
        values.put("did", docId);
        String jsonStr = new Gson().toJson(obj);

        values.put("data", jsonStr);
        values.put("uid", roleInfo.getImUserId());
    }

    /**
     * Rows for each userId in the list are deleted one by one outside the insert transaction, so
     * they stay deleted even if the batch later rolls back. Duplicate userIds within the list are
     * all inserted as separate rows, since userId is not unique here.
     */
    public synchronized int insert(List<UserInfo> roleInfoList, long createtime) {
        roleInfoList = updateIfExistPid(roleInfoList);
        return insertList(TABLE_NAME, roleInfoList, createtime);
    }


    public synchronized int insertAll(List<UserInfo> roleInfoList, long createtime) {
        roleInfoList = updateIfExistPid(roleInfoList);
        return insertList(TABLE_NAME, roleInfoList, createtime);
    }


    public synchronized List<UserInfo> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, UserInfo.class);
    }

    /**
     * Parses the same stored JSON into MemberInfo instead of UserInfo.
     */
    public synchronized List<MemberInfo> queryMemberList() {
        return queryList(TABLE_NAME, null, null, null, null, MemberInfo.class);
    }

    public synchronized List<UserInfo> queryAll() {
        return queryList(TABLE_NAME, null, null, null, null, UserInfo.class);
    }

    /**
     * selection is raw where text whose ? placeholders are filled from selectionArgs in order.
     */
    public synchronized List<UserInfo> queryBySelects(String selection, String[] selectionArgs
    ) {

        return queryList(TABLE_NAME, selection, selectionArgs, null, null, UserInfo.class);
    }

    /**
     * Only the first row whose userId matches is returned, or null when none match.
     */
    public synchronized UserInfo queryByPid(String... selectionArgs) {
        return query(TABLE_NAME, "userId" + "=?",
                selectionArgs, null, UserInfo.class);
    }

    public synchronized UserInfo queryByUid(String[] selectionArgs) {
        return query(TABLE_NAME, "uid" + "=?",
                selectionArgs, null, UserInfo.class);
    }

    /**
     * Every row written under the same doctor config has the same did, so this returns just the
     * first of them.
     */
    public synchronized UserInfo queryByDid(String[] selectionArgs) {
        return query(TABLE_NAME, "did" + "=?",
                selectionArgs, null, UserInfo.class);
    }

    /**
     * For each item, deletes stored rows with its userId, converted to text for the bind argument,
     * and returns a new list with the same items in order; null or empty input gives an empty
     * list, which insertList commits as zero rows.
     */
    public List<UserInfo> updateIfExistPid(List<UserInfo> patientInfoList) {
        List<UserInfo> patientInfos = new ArrayList<UserInfo>();
        if (patientInfoList != null && patientInfoList.size() > 0) {

            for (UserInfo patientInfo : patientInfoList) {

                delete(TABLE_NAME, "userId" + "=?",
                        new String[]{patientInfo.getUserId() + ""});
                patientInfos.add(patientInfo);
            }
        }
        return patientInfos;
    }
}
