package com.health.client.common.utils;

import android.content.Context;
import android.view.View;

/**
 * 尺寸转换与布局工具类: dp to px and view margins, sharing the rules of Utils.
 */
public class DisplayUtil {

    /**
     * dip转px, rounded to the nearest pixel (see Utils.dp2px).
     */
    public static int dip2px(Context context, float dipValue) {
        return Utils.dp2px(dipValue, context);
    }

    /**
     * 设置View的外边距 in px; views whose layout params carry no margins are left as they are
     * (see Utils.setMargins).
     */
    public static void setMargins(View v, int left, int top, int right, int bottom) {
        Utils.setMargins(v, left, top, right, bottom);
    }
}
