package com.health.client.common.item;

import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

/**
 * 康复计划列表项，两种用法：
 * 时间轴上一天的计划汇总行(appointInfo 为当天第一个预约，date "yyyy-MM-dd"，number 为当天的预约数)；
 * 作业详情中的一个作业项目(appointInfo 与 taskItemInfo；the callers pass the row index as type).
 * mRehabPlan is the booking form of a plan, read by WorkItemView; no constructor sets it.
 */
public class RehabPlanItem extends BaseItem {

    public AppointInfo appointInfo;
    public TaskItemInfo taskItemInfo;
    public RehabPlan mRehabPlan;
    public String date;
    public int number;

    /**
     * A day's summary row on the timeline.
     */
    public RehabPlanItem(AppointInfo appointInfo, String date, int number, int itemType) {
        super(itemType);
        this.appointInfo = appointInfo;
        this.date = date;
        this.number = number;
    }

    /**
     * One task item of an appointment.
     */
    public RehabPlanItem(AppointInfo appointInfo, TaskItemInfo taskItemInfo, int itemType) {
        super(itemType);
        this.appointInfo = appointInfo;
        this.taskItemInfo = taskItemInfo;
    }
}
