/*
 * Wraps one DailyBill with its list view type; the type goes to BaseItem and the bill is stored as
 * given.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.daily.DailyBill;

/**
 * 日账单列表项：一位会员一天的账单。
 */
public class DayBillItem extends BaseItem {

    public DailyBill dailyBill;

    public DayBillItem(DailyBill dailyBill, int itemType) {
        super(itemType);
        this.dailyBill = dailyBill;
    }
}
