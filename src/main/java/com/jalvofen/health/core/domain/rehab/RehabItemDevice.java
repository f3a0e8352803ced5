/*
 * Holds one device use as five plain fields with no checks; day and startTime are kept as text, so
 * their format is whatever the setter was given.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * One use of a device: day, start time, duration in minutes, the service name and the doctor.
 */
public class RehabItemDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String day;
    private String startTime;
    /**
     * Minutes as a boxed Integer, null when unset, so a caller summing durations must check first:
     * adding 30 to an unset duration throws on unboxing.
     */
    private Integer duration;
    private String name;
    private String doctorName;

    public String getDay() {
        return this.day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDoctorName() {
        return this.doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }
}
