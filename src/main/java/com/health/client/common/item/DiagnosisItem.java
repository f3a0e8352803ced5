package com.health.client.common.item;

import com.jalvofen.health.core.domain.diagnosis.DiagnosisInfo;

import java.io.Serializable;

/**
 * 诊断列表项。type 1 主要诊断, 2 其他诊断, 0 未区分。Sorting puts the item marked top (setTop(1))
 * first and keeps the order of the others, so Collections.sort moves a new primary diagnosis to
 * the head of the list.
 * Lists of these travel in intent extras, so it is Serializable and, unlike BaseItem, can be
 * rebuilt after serialization; that is why it does not extend BaseItem.
 */
public class DiagnosisItem implements Serializable, Comparable<DiagnosisItem> {

    private static final long serialVersionUID = 1L;

    public int type;
    public DiagnosisInfo diagnosisInfo;
    /**
     * 诊断名称，只用于没有 DiagnosisInfo 的示例数据
     */
    public String name;
    /**
     * 1 排在最前面，0 不置顶
     */
    private int top;

    public DiagnosisItem(DiagnosisInfo diagnosisInfo, int type) {
        this.diagnosisInfo = diagnosisInfo;
        this.type = type;
        Integer mainFlag = diagnosisInfo == null ? null : diagnosisInfo.getMainFlag();
        this.top = mainFlag != null && mainFlag == 1 ? 1 : 0;
    }

    public DiagnosisItem(String name, int type) {
        this.name = name;
        this.type = type;
        this.top = type == 1 ? 1 : 0;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public int compareTo(DiagnosisItem other) {
        // 置顶的在前；其余保持原来的顺序（Collections.sort 是稳定排序）
        return other.top - top;
    }
}
