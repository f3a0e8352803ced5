package com.jalvofen.health.doctor.api;

/**
 * 账号 API
 *
 */
public class IAccount {

    /**
     * 登陆
     */
    public static final String API_ACCOUNT_LOGIN = "/account/login";

    /**
     * 退出登录
     */
    public static final String API_ACCOUNT_LOGOUT = "/account/logout";

    /**
     * 切换工作地点
     */
    public static final String API_ACCOUNT_CHANGE = "/account/change";

    /**
     * 发短信
     */
    public static final String API_ACCOUNT_CODE_SEND = "/account/code/send";

}
