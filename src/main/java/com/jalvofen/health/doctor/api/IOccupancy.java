package com.jalvofen.health.doctor.api;

/**
 * 占位 API
 *
 */
public class IOccupancy {

    /**
     * 移动端创建占位
     */
    public static final String API_OCCUPANCY_ADD = "/occupancy/add";

    /**
     * 移动端修改占位
     */
    public static final String API_OCCUPANCY_UPDATE = "/occupancy/update";

    /**
     * 移动端查询用户基于时间段最近的占位表
     */
    public static final String API_OCCUPANCY_DOCTOR_NEAREST_SHOW = "/occupancy/doctor/nearest/show";

    /**
     * 移动端查询用户作为提醒对象基于时间段最近的占位表
     */
    public static final String API_OCCUPANCY_REMIND_DOCTOR_SHOW = "/occupancy/remind/doctor/show";

    /**
     * 移动端取消占位
     */
    public static final String API_OCCUPANCY_CANCEL = "/occupancy/cancel";

}
