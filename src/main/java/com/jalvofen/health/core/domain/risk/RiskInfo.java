/*
 * Describes a risk by id, name and degree, all plain fields with unchecked accessors.
 */
package com.jalvofen.health.core.domain.risk;

import java.io.Serializable;

/**
 * A risk a patient can have. degree is a BizConsts.RiskDegreeEnum value.
 */
public class RiskInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Boxed, so a risk with no degree set reads back null, and comparing degrees by unboxing would
     * then throw.
     */
    private Integer degree;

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

    public Integer getDegree() {
        return this.degree;
    }

    public void setDegree(Integer degree) {
        this.degree = degree;
    }
}
