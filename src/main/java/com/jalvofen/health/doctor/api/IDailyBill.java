package com.jalvofen.health.doctor.api;

/**
 * 日账单 API
 */
public class IDailyBill {

    /**
     * 分页获取用户日账单
     */
    public static final String API_DAILY_BILL_PAGE_QUERY = "/daily/bill/page/query";

    /**
     * 经手费/服务费查询
     */
    public static final String API_DAILY_BILL_USER_MONEY_SHOW = "/daily/bill/user/money/show";

}
