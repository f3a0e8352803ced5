/*
 * Serializable record of one service item within a task. It holds ids linking it to the task, the
 * patient and a prescription item, and the category and regimen by id and name. It also holds
 * duration, period, sequence, site, description, start and end times, the doctor's name, and four
 * nested lists. Parameters appear at two levels, directly in paramList and inside each sport's own
 * paramList, and taskItemParamList holds TaskItemParam entries. All fields have plain accessors
 * without checks.
 */
package com.jalvofen.health.core.domain.task;

import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One service item of a task, with its category and regimen, times, and the parameters, devices and
 * recorded parameter values it uses.
 */
public class TaskItemInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * String link back to the owning TaskInfo; nothing here keeps it equal to that task's id when
     * the item is placed in the task's list.
     */
    private String taskId;
    /**
     * id and taskItemId are separate fields with no code relating them; each is set and read on
     * its own.
     */
    private String taskItemId;
    private String userId;
    private String prescriptionItemId;
    private String name;
    /**
     * categoryId and categoryName, like regimenId and regimenName, are separate fields, so setting
     * an id leaves the matching name as it was.
     */
    private String categoryId;
    private String categoryName;
    private String regimenId;
    private String regimenName;
    /**
     * serviceDuration is an Integer kept apart from startTime and endTime and is not derived from
     * them.
     */
    private Integer serviceDuration;
    private Integer period;
    /**
     * sequence is only stored here; lists of items such as TaskInfo.taskItemList are not sorted by
     * it, so ordering by sequence is left to whoever reads them.
     */
    private Integer sequence;
    private String site;
    private String descr;
    private String startTime;
    private String endTime;
    private String doctorName;
    /**
     * The item's direct parameters, each a RehabItemParam carrying an id, name, type code and
     * unit.
     */
    private List<RehabItemParam> paramList;
    private List<RehabDeviceInfo> deviceList;
    /**
     * Each RehabSportInfo holds its own RehabItemParam list, so an item's parameters can sit both
     * in paramList and one level down per sport; code that reads every parameter of the item has
     * to walk both.
     */
    private List<RehabSportInfo> sportList;
    /**
     * All four lists are null until set and keep the caller's reference. Serializing an item
     * writes their elements as well, so every element type and the chosen List implementation must
     * be serializable, as RehabItemParam and RehabSportInfo are.
     */
    private List<TaskItemParam> taskItemParamList;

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

    public String getTaskItemId() {
        return this.taskItemId;
    }

    public void setTaskItemId(String taskItemId) {
        this.taskItemId = taskItemId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPrescriptionItemId() {
        return this.prescriptionItemId;
    }

    public void setPrescriptionItemId(String prescriptionItemId) {
        this.prescriptionItemId = prescriptionItemId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getRegimenId() {
        return this.regimenId;
    }

    public void setRegimenId(String regimenId) {
        this.regimenId = regimenId;
    }

    public String getRegimenName() {
        return this.regimenName;
    }

    public void setRegimenName(String regimenName) {
        this.regimenName = regimenName;
    }

    public Integer getServiceDuration() {
        return this.serviceDuration;
    }

    public void setServiceDuration(Integer serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public Integer getPeriod() {
        return this.period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Integer getSequence() {
        return this.sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getSite() {
        return this.site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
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

    public String getDoctorName() {
        return this.doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public List<RehabItemParam> getParamList() {
        return this.paramList;
    }

    public void setParamList(List<RehabItemParam> paramList) {
        this.paramList = paramList;
    }

    public List<RehabDeviceInfo> getDeviceList() {
        return this.deviceList;
    }

    public void setDeviceList(List<RehabDeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }

    public List<RehabSportInfo> getSportList() {
        return this.sportList;
    }

    public void setSportList(List<RehabSportInfo> sportList) {
        this.sportList = sportList;
    }

    public List<TaskItemParam> getTaskItemParamList() {
        return this.taskItemParamList;
    }

    public void setTaskItemParamList(List<TaskItemParam> taskItemParamList) {
        this.taskItemParamList = taskItemParamList;
    }
}
