package com.jalvofen.health.core.domain.schedule;

import com.jalvofen.health.core.domain.common.BaseRes;

import java.util.List;

/**
 * Response of the doctor schedule: the work-rest times and the schedule days, next to the status
 * and descr of BaseRes.
 */
public class SchedulesRes extends BaseRes {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private WorkRestInfo workRestInfo;
    private List<SchedulesInfo> scheduleList;

    public WorkRestInfo getWorkRestInfo() {
        return this.workRestInfo;
    }

    public void setWorkRestInfo(WorkRestInfo workRestInfo) {
        this.workRestInfo = workRestInfo;
    }

    public List<SchedulesInfo> getScheduleList() {
        return this.scheduleList;
    }

    public void setScheduleList(List<SchedulesInfo> scheduleList) {
        this.scheduleList = scheduleList;
    }
}
