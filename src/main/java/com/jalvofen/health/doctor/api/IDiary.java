package com.jalvofen.health.doctor.api;

/**
 * 日记 API
 *
 */
public class IDiary {

    /**
     * 移动端添加日记
     */
    public static final String API_DIARY_ADD = "/diary/add";

    /**
     * 移动端删除日记
     */
    public static final String API_DIARY_DELETE = "/diary/delete";

    /**
     * 移动端修改日记
     */
    public static final String API_DIARY_UPDATE = "/diary/update";

    /**
     * 移动端获取日记详情
     */
    public static final String API_DIARY_INFO_GET = "/diary/info/get";

    /**
     * 移动端获取日记图片
     */
    public static final String API_DIARY_USER_PHOTO_SHOW = "/diary/user/photo/show";


}
