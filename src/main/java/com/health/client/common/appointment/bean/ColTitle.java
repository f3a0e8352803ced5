package com.health.client.common.appointment.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * Title of one time column of a table, e.g. "09:00". The picker shows the time.
 */
public class ColTitle implements Serializable, IPickerViewData {
    private static final long serialVersionUID = 1L;

    private String time;

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String getPickerViewText() {
        return this.time;
    }
}
