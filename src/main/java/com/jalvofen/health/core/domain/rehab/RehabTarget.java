/*
 * Serializable record of one rehab target of a patient: ids for the target, the patient and the
 * doctor, a type and a status code, the target text and description, the target and creation
 * times, and one nested progress note. Fields are set and read only through plain accessors. No
 * status change or progress update is checked or recorded here.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * A rehab target of a patient. type is a BizConsts.RehabTargetTypeEnum value and status a
 * BizConsts.RehabTargetStatusEnum value; targetProgress is the latest progress note.
 */
public class RehabTarget implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String doctorId;
    /**
     * type and status are Integer wrappers that stay null until set; nothing here restricts them
     * to known codes.
     */
    private Integer type;
    private String content;
    private String descr;
    private Integer status;
    /**
     * targetTime and createdTime are Strings stored as given, so comparing them as dates means
     * parsing them first.
     */
    private String targetTime;
    private String createdTime;
    /**
     * Holds a single TargetProgress rather than a list, so setting a new one replaces the previous
     * note on this object. The note is serialized with the target, which works because
     * TargetProgress implements Serializable.
     */
    private TargetProgress targetProgress;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTargetTime() {
        return this.targetTime;
    }

    public void setTargetTime(String targetTime) {
        this.targetTime = targetTime;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public TargetProgress getTargetProgress() {
        return this.targetProgress;
    }

    public void setTargetProgress(TargetProgress targetProgress) {
        this.targetProgress = targetProgress;
    }
}
