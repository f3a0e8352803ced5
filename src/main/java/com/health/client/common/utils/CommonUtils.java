/*
 * Both helpers fetch the system InputMethodManager from the given context and do nothing when it
 * is unavailable. Showing aims at the EditText itself, and hiding aims at the window that holds
 * it.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏，用于日记评论输入框。
 */
public class CommonUtils {

    /**
     * 弹出软键盘，输入到 editText
     */
    public static void showSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as one the user did not ask for outright.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏 editText 所在窗口的软键盘
     */
    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token covers whichever view of that window owns the keyboard, and flag 0
            // adds no extra conditions.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
