/*
 * Carries the inputs of a booking copy request as plain fields; nothing here checks that
 * targetDays is non-empty, that copyDay is not among the target days, or that copyType holds a
 * known value.
 */
package com.jalvofen.health.core.domain.booking;

import java.io.Serializable;

/**
 * Request body for copying the bookings of one doctor and day to other days and another doctor.
 * copyType is a BizConsts.BookingCopyTypeEnum value.
 */
public class BookingParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String doctorId;
    private String copyDay;
    private String targetDoctorId;
    private String[] targetDays;
    private Integer copyType;

    public String getDoctorId() {
        return this.doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getCopyDay() {
        return this.copyDay;
    }

    public void setCopyDay(String copyDay) {
        this.copyDay = copyDay;
    }

    public String getTargetDoctorId() {
        return this.targetDoctorId;
    }

    public void setTargetDoctorId(String targetDoctorId) {
        this.targetDoctorId = targetDoctorId;
    }

    public String[] getTargetDays() {
        // Returns the stored array itself; writing into it changes the days this request will
        // carry.
        return this.targetDays;
    }

    public void setTargetDays(String[] targetDays) {
        // Stores the caller's array without copying it; null is kept as null.
        this.targetDays = targetDays;
    }

    public Integer getCopyType() {
        return this.copyType;
    }

    public void setCopyType(Integer copyType) {
        this.copyType = copyType;
    }
}
