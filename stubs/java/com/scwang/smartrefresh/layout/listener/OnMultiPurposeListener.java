// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener.
// Not the library's code; written from the app's callers only.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnMultiPurposeListener {
    /**
     * The finger pulls the header. percent = offset / headerHeight (passes 1 beyond the trigger
     * point), offset in px, headerHeight the trigger height, extendHeight the extra px the pull may go past it.
     */
    void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight);

    /** The header moves without the finger (after release, while it slides to the refresh position or back). */
    void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight);

    /** A pull-down was released past the header height. */
    void onRefresh(RefreshLayout refreshLayout);

    /** A pull-up at the end of the content was released past the footer height. */
    void onLoadmore(RefreshLayout refreshLayout);
}
