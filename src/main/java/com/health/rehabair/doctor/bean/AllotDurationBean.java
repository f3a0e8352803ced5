package com.health.rehabair.doctor.bean;

import java.io.Serializable;

/**
 * One service in the dialog that shares out a duration: its name, the count given to it and whether
 * it is chosen.
 */
public class AllotDurationBean implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String serviceName;
    private int count;
    private boolean choose;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isChoose() {
        return this.choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
