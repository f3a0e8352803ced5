package com.jalvofen.health.core.domain.common;

import java.io.Serializable;

/**
 * Envelope of every server response. status is the server code as text, "E00000"
 * (StatusCode.ERR_OK) on success; descr is the server's message. Both are null until set.
 */
public class BaseRes implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String status;
    private String descr;

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
