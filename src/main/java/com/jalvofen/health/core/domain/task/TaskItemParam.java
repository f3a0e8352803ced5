/*
 * Records one value for one parameter of a task item as five plain fields with no checks; record
 * is text whatever the parameter's type, so a numeric value is held as its string form.
 */
package com.jalvofen.health.core.domain.task;

import java.io.Serializable;

/**
 * The value (record) recorded for one parameter of a task item. type is a
 * BizConsts.PrescriptionServiceParamTypeEnum value.
 */
public class TaskItemParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Integer paramId;
    private Integer type;
    private String record;
    /**
     * Boxed order number; sorting by it needs a null check, since unboxing an unset sequence
     * throws.
     */
    private Integer sequence;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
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
