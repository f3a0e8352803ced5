/*
 * Gives a doctor's working day as a start time, an end time and a slot length, all stored as given
 * with no checks.
 */
package com.jalvofen.health.core.domain.schedule;

import java.io.Serializable;

/**
 * A doctor's working hours: morning start, afternoon end and the slot length in minutes
 * (intervalTime).
 */
public class WorkRestInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String amStartTime;
    private String pmEndTime;
    /**
     * Minutes per slot, so a value of 30 fits two slots in an hour; boxed, so it is null until set
     * and must be checked before dividing by it.
     */
    private Integer intervalTime;

    public String getAmStartTime() {
        return this.amStartTime;
    }

    public void setAmStartTime(String amStartTime) {
        this.amStartTime = amStartTime;
    }

    public String getPmEndTime() {
        return this.pmEndTime;
    }

    public void setPmEndTime(String pmEndTime) {
        this.pmEndTime = pmEndTime;
    }

    public Integer getIntervalTime() {
        return this.intervalTime;
    }

    public void setIntervalTime(Integer intervalTime) {
        this.intervalTime = intervalTime;
    }
}
