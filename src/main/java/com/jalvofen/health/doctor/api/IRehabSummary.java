package com.jalvofen.health.doctor.api;

/**
 * 康复摘要 API
 *
 */
public class IRehabSummary {

    /**
     * 移动端获取康复总结
     */
    public static final String API_REHAB_SUMMARY_HISTORY_SHOW = "/rehab/summary/history/show";

    /**
     * 移动端添加康复摘要
     */
    public static final String API_REHAB_SUMMARY_ADD = "/rehab/summary/add";

    /**
     * 移动端修改康复摘要
     */
    public static final String API_REHAB_SUMMARY_UPDATE = "/rehab/summary/update";

    /**
     * 移动端删除康复摘要
     */
    public static final String API_REHAB_SUMMARY_DELETE = "/rehab/summary/delete";

}
