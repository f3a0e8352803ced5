package com.health.rehabair.doctor.utils;

import com.health.client.common.utils.BaseConstant;

/**
 * 医生端静态变量. Everything shared with the common code (keys, URLs, SAVE_PATH, APPID_WECHAT,
 * showTipInfo, showError, ...) is inherited from BaseConstant, so a value that Config assigns
 * through Constant (e.g. Constant.SAVE_PATH) is the same field the common code reads through
 * BaseConstant.
 */
public class Constant extends BaseConstant {

    /**
     * Server root, e.g. "https://host". Not final and empty until Config.setConstant assigns it at
     * start-up; the API base HOST_NAME is built from it.
     */
    public static String HOST_IP = "";
}
