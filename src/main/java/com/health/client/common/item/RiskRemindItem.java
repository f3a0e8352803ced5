/*
 * Pairs a RiskInfo with the view type that BaseItem keeps, so a risk can sit in a mixed list.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.risk.RiskInfo;

/**
 * 风险提醒列表项：一条风险，RiskRemindAdapter 按其 degree 显示为普通或红色(2)标签。
 */
public class RiskRemindItem extends BaseItem {
    public RiskInfo mRiskInfo;

    public RiskRemindItem(int type, RiskInfo riskInfo) {
        super(type);
        this.mRiskInfo = riskInfo;
    }
}
