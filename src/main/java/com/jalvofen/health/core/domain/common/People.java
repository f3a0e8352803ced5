package com.jalvofen.health.core.domain.common;

import java.io.Serializable;

/**
 * A person as shown next to a diary or a comment: id, display name, portrait URL and type (patient
 * or doctor).
 */
public class People implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String portrait;
    private Integer type;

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

    public String getPortrait() {
        return this.portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
