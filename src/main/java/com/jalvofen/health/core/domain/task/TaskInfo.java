/*
 * Serializable record of one task and its contents. It links by String id to the booking, patient,
 * doctor and rehab package, and holds start and end times, service duration, status and finish
 * codes, notes, a list of service items and a list of preparation entries. RehabPlan pairs it with
 * a whole BookingInfo, and AcographyDay also carries TaskItemInfo lists. No method here keeps
 * these fields consistent with each other.
 */
package com.jalvofen.health.core.domain.task;

import java.io.Serializable;
import java.util.List;

/**
 * The task done for an appointment or booking: start and end time, duration, status
 * (BizConsts.TaskStatusEnum), finish flag (BizConsts.TaskFinishFlagEnum) and its items.
 */
public class TaskInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * bookingId is a separate link from the BookingInfo that RehabPlan holds beside this task, so
     * changing one does not change the other.
     */
    private String bookingId;
    private String userId;
    private String doctorId;
    private String rehabPackageId;
    /**
     * startTime, endTime and serviceDuration are stored independently: with a start and end set an
     * hour apart, serviceDuration stays whatever was set, or null.
     */
    private String startTime;
    private String endTime;
    private Integer serviceDuration;
    private Integer status;
    private Integer finishFlag;
    private String notes;
    /**
     * Each TaskItemInfo carries its own taskId, and adding an item here does not set it, so an
     * item's taskId matches this task's id only if the caller sets both.
     */
    private List<TaskItemInfo> taskItemList;
    /**
     * Both lists are null until set, and the setters keep the caller's list reference, so later
     * changes to that list show through this task.
     */
    private List<TaskPrepareParam> taskPrepareList;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookingId() {
        return this.bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDoctorId() {
        return this.doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getRehabPackageId() {
        return this.rehabPackageId;
    }

    public void setRehabPackageId(String rehabPackageId) {
        this.rehabPackageId = rehabPackageId;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getServiceDuration() {
        return this.serviceDuration;
    }

    public void setServiceDuration(Integer serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getFinishFlag() {
        return this.finishFlag;
    }

    public void setFinishFlag(Integer finishFlag) {
        this.finishFlag = finishFlag;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<TaskItemInfo> getTaskItemList() {
        return this.taskItemList;
    }

    public void setTaskItemList(List<TaskItemInfo> taskItemList) {
        this.taskItemList = taskItemList;
    }

    public List<TaskPrepareParam> getTaskPrepareList() {
        return this.taskPrepareList;
    }

    public void setTaskPrepareList(List<TaskPrepareParam> taskPrepareList) {
        this.taskPrepareList = taskPrepareList;
    }
}
