/*
 * Serializable record of one patient's rehab scheme: who wrote it (doctor id and name, hospital),
 * a description, its creation time, and four lists for the subjective, objective, assessment and
 * plan entries. Each list setter stores the caller's reference and each getter returns that same
 * reference. Adding to a list obtained from the scheme therefore changes the scheme itself.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;
import java.util.List;

/**
 * A rehab scheme of a patient in SOAP form: subjective complaints, objective findings, assessments
 * and plans.
 */
public class RehabScheme implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String doctorId;
    /**
     * doctorName is stored next to doctorId with no link between them, so updating one leaves the
     * other as it was.
     */
    private String doctorName;
    private Integer hospitalId;
    private String descr;
    private String createdTime;
    /**
     * Every list starts null and no empty list is created here, so code reading a scheme that was
     * never filled must check for null before iterating.
     */
    private List<SchemeSubjective> subjectiveList;
    /**
     * Serializing a scheme also writes the list elements. This works because SchemeSubjective,
     * SchemeObjective, SchemeAssessment and SchemePlan all implement Serializable, but the List
     * implementation passed to a setter must be serializable as well, or writing fails with
     * NotSerializableException.
     */
    private List<SchemeObjective> objectiveList;
    private List<SchemeAssessment> assessmentList;
    private List<SchemePlan> planList;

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

    public String getDoctorName() {
        return this.doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public Integer getHospitalId() {
        return this.hospitalId;
    }

    public void setHospitalId(Integer hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public List<SchemeSubjective> getSubjectiveList() {
        return this.subjectiveList;
    }

    public void setSubjectiveList(List<SchemeSubjective> subjectiveList) {
        this.subjectiveList = subjectiveList;
    }

    public List<SchemeObjective> getObjectiveList() {
        return this.objectiveList;
    }

    public void setObjectiveList(List<SchemeObjective> objectiveList) {
        this.objectiveList = objectiveList;
    }

    public List<SchemeAssessment> getAssessmentList() {
        return this.assessmentList;
    }

    public void setAssessmentList(List<SchemeAssessment> assessmentList) {
        this.assessmentList = assessmentList;
    }

    public List<SchemePlan> getPlanList() {
        return this.planList;
    }

    public void setPlanList(List<SchemePlan> planList) {
        this.planList = planList;
    }
}
