package com.health.rehabair.doctor.view.excelpanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The excel panel used by the newer table screens (fed by a {@link BaseExcelPanelAdapter}). All
 * behaviour, including {@link OnMoveListener}, comes from the older screens' panel it extends, so
 * the same panel in a layout can be cast to either class.
 */
public class ExcelPanel extends com.health.rehabair.doctor.scrollablepanel.excelpanel.ExcelPanel {

    public ExcelPanel(Context context) {
        super(context);
    }

    public ExcelPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExcelPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
