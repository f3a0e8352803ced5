/*
 * Carries one diagnosis row as plain fields, with setters that store and getters that return
 * values unchanged. No field is checked, so a null or empty ICD code or name passes through as
 * given.
 */
package com.jalvofen.health.core.domain.diagnosis;

import java.io.Serializable;

/**
 * One diagnosis of a patient, by ICD code and name. mainFlag marks the main diagnosis.
 */
public class DiagnosisInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The patient and the doctor are kept only as id strings, not as UserInfo objects as in the
     * booking beans.
     */
    private String userId;
    private String doctorId;
    private String icdCode;
    private String icdName;
    /**
     * Boxed and null until set; compare it with equals, or unbox it only after a null check.
     */
    private Integer mainFlag;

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

    public String getIcdCode() {
        return this.icdCode;
    }

    public void setIcdCode(String icdCode) {
        this.icdCode = icdCode;
    }

    public String getIcdName() {
        return this.icdName;
    }

    public void setIcdName(String icdName) {
        this.icdName = icdName;
    }

    public Integer getMainFlag() {
        return this.mainFlag;
    }

    public void setMainFlag(Integer mainFlag) {
        this.mainFlag = mainFlag;
    }
}
