/*
 * Keeps one user's record as a serializable bean of eighteen private fields. Each field is read
 * and written only through its own getter and setter pair. No setter checks or converts its value,
 * so any field may be null and a caller sets only what it has.
 */
package com.jalvofen.health.core.domain.user;

import java.io.Serializable;

/**
 * A patient: identity, contact, the signed doctor, bed and the most cures a day (cureMaxAmount).
 */
public class UserInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    /**
     * userId and uid are two separate identifiers; nothing here keeps them in step.
     */
    private String userId;
    private String uid;
    private String name;
    /**
     * Held as an Integer code whose meaning is not defined in this class, so it may be null.
     */
    private Integer gender;
    /**
     * Kept as text with no parsing, so its format is whatever the sender used.
     */
    private String birthday;
    private String zoneCode;
    private String phone;
    private String portrait;
    /**
     * An Integer code like gender, with no meaning given here.
     */
    private Integer type;
    private String doctorId;
    /**
     * Stored beside doctorId rather than looked up from it, so the two can disagree if only one is
     * set.
     */
    private String doctorName;
    private String address;
    private String bedNum;
    /**
     * Boxed Integer: unboxing it while unset throws a NullPointerException, so check for null
     * before arithmetic or comparisons.
     */
    private Integer cureMaxAmount;
    /**
     * An Integer flag whose values are not checked here.
     */
    private Integer openFlag;
    /**
     * A separate identifier for the IM account, kept apart from userId and uid.
     */
    private String imUserId;
    private String complaint;
    private String descr;

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getGender() {
        return this.gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getZoneCode() {
        return this.zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPortrait() {
        return this.portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBedNum() {
        return this.bedNum;
    }

    public void setBedNum(String bedNum) {
        this.bedNum = bedNum;
    }

    public Integer getCureMaxAmount() {
        return this.cureMaxAmount;
    }

    public void setCureMaxAmount(Integer cureMaxAmount) {
        this.cureMaxAmount = cureMaxAmount;
    }

    public Integer getOpenFlag() {
        return this.openFlag;
    }

    public void setOpenFlag(Integer openFlag) {
        this.openFlag = openFlag;
    }

    public String getImUserId() {
        return this.imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getComplaint() {
        return this.complaint;
    }

    public void setComplaint(String complaint) {
        this.complaint = complaint;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
