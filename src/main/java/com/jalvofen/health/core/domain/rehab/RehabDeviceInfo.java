/*
 * Pairs a device name with its parameter list; the list is held by reference, so changes to the
 * list passed in, or to the one returned, show up here.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;
import java.util.List;

/**
 * A device used by a rehab service, with its parameters.
 */
public class RehabDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private List<RehabItemParam> paramList;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RehabItemParam> getParamList() {
        return this.paramList;
    }

    public void setParamList(List<RehabItemParam> paramList) {
        this.paramList = paramList;
    }
}
