package com.jalvofen.health.doctor.api;

/**
 * 疾病 API
 *
 */
public class IDisease {

    /**
     * 首页疾病列表
     */
    public static final String API_DISEASE_SHOW = "/disease/show";

}
