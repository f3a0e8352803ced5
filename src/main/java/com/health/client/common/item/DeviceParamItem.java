package com.health.client.common.item;

/**
 * 设备参数列表项。type 0: 设备名称标题行，文字在 value; type 1: 设备的一个参数，在 paramItemBean。
 */
public class DeviceParamItem extends BaseItem {
    /**
     * 标题行的文字，如 "设备名称: xx"；参数行为 null
     */
    public String value;
    /**
     * 参数行的数据；标题行为 null
     */
    public ServiceParamItemBean paramItemBean;

    /**
     * A title row.
     */
    public DeviceParamItem(String value, int itemType) {
        super(itemType);
        this.value = value;
    }

    /**
     * A parameter row.
     */
    public DeviceParamItem(ServiceParamItemBean paramItemBean, int itemType) {
        super(itemType);
        this.paramItemBean = paramItemBean;
    }
}
