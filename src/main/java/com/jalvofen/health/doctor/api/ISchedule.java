package com.jalvofen.health.doctor.api;

/**
 * 排班 API
 *
 */
public class ISchedule {

    /**
     * 获取医生工作休息展示结果
     */
    public static final String API_SCHEDULE_WORK_REST_SHOW = "/schedule/work/rest/show";

    /**
     * 按天获取并展示医生排班
     */
    public static final String API_SCHEDULE_DOCTOR_SHOW_BY_DAY = "/schedule/doctor/show/by/day";

    /**
     * 根据医生以及审核进度展示默认排班
     */
    public static final String API_SCHEDULE_DOCTOR_SHOW = "/schedule/doctor/show";

}
