/*
 * Plain serializable holder for one allowed value of a parameter: its id, the owning paramId, a
 * name, a description and a status. Each field is read and written only through its getter and
 * setter, with no checks or defaults.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * One allowed value of a parameter (paramId). modifiedTime drives the incremental sync.
 */
public class RehabItemParamRange implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Held as an Integer, while RehabItemParam keeps its id as a String, so matching a range to
     * its parameter means converting one side.
     */
    private Integer paramId;
    private String name;
    private String descr;
    /**
     * Integer wrapper that stays null until set; nothing here restricts it to known codes.
     */
    private Integer status;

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

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
