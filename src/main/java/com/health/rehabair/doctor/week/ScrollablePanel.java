package com.health.rehabair.doctor.week;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 周视图的二维滚动表格：同 {@link com.health.rehabair.doctor.scrollablepanel.ScrollablePanel}，
 * fed by a week PanelAdapter.
 */
public class ScrollablePanel extends com.health.rehabair.doctor.scrollablepanel.ScrollablePanel {

    public ScrollablePanel(Context context) {
        super(context);
    }

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置数据源并显示, keeping the current scroll position when the table is refreshed.
     */
    public void setPanelAdapter(PanelAdapter adapter) {
        setPanelAdapter(adapter, false);
    }
}
