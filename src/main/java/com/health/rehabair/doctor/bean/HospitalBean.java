/*
 * Hospital record that can fill a pickerview list, and its picker label is always an empty string.
 */
package com.health.rehabair.doctor.bean;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.jalvofen.health.core.domain.hospital.HospitalInfo;

public class HospitalBean extends HospitalInfo implements IPickerViewData {
    private String name;
    @Override
    public String getPickerViewText() {
        return "";
    }
}
