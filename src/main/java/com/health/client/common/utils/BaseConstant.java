/*
 * Holds app-wide constants shared across screens, such as bundle keys, paging modes, date
 * patterns, remote path prefixes, request codes and small type enumerations, plus toast helpers.
 * Every showTipInfo overload funnels into one of two private showMessage methods. Those post to a
 * Handler bound to the main Looper, so the toast is built on the UI thread whichever thread calls
 * them. Both showMessage methods share the static mToast field and cancel the previous toast
 * before showing a new one, so only the latest message stays visible. showError turns a server
 * error code into display text and shows it only when a text was found.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.health.client.common.R;

/**
 * 应用静态变量汇总
 */
public class BaseConstant {

    /**
     * SAVE_PATH and SAVE_NAME are non-final statics that start empty, so every reader in the
     * process sees whatever value was last assigned.
     */
    public static String SAVE_PATH = "";
    // 保存文件名
    public static String SAVE_NAME = "";

    // Share related
    public static final String SHARE_KEY = "SHARE_KEY_PLACEHOLDER";
    public static final String STRING_SEPARATOR = "<![RF]>";
    public static final String BROADCAST_UPLOAD = "action.upload";
    public static String LOGOUT = "logout";
    public static String SAVED_APP_VERSION = "saved_app_version";
    public static String APP_VERSION = "app_version";

    // upload status
    public static final String uploading = "1";
    /**
     * Upload states are Strings rather than ints, so they must be compared with equals; == on two
     * equal but separately built strings can be false.
     */
    public static final String upload_success = "2";
    public static final String upload_fail = "3";

    public static final int SHARE_IM = 1;

    public static final String BROADCAST_PAY_RESULT = "action.payResult";
    public static final int ORDER_PAY_WAY_ALI = 1;
    public static final int ORDER_PAY_WAY_WX = 2;

    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ADD = "EXTRA_ADD";
    public static final String EXTRA_EDIT_FLAG = "edit_flag";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_IS_STOP_FLAG = "false";
    public static final String EXTRA_ADD_REHAB_PACKAGE_FLAG = "rehab_package_flag";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_LIST = "list";
    public static final String PATIENT_ID = "patient_id";
    public static final String EXTRA_REHAB_PACKAGE_INFO = "rehab_package_info";
    public static final String EXTRA_WEBVIEW_URL = "web_url";
    public static final String EXTRA_WEBVIEW_TYPE = "web_type";
    public static final String EXTRA_TASK_INFO = "task_info";
    public static final String EXTRA_DISEASE_CODE = "disease_Code";
    public static final String EXTRA_RISK_LIST = "risk_list";
    public static final String EXTRA_WORK_ID = "work_id";
    public static final String EXTRA_WORK_INFO = "work_info";
    public static final String EXTRA_REHAB_PLAN = "rehab_plan";
    public static final String EXTRA_REHAB_SUMMARY = "rehab_summary";
    public static final String EXTRA_PRODUCT_INFO_SHARE = "product_info_share";
    public static final String EXTRA_SHOW_START_TIME = "show_start_time";
    public static final String EXTRA_BOOKING_INFO = "booking_info";

    public static final String KEY_APPOINT_ID = "appoint_id";
    public static final String KEY_REMARK_CONTENT = "remark_content";
    public static final String KEY_DOCTOR_NAME = "doctor_name";
    public static final String KEY_APPOINT_INFO_DATA = "appoint_info_data";
    public static final String KEY_INPUT_CONTENT = "input_content";
    public static final String CMD_INVALID_TOKEN = "cmd_invalid_token";
    public static final String CMD_VERSION_LOW = "cmd_version_low";
    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_USER_INFO = "user_info";
    
    // request task
    public static final int GET_FINISH = 0;
    public static final int GET_FOR_FIRST = 1;
    public static final int GET_FOR_REFRESH = 2;
    public static final int GET_FOR_MORE = 3;
    public static final int MAX_REQUEST_COUNT = 20;

    public static final String KEY_UPDATE_APPOINT = "key_update_appoint";
    public static final String KEY_DOCTOR_ID = "key_doctor_id";
    public static final String KEY_MEMBER_APPOINT = "member_appoint";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_SELECT_PATIENT_TYPE = "select_patient_type";
    public static final String KEY_SELECT_USER_NAME = "select_user_name";
    public static final String KEY_SELECT_USER_ID = "select_user_id";
    public static final String KEY_PACKAGE_TYPE = "package_type";

    public static final String KEY_CELL_DATA = "key_cell_data";
    public static final String KEY_PRESCRIPTION_INFO = "prescription_info";
    public static final String KEY_DOCTOR_TASK_FLAG = "key_doctor_flag";
    public static final String KEY_COUNT = "count";

    // appointment type
    public static final int APPOINT_NO = 0;
    public static final int APPOINT_DONE = 1;
    public static final int APPOINT_NOT = 2;
    public static final int APPOINT_NOT_OTHER = 3;
    public static final int OCCUPY_DONE = 4;

    /**
     * Nested status set for a single cell, numbered 1 to 5 with no zero, so an unassigned int
     * field matches none of them.
     */
    public static class CellStatus {
        public static final int APPOINT_DONE = 1;
        public static final int REVERSE = 2;
        public static final int OCCUPY_DONE = 3;
        public static final int APPOINT_BLANK = 4;//可预约
        public static final int APPOINT_NOT = 5;//不可预约
    }

    // 工作空间类型  1工作 2日记
    public static final int WORKSPACE_WORK = 1;
    public static final int WORKSPACE_DIARY = 2;

    //IM消息字段 消息是否已读
    public static final String KEY_IS_READ = "isRead";

    //IM customize type
    public static final String KEY_IM_CUSTOM_TYPE = "customizeMessageType";
    public static final String KEY_IM_CUSTOM_DATA = "custom_data";
    public static final int VALUE_IM_SHOPPING = 1;


    /**
     * The plain marker is for joining or searching text; its square brackets would be special if
     * used as a regular expression.
     */
    public static final String SEPARATOR_URL = "<![HM]>";
    /**
     * Same marker as SEPARATOR_URL with both brackets escaped, so it can go to String.split or
     * replaceAll; passing the plain form there would make "[HM]" a character class matching a
     * single H or M.
     */
    public static final String SEPARATOR_URL_DECODE = "<!\\[HM\\]>";
    
    //与app服务器进行约定
    public static final String REQUEST_HEAD_TOKEN = "eslupnek";
    public static final String REQUEST_HEAD_VERSIONCODE = "version";
    public static final String REQUEST_HEAD_TIMESTAMP = "timestamp";

    /**
     * Patterns for SimpleDateFormat; SERVICE_TIME_FORMAT1 adds milliseconds after a dot, so a
     * parser using SERVICE_TIME_FORMAT treats text with milliseconds as a different shape.
     */
    public static final String SERVICE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String SERVICE_TIME_FORMAT1 = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATA_TIME_FORMATTER_NOSEC = "yyyy.MM.dd HH:mm";

    /**
     * SYSTEM_PHOTO_TIME separates the date parts with colons, unlike DAY_TIME_FORMAT, so the two
     * cannot parse each other's text.
     */
    public static final String SYSTEM_PHOTO_TIME = "yyyy:MM:dd HH:mm:ss";
    public static final String DAY_TIME_FORMAT = "yyyy-MM-dd";
    public static final String DAY_TIME_FORMAT_POINT = "yyyy.MM.dd";
    public static final String DAY_POINT = "MM.dd";
    /**
     * The embedded newline makes the formatted title two lines: the four-digit year, then the
     * two-digit month followed by 月.
     */
    public static final String TABLE_TITLE_DATE = "yyyy\nMM月";
    public static final String HOUR_MIN_TIME_FORMAT = "HH:mm";
    public static final String HOUR_MIN_TIME_FORMAT1 = "HH:mm:ss";


    /**
     * Non-final and empty until assigned at runtime; readers before assignment get the empty
     * string.
     */
    public static String APPID_WECHAT = "";
    public static String APPKEY_MTA = "";

    /**
     * Avatar bounds are 640 by 640, a square cap on both sides.
     */
    public static final int MAX_AVATAR_WIDTH = 640;
    public static final int MAX_AVATAR_HEIGHT = 640;

    public static class ShareType {
        public static String WECHAT_SHARE_RESULT = "wechat_share_result";
        public static String APPID_QQ = "";
        public static String APPKEY_QQ = "";

        public static String WECHAT_PACKAGE_NAME = "com.tencent.mm";
        public static String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    }

    /**
     * Each head ends with a slash and each folder ends with one but does not start with one, so
     * head, folder and file name concatenate in that order without doubled slashes.
     */
    public static String OSS_URL_HEAD_HTTPS = "https://oss.example/";

    public static String OSS_URL_HEAD = "http://oss.example/";
    public static String OSS_URL_DIARY_PHOTO = "health/album/photo/";
    public static String OSS_URL_DIARY_VIDEO = "health/album/video/";
    public static String OSS_URL_PATIENT_PORTRAIT = "health/user/portrait/";
    public static String OSS_URL_TASK_SUMMARY_PHOTO = "health/task/summarize/photo/";
    public static String OSS_URL_TASK_SUMMARY_VIDEO = "health/task/summarize/video/";

    /**
     * These query suffixes begin with "?", so they belong after a complete object path that has no
     * query of its own.
     */
    public static String OSS_IMAGE_PROCESS_CROP = "?x-oss-process=image/crop,x_200,y_200";
    public static String OSS_IMAGE_PROCESS_RESIZE = "?x-oss-process=image/resize,w_500";

    /**
     * Same shape as the image suffixes; the width and height it asks for, 800 by 600, are fixed in
     * the string.
     */
    public static String OSS_VIDEO_FRAME_FIRST = "?x-oss-process=video/snapshot,t_1000,f_jpg,w_800,h_600,m_fast";

    public static String USER_GUIDE_URL = "https://store.example/health/user/guide/guide.html";
    public static String STORE_URL = "https://store.example/health-store/index.html#/GoodsList";
    public static String GOODS_DETAIL_URL = "https://store.example/health-store/index.html#/GoodsDetail";
    public static String INVITE_URL = "https://user.example/health-user/friend/invite.html";

    public static String TYPE_TASK_BEFORE_EDIT_URL = "https://user.example/health-user/task/beforeTask.html";
    public static String TYPE_TASK_AFTER_EDIT_URL = "https://user.example/health-user/task/afterTask.html";
    public static String TYPE_TASK_BEFORE_READ_URL = "https://user.example/health-user/task/beforeTaskReadonly.html";
    public static String TYPE_TASK_AFTER_READ_URL = "https://user.example/health-user/task/afterTaskReadonly.html";

    public static String PRIVACY_URL = "https://store.example/health/user/privacy/privacy.html";

    /**
     * Ends with "diaryId=", so a diary id is appended directly to build the share link.
     */
    public static final String SHARE_LOCATION_DIARY = "https://diary.example:7082/health/diary/share.html?diaryId=";

    /**
     * Request codes 101 to 107 are each used once across this group and the one below; 105 and 106
     * are declared out of order but do not clash.
     */
    public static final int REQUEST_CODE_SELECT_DATE = 101;
    public static final int REQUEST_CODE_EDIT_DIARY = 102;
    public static final int REQUEST_CODE_ADD_DIARY = 103;
    public static final int REQUEST_CODE_DIARY_DETAIL = 104;
    public static final int REQUEST_CODE_TO_SEARCH_SERVICE = 106;

    public static final int REQUEST_CODE_TO_STORE = 105;
    public static final int REQUEST_CODE_TO_USERINFO_ADD = 107;

    //WebType
    public static class WebType {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_STORE = 1;
        public static final int TYPE_TASK_BEFORE_EDIT = 2;
        public static final int TYPE_TASK_AFTER_EDIT = 3;
        public static final int TYPE_TASK_BEFORE_READ = 4;
        public static final int TYPE_TASK_AFTER_READ = 5;
        public static final int TYPE_USER_GUIDE_URL = 6;
    }

    public static class WebStore {
        public static final int TYPE_LIST = 1;
        public static final int TYPE_DETAIL = 2;
        public static final int TYPE_ORDER_Confirm = 3;
        public static final int TYPE_ADDRESS_LIST = 4;
        public static final int TYPE_ADDRESS_EDIT = 5;
        public static final int TYPE_PURCHASE_NOTICE = 6;
    }


    /**
     * Spellings are mixed case, with "honor" all lowercase, so an exact equals matches only that
     * spelling.
     */
    public static class BRAND {
        public static final String BRAND_XIAOMI = "Xiaomi";
        public static final String BRAND_SAMSUNG = "Samsung";
        public static final String BRAND_HONOR = "honor";
        public static final String BRAND_HUAWEI = "Huawei";
    }

    /**
     * Plain holder of four View references with no behaviour; each stays null until a caller
     * assigns it.
     */
    public static class MoreItemHolder {
        public View more;
        public View progressBar;
        public View arrow;
        public View loading;
    }

    /**
     * These codes reuse 101 and 102, the same numbers as REQUEST_CODE_SELECT_DATE and
     * REQUEST_CODE_EDIT_DIARY, so a handler receiving both kinds must tell them apart by callback,
     * not by value.
     */
    public static class Permission {
        public final static int WRITE_EXTERNAL_STORAGE = 101;
        public final static int CAMERA = 102;
    }

    public static class EditType {
        public final static int TYPE_NAME = 0;
    }

    public static final class APP_CLIENT_TYPE {
        public static final int APP_CLIENT_SPECIALIST = 1;//康复专家
        public static final int APP_CLIENT_ASSISTANT = 2;//康复助手
        public static final int APP_CLIENT_VIP_USER = 3;//vip用户
    }
    
    
    /**
     * Ends with an underscore, shaped as a prefix that a suffix is appended to.
     */
    public final static String KEY_PARAM_LIST = "param_list_";
    /**
     * Last toast shown by either showMessage method; it is only read and written inside Runnables
     * on the main thread, so the cancel-then-replace steps never run concurrently.
     */
    protected static Toast mToast;
    /**
     * Created when the class loads and bound to the main Looper, so a Runnable posted from any
     * thread runs on the UI thread.
     */
    protected static Handler mHandler = new Handler(Looper.getMainLooper());
    public static final int INVALID_REQUEST_ID = 0;

    /**
     * The overloads without a duration default to Toast.LENGTH_SHORT.
     */
    public static void showTipInfo(final Context cxt, String msg) {
        showTipInfo(cxt, msg, Toast.LENGTH_SHORT);
    }

    public static void showTipInfo(final Context cxt, int msg) {
        showTipInfo(cxt, msg, Toast.LENGTH_SHORT);
    }

    public static void showTipInfo(final Context cxt, String msg, int duration) {
        showMessage(cxt, msg, duration);
    }

    public static void showTipInfo(final Context cxt, int msg, int duration) {
        showMessage(cxt, msg, duration);
    }

    /**
     * Posting is needed because a Toast must be made on a thread with a Looper; any exception
     * inside the Runnable is caught and dropped, so a failed toast shows nothing and the caller is
     * not told.
     */
    private static void showMessage(final Context cxt, final String msg, final int duration) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mToast != null) {
                        mToast.cancel();
                    }

                    // Using the application context means the toast holds no reference to the
                    // calling Activity, which may be gone by the time the Runnable runs.
                    mToast = Toast.makeText(cxt.getApplicationContext(), msg, duration);
                    mToast.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same steps as the String version, but msg is a string resource id that Toast.makeText
     * resolves.
     */
    private static void showMessage(final Context cxt, final int msg, final int duration) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(cxt.getApplicationContext(), msg, duration);
                    mToast.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reads the code from the Message's data bundle under KEY_ERROR_CODE with null as the
     * fallback, and always shows it with Toast.LENGTH_LONG.
     */
    public static String showError(Context cxt, Message msg) {
        String errorCode = msg.getData().getString(KEY_ERROR_CODE, null);
        return showError(cxt, errorCode, Toast.LENGTH_LONG);
    }

    /**
     * Maps a known code to text, shows it, and returns it; for example "E31007" shows and returns
     * its text, while null or an unlisted code returns "" and shows nothing.
     */
    public static String showError(Context cxt, String errorCode, int duration) {
        String message = "";
        // A switch on a null String throws NullPointerException, so this check is what lets a
        // missing code fall through to the empty result.
        if (errorCode != null) {
            switch (errorCode) {
                case "E00001":
                    // Only this case reads a resource; it runs on the caller's thread before
                    // anything is posted, so cxt must be usable there.
                    message = cxt.getResources().getString(R.string.unknown_error);
                    break;
                case "E00008":
                    message = "预约只能修改一次!";
                    break;
                case "E00006":
                    message = "账号不存在";
                    break;
                case "E00005":
                    message = "用户信息已失效";
                    break;
                case "E00010":
                    message = "验证码不正确！";
                    break;

                case "E00007":
                    message = "这个时间已被预约";
                    break;
                case "E31003":
                    message = "不是连续工作时间";
                    break;
                case "E31004":
                    message = "预约不存在";
                    break;
                case "E31005":
                    message = "不能更换会员";
                    break;
                case "E31006":
                    message = "预约时间过期";
                    break;
                case "E31007":
                    message = "预约时间被占用";
                    break;
                case "E31008":
                    message = "最大治疗量上限";
                    break;
                case "E31016":
                    message = "预约服务(医生无能力支持)";
                    break;
                case "E31010":
                    message = "门诊会员只能预约一次住院预约，请不要重复预约";
                    break;
            }
        }

        // TextUtils.isEmpty treats "" as empty, so the unmapped and null cases skip the toast
        // entirely.
        if (!TextUtils.isEmpty(message)) {
            showMessage(cxt, message, duration);
        }

        // The returned text is empty exactly when nothing was shown, so callers can test it to
        // decide on their own fallback message.
        return message;
    }

}
