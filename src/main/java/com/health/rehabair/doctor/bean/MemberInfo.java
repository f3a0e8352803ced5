package com.health.rehabair.doctor.bean;

import java.io.Serializable;

/**
 * A patient in a pick list: user id, name and whether it is checked.
 */
public class MemberInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String name;
    private boolean checked;

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
