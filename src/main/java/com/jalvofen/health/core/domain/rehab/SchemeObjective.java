package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * One objective finding (O) of a rehab scheme. gridData holds a table as JSON text.
 */
public class SchemeObjective implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private Integer type;
    private String content;
    private String gridData;

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGridData() {
        return this.gridData;
    }

    public void setGridData(String gridData) {
        this.gridData = gridData;
    }
}
