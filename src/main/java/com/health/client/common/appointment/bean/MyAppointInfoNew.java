package com.health.client.common.appointment.bean;

import com.jalvofen.health.core.domain.appoint.AppointInfo;

/**
 * An appointment as the appointment table shows it, with more on top: the appointment id it came
 * from, its status and firstFlag (above 0 the table marks the entry as new). firstFlag stays null
 * when the server sends none.
 */
public class MyAppointInfoNew extends AppointInfo {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String appointInfoId;
    private Integer status;
    private Integer firstFlag;

    public String getAppointInfoId() {
        return this.appointInfoId;
    }

    public void setAppointInfoId(String appointInfoId) {
        this.appointInfoId = appointInfoId;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getFirstFlag() {
        return this.firstFlag;
    }

    public void setFirstFlag(Integer firstFlag) {
        this.firstFlag = firstFlag;
    }
}
