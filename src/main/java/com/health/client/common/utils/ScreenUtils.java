package com.health.client.common.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具类: the size, in pixels, of the area the app draws in (the window's display
 * metrics in the current orientation).
 */
public class ScreenUtils {

    /**
     * 屏幕宽度 in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度 in px.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
