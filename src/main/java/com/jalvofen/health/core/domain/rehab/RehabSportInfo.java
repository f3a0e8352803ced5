/*
 * Wraps only a parameter list, held by reference: setParamList stores the list it is given and
 * getParamList returns that same list.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;
import java.util.List;

/**
 * A sport of a rehab service, with its parameters.
 */
public class RehabSportInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<RehabItemParam> paramList;

    public List<RehabItemParam> getParamList() {
        return this.paramList;
    }

    public void setParamList(List<RehabItemParam> paramList) {
        this.paramList = paramList;
    }
}
