/*
 * Forms one level of a category-to-regimen tree: a category with its own id and name and a nested
 * list of RehabRegimen.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;
import java.util.List;

/**
 * A category of rehab services with its regimens.
 */
public class RehabCategory implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Null until set. The setter stores the caller's list, not a copy.
     */
    private List<RehabRegimen> regimenList;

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

    public List<RehabRegimen> getRegimenList() {
        return this.regimenList;
    }

    public void setRegimenList(List<RehabRegimen> regimenList) {
        this.regimenList = regimenList;
    }
}
