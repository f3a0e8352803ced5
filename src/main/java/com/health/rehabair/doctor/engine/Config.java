/*
 * Builds the doctor app's configuration. The constructor sets the host, client type and storage
 * paths, opens the "rehabair_doctor" preferences file, restores the saved token and logout flag,
 * and finally writes every server endpoint path into CommonAPI's static fields. Constant and
 * CommonAPI are written through their class names, so each new Config overwrites those shared
 * values for the whole process. The doctor id is kept both in a field and in the preferences, so
 * it survives restarts, and getDoctorID falls back to the stored copy when the field is empty.
 */
package com.health.rehabair.doctor.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.CommonAPI;
import com.health.rehabair.doctor.utils.Constant;

import java.io.File;

/**
 * The fields assigned below without being declared here (mContext, mPreferences, mToken,
 * mIsLogout, HOST_NAME, APP_CLIENT_TYPE and the directory paths) come from BaseConfig.
 */
public class Config extends BaseConfig {

    /**
     * Cached doctor id, where the empty string means not loaded yet, so getDoctorID reads the
     * preferences again for as long as it stays empty.
     */
    private String mDoctorId = "";

    /**
     * Preferences key under which setDoctorID stores the id and getDoctorID reads it back.
     */
    public static final String KEY_DOCTOR_ID = "key_doctor_id";

    public Config(Context context) {
        // mContext must be set before getSharedPreferences uses it a few lines below.
        mContext = context;

        // Runs first because it assigns HOST_NAME, which setHost reads below; with the order
        // swapped, setHost would receive whatever HOST_NAME held before.
        setConstant();

        PREFERENCE_FILE = "rehabair_doctor";
        mPreferences = mContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);

        // A missing token stays null, while a stored one is trimmed, so " abc " becomes "abc".
        mToken = mPreferences.getString("token", null);
        if (mToken != null) {
            mToken = mToken.trim();
        }

        setHost(HOST_NAME);

        // 默认退出登录状态为true
        mIsLogout = mPreferences.getBoolean("is_logout", true);

        // Endpoint paths come last and depend on nothing assigned above them.
        setCommonAPI();
    }

    /**
     * Updates the cached id and then persists it with commit(), which writes synchronously and
     * returns only after the write, so a Config created afterwards reads the new id.
     */
    @Override
    public void setDoctorID(String doctorID) {
        this.mDoctorId = doctorID;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_DOCTOR_ID, mDoctorId);
        editor.commit();
    }

    /**
     * Returns the cached id if it is non-empty. Otherwise it reloads the id from preferences,
     * defaulting to "" when nothing was saved, and caches the result. For example, after a restart
     * the field is "", so the first call reads the stored id and later calls skip the read.
     */
    @Override
    public String getDoctorID() {
        if (!TextUtils.isEmpty(mDoctorId)) {
            return mDoctorId;
        }
        mDoctorId = mPreferences.getString(KEY_DOCTOR_ID, "");
        return mDoctorId;
    }

    /**
     * 设置公共的API接口名称
     */
    private void setCommonAPI() {
        // Paths are grouped by feature: bills, OSS and OAuth tokens, app version and launch,
        // diary, praise and comments, booking and appointments, rehab items and summaries, tasks,
        // diagnosis and risk, packages, prescriptions, targets, and schemes.
        CommonAPI.API_DAILY_BILL_PAGE_QUERY = "/daily/bill/page/query";
        CommonAPI.API_DAILY_BILL_USER_MONEY_SHOW = "/daily/bill/user/money/show";

        CommonAPI.API_OSS_TOKEN_GET = "/oss/token/get";
        CommonAPI.API_OAUTH_TOKEN_GET = "/oauth/token/get";

        CommonAPI.API_SYSTEM_APP_VERSION_NEWEST_GET = "/system/app/version/newest/get";
        CommonAPI.API_SYSTEM_APP_LAUNCH_ADD = "/system/app/launch/add";

        CommonAPI.API_DIARY_ADD = "/diary/add";
        CommonAPI.API_DIARY_UPDATE = "/diary/update";
        CommonAPI.API_DIARY_DELETE = "/diary/delete";
        CommonAPI.API_DIARY_INFO_GET = "/diary/info/get";
        CommonAPI.API_DIARY_USER_PHOTO_SHOW = "/diary/user/photo/show";

        CommonAPI.API_PRAISE_ADD = "/praise/add";
        CommonAPI.API_PRAISE_DELETE = "/praise/delete";
        CommonAPI.API_COMMENT_ADD = "/comment/add";
        CommonAPI.API_COMMENT_DELETE = "/comment/delete";
        CommonAPI.API_COMMENT_UNREAD_COUNT_GET = "/comment/unread/count/get";
        CommonAPI.API_COMMENT_UNREAD_SHOW = "/comment/unread/show";
        CommonAPI.API_COMMENT_HISTORY_SHOW = "/comment/history/show";

        CommonAPI.API_OCCUPANCY_DOCTOR_NEAREST_SHOW = "/occupancy/doctor/nearest/show";
        CommonAPI.API_BOOKING_DOCTOR_NEAREST_SHOW = "/booking/doctor/nearest/show";
        CommonAPI.API_BOOKING_ADD = "/booking/add";
        CommonAPI.API_BOOKING_UPDATE = "/booking/update";
        CommonAPI.API_BOOKING_CANCEL = "/booking/cancel";
        CommonAPI.API_BOOKING_REMIND_USER_SHOW = "";
        CommonAPI.API_SCHEDULE_PLAN_HISTORY_SHOW = "";
        CommonAPI.API_SCHEDULE_PLAN_FUTURE_SHOW = "";
        CommonAPI.API_BOOKING_USER_FUTURE_SHOW = "/booking/user/future/show";
        // API_BOOKING_USER_SHOW and API_BOOKING_USER_DAY_SHOW hold the same path, so both fields
        // reach the same server route.
        CommonAPI.API_BOOKING_USER_SHOW = "/booking/user/day/show";
        CommonAPI.API_BOOKING_USER_DAY_SHOW = "/booking/user/day/show";
        CommonAPI.API_BOOKING_HOSPITAL_USER_DAY_SHOW = "/booking/hospital/user/day/show";
        CommonAPI.API_BOOKING_COPY = "/booking/copy";
        CommonAPI.API_TASK_START = "";
        CommonAPI.API_BOOKING_ADD_BATCH = "/booking/add/batch";
        CommonAPI.API_APPOINT_ADD = "/appoint/add";
        CommonAPI.API_APPOINT_BATCH_COPY = "/appoint/batch/copy";
        CommonAPI.API_APPOINT_DAY_COPY = "/appoint/day/copy";
        CommonAPI.API_APPOINT_UPDATE = "/appoint/update";
        CommonAPI.API_APPOINT_CANCEL = "/appoint/cancel";
        CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW = "/appoint/doctor/nearest/show";
        // The appointment day query uses the /appoint/sign/ path, unlike the hospital variant on
        // the next line.
        CommonAPI.API_APPOINT_USER_DAY_SHOW = "/appoint/sign/user/day/show";
        CommonAPI.API_APPOINT_HOSPITAL_USER_DAY_SHOW = "/appoint/hospital/user/day/show";
        CommonAPI.API_APPOINT_REMIND_DOCTOR_SHOW = "/appoint/remind/doctor/show";
        CommonAPI.API_APPOINT_USER_FUTURE_SHOW = "/appoint/user/future/show";
        CommonAPI.API_APPOINT_DETAIL_GET = "/appoint/detail/get";
        CommonAPI.API_APPOINT_USER_NEAREST_SHOW = "/appoint/user/nearest/show";

        // This block repeats booking assignments made above with identical strings. Because this
        // later copy overwrites the earlier one, changing one of these paths means changing it in
        // both places.
        CommonAPI.API_OCCUPANCY_DOCTOR_NEAREST_SHOW = "/occupancy/doctor/nearest/show";
        CommonAPI.API_BOOKING_DOCTOR_NEAREST_SHOW = "/booking/doctor/nearest/show";
        CommonAPI.API_BOOKING_REMIND_USER_SHOW = "";
        CommonAPI.API_SCHEDULE_PLAN_HISTORY_SHOW = "";
        CommonAPI.API_SCHEDULE_PLAN_FUTURE_SHOW = "";
        CommonAPI.API_BOOKING_USER_FUTURE_SHOW = "/booking/user/future/show";
        CommonAPI.API_BOOKING_USER_SHOW = "/booking/user/day/show";
        CommonAPI.API_BOOKING_USER_DAY_SHOW = "/booking/user/day/show";
        CommonAPI.API_BOOKING_HOSPITAL_USER_DAY_SHOW = "/booking/hospital/user/day/show";
        CommonAPI.API_BOOKING_COPY = "/booking/copy";
        CommonAPI.API_TASK_START = "";
        CommonAPI.API_BOOKING_ADD_BATCH = "/booking/add/batch";

        CommonAPI.API_REHAB_ITEM_CATEGORY_SHOW = "/rehab/item/category/show";
        CommonAPI.API_REHAB_ITEM_SHOW = "/rehab/item/show";
        CommonAPI.API_REHAB_ITEM_SHOW_BY_NAME = "/rehab/item/show/by/name";
        CommonAPI.API_REHAB_SUMMARY_ADD = "/rehab/summary/add";
        CommonAPI.API_REHAB_SUMMARY_UPDATE = "/rehab/summary/update";
        CommonAPI.API_REHAB_SUMMARY_DELETE = "/rehab/summary/delete";
        CommonAPI.API_REHAB_SUMMARY_HISTORY_SHOW = "/rehab/summary/history/show";
        CommonAPI.API_TASK_ITEM_NEAREST_SHOW = "/task/item/nearest/show";
        CommonAPI.API_TASK_ITEM_DEVICE_NEAREST_SHOW = "/task/item/device/nearest/show";
        CommonAPI.API_TASK_HISTORY_SHOW = "/task/history/show";
        CommonAPI.API_TASK_NOTES_UPDATE = "/task/notes/update";
        CommonAPI.API_BOOKING_DETAIL_GET = "/booking/detail/get";
        CommonAPI.API_USER_WORKSPACE_SHOW = "/user/workspace/show";

        CommonAPI.API_DIAGNOSIS_ADD = "/diagnosis/add";
        CommonAPI.API_DIAGNOSIS_UPDATE = "/diagnosis/update";
        CommonAPI.API_DIAGNOSIS_USESR_SHOW = "/diagnosis/user/show";
        CommonAPI.API_DIAGNOSIS_USESR_ISEXIST = "/diagnosis/user/isExist";
        CommonAPI.API_DISEASE_SHOW = "/disease/show";
        CommonAPI.API_RISK_USER_SHOW = "/risk/user/show";
        CommonAPI.API_RISK_USER_UPDATE = "/risk/user/update";
        CommonAPI.API_RISK_CATEGORY_SHOW = "/risk/category/show";
        CommonAPI.API_RISK_SHOW = "/risk/show";

        CommonAPI.API_REHAB_PACKAGE_SHOW = "/rehab/package/show";
        CommonAPI.API_REHAB_PACKAGE_ADD = "/rehab/package/add";
        CommonAPI.API_REHAB_PACKAGE_UPDATE = "/rehab/package/update";
        CommonAPI.API_REHAB_PACKAGE_DELETE = "/rehab/package/delete";

        CommonAPI.API_PRESCRIPTION_ADD = "/prescription/add";
        CommonAPI.API_PRESCRIPTION_SHOW = "/prescription/show";
        CommonAPI.API_PRESCRIPTION_ITEM_SHOW = "/prescription/item/show";
        CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW = "/prescription/item/param/show";

        CommonAPI.API_REHAB_ITEM_INFO_GET = "/rehab/item/info/get";
        CommonAPI.API_REHAB_ITEM_PARAM_RANGE_SHOW = "/rehab/item/param/range/show";
        CommonAPI.API_REHAB_ITEM_DOSAGE_RANGE_SHOW = "/rehab/item/dosage/range/show";
        CommonAPI.API_REHAB_ITEM_PARAM_RANGE_ALL_SHOW = "/rehab/item/param/range/all/show";

        CommonAPI.API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT = "/prescription/item/show/by/appoint";
        CommonAPI.API_PRESCRIPTION_ITEM_PARAM_ADD = "/prescription/item/param/add";

        CommonAPI.API_TASK_ITEM_PARAM_SHOW = "/task/item/param/show";
        CommonAPI.API_TASK_ITEM_SHOW = "/task/item/show";
        CommonAPI.API_TASK_DETAIL_GET = "/task/detail/get";
        CommonAPI.API_TASK_COMPLETE = "/task/complete";
        CommonAPI.API_TASK_REVOKE = "/task/revoke";
        CommonAPI.API_TASK_ITEM_SHOW_BY_ITEMS = "/task/item/show/by/items";
        CommonAPI.API_TASK_ACOGRAPHY_LIST_GET = "/task/acography/list/get";

        CommonAPI.API_REHAB_PROGRESS_ADD = "";
        CommonAPI.API_REHAB_PROGRESS_UPDATE = "";
        CommonAPI.API_REHAB_PROGRESS_DELETE = "";
        CommonAPI.API_REHAB_PROGRESS_SHOW = "";

        CommonAPI.API_REHAB_TARGET_ADD = "/rehab/target/add";
        CommonAPI.API_REHAB_TARGET_UPDATE = "/rehab/target/update";
        CommonAPI.API_REHAB_TARGET_DELETE = "/rehab/target/delete";
        CommonAPI.API_REHAB_TARGET_SHOW = "/rehab/target/show";

        CommonAPI.API_REHAB_SCHEME_ADD = "/rehab/scheme/add";
        CommonAPI.API_REHAB_SCHEME_UPDATE = "/rehab/scheme/update";
        CommonAPI.API_REHAB_SCHEME_DELETE = "/rehab/scheme/delete";
        CommonAPI.API_REHAB_SCHEME_SHOW = "/rehab/scheme/show";

        CommonAPI.API_REHAB_SCHEME_OBJECTIVE_CATALOG_SHOW = "/rehab/scheme/objective/catalog/show";
    }

    /**
     * Sets the server address, client type, update download location and cache directories, and it
     * runs before anything else in the constructor.
     */
    private void setConstant() {
        Constant.HOST_IP = "https://doctor.clinic-app.example";
        // HOST_NAME is Constant.HOST_IP followed by "/health-doctor/app", so it must be built
        // after HOST_IP is assigned on the line above.
        HOST_NAME = Constant.HOST_IP + "/health-doctor/app";

        // Marks this client as the specialist app type defined in Constant.
        APP_CLIENT_TYPE = Constant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST;

        // 设置app保存路径和名称
        Constant.SAVE_PATH = "/sdcard/rehabair/";
        // SAVE_PATH is a fixed absolute folder rather than one derived from SDCARD_DIR below.
        Constant.SAVE_NAME = "rehabair_doctor.apk";

        // 设置缓存路径
        SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
        // All cache folders sit under a hidden ".jalvofen_doctor" folder on external storage, with
        // files, update and capture subfolders. Only the paths are built here, and no folder is
        // created.
        CACHE_DIR = new File(SDCARD_DIR, ".jalvofen_doctor").getPath();
        FILES_CACHE_DIR = new File(CACHE_DIR, "files").getPath();
        UPDATE_DIR = new File(CACHE_DIR, "update").getPath();
        CAPTURE_TEMP_DIR = new File(CACHE_DIR, "capture").getPath();

        Constant.APPID_WECHAT = "YOUR_WECHAT_APP_ID";
        Constant.APPKEY_MTA = "YOUR_MTA_APP_KEY";
    }
}
