package com.health.client.common.appointment.bean;

import java.io.Serializable;

/**
 * One choice of a picker: an id and the name shown for it.
 */
public class SelectBean implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    public SelectBean(long id, String name) {
    }
}
