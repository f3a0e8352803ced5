package com.jalvofen.health.doctor.api;

/**
 * 任务 API
 *
 */
public class ITask {

    /**
     * 移动端获取任务详情
     */
    public static final String API_TASK_DETAIL_GET = "/task/detail/get";

    /**
     * 移动端获取历史任务和评论
     */
    public static final String API_TASK_HISTORY_SHOW = "/task/history/show";

    /**
     * 移动端获取当前日程的执行信息
     */
    public static final String API_TASK_ITEM_SHOW = "/task/item/show";

    /**
     * 移动端获取当前日程的项目参数信息
     */
    public static final String API_TASK_ITEM_PARAM_SHOW = "/task/item/param/show";

    /**
     * 移动端获取当前+后续任务列表（N+1个）
     */
    public static final String API_TASK_ITEM_NEAREST_SHOW = "/task/item/nearest/show";

    /**
     * 移动端获取设备的当前+后续任务列表（N+1个）
     */
    public static final String API_TASK_ITEM_DEVICE_NEAREST_SHOW = "/task/item/device/nearest/show";

    /**
     * 移动端完成任务
     */
    public static final String API_TASK_COMPLETE = "/task/complete";

    /**
     * 移动端撤销任务
     */
    public static final String API_TASK_REVOKE = "/task/revoke";



    /**
     * 采集信息-心衰量表
     */
    public static final String API_TASK_ACOGRAPHY_LIST_GET = "/task/acography/list/get";

    /**
     * 添加任务备注信息
     */
    public static final String API_TASK_NOTES_UPDATE = "/task/notes/update";

    /**
     * 根据项目查询任务项
     */
    public static final String API_TASK_ITEM_SHOW_BY_ITEMS = "/task/item/show/by/items";

}
