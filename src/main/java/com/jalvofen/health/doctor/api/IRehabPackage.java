package com.jalvofen.health.doctor.api;

/**
 * 康复包 API
 *
 */
public class IRehabPackage {

    /**
     * 查询康复包
     */
    public static final String API_REHAB_PACKAGE_SHOW = "/rehab/package/show";

    /**
     * 添加康复包
     */
    public static final String API_REHAB_PACKAGE_ADD = "/rehab/package/add";

    /**
     * 修改康复包
     */
    public static final String API_REHAB_PACKAGE_UPDATE = "/rehab/package/update";

    /**
     * 删除康复包
     */
    public static final String API_REHAB_PACKAGE_DELETE = "/rehab/package/delete";

}
