/*
 * A subclass that changes nothing in behaviour and only narrows return types. Each show method and
 * builder setter calls the parent and returns this class, so a call chain keeps this type. The
 * builder gives the parent builder a new instance of this class. The casts in create() and in the
 * show methods need the parent to return that same instance.
 */
package com.health.client.common.window;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 自定义弹窗 of the shared client code: the doctor app's CustomPopWindow, with a builder and show
 * methods typed to this class.
 */
public class CustomPopWindow extends com.health.rehabair.doctor.window.CustomPopWindow {

    /**
     * Protected, so windows are normally made through PopupWindowBuilder.
     */
    protected CustomPopWindow(Context context) {
        super(context);
    }

    @Override
    public CustomPopWindow showAsDropDown(View anchor) {
        // The cast succeeds only if the parent returns this object; any other object would throw
        // ClassCastException.
        return (CustomPopWindow) super.showAsDropDown(anchor);
    }

    @Override
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        return (CustomPopWindow) super.showAsDropDown(anchor, xOff, yOff);
    }

    @Override
    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        return (CustomPopWindow) super.showAtLocation(parent, gravity, x, y);
    }

    public static class PopupWindowBuilder extends com.health.rehabair.doctor.window.CustomPopWindow.PopupWindowBuilder {

        public PopupWindowBuilder(Context context) {
            // The instance handed to the parent is of this class, and create() relies on that when
            // it casts.
            super(new CustomPopWindow(context));
        }

        @Override
        public PopupWindowBuilder setView(View contentView) {
            // The parent's return value is dropped and this builder is returned, so later calls
            // keep the narrowed type.
            super.setView(contentView);
            return this;
        }

        @Override
        public PopupWindowBuilder size(int width, int height) {
            super.size(width, height);
            return this;
        }

        @Override
        public PopupWindowBuilder setFocusable(boolean focusable) {
            super.setFocusable(focusable);
            return this;
        }

        @Override
        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            super.setAnimationStyle(animationStyle);
            return this;
        }

        @Override
        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            super.enableBackgroundDark(dark);
            return this;
        }

        @Override
        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            super.setBgDarkAlpha(alpha);
            return this;
        }

        @Override
        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            super.setOnDissmissListener(listener);
            return this;
        }

        @Override
        public CustomPopWindow create() {
            // Returns the instance built in the constructor, typed as this class.
            return (CustomPopWindow) super.create();
        }
    }
}
