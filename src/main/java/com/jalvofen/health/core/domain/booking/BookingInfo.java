/*
 * Carries one booking between layers as plain state: each setter stores the given reference and
 * each getter returns it, with no checks, copies or derived values. Nothing here keeps the fields
 * consistent with one another, so callers must fill in the ones that the server or the screen
 * needs.
 */
package com.jalvofen.health.core.domain.booking;

import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One booking (预约) of a patient with a doctor: day, start and end time, duration in minutes and the
 * booked service items. Times and days are plain Strings; this class checks no format.
 *
 * The boxed fields stay null until set, so unboxing them into an int throws NullPointerException.
 */
public class BookingInfo implements Serializable {
    /**
     * Fixed at 1L; changing it makes Java serialization reject instances written with the old
     * value, throwing InvalidClassException when they are read.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    /**
     * Set independently of userId, so nothing ensures that the two describe the same patient.
     */
    private UserInfo userInfo;
    private String doctorId;
    /**
     * Set apart from doctorId; no lookup fills it in from the id.
     */
    private String doctorName;
    private String bookDay;
    private String bookStartTime;
    private String bookEndTime;
    /**
     * Not computed from bookStartTime and bookEndTime: setting both times leaves this value as it
     * was, and it is kept separate from serviceDuration.
     */
    private Integer bookDuration;
    private Integer serviceDuration;
    private Integer type;
    /**
     * 1 books the slot even when the patient already has a booking at that time.
     */
    private Integer forcedFlag;
    private String descr;
    private String reason;
    /**
     * Null until set, not an empty list; each BookingItemInfo carries its own serviceDuration, and
     * nothing here adds those up into the booking's serviceDuration.
     */
    private List<BookingItemInfo> bookingItemList;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getDoctorId() {
        return this.doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return this.doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getBookDay() {
        return this.bookDay;
    }

    public void setBookDay(String bookDay) {
        this.bookDay = bookDay;
    }

    public String getBookStartTime() {
        return this.bookStartTime;
    }

    public void setBookStartTime(String bookStartTime) {
        this.bookStartTime = bookStartTime;
    }

    public String getBookEndTime() {
        return this.bookEndTime;
    }

    public void setBookEndTime(String bookEndTime) {
        this.bookEndTime = bookEndTime;
    }

    public Integer getBookDuration() {
        return this.bookDuration;
    }

    public void setBookDuration(Integer bookDuration) {
        this.bookDuration = bookDuration;
    }

    public Integer getServiceDuration() {
        return this.serviceDuration;
    }

    public void setServiceDuration(Integer serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getForcedFlag() {
        return this.forcedFlag;
    }

    public void setForcedFlag(Integer forcedFlag) {
        this.forcedFlag = forcedFlag;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<BookingItemInfo> getBookingItemList() {
        // Returns the stored list itself, so adding or removing items through it changes this
        // booking.
        return this.bookingItemList;
    }

    public void setBookingItemList(List<BookingItemInfo> bookingItemList) {
        // Keeps the caller's list without copying it; later changes the caller makes to that list
        // show up here.
        this.bookingItemList = bookingItemList;
    }
}
