/*
 * List item wrapping one OrderInfo; updateOrderStatus writes the new status straight into that
 * wrapped order object.
 */
package com.health.rehabair.doctor.item;

import com.health.client.common.item.BaseItem;
import com.jalvofen.health.core.domain.order.OrderInfo;

public class OrderItem extends BaseItem {
    public OrderInfo mOrderInfo;

    public OrderItem(OrderInfo orderInfo, int itemType) {
        super(itemType);
        mOrderInfo = orderInfo;
    }
    public void updateOrderStatus(int status) {
        mOrderInfo.setStatus(status);
    }
}
