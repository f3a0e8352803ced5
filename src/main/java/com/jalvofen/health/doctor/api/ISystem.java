package com.jalvofen.health.doctor.api;

/**
 * 系统 API
 *
 */
public class ISystem {

    /**
     * 移动端添加app启动记录
     */
    public static final String API_SYSTEM_APP_LAUNCH_ADD = "/system/app/launch/add";

    /**
     * 移动端获取最新app版本
     */
    public static final String API_SYSTEM_APP_VERSION_NEWEST_GET = "/system/app/version/newest/get";

    /**
     * 移动端添加app反馈意见
     */
    public static final String API_SYSTEM_FEEDBACK_ADD = "/system/feedback/add";

}
