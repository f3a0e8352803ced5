package com.jalvofen.health.doctor.api;

/**
 * 预约 API
 *
 */
public class IBooking {

    /**
     * 移动端创建预约
     */
    public static final String API_BOOKING_ADD = "/booking/add";

    /**
     * 移动端修改预约
     */
    public static final String API_BOOKING_UPDATE = "/booking/update";

    /**
     * 移动端拆分预约
     */
    public static final String API_BOOKING_SPLIT = "/booking/split";

    /**
     * 移动端获取预约详情
     */
    public static final String API_BOOKING_DETAIL_GET = "/booking/detail/get";

    /**
     * 移动端查询用户作为患者未来的预约
     */
    public static final String API_BOOKING_USER_FUTURE_SHOW = "/booking/user/future/show";

    /**
     * 移动端查询用户作为医生未来的预约
     */
    public static final String API_BOOKING_DOCTOR_NEAREST_SHOW = "/booking/doctor/nearest/show";

    /**
     * 移动端查询用户作为提醒对象未来的预约
     */
    public static final String API_BOOKING_REMIND_DOCTOR_SHOW = "/booking/remind/doctor/show";

    /**
     * 移动端查询用户基于时间段的预约
     */
    public static final String API_BOOKING_USER_DAY_SHOW = "/booking/user/day/show";

    /**
     * 移动端查询医院基于时间段的预约
     */
    public static final String API_BOOKING_HOSPITAL_USER_DAY_SHOW = "/booking/hospital/user/day/show";

    /**
     * 移动端批量创建预约
     */
    public static final String API_BOOKING_ADD_BATCH = "/booking/add/batch";

    /**
     * 移动端基于时间段复制预约
     */
    public static final String API_BOOKING_COPY = "/booking/copy";

    /**
     * 移动端取消预约
     */
    public static final String API_BOOKING_CANCEL = "/booking/cancel";

}
