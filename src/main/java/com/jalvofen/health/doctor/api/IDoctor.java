package com.jalvofen.health.doctor.api;

/**
 * 编辑信息模块 API
 *
 */
public class IDoctor {

    /**
     * 医生修改手机号
     */
    public static final String API_DOCTOR_PHONE_UPDATE = "/doctor/phone/update";

    /**
     * 医生头像
     */
    public static final String API_DOCTOR_HEAD_PORTRAIT_UPDATE = "/doctor/head/portrait/update";

    /**
     * 获取医生信息
     */
    public static final String API_DOCTOR_INFO_GET = "/doctor/info/get";

    /**
     * 获取医生初始信息
     */
    public static final String API_DOCTOR_INFO_INIT_GET = "/doctor/info/init/get";

    /**
     * 修改医生信息
     */
    public static final String API_DOCTOR_INFO_UPDATE = "/doctor/info/update";

    /**
     * 医院医生查询
     */
    public static final String API_DOCTOR_APPOINT = "/doctor/appoint/show";

    /**
     * 科室组医生查询
     */
    public static final String API_DOCTOR_DEPT_GROUP_SHOW = "/doctor/dept/group/show";

    /**
     * 基于会诊查询医生
     */
    public static final String API_DOCTOR_SHOW_BY_APPOINT = "/doctor/show/by/appoint";

}
