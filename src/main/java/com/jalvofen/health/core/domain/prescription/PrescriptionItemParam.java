/*
 * Records one chosen parameter value of a prescription item as a plain bean with no logic; values
 * pass through unchanged.
 */
package com.jalvofen.health.core.domain.prescription;

import java.io.Serializable;

/**
 * The value (record) chosen for one parameter of a prescription item. type is a
 * BizConsts.PrescriptionServiceParamTypeEnum value.
 */
public class PrescriptionItemParam implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Points to the parent item by a String id, and nothing checks that the item exists.
     */
    private String prescriptionItemId;
    /**
     * An Integer, while the item ids in this package are Strings, so lookups must use the matching
     * type.
     */
    private Integer paramId;
    private Integer type;
    /**
     * Kept as text whatever type says; the caller must interpret and convert it according to type.
     */
    private String record;
    /**
     * An ordering key that is stored only; nothing here sorts by it.
     */
    private Integer sequence;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrescriptionItemId() {
        return this.prescriptionItemId;
    }

    public void setPrescriptionItemId(String prescriptionItemId) {
        this.prescriptionItemId = prescriptionItemId;
    }

    public Integer getParamId() {
        return this.paramId;
    }

    public void setParamId(Integer paramId) {
        this.paramId = paramId;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getRecord() {
        return this.record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public Integer getSequence() {
        return this.sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }
}
