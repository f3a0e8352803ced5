// Stand-in for PictureSelector 2.x: com.luck.picture.lib.tools.ScreenUtils.
// Not the library's code; written from the app's callers only.
package com.luck.picture.lib.tools;

import android.content.Context;

public class ScreenUtils {
    /** Screen height in px. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
