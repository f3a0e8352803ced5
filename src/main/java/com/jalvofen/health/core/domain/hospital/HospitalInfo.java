/*
 * id is a boxed Integer, matching AppointInfo.hospitalId; it is null until set, so unboxing it
 * throws NullPointerException.
 */
package com.jalvofen.health.core.domain.hospital;

import java.io.Serializable;

/**
 * A hospital, by id and name.
 */
public class HospitalInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
