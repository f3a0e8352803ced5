package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * A parameter of a rehab service, device or sport: name, unit and type
 * (BizConsts.RehabItemParamTypeEnum), and the value recorded for it.
 */
public class RehabItemParam implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Integer type;
    private String unit;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
