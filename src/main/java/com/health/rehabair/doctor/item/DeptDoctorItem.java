/*
 * List item pairing a display value with a doctor id; doctorTaskFlag is left null by the
 * constructor and must be set separately.
 */
package com.health.rehabair.doctor.item;

import com.health.client.common.item.BaseItem;

public class DeptDoctorItem extends BaseItem {
    public String value;
    public String doctorId;
    public String doctorTaskFlag;

    public DeptDoctorItem(String value, String doctorId, int itemType) {
        super(itemType);
        this.value = value;
        this.doctorId = doctorId;
    }

}
