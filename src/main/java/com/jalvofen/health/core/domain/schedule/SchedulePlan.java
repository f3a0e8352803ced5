/*
 * Serializable record of one scheduled piece of work. It holds the task it belongs to, the user
 * and service names, the planned day, start time and duration, the actual start, end and duration
 * recorded afterwards, and a status code. The planned and actual fields are independent: no method
 * computes one from the other or checks that they agree.
 */
package com.jalvofen.health.core.domain.schedule;

import java.io.Serializable;

/**
 * One planned piece of a doctor's schedule with its actual start, end and duration once it took
 * place.
 */
public class SchedulePlan implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Links to a task only by its String id; the task itself is not held here.
     */
    private String taskId;
    private String userName;
    private String serviceName;
    private String scheduleDay;
    private String scheduleStartTime;
    /**
     * The planned duration is an Integer while actualDuration is a String, so comparing planned
     * with actual time means parsing the String first.
     */
    private Integer scheduleDuration;
    /**
     * Setting actualStartTime and actualEndTime leaves actualDuration unchanged; a start and end
     * set some time apart do not fill in the gap, so the caller has to set all three.
     */
    private String actualStartTime;
    private String actualEndTime;
    private String actualDuration;
    /**
     * Integer status, null until set and not checked here against any set of codes.
     */
    private Integer status;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getScheduleDay() {
        return this.scheduleDay;
    }

    public void setScheduleDay(String scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    public String getScheduleStartTime() {
        return this.scheduleStartTime;
    }

    public void setScheduleStartTime(String scheduleStartTime) {
        this.scheduleStartTime = scheduleStartTime;
    }

    public Integer getScheduleDuration() {
        return this.scheduleDuration;
    }

    public void setScheduleDuration(Integer scheduleDuration) {
        this.scheduleDuration = scheduleDuration;
    }

    public String getActualStartTime() {
        return this.actualStartTime;
    }

    public void setActualStartTime(String actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public String getActualEndTime() {
        return this.actualEndTime;
    }

    public void setActualEndTime(String actualEndTime) {
        this.actualEndTime = actualEndTime;
    }

    public String getActualDuration() {
        return this.actualDuration;
    }

    public void setActualDuration(String actualDuration) {
        this.actualDuration = actualDuration;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
