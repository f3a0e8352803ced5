package com.health.client.common.item;

import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.task.TaskItemParam;

/**
 * 服务参数：一个治疗、设备或运动参数的一行数据。
 * rehabItemParam is the catalogue parameter (name, unit, type); prescriptionItemParam holds the
 * value the prescription gives it and taskItemParam the value a task recorded, each null when
 * there is none. record and paramId are the value being edited on the parameter screens.
 */
public class ServiceParamItemBean {
    public RehabItemParam rehabItemParam;
    public PrescriptionItemParam prescriptionItemParam;
    public TaskItemParam taskItemParam;

    /**
     * 当前填写的值：输入的文字，或选中的范围的 id / 名称
     */
    private String record;
    /**
     * 所选范围所属参数的 id
     */
    private Integer paramId;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setParamId(Integer paramId) {
        this.paramId = paramId;
    }
}
