package com.jalvofen.health.core.domain.task;

import java.io.Serializable;

/**
 * A preparation step of a task, by type.
 */
public class TaskPrepareParam implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
