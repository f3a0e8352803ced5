package com.health.rehabair.doctor.appointment.bean;

import java.io.Serializable;

/**
 * Title of one row of the appointment table: the day (dateString), the text shown for it
 * (dateValue), and the name and user id of the patient the row belongs to.
 */
public class RowTitle implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String dateValue;
    private String dateString;
    private String name;
    private String userId;

    public String getDateValue() {
        return this.dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public String getDateString() {
        return this.dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
