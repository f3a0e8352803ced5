/*
 * Carries one occupancy record as a mutable bean with get/set pairs and no logic. Values pass
 * through unchanged, with no validation of the day, the times or the duration.
 */
package com.jalvofen.health.core.domain.occupancy;

import java.io.Serializable;

/**
 * Time a doctor blocks for something other than patients (rest, meeting, ...): day, start and end
 * time, and duration in minutes. type is a BizConsts.OccupancyTypeEnum value.
 */
public class OccupancyInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * A String id, the same type as DoctorInfo.doctorId; nothing here checks that the doctor
     * exists.
     */
    private String doctorId;
    private Integer type;
    /**
     * Day, start and end are plain Strings and are never parsed or compared here.
     */
    private String occupyDay;
    private String occupyStartTime;
    private String occupyEndTime;
    /**
     * Stored apart from the start and end times, and nothing recomputes or checks it. Setting
     * start 09:00, end 10:00 and duration 30 keeps all three values exactly as given.
     */
    private Integer occupyDuration;
    /**
     * Free text that is stored as given.
     */
    private String descr;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getOccupyDay() {
        return this.occupyDay;
    }

    public void setOccupyDay(String occupyDay) {
        this.occupyDay = occupyDay;
    }

    public String getOccupyStartTime() {
        return this.occupyStartTime;
    }

    public void setOccupyStartTime(String occupyStartTime) {
        this.occupyStartTime = occupyStartTime;
    }

    public String getOccupyEndTime() {
        return this.occupyEndTime;
    }

    public void setOccupyEndTime(String occupyEndTime) {
        this.occupyEndTime = occupyEndTime;
    }

    public Integer getOccupyDuration() {
        return this.occupyDuration;
    }

    public void setOccupyDuration(Integer occupyDuration) {
        this.occupyDuration = occupyDuration;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
