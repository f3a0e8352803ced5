// Stand-in for the SmartTable library: com.bin.david.form.utils.DensityUtils.
// Not the library's code; written from the app's callers only.
// dp/sp to px. The forms without a Context use the system display metrics.
package com.bin.david.form.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return toPx(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(float dp) {
        return toPx(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return toPx(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private static int toPx(int unit, float value, DisplayMetrics dm) {
        return (int) (TypedValue.applyDimension(unit, value, dm) + 0.5f);
    }
}
