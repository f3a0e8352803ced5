package com.jalvofen.health.doctor.api;

/**
 * 会诊 API
 *
 */
public class IAppoint {

    /**
     * 移动端创建会诊
     */
    public static final String API_APPOINT_ADD = "/appoint/add";

    /**
     * 移动端修改会诊
     */
    public static final String API_APPOINT_UPDATE = "/appoint/update";

    /**
     * 移动端拆分会诊
     */
    public static final String API_APPOINT_SPLIT = "/appoint/split";

    /**
     * 移动端获取会诊详情
     */
    public static final String API_APPOINT_DETAIL_GET = "/appoint/detail/get";

    /**
     * 移动端查询用户作为患者未来的会诊
     */
    public static final String API_APPOINT_USER_FUTURE_SHOW = "/appoint/user/future/show";

    /**
     * 移动端查询用户作为医生未来的会诊
     */
    public static final String API_APPOINT_DOCTOR_NEAREST_SHOW = "/appoint/doctor/nearest/show";

    /**
     * 移动端查询用户作为提醒对象未来的会诊
     */
    public static final String API_APPOINT_REMIND_DOCTOR_SHOW = "/appoint/remind/doctor/show";

    /**
     * 移动端查询用户签约后基于时间段的会诊
     */
    public static final String API_APPOINT_USER_DAY_SHOW = "/appoint/sign/user/day/show";

    /**
     * 移动端查询用户基于时间段的会诊
     */
    public static final String API_APPOINT_USER_NEAREST_SHOW = "/appoint/user/nearest/show";

    /**
     * 移动端查询医院基于时间段的会诊
     */
    public static final String API_APPOINT_HOSPITAL_USER_DAY_SHOW = "/appoint/hospital/user/day/show";

    /**
     * 移动端批量创建会诊
     */
    public static final String API_APPOINT_BATCH_ADD = "/appoint/batch/add";

    /**
     * 移动端基于时间段复制会诊
     */
    public static final String API_APPOINT_DAY_COPY = "/appoint/day/copy";

    /**
     * 移动端基于时间段批量复制会诊
     */
    public static final String API_APPOINT_BATCH_COPY = "/appoint/batch/copy";

    /**
     * 移动端取消会诊
     */
    public static final String API_APPOINT_CANCEL = "/appoint/cancel";

}
