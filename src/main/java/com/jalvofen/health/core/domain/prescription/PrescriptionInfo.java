/*
 * Groups one prescription into a mutable bean: links to the patient, doctor and hospital, an
 * integer status, text timestamps and the list of items. Getters return stored references and
 * setters replace them, with no validation and no derived values.
 */
package com.jalvofen.health.core.domain.prescription;

import java.io.Serializable;
import java.util.List;

/**
 * A prescription written for a patient, with its items. itemNum is the item count the server
 * reports.
 */
public class PrescriptionInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * userId and doctorId are String ids; nothing here checks that they refer to existing records.
     */
    private String userId;
    private String doctorId;
    /**
     * Stored beside doctorId as separate text, and nothing keeps the two in sync.
     */
    private String doctorName;
    private Integer hospitalId;
    /**
     * A boxed Integer with no code set named here; null means unset.
     */
    private Integer status;
    private String descr;
    /**
     * Both timestamps are raw Strings and are never parsed or ordered here.
     */
    private String createdTime;
    private String modifiedTime;
    /**
     * Set independently of itemList, and nothing derives one from the other. An itemNum of 3 can
     * sit beside a null or shorter itemList, so callers must check the list for null before using
     * its size.
     */
    private Integer itemNum;
    /**
     * Null until set. The setter keeps the caller's list reference, not a copy.
     */
    private List<PrescriptionItemInfo> itemList;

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

    public Integer getHospitalId() {
        return this.hospitalId;
    }

    public void setHospitalId(Integer hospitalId) {
        this.hospitalId = hospitalId;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Integer getItemNum() {
        return this.itemNum;
    }

    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }

    public List<PrescriptionItemInfo> getItemList() {
        return this.itemList;
    }

    public void setItemList(List<PrescriptionItemInfo> itemList) {
        this.itemList = itemList;
    }
}
