package com.health.rehabair.doctor.scrollablepanel.excelpanel;

import android.content.Context;

import java.util.List;

/**
 * Adapter base of the older table screens: the same as the newer
 * {@link com.health.rehabair.doctor.view.excelpanel.BaseExcelPanelAdapter} but without a bottom
 * row, so T is a top item, L a left item and M a cell (majorData.get(column).get(row)).
 */
public abstract class BaseExcelPanelAdapter<T, L, M>
        extends com.health.rehabair.doctor.view.excelpanel.BaseExcelPanelAdapter<T, L, M, Object> {

    public BaseExcelPanelAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the left items, top items and cells and refreshes the panel.
     */
    public void setAllData(List<L> leftData, List<T> topData, List<List<M>> majorData) {
        setAllData(leftData, topData, majorData, null, false);
    }
}
