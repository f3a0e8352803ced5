/*
 * Describes one schedule day with four plain fields; the period strings are stored as given and
 * never parsed here, so malformed text is kept.
 */
package com.jalvofen.health.core.domain.schedule;

import java.io.Serializable;

/**
 * A doctor's schedule on one day: the hospital and the morning and afternoon periods as
 * "HH:mm-HH:mm" text.
 */
public class SchedulesInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String day;
    private Integer hospitalId;
    /**
     * Text of the form HH:mm-HH:mm, so 08:00-12:00 spans four hours; splitting on the hyphen gives
     * the start and the end.
     */
    private String amPeriodTime;
    private String pmPeriodTime;

    public String getDay() {
        return this.day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Integer getHospitalId() {
        return this.hospitalId;
    }

    public void setHospitalId(Integer hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getAmPeriodTime() {
        return this.amPeriodTime;
    }

    public void setAmPeriodTime(String amPeriodTime) {
        this.amPeriodTime = amPeriodTime;
    }

    public String getPmPeriodTime() {
        return this.pmPeriodTime;
    }

    public void setPmPeriodTime(String pmPeriodTime) {
        this.pmPeriodTime = pmPeriodTime;
    }
}
