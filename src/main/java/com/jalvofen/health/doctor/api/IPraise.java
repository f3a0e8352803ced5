package com.jalvofen.health.doctor.api;

/**
 * 点赞 API
 *
 */
public class IPraise {

    /**
     * 移动端点赞
     */
    public static final String API_PRAISE_ADD = "/praise/add";

    /**
     * 移动端取消点赞
     */
    public static final String API_PRAISE_DELETE = "/praise/delete";

}
