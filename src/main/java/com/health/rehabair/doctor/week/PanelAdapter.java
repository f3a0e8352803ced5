package com.health.rehabair.doctor.week;

/**
 * 周视图表格的数据源：同 {@link com.health.rehabair.doctor.scrollablepanel.PanelAdapter}（行列数、
 * 按单元格创建和绑定视图），供 week.ScrollablePanel 使用。
 */
public abstract class PanelAdapter extends com.health.rehabair.doctor.scrollablepanel.PanelAdapter {
}
