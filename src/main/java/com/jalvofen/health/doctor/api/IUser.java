package com.jalvofen.health.doctor.api;

/**
 * 用户 API 接口
 *
 */
public class IUser {

    /**
     * 移动端添加用户基本信息
     */
    public static final String API_USER_INFO_ADD = "/user/info/add";

    /**
     * 移动端更新用户基本信息
     */
    public static final String API_USER_INFO_UPDATE = "/user/info/update";

    /**
     * 移动端获取用户信息
     */
    public static final String API_USER_INFO_GET = "/user/info/get";

    /**
     * 移动端根据手机号获取用户信息
     */
    public static final String API_USER_INFO_SHOW_BY_PHONE = "/user/info/phone_show";

    /**
     * 移动端关键词搜索用户
     */
    public static final String API_USER_INFO_SHOW_BY_KEYWORD = "/user/info/keyword_show";

    /**
     * 医生工作空间会诊查询患者
     */
    public static final String API_USER_SHOW = "/user/show";

    /**
     * 医生工作空间签约查询患者
     */
    public static final String API_USER_SIGNED_SHOW = "/user/signed/show";

    /**
     * 医生工作空间查询工作人员
     */
    public static final String API_USER_FRIEND_SHOW = "/user/friend/show";

    /**
     * 医生工作地点
     */
    public static final String API_USER_HOSPITAL_SHOW = "/user/hospital/show";

    /**
     * 医生工作空间查询今日会诊
     */
    public static final String API_USER_TODAY_APPOINT_SHOW = "/user/today/appoint/show";

}
