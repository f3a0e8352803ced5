/*
 * Pairs a disease code with its Chinese name; both are plain Strings, null until set, and nothing
 * here checks that a code is unique or non-empty.
 */
package com.jalvofen.health.core.domain.diagnosis;

import java.io.Serializable;

/**
 * One disease of the code table: its code and Chinese name.
 */
public class DiseaseCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String chineseName;

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChineseName() {
        return this.chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }
}
