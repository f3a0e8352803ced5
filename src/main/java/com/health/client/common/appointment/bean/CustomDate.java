package com.health.client.common.appointment.bean;

import java.io.Serializable;

/**
 * A calendar day as public year, month and day numbers.
 */
public class CustomDate implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    public int year;
    public int month;
    public int day;
}
