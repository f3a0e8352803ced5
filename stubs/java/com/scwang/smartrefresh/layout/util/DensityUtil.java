// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.util.DensityUtil.
// Not the library's code; written from the app's callers only.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {
    /** dp to px with the screen density, rounded. */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
