package com.jalvofen.health.doctor.api;

/**
 * 康复项目 API
 *
 */
public class IRehabItem {

    /**
     * 用户端获取分类列表
     */
    public static final String API_REHAB_ITEM_CATEGORY_SHOW = "/rehab/item/category/show";

    /**
     * 用户端目标系列检索项目列表
     */
    public static final String API_REHAB_ITEM_SHOW = "/rehab/item/show";

    /**
     * 用户端获取项目信息列表
     */
    public static final String API_REHAB_ITEM_INFO_GET = "/rehab/item/info/get";

    /**
     * 用户端根据名称查询项目列表
     */
    public static final String API_REHAB_ITEM_SHOW_BY_NAME = "/rehab/item/show/by/name";

    /**
     * 用户端根据康复项目ID查询参数区间
     */
    public static final String API_REHAB_ITEM_PARAM_RANGE_SHOW = "/rehab/item/param/range/show";

    /**
     * 用户端根据康复项目ID查询所有参数区间
     */
    public static final String API_REHAB_ITEM_PARAM_RANGE_ALL_SHOW = "/rehab/item/param/range/all/show";

    /**
     * 用户端根据康复项目ID查询推荐剂量区间
     */
    public static final String API_REHAB_ITEM_DOSAGE_RANGE_SHOW = "/rehab/item/dosage/range/show";

}
