package com.jalvofen.health.doctor.api;

/**
 * 报告 API
 *
 */
public class IReport {

    /**
     * 添加报告信息
     */
    public static final String API_REPORT_INFO_ADD = "/report/info/add";

    /**
     * 修改报告信息
     */
    public static final String API_REPORT_INFO_UPDATE = "/report/info/update";

    /**
     * 删除报告信息
     */
    public static final String API_REPORT_INFO_DELETE = "/report/info/delete";

    /**
     * 分页查询报告
     */
    public static final String API_REPORT_SHOW_BY_PAGING = "/report/show/by/paging";

}
