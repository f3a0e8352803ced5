package com.health.rehabair.doctor.window;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 自定义弹窗: a PopupWindow set up through PopupWindowBuilder (content view, size, focus,
 * animation, dismiss listener) that can dim the activity behind it while it shows. A focusable
 * window also closes on a touch outside it.
 */
public class CustomPopWindow {

    private final Context mContext;
    private View mContentView;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusable;
    private int mAnimationStyle = -1;
    private boolean mBackgroundDark;
    private float mBgDarkAlpha = 0.7f;
    private PopupWindow.OnDismissListener mOnDismissListener;
    private PopupWindow mPopupWindow;

    protected CustomPopWindow(Context context) {
        mContext = context;
    }

    private void build() {
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight, mFocusable);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(mFocusable);
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * 在anchor下方显示.
     */
    public CustomPopWindow showAsDropDown(View anchor) {
        return showAsDropDown(anchor, 0, 0);
    }

    /**
     * 在anchor下方显示, moved by xOff / yOff px.
     */
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        dimBackground();
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    /**
     * 在parent所在窗口的指定位置显示 (gravity such as Gravity.BOTTOM, offsets in px).
     */
    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        dimBackground();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    /**
     * 是否正在显示.
     */
    public boolean isShow() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * 关闭弹窗 if it shows; the dismiss listener runs and the background gets its full brightness.
     */
    public void dissmiss() {
        if (isShow()) {
            mPopupWindow.dismiss();
        }
    }

    private void dimBackground() {
        if (mBackgroundDark) {
            setWindowAlpha(mBgDarkAlpha);
        }
    }

    private void setWindowAlpha(float alpha) {
        Activity activity = findActivity(mContext);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Collects the settings, then create() makes the CustomPopWindow ready to show.
     */
    public static class PopupWindowBuilder {

        private final CustomPopWindow mWindow;

        public PopupWindowBuilder(Context context) {
            this(new CustomPopWindow(context));
        }

        protected PopupWindowBuilder(CustomPopWindow window) {
            mWindow = window;
        }

        /**
         * 弹窗显示的布局.
         */
        public PopupWindowBuilder setView(View contentView) {
            mWindow.mContentView = contentView;
            return this;
        }

        /**
         * 宽高 in px, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT (the default).
         */
        public PopupWindowBuilder size(int width, int height) {
            mWindow.mWidth = width;
            mWindow.mHeight = height;
            return this;
        }

        /**
         * 是否获取焦点; a focusable window also closes on a touch outside it. Off by default.
         */
        public PopupWindowBuilder setFocusable(boolean focusable) {
            mWindow.mFocusable = focusable;
            return this;
        }

        /**
         * 弹出和消失的动画 (a style resource).
         */
        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mWindow.mAnimationStyle = animationStyle;
            return this;
        }

        /**
         * 弹窗显示时背景是否变暗 (off by default).
         */
        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mWindow.mBackgroundDark = dark;
            return this;
        }

        /**
         * 背景变暗时的亮度, 0 (black) to 1; 0.7 by default. Only used with enableBackgroundDark.
         */
        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            mWindow.mBgDarkAlpha = alpha;
            return this;
        }

        /**
         * 弹窗关闭时的回调.
         */
        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            mWindow.mOnDismissListener = listener;
            return this;
        }

        public CustomPopWindow create() {
            mWindow.build();
            return mWindow;
        }
    }
}
