package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * One dosage value of the catalog: id, abbreviation and description. modifiedTime drives the
 * incremental sync.
 */
public class RehabItemDosageRange implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String abbr;
    private String descr;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAbbr() {
        return this.abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
