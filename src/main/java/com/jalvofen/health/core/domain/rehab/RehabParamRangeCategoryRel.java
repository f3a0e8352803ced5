/*
 * Holds one link between a parameter range and a category, identified by their string ids, along
 * with a modification time kept as text.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

public class RehabParamRangeCategoryRel implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization accept older serialized copies after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String rangeId;
    private String categoryId;
    private String modifiedTime;


    public String getRangeId() {
        return this.rangeId;
    }

    public void setRangeId(String rangeId) {
        this.rangeId = rangeId;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
    
}
