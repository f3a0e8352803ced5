/*
 * Carries only the new portrait URL as a plain text field; nothing here checks that it is a
 * well-formed URL.
 */
package com.jalvofen.health.core.domain.system;

import java.io.Serializable;

/**
 * Request body setting a new portrait URL.
 */
public class HeadPortraitParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String portrait;

    public String getPortrait() {
        return this.portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
