package com.health.rehabair.doctor.order;

import com.jalvofen.health.core.domain.order.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表数据: flattens orders into the rows OrderEditAdapter shows, each order (header row)
 * followed by its products (content rows).
 */
public class OrderDataHelper {

    public static List<Object> getDataAfterHandle2(List<OrderInfo> orderList) {
        List<Object> rows = new ArrayList<>();
        for (OrderInfo orderInfo : orderList) {
            rows.add(orderInfo);
            if (orderInfo.getOrderProductList() != null) {
                rows.addAll(orderInfo.getOrderProductList());
            }
        }
        return rows;
    }
}
