/*
 * Serializable data holder for one cell of an appointment grid. It carries the cell's day and
 * times; the doctor, patient and member it concerns; booking and task references; several status
 * codes; and its position and edge flags in the grid. It has no behaviour beyond plain getters and
 * setters, except the nested Status enum, which can hand out a random constant. Several flags and
 * the positions are public fields, so callers may change them directly or through accessors, and
 * both paths touch the same storage. No code here keeps the status, appointStatus and cellStatus
 * fields consistent with one another.
 */
package com.health.client.common.appointment.bean;

import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Java serialization writes every non-transient field, so the objects held in taskInfo,
 * rehabItemInfo and the bookingItemInfoList elements must also be serializable, or writing a Cell
 * throws NotSerializableException. With no serialVersionUID declared, the runtime derives one from
 * the class shape, so adding or removing fields stops older serialized cells from being read back.
 */
public class Cell implements Serializable {


    private String time;
    private String beginTime;
    private int intervalTime;
    private int type;
    private String doctorId;
    private String memberName;
    private String descr;
    private String patientUid;
    private String rehabPackageId;
    private boolean isBegin;
    private int status;
    private String bookingId;
    private String userId;
    /**
     * The boxed Integer fields occupyType, appointStatus, patientType and hospitalId stay null
     * until set, which differs from 0. Unboxing a getter result into an int while it is null
     * throws NullPointerException.
     */
    private Integer occupyType;
    private String contentInfo;
    private Integer appointStatus;
    private Integer patientType;
    private Integer hospitalId;
    /**
     * These flags are public while also having accessors; isFirst and isLast default to false.
     */
    public boolean isLast = false;
    public boolean isFirst = false;
    /**
     * The grid coordinates have no accessors and are only reachable as fields; both start at 0.
     */
    public int xPosition = 0;
    public int yPosition = 0;
    private int serviceDuration;
    private String endTime;
    private String serviceName;
    public String bookingOverlapId;

    public boolean isPreparingCopy = false;
    public boolean isCopyAppointStatus = false;
    /**
     * Null until setCellStatus is called, and set independently of the int status and the
     * appointStatus code.
     */
    private Status cellStatus;
    /**
     * Starts at -1, so an untouched cell can be told apart from one whose flag was set to 0.
     */
    public int firstFlag = -1;
    public boolean isForceFlag = false;

    private RehabItemInfo rehabItemInfo;
    private TaskInfo taskInfo;
    private String doctorName;

    /**
     * Kept as a String while serviceDuration is an int; nothing here converts between the two.
     */
    private String appointDuration;

    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * changes made on either side are seen by the other.
     */
    private List<TaskItemInfo> bookingItemInfoList;

    private String taskId;


    public Integer getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Integer hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }


    public boolean isBegin() {
        return isBegin;
    }

    /**
     * The parameter shadows the field, so this. is needed for the assignment to reach it.
     */
    public void setBegin(boolean isBegin) {
        this.isBegin = isBegin;
    }


    public Status getCellStatus() {
        return cellStatus;
    }

    public void setCellStatus(Status status) {
        this.cellStatus = status;
    }

    public String getRehabPackageId() {
        return rehabPackageId;
    }

    public void setRehabPackageId(String rehabPackageId) {
        this.rehabPackageId = rehabPackageId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getBookingOverlapId() {
        return bookingOverlapId;
    }

    public void setBookingOverlapId(String bookingOverlapId) {
        this.bookingOverlapId = bookingOverlapId;
    }

    public int getFirstFlag() {
        return firstFlag;
    }

    public void setFirstFlag(int firstFlag) {
        this.firstFlag = firstFlag;
    }

    public List<TaskItemInfo> getBookingItemInfoList() {
        return bookingItemInfoList;
    }

    public void setBookingItemInfoList(List<TaskItemInfo> bookingItemInfoList) {
        this.bookingItemInfoList = bookingItemInfoList;
    }

    public String getAppointDuration() {
        return appointDuration;
    }


    public void setAppointDuration(String appointDuration) {
        this.appointDuration = appointDuration;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPatientUid() {
        return patientUid;
    }

    public void setPatientUid(String patientUid) {
        this.patientUid = patientUid;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public RehabItemInfo getRehabItemInfo() {
        return rehabItemInfo;
    }

    public void setRehabItemInfo(RehabItemInfo rehabItemInfo) {
        this.rehabItemInfo = rehabItemInfo;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }


    public Integer getPatientType() {
        return patientType;
    }

    public void setPatientType(Integer patientType) {
        this.patientType = patientType;
    }


    /**
     * 单元格状态
     */
    public enum Status {
        APPOINT_DONE,
        REVERSE,
        OCCUPY_DONE,
        APPOINT_BLANK,
        APPOINT_NOT;

        /**
         * Built once from values(), so its indexes follow the declaration order of the constants
         * above, and the list cannot be modified.
         */
        private static final List<Status> VALUES = Collections.unmodifiableList(Arrays.asList(values()));
        private static final int SIZE = VALUES.size();
        private static final Random RANDOM = new Random();

        /**
         * Picks each constant with equal chance: nextInt(SIZE) returns 0 to 4 for the five
         * constants, so a draw of 2 yields OCCUPY_DONE. One Random instance is shared by all
         * calls.
         */
        public static Status randomStatus() {
            return VALUES.get(RANDOM.nextInt(SIZE));
        }
    }

    public Integer getAppointStatus() {
        return appointStatus;
    }

    public void setAppointStatus(Integer appointStatus) {
        this.appointStatus = appointStatus;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public Integer getOccupyType() {
        return occupyType;
    }

    public void setOccupyType(Integer occupyType) {
        this.occupyType = occupyType;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private String day;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public int getServiceDuration() {
        return serviceDuration;
    }

    public void setServiceDuration(int serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public boolean isPreparingCopy() {
        return isPreparingCopy;
    }

    public void setPreparingCopy(boolean preparingCopy) {
        isPreparingCopy = preparingCopy;
    }

    public boolean isCopyAppointStatus() {
        return isCopyAppointStatus;
    }

    public void setCopyAppointStatus(boolean copyAppointStatus) {
        this.isCopyAppointStatus = copyAppointStatus;
    }

    public boolean isForceFlag() {
        return isForceFlag;
    }

    public void setForceFlag(boolean forceFlag) {
        isForceFlag = forceFlag;
    }
}
