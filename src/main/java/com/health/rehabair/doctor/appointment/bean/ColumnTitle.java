package com.health.rehabair.doctor.appointment.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * Title of one column of the appointment table: the time slot it starts at and a name.
 */
public class ColumnTitle implements Serializable, IPickerViewData {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String time;
    private String name;

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The picker shows the time.
     */
    @Override
    public String getPickerViewText() {
        return this.time;
    }
}
