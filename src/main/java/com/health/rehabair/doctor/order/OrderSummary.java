package com.health.rehabair.doctor.order;

import java.util.List;

/**
 * 订单摘要：订单消息(OrderInfoMessage)里 JSON 的内容，由 Gson 按字段名 orderDetailList 填充。
 * The order card (ImProductInfoItemView) shows its first goods item.
 */
public class OrderSummary {

    private List<OrderGoodsItem> orderDetailList;

    public List<OrderGoodsItem> getOrderDetailList() {
        return orderDetailList;
    }
}
