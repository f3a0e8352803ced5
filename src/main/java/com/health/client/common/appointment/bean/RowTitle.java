package com.health.client.common.appointment.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * Title of one row of a table: the day (dateString) and the text shown for it (dateValue). The
 * picker shows the day.
 */
public class RowTitle implements Serializable, IPickerViewData {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String dateValue;
    private String dateString;

    public String getDateValue() {
        return this.dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public String getDateString() {
        return this.dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    /**
     * The picker shows the day (dateString), not the display text.
     */
    @Override
    public String getPickerViewText() {
        return this.dateString;
    }
}
