package com.health.rehabair.doctor.view.excelpanel;

import android.content.Context;

/**
 * Adapter base of the medical record table ({@link ExcelPanelDemo}); same members as
 * {@link BaseExcelPanelAdapter}.
 */
public abstract class BaseExcelPanelAdapterDemo<T, L, M, B> extends BaseExcelPanelAdapter<T, L, M, B> {

    public BaseExcelPanelAdapterDemo(Context context) {
        super(context);
    }
}
