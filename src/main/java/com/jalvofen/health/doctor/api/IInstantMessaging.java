package com.jalvofen.health.doctor.api;

/**
 * 即时通讯 API
 *
 */
public class IInstantMessaging {

    /**
     * 移动端获取用户聊天历史记录
     */
    public static final String API_IM_HISTORY_SHOW = "/im/history/show";

    /**
     * 移动端获取在IM服务器上的用户 Token
     */
    public static final String API_IM_USER_TOKEN_GET = "/im/user/token/get";

    /**
     * 移动端获取在IM服务器上的用户账号
     */
    public static final String API_IM_USER_ACCOUNT_GET = "/im/user/account/get";

}
