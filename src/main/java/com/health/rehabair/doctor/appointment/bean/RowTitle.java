package com.health.rehabair.doctor.appointment.bean;

import java.io.Serializable;

/**
 * Title of one row of the appointment table: the date as a value and as the text shown, and the
 * patient the row belongs to.
 */
public class RowTitle implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;
}
