// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.api.RefreshLayout.
// Not the library's code; written from the app's callers only.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public interface RefreshLayout {
    /** The layout view itself. */
    ViewGroup getLayout();

    RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener);

    /** Ends a running refresh: the header slides back. */
    RefreshLayout finishRefresh();

    /** Ends a running load-more: the footer slides back. */
    RefreshLayout finishLoadmore();

    /** Ends a running load-more and stops further load-more events; the footer says there is no more data. */
    RefreshLayout finishLoadmoreWithNoMoreData();
}
