package com.jalvofen.health.core.domain.doctor;

import java.io.Serializable;
import java.util.List;

/**
 * A department with its doctors. The list field is spelled doctotList, as the server names it; a
 * field named doctorList would stay null after parsing.
 */
public class DeptInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private List<DoctorInfo> doctotList;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DoctorInfo> getDoctotList() {
        return this.doctotList;
    }

    public void setDoctotList(List<DoctorInfo> doctotList) {
        this.doctotList = doctotList;
    }
}
