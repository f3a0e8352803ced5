/*
 * Holds the server path for each request as a public static String, grouped by feature, that
 * callers pass to HttpCommand run methods. BaseEngine.doAuth posts to API_OAUTH_TOKEN_GET, and
 * DayBillMgr sends GET requests to the two daily-bill paths. None of the fields is final, so each
 * is read when a request is built, and a value assigned at runtime before that call is the one
 * used.
 */
package com.health.client.common.engine;

/** API 地址定义 */
public class CommonAPI {
	// 系统
	public static String API_SYSTEM_APP_VERSION_NEWEST_GET = "";
	public static String API_SYSTEM_APP_LAUNCH_ADD = "";
	public static String API_OSS_TOKEN_GET ="";

	// 认证
	public static String API_OAUTH_TOKEN_GET = "";

	// 日程计划
	public static String API_SCHEDULE_PLAN_FUTURE_SHOW = "";
	public static String API_SCHEDULE_PLAN_HISTORY_SHOW = "";

	// 任务
	public static String API_TASK_DETAIL_GET = "";
	public static String API_TASK_COMPLETE = "";
	public static String API_TASK_HISTORY_SHOW = "";
	public static String API_TASK_ACOGRAPHY_LIST_GET = "";
	public static String API_TASK_NOTES_UPDATE = "";
	public static String API_TASK_REVOKE = "";
	public static String API_TASK_START = "";
	public static String API_TASK_REMEDY = "";

	// 康复项目
	public static String API_REHAB_ITEM_SHOW = "";
	public static String API_REHAB_ITEM_SHOW_BY_NAME = "";
	public static String API_REHAB_ITEM_CATEGORY_SHOW = "";
	public static String API_REHAB_ITEM_DOSAGE_RANGE_SHOW = "";
	public static String API_REHAB_ITEM_PARAM_RANGE_SHOW = "";
	public static String API_REHAB_ITEM_PARAM_RANGE_ALL_SHOW = "";
	public static String API_REHAB_ITEM_INFO_GET = "";

	// 任务项目
	public static String API_TASK_ITEM_SHOW = "";
	public static String API_TASK_ITEM_SHOW_BY_ITEMS = "";
	public static String API_TASK_ITEM_PARAM_SHOW = "";
	public static String API_TASK_ITEM_NEAREST_SHOW = "";
	public static String API_TASK_ITEM_DEVICE_NEAREST_SHOW = "";

	// 处方
	public static String API_PRESCRIPTION_ADD = "";
	public static String API_PRESCRIPTION_SHOW = "";
	public static String API_PRESCRIPTION_ITEM_PARAM_ADD = "";
	public static String API_PRESCRIPTION_ITEM_PARAM_SHOW = "";
	public static String API_PRESCRIPTION_ITEM_SHOW = "";
	public static String API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT = "";

	// 评论
	public static String API_COMMENT_ADD = "";
	public static String API_COMMENT_DELETE = "";
	public static String API_COMMENT_HISTORY_SHOW = "";
	public static String API_COMMENT_UNREAD_COUNT_GET = "";
	public static String API_COMMENT_UNREAD_SHOW = "";

	// 点赞
	public static String API_PRAISE_ADD = "";
	public static String API_PRAISE_DELETE = "";

	// 诊断
	public static String API_DIAGNOSIS_ADD = "";
	public static String API_DIAGNOSIS_UPDATE = "";
	public static String API_DIAGNOSIS_USESR_SHOW = "";
	public static String API_DIAGNOSIS_USESR_ISEXIST = "";

	// 疾病
    public static String API_DISEASE_SHOW ="";
    
    // 危险分层
    public static String API_RISK_CATEGORY_SHOW = "";
    public static String API_RISK_USER_SHOW = "";
    public static String API_RISK_USER_UPDATE = "";
    public static String API_RISK_SHOW = "";

	// 康复进展
	public static String API_REHAB_PROGRESS_ADD = "";
	public static String API_REHAB_PROGRESS_UPDATE = "";
	public static String API_REHAB_PROGRESS_DELETE = "";
	public static String API_REHAB_PROGRESS_SHOW = "";

	// 康复目标
	public static String API_REHAB_TARGET_ADD = "";
	public static String API_REHAB_TARGET_UPDATE = "";
	public static String API_REHAB_TARGET_DELETE = "";
	public static String API_REHAB_TARGET_SHOW = "";

	// 康复方案
	public static String API_REHAB_SCHEME_ADD = "";
	public static String API_REHAB_SCHEME_UPDATE = "";
	public static String API_REHAB_SCHEME_DELETE = "";
	public static String API_REHAB_SCHEME_SHOW = "";
	public static String API_REHAB_SCHEME_OBJECTIVE_CATALOG_SHOW = "";

	// 康复包
	public static String API_REHAB_PACKAGE_ADD = "";
	public static String API_REHAB_PACKAGE_UPDATE = "";
	public static String API_REHAB_PACKAGE_DELETE = "";
	public static String API_REHAB_PACKAGE_SHOW = "";

	// 康复总结
	public static String API_REHAB_SUMMARY_ADD = "";
	public static String API_REHAB_SUMMARY_UPDATE = "";
	public static String API_REHAB_SUMMARY_DELETE = "";
	public static String API_REHAB_SUMMARY_HISTORY_SHOW = "";

	// 工作台
	public static String API_USER_WORKSPACE_SHOW = "";

	// 日记
	public static String API_DIARY_ADD = "";
	public static String API_DIARY_UPDATE = "";
	public static String API_DIARY_INFO_GET = "";
	public static String API_DIARY_DELETE = "";
	public static String API_DIARY_USER_PHOTO_SHOW = "";

	// 预约
	public static String API_APPOINT_ADD = "";
	public static String API_APPOINT_UPDATE = "";
	public static String API_APPOINT_CANCEL = "";
	public static String API_APPOINT_DETAIL_GET = "";
	public static String API_APPOINT_USER_NEAREST_SHOW = "";
	public static String API_APPOINT_USER_DAY_SHOW = "";
	public static String API_APPOINT_USER_FUTURE_SHOW = "";
	public static String API_APPOINT_HOSPITAL_USER_DAY_SHOW = "";
	public static String API_APPOINT_REMIND_DOCTOR_SHOW = "";
	public static String API_APPOINT_DOCTOR_NEAREST_SHOW = "";
	public static String API_APPOINT_BATCH_ADD = "";
	public static String API_APPOINT_BATCH_COPY = "";
	public static String API_APPOINT_DAY_COPY = "";

	/**
	 * Read by DayBillMgr.requestDailyBillAmount, sent as a GET whose only possible param is
	 * userId.
	 */
	public static String API_DAILY_BILL_USER_MONEY_SHOW = "";

	/**
	 * Read by DayBillMgr.requestDailyBillList, sent as a GET with startIndex and userId params,
	 * each added only when non-empty.
	 */
	public static String API_DAILY_BILL_PAGE_QUERY = "";

    /**
     * Sits outside any commented group; no request that reads it appears here.
     */
    public static String API_OCCUPANCY_DOCTOR_NEAREST_SHOW = "";

    // 预订
	public static String API_BOOKING_ADD = "";
	/**
	 * The booking paths form a separate set of fields alongside the appointment ones (add, batch
	 * add, copy, update, cancel, the nearest, day, future and remind views, and detail), so
	 * changing one set leaves the other unchanged.
	 */
	public static String API_BOOKING_ADD_BATCH = "";
	public static String API_BOOKING_COPY = "";
	public static String API_BOOKING_UPDATE = "";
	public static String API_BOOKING_CANCEL = "";
	public static String API_BOOKING_DOCTOR_NEAREST_SHOW = "";
	public static String API_BOOKING_HOSPITAL_USER_DAY_SHOW = "";
	public static String API_BOOKING_USER_DAY_SHOW = "";
	public static String API_BOOKING_USER_FUTURE_SHOW = "";
	public static String API_BOOKING_USER_NEAREST_SHOW = "";
	public static String API_BOOKING_USER_SHOW = "";
	public static String API_BOOKING_REMIND_USER_SHOW = "";
	public static String API_BOOKING_DETAIL_GET = "";
}
