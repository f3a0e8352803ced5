package com.jalvofen.health.doctor.api;

/**
 * 管理中心接口群组
 *
 */
public class IHospital {

    /**
     * 用户对接医生列表查询
     */
    public static final String API_HOSPITAL_DOCTOR_SHOW = "/hospital/doctor/show";

}
