/*
 * Holds the row's date text as given, unparsed, plus the BaseItem view type.
 */
package com.health.client.common.item;

/**
 * 时间轴上的日期行，time 为 "yyyy-MM-dd"，其后是当天的康复计划和日记。
 */
public class TimeItem extends BaseItem {

    public String time;

    public TimeItem(String time, int itemType) {
        super(itemType);
        this.time = time;
    }
}
