/*
 * Holds a copy request as plain fields whose getters and setters store and return each value
 * unchanged; nothing is checked or derived here, so callers must fill the fields that the chosen
 * copy type needs. The setters keep the given references, so the array from getTargetDays is the
 * caller's own array, and later changes to it show through.
 */
package com.jalvofen.health.core.domain.appoint;

import com.health.client.common.appointment.bean.MyAppointInfoNew;

import java.io.Serializable;
import java.util.List;

/**
 * Request body for copying appointments: the source appointment or appointments, the target doctor,
 * the target days and the copy type (BizConsts.BookingCopyTypeEnum).
 */
public class AppointTarget implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Single source appointment, next to targetAppointlist for several; either may be null, since
     * nothing here requires one of them.
     */
    private AppointInfo appointInfo;
    private List<MyAppointInfoNew> targetAppointlist;
    private String targetDoctorId;
    private String[] targetDays;
    /**
     * Boxed, so it is null until set, and unboxing it to an int before then throws
     * NullPointerException.
     */
    private Integer copyType;

    public AppointInfo getAppointInfo() {
        return this.appointInfo;
    }

    public void setAppointInfo(AppointInfo appointInfo) {
        this.appointInfo = appointInfo;
    }

    public List<MyAppointInfoNew> getTargetAppointlist() {
        return this.targetAppointlist;
    }

    public void setTargetAppointlist(List<MyAppointInfoNew> targetAppointlist) {
        this.targetAppointlist = targetAppointlist;
    }

    public String getTargetDoctorId() {
        return this.targetDoctorId;
    }

    public void setTargetDoctorId(String targetDoctorId) {
        this.targetDoctorId = targetDoctorId;
    }

    public String[] getTargetDays() {
        return this.targetDays;
    }

    public void setTargetDays(String[] targetDays) {
        this.targetDays = targetDays;
    }

    public Integer getCopyType() {
        return this.copyType;
    }

    public void setCopyType(Integer copyType) {
        this.copyType = copyType;
    }
}
