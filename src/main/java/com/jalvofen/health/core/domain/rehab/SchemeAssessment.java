/*
 * Holds a single text field, content, with a plain getter and setter; an unset content reads back
 * as null.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * One assessment (A) of a rehab scheme.
 */
public class SchemeAssessment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
