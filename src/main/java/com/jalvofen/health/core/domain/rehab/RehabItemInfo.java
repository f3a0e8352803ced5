/*
 * Describes one rehab service of the catalog as a mutable bean. Its category, regimen, parameter,
 * device and sport fields have the same types as those in PrescriptionItemInfo, so filling a
 * prescription item from it is a field-by-field copy. site exists only here, and duration, period
 * and sequence exist only on the prescription item.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;
import java.util.List;

/**
 * A rehab service of the catalog, with its category, regimen and the parameters, devices and sports
 * it uses.
 */
public class RehabItemInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Category and regimen are each stored as an id plus a name copied as text, and nothing here
     * checks that they agree.
     */
    private String categoryId;
    private String categoryName;
    private String regimenId;
    private String regimenName;
    /**
     * Free text with no format enforced.
     */
    private String site;
    private String descr;
    /**
     * All three lists are null until set, and the setters store the caller's references. If the
     * same list is also placed on a PrescriptionItemInfo, a change made through either object is
     * seen by both.
     */
    private List<RehabItemParam> paramList;
    private List<RehabDeviceInfo> deviceList;
    private List<RehabSportInfo> sportList;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSite() {
        return this.site;
    }

    public void setSite(String site) {
        this.site = site;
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
}
