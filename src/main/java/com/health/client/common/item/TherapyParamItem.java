/*
 * Holds one parameter bean for a list row; unlike SportParamItem it derives no title, so binders
 * read the bean.
 */
package com.health.client.common.item;

/**
 * 治疗参数列表项：一个治疗参数，type 决定列表中该项使用的视图（调用处都传 0）
 */
public class TherapyParamItem extends BaseItem {
    public ServiceParamItemBean paramItemBean;

    public TherapyParamItem(ServiceParamItemBean paramItemBean, int itemType) {
        super(itemType);
        this.paramItemBean = paramItemBean;
    }
}
