/*
 * Holds client settings and session state. Token, login flag, UID, doctor and IM info, push
 * settings and similar values are written through to mPreferences, while the current user, my user
 * info, doctor id and image data live only in memory. Doctor and IM info are loaded lazily from
 * stored JSON on first read, then cached in fields. A subclass must set mPreferences and mContext
 * before any stored accessor or getVersionName is called.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

/**
 * 客户端配置信息：服务器地址、令牌、登录状态和当前医生/会员等，需要保留的项存放在私有配置文件中。
 * 子类(Config)设置 PREFERENCE_FILE、mPreferences、mToken、mIsLogout 和各路径。
 */
public class BaseConfig {
    /**
     * Defaults to the specialist client. HttpCommand sends this value in the appType header of
     * every request.
     */
    public static int APP_CLIENT_TYPE = BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST;

    public static String HOST_NAME;
    public static String SDCARD_DIR;
    public static String CACHE_DIR;
    public static String FILES_CACHE_DIR;
    public static String UPDATE_DIR;
    public static String CAPTURE_TEMP_DIR;

    /**
     * These are the preference keys that hold the stored values. Renaming one makes previously
     * saved data unreachable.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_IS_LOGOUT = "is_logout";
    private static final String KEY_UID = "uid";
    private static final String KEY_DOCTOR_INFO = "doctor_info";
    private static final String KEY_IM_USER_INFO = "im_user_info";
    private static final String KEY_IM_TOKEN = "im_token";
    private static final String KEY_IM_USER_ID = "im_user_id";
    private static final String KEY_PUSH_PLATFORM = "push_platform";
    private static final String KEY_PUSH_CLIENT_ID = "push_client_id";
    private static final String KEY_HIDE_PARAMS = "hide_params";
    private static final String KEY_FILE_CACHE_SIZE = "file_cache_size";
    private static final String KEY_CHECK_UPDATE_TIME = "check_update_time";
    private static final String KEY_APP_LAUNCH_TIME = "app_launch_time";

    protected Context mContext;
    protected String PREFERENCE_FILE;
    protected SharedPreferences mPreferences;
    protected String mToken;
    /**
     * Starts as logged out until a subclass loads the stored flag or setLogout is called.
     */
    protected boolean mIsLogout = true;

    private String mHost;
    /**
     * Not stored, so it is back to "" after a restart, unlike the doctor info, which is saved.
     */
    private String mDoctorID = "";
    private DoctorInfo mDoctorInfo;
    /**
     * The selected and own user info are memory-only and start as null.
     */
    private UserInfo mUserInfo;
    private UserInfo mMyUserInfo;
    private IMUserInfo mIMUserInfo;
    private short mPushType;
    private boolean mPushJumpFlag;
    private String mImageData;

    public static String getFilesCachePath() {
        return FILES_CACHE_DIR;
    }

    public static String getUpdateDir() {
        return UPDATE_DIR;
    }

    /** 服务器地址(含应用路径)，所有请求都发往此地址 */
    public void setHost(String host) {
        mHost = host;
    }

    public String getHost() {
        return mHost;
    }

    public String getToken() {
        return mToken;
    }

    /** null 表示清除令牌 */
    public void setToken(String token) {
        // Updates the field and the stored value together. A null token removes the key instead of
        // storing an empty string.
        mToken = token;
        putString(KEY_TOKEN, token);
    }

    public boolean isLogout() {
        return mIsLogout;
    }

    public void setLogout(boolean isLogout) {
        mIsLogout = isLogout;
        // commit writes synchronously on the calling thread and returns only once the change is
        // saved.
        mPreferences.edit().putBoolean(KEY_IS_LOGOUT, isLogout).commit();
    }

    public String getUID() {
        // Returns "" both when the UID was never set and after it was cleared with null.
        return mPreferences.getString(KEY_UID, "");
    }

    public void setUID(String uid) {
        putString(KEY_UID, uid);
    }

    public String getDoctorID() {
        return mDoctorID;
    }

    public void setDoctorID(String doctorID) {
        mDoctorID = doctorID;
    }

    public DoctorInfo getDoctorInfo() {
        // Only the first call, or the first call after the field was set to null, reads the
        // preferences. Because setDoctorInfo(null) also removes the stored JSON, that later read
        // also yields null.
        if (mDoctorInfo == null) {
            mDoctorInfo = getObject(KEY_DOCTOR_INFO, DoctorInfo.class);
        }
        return mDoctorInfo;
    }

    public void setDoctorInfo(DoctorInfo doctorInfo) {
        mDoctorInfo = doctorInfo;
        putObject(KEY_DOCTOR_INFO, doctorInfo);
    }

    /** 当前选中的会员 */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public UserInfo getMyUserInfo() {
        return mMyUserInfo;
    }

    public void setMyUserInfo(UserInfo userInfo) {
        mMyUserInfo = userInfo;
    }

    public IMUserInfo getIMUserInfo() {
        if (mIMUserInfo == null) {
            // Same lazy load and cache as getDoctorInfo, under its own key.
            mIMUserInfo = getObject(KEY_IM_USER_INFO, IMUserInfo.class);
        }
        return mIMUserInfo;
    }

    public void setIMUserInfo(IMUserInfo imUserInfo) {
        mIMUserInfo = imUserInfo;
        putObject(KEY_IM_USER_INFO, imUserInfo);
    }

    public void setIMToken(String imToken) {
        putString(KEY_IM_TOKEN, imToken);
    }

    public void setIMUserId(String imUserId) {
        putString(KEY_IM_USER_ID, imUserId);
    }

    public int getPushPlatForm() {
        // Returns 0 when no platform has been saved.
        return mPreferences.getInt(KEY_PUSH_PLATFORM, 0);
    }

    public void setPushPlatForm(int platform) {
        mPreferences.edit().putInt(KEY_PUSH_PLATFORM, platform).commit();
    }

    public String getPushClientId() {
        // Defaults to null here, whereas getUID and getHideParams default to "".
        return mPreferences.getString(KEY_PUSH_CLIENT_ID, null);
    }

    public void setPushClientId(String clientId) {
        putString(KEY_PUSH_CLIENT_ID, clientId);
    }

    public void setPushType(short pushType) {
        mPushType = pushType;
    }

    public void setPushJumpFlag(boolean pushJumpFlag) {
        mPushJumpFlag = pushJumpFlag;
    }

    public String getHideParams() {
        return mPreferences.getString(KEY_HIDE_PARAMS, "");
    }

    public void setHideParams(String hideParams) {
        putString(KEY_HIDE_PARAMS, hideParams);
    }

    /** 应用的版本名称 "a.b.c" */
    public String getVersionName() {
        try {
            // HttpCommand reads this for every request; when it returns null, the version header
            // is left out.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public long getFileCacheSize() {
        // Returns 0 when no size has been recorded.
        return mPreferences.getLong(KEY_FILE_CACHE_SIZE, 0);
    }

    public void setFileCacheSize(long size) {
        mPreferences.edit().putLong(KEY_FILE_CACHE_SIZE, size).commit();
    }

    public void setCheckUpdateTime(String time) {
        putString(KEY_CHECK_UPDATE_TIME, time);
    }

    public void setAppLaunchTime(String time) {
        putString(KEY_APP_LAUNCH_TIME, time);
    }

    /** 图片浏览页显示的图片 */
    public String getImageData() {
        return mImageData;
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Removing the key on null makes each getter fall back to its default value rather than
        // return a stored "null".
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    private void putObject(String key, Object value) {
        // Objects are stored as Gson JSON strings, and a null object is removed the same way as a
        // null string.
        putString(key, value == null ? null : GsonUtil.createGson().toJson(value));
    }

    private <T> T getObject(String key, Class<T> cls) {
        String json = mPreferences.getString(key, null);
        // A missing key gives null without parsing; otherwise the stored JSON is converted back
        // into cls.
        return json == null ? null : GsonUtil.createGson().fromJson(json, cls);
    }
}
