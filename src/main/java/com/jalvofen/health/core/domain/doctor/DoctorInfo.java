/*
 * Carries one doctor's record as a plain mutable bean with no logic of its own. Each getter
 * returns the field as stored and each setter overwrites it, with no checks or conversions. The
 * numeric fields are boxed Integers, so any of them can be null when never set.
 */
package com.jalvofen.health.core.domain.doctor;

import java.io.Serializable;

/**
 * A doctor: identity, contact, the hospital the doctor works in and the doctor's IM account.
 */
public class DoctorInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String doctorId;
    private String name;
    /**
     * Boxed Integer whose code values are not fixed by this class; null means unset.
     */
    private Integer gender;
    /**
     * Kept as raw text and never parsed here, so its format is not checked and callers that need a
     * date must parse it themselves.
     */
    private String birthday;
    private String phone;
    private String portrait;
    /**
     * hospitalId and hospitalName are set independently and nothing here checks that they agree.
     * hospitalId is an Integer while doctorId is a String, so id comparisons across these types
     * must not be mixed.
     */
    private Integer hospitalId;
    private String hospitalName;
    /**
     * Links the doctor to an instant-messaging account by id only; nothing here checks that an
     * IMUserInfo with this id exists.
     */
    private String imUserId;
    /**
     * Both flags are boxed Integers with no range or meaning enforced here; null means unset.
     */
    private Integer openFlag;
    private Integer taskFlag;

    public String getDoctorId() {
        return this.doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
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

    public Integer getHospitalId() {
        return this.hospitalId;
    }

    public void setHospitalId(Integer hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return this.hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getImUserId() {
        return this.imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public Integer getOpenFlag() {
        return this.openFlag;
    }

    public void setOpenFlag(Integer openFlag) {
        this.openFlag = openFlag;
    }

    public Integer getTaskFlag() {
        return this.taskFlag;
    }

    public void setTaskFlag(Integer taskFlag) {
        this.taskFlag = taskFlag;
    }
}
