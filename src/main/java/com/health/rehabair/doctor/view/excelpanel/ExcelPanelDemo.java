package com.health.rehabair.doctor.view.excelpanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Excel panel of the medical record table; it behaves exactly like {@link ExcelPanel}.
 */
public class ExcelPanelDemo extends ExcelPanel {

    public ExcelPanelDemo(Context context) {
        super(context);
    }

    public ExcelPanelDemo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExcelPanelDemo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
