package com.jalvofen.health.doctor.api;

/**
 * 订单 API
 *
 */
public class IOrder {

    /**
     * 医生端根据医院ID和订单状态显示订单
     */
    public static final String API_ORDER_SHOW = "/order/show";

    /**
     * 医生端在后台查看订单详情
     */
    public static final String API_ORDER_INFO_GET = "/order/info/get";

    /**
     * 医生端修改订单价格
     */
    public static final String API_ORDER_PRICE_UPDATE = "/order/price/update";

    /**
     * 医生端订单已取消信息更改
     */
    public static final String API_ORDER_STATUS_CANCEL_UPDATE = "/order/status/cancel/update";

    /**
     * 医生端院内取药订单待发送修改订单状态
     */
    public static final String API_ORDER_STATUS_DELIVERED_UPDATE = "/order/status/delivered/update";

    /**
     * 医生端快递订单待取药修改订单状态
     */
    public static final String API_ORDER_STATUS_COMPLETED_UPDATE = "/order/status/completed/update";

}
