package com.jalvofen.health.core.domain.common;

import java.io.Serializable;

/**
 * A named category, for example a risk category. Only its id and name are kept.
 */
public class CategoryInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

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
}
