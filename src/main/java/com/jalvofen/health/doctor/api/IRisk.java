package com.jalvofen.health.doctor.api;

/**
 * 风险温度 API
 *
 */
public class IRisk {

    /**
     * 用户端风险温度枚举类
     */
    public static final String API_RISK_SHOW = "/risk/show";

    /**
     * 区间展示风险温度昨日新增人数及病人名单
     */
    public static final String API_RISK_CATEGORY_SHOW = "/risk/category/show";

    /**
     * 当前账号风险温度更新
     */
    public static final String API_RISK_USER_UPDATE = "/risk/user/update";

    /**
     * 展示当前账号风险温度更新历史
     */
    public static final String API_RISK_USER_SHOW = "/risk/user/show";

}
