package com.jalvofen.health.doctor.api;

/**
 * 医嘱 API
 *
 */
public class IDiagnosis {

    /**
     * 新增诊断
     */
    public static final String API_DIAGNOSIS_ADD = "/diagnosis/add";

    /**
     * 修改诊断
     */
    public static final String API_DIAGNOSIS_UPDATE = "/diagnosis/update";

    /**
     * 基于预约查询诊断信息
     */
    public static final String API_DIAGNOSIS_USESR_SHOW = "/diagnosis/user/show";

    /**
     * 预约下是否存在诊断记录
     */
    public static final String API_DIAGNOSIS_USESR_ISEXIST = "/diagnosis/user/isExist";

}
