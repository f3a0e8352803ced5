/*
 * Holds one item of a prescription. It carries the same category, regimen, parameter, device and
 * sport fields as RehabItemInfo, plus a link to its prescription, a duration, a period, a sequence
 * and the values chosen for its parameters. It is a plain mutable bean: lists are stored by
 * reference, and nothing here keeps the copied catalog fields in line with the catalog.
 */
package com.jalvofen.health.core.domain.prescription;

import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One item of a prescription: the rehab service, its category and regimen, its duration and period,
 * and the parameters, devices and sports it uses.
 */
public class PrescriptionItemInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Three String ids are kept separately: this item's own id, prescriptionId for the owning
     * PrescriptionInfo, and prescriptionItemId. PrescriptionItemParam also has a
     * prescriptionItemId field, and nothing here checks that any of them match.
     */
    private String id;
    private String prescriptionId;
    private String prescriptionItemId;
    private String name;
    /**
     * Category and regimen each come as an id and name pair stored as text; the names are not
     * looked up from the ids here.
     */
    private String categoryId;
    private String categoryName;
    private String regimenId;
    private String regimenName;
    /**
     * Boxed Integers with no unit or range enforced here; null means unset.
     */
    private Integer serviceDuration;
    private Integer period;
    /**
     * Meant as an ordering key, but no list is sorted by it in this class.
     */
    private Integer sequence;
    private String descr;
    /**
     * Holds RehabItemParam entries, the same type the catalog item uses. The chosen values live
     * separately in prescriptionItemParamList, and no link between the two lists is enforced.
     */
    private List<RehabItemParam> paramList;
    /**
     * Device and sport lists use the same element types as RehabItemInfo. When they are copied
     * from a catalog item by reference, a change to an element shows in both objects.
     */
    private List<RehabDeviceInfo> deviceList;
    private List<RehabSportInfo> sportList;
    /**
     * Null until set. The setter keeps the caller's list reference.
     */
    private List<PrescriptionItemParam> prescriptionItemParamList;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrescriptionId() {
        return this.prescriptionId;
    }

    public void setPrescriptionId(String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    public String getPrescriptionItemId() {
        return this.prescriptionItemId;
    }

    public void setPrescriptionItemId(String prescriptionItemId) {
        this.prescriptionItemId = prescriptionItemId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getRegimenId() {
        return this.regimenId;
    }

    public void setRegimenId(String regimenId) {
        this.regimenId = regimenId;
    }

    public String getRegimenName() {
        return this.regimenName;
    }

    public void setRegimenName(String regimenName) {
        this.regimenName = regimenName;
    }

    public Integer getServiceDuration() {
        return this.serviceDuration;
    }

    public void setServiceDuration(Integer serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public Integer getPeriod() {
        return this.period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Integer getSequence() {
        return this.sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public List<RehabItemParam> getParamList() {
        return this.paramList;
    }

    public void setParamList(List<RehabItemParam> paramList) {
        this.paramList = paramList;
    }

    public List<RehabDeviceInfo> getDeviceList() {
        return this.deviceList;
    }

    public void setDeviceList(List<RehabDeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }

    public List<RehabSportInfo> getSportList() {
        return this.sportList;
    }

    public void setSportList(List<RehabSportInfo> sportList) {
        this.sportList = sportList;
    }

    public List<PrescriptionItemParam> getPrescriptionItemParamList() {
        return this.prescriptionItemParamList;
    }

    public void setPrescriptionItemParamList(List<PrescriptionItemParam> prescriptionItemParamList) {
        this.prescriptionItemParamList = prescriptionItemParamList;
    }
}
