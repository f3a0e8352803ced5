package com.health.client.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听：比较 Activity 窗口可见高度的变化。
 * A drop of the visible height by more than 150dp counts as the keyboard showing, a rise by as much
 * as it hiding; both report the change in pixels. The listener stays for the life of the window.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private final View rootView;
    private final int threshold;
    private final OnSoftKeyBoardChangeListener listener;
    /**
     * 上一次的窗口可见高度，0 表示还没量过
     */
    private int visibleHeight;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
        rootView = activity.getWindow().getDecorView();
        threshold = (int) (150 * activity.getResources().getDisplayMetrics().density);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
    }

    public static void setKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity, listener);
    }

    private void onLayoutChanged() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        if (visibleHeight == 0) {
            visibleHeight = height;
            return;
        }
        int change = visibleHeight - height;
        if (change > threshold) {
            visibleHeight = height;
            if (listener != null) {
                listener.keyBoardShow(change);
            }
        } else if (-change > threshold) {
            visibleHeight = height;
            if (listener != null) {
                listener.keyBoardHide(-change);
            }
        }
    }
}
