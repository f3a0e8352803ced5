/*
 * Carries a phone change as four text fields with plain accessors; zoneCode and phone are separate
 * fields, and nothing here joins or validates them.
 */
package com.jalvofen.health.core.domain.system;

import java.io.Serializable;

/**
 * Request body changing a phone number: zone code, new phone number and its verification code.
 */
public class PhoneParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String zoneCode;
    private String phone;
    /**
     * Stored as text, which keeps the leading zero of a code such as 0123 that a number type would
     * drop.
     */
    private String checkCode;

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getCheckCode() {
        return this.checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
