/*
 * Holds device details as the caller set them and hands them back unchanged; no field is read from
 * the platform here and none is validated, so any identifier may be null or empty if the caller
 * supplied it that way.
 */
package com.jalvofen.health.core.domain.device;

import java.io.Serializable;

/**
 * Description of the device the app runs on, sent when asking for a token. os is the client
 * operating system (SysConsts.ClientOSEnum); resolutionw and resolutionh are the screen size in
 * pixels.
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uuid;
    private String imei;
    private String imsi;
    private String mac;
    private String model;
    /**
     * Boxed, so a description built without calling setOs holds null rather than a default of 0.
     */
    private Integer os;
    /**
     * Kept as text and never parsed, so values such as "9" and "9.0" are not treated as equal
     * here.
     */
    private String osversion;
    /**
     * Width and height are stored independently; nothing swaps them for landscape orientation or
     * checks that they are positive.
     */
    private Integer resolutionw;
    private Integer resolutionh;

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImei() {
        return this.imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return this.imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Integer getOs() {
        return this.os;
    }

    public void setOs(Integer os) {
        this.os = os;
    }

    public String getOsversion() {
        return this.osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public Integer getResolutionw() {
        return this.resolutionw;
    }

    public void setResolutionw(Integer resolutionw) {
        this.resolutionw = resolutionw;
    }

    public Integer getResolutionh() {
        return this.resolutionh;
    }

    public void setResolutionh(Integer resolutionh) {
        this.resolutionh = resolutionh;
    }
}
