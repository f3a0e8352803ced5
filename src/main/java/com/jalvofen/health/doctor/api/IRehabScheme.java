package com.jalvofen.health.doctor.api;

/**
 * 康复方案 API
 *
 */
public class IRehabScheme {

    /**
     * 移动端获取复查目标的模板列表
     */
    public static final String API_REHAB_SCHEME_SHOW = "/rehab/scheme/show";

    /**
     * 移动端添加复查目标模板
     */
    public static final String API_REHAB_SCHEME_ADD = "/rehab/scheme/add";

    /**
     * 移动端修改复查目标模板
     */
    public static final String API_REHAB_SCHEME_UPDATE = "/rehab/scheme/update";

    /**
     * 移动端删除复查模板
     */
    public static final String API_REHAB_SCHEME_DELETE = "/rehab/scheme/delete";

    /**
     * 用户端获取目标分类以及对应的具体目标（以树形的形式返回）
     */
    public static final String API_REHAB_SCHEME_OBJECTIVE_CATALOG_SHOW = "/rehab/scheme/objective/catalog/show";

}
