package com.health.rehabair.doctor.bean;

import java.io.Serializable;

/**
 * One occupancy type in a pick list: the type (BizConsts.OccupancyTypeEnum value), its name and
 * whether it is checked.
 */
public class OccupyType implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private int type;
    private String typeName;
    private boolean checked;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
