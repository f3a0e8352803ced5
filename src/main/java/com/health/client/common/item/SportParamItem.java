package com.health.client.common.item;

import com.jalvofen.health.core.domain.rehab.RehabItemParam;

/**
 * 运动参数列表项：一个运动参数，value 是行标题（参数名称），type 决定列表中该项使用的视图
 * (调用处都传 1)。
 */
public class SportParamItem extends BaseItem {
    /**
     * 参数名称, taken from the bean's catalogue parameter; null when it has none
     */
    public String value;
    public ServiceParamItemBean paramItemBean;

    public SportParamItem(ServiceParamItemBean paramItemBean, int itemType) {
        super(itemType);
        this.paramItemBean = paramItemBean;
        RehabItemParam rehabItemParam = paramItemBean == null ? null : paramItemBean.rehabItemParam;
        this.value = rehabItemParam == null ? null : rehabItemParam.getName();
    }
}
