package com.jalvofen.health.doctor.api;

/**
 * 康复目标 API
 *
 */
public class IRehabTarget {

    /**
     * 查询康复项目目标
     */
    public static final String API_REHAB_TARGET_SHOW = "/rehab/target/show";

    /**
     * 添加康复项目目标
     */
    public static final String API_REHAB_TARGET_ADD = "/rehab/target/add";

    /**
     * 修改康复项目目标
     */
    public static final String API_REHAB_TARGET_UPDATE = "/rehab/target/update";

    /**
     * 删除康复项目目标
     */
    public static final String API_REHAB_TARGET_DELETE = "/rehab/target/delete";


}
