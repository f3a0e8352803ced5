package com.health.client.common.appointment.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * One choice of a picker: an id and the name shown for it.
 */
public class SelectBean implements Serializable, IPickerViewData {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

    public SelectBean(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The picker shows the name.
     */
    @Override
    public String getPickerViewText() {
        return this.name;
    }
}
