package com.health.client.common.item;

import java.io.Serializable;

/**
 * 只有一段文字的列表项，如评估项目类目。Lists of these travel in intent extras, so it is
 * Serializable and does not extend BaseItem, which cannot be rebuilt after serialization.
 */
public class SimpleItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String value;
    /**
     * 在列表中的序号
     */
    public int type;
    /**
     * 只用于显示：为 true 时该项的勾选框显示为选中
     */
    public boolean isChecked;

    public SimpleItem(String value, int type) {
        this.value = value;
        this.type = type;
    }
}
