package com.jalvofen.health.doctor.api;

/**
 * 处方 API
 *
 */
public class IPrescription {

    /**
     * 显示处方表
     */
    public static final String API_PRESCRIPTION_SHOW = "/prescription/show";

    /**
     * 显示处方项表
     */
    public static final String API_PRESCRIPTION_ITEM_SHOW = "/prescription/item/show";

    /**
     * 查询处方表基于会诊ID
     */
    public static final String API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT = "/prescription/item/show/by/appoint";

    /**
     * 创建处方
     */
    public static final String API_PRESCRIPTION_ADD = "/prescription/add";

    /**
     * 显示处方参数表
     */
    public static final String API_PRESCRIPTION_ITEM_PARAM_SHOW = "/prescription/item/param/show";

    /**
     * 创建处方参数
     */
    public static final String API_PRESCRIPTION_ITEM_PARAM_ADD = "/prescription/item/param/add";

}
