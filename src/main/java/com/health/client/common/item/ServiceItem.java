package com.health.client.common.item;

import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;

import java.io.Serializable;

/**
 * 处方服务项: one item of the member's prescription in the selection list, and whether it is checked.
 */
public class ServiceItem implements Serializable {

    public PrescriptionItemInfo prescriptionItemInfo;
    public boolean isChecked;

    public ServiceItem(PrescriptionItemInfo prescriptionItemInfo) {
        this.prescriptionItemInfo = prescriptionItemInfo;
    }
}
