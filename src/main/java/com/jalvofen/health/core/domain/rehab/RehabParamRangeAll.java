/*
 * Bundles three lists of rehab parameter data into one object: the range categories, the item
 * parameter ranges, and the relation rows that link a range id to a category id.
 */
package com.jalvofen.health.core.domain.rehab;

import java.util.List;

public class RehabParamRangeAll {

    /**
     * Each list is null until set; the setter keeps the caller's list itself, and the getter
     * returns that same list.
     */
    private List<RehabParamRangeCategory> rehabParamRangeCategoryList;

    private List<RehabItemParamRange> rehabItemParamRangeList;

    private List<RehabParamRangeCategoryRel> rehabParamRangeCategoryRelList;

    public List<RehabParamRangeCategory> getRehabParamRangeCategoryList() {
        return this.rehabParamRangeCategoryList;
    }

    public void setRehabParamRangeCategoryList(List<RehabParamRangeCategory> rehabParamRangeCategoryList) {
        this.rehabParamRangeCategoryList = rehabParamRangeCategoryList;
    }

    public List<RehabItemParamRange> getRehabItemParamRangeList() {
        return this.rehabItemParamRangeList;
    }

    public void setRehabItemParamRangeList(List<RehabItemParamRange> rehabItemParamRangeList) {
        this.rehabItemParamRangeList = rehabItemParamRangeList;
    }

    public List<RehabParamRangeCategoryRel> getRehabParamRangeCategoryRelList() {
        return this.rehabParamRangeCategoryRelList;
    }

    public void setRehabParamRangeCategoryRelList(List<RehabParamRangeCategoryRel> rehabParamRangeCategoryRelList) {
        this.rehabParamRangeCategoryRelList = rehabParamRangeCategoryRelList;
    }
}
