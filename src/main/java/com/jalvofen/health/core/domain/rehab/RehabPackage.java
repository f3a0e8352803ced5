/*
 * Mutable record of a patient's rehab package, kept as independent wrapper fields: owner and name,
 * kind and status, start date, the day and dose counters, and the creation time. No method ties
 * these fields together. The surplus counters are never derived from the totals or checked against
 * them, so whatever a caller sets is what is stored and serialized.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * A rehab package of a patient: start date, the total and remaining cure days and doses, and the
 * most doses per day. status is a BizConsts.RehabPackageStatusEnum value.
 */
public class RehabPackage implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String name;
    private Integer type;
    private Integer status;
    /**
     * startDate and createdTime are plain Strings, so their format is whatever the setter was
     * given; nothing here parses or validates them.
     */
    private String startDate;
    /**
     * Each counter is an Integer that stays null until set, so unboxing an unset one, as in int
     * days = getTotalCureDays(), throws NullPointerException.
     */
    private Integer totalCureDays;
    private Integer totalCureDose;
    /**
     * Surplus values are stored as given: setting totalCureDays to 10 and surplusCureDays to 12 is
     * accepted, so any rule such as surplus not exceeding total has to be kept by the code that
     * fills them.
     */
    private Integer surplusCureDays;
    private Integer surplusCureDose;
    /**
     * maxCureDose is a separate value and is not compared here with totalCureDose or
     * surplusCureDose.
     */
    private Integer maxCureDose;
    private String createdTime;

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Integer getTotalCureDays() {
        return this.totalCureDays;
    }

    public void setTotalCureDays(Integer totalCureDays) {
        this.totalCureDays = totalCureDays;
    }

    public Integer getTotalCureDose() {
        return this.totalCureDose;
    }

    public void setTotalCureDose(Integer totalCureDose) {
        this.totalCureDose = totalCureDose;
    }

    public Integer getSurplusCureDays() {
        return this.surplusCureDays;
    }

    public void setSurplusCureDays(Integer surplusCureDays) {
        this.surplusCureDays = surplusCureDays;
    }

    public Integer getSurplusCureDose() {
        return this.surplusCureDose;
    }

    public void setSurplusCureDose(Integer surplusCureDose) {
        this.surplusCureDose = surplusCureDose;
    }

    public Integer getMaxCureDose() {
        return this.maxCureDose;
    }

    public void setMaxCureDose(Integer maxCureDose) {
        this.maxCureDose = maxCureDose;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
