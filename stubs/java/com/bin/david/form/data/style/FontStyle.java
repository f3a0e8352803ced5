// Stand-in for the SmartTable library: com.bin.david.form.data.style.FontStyle.
// Not the library's code; written from the app's callers only.
// Text size (px), color and alignment. Sizes and colors not set on a style follow the static
// defaults at drawing time, so setDefaultTextSize also affects tables created before it is called.
package com.bin.david.form.data.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

public class FontStyle {
    private static int defaultTextSize = -1;
    private static int defaultTextColor = Color.parseColor("#636363");

    private int textSize = -1;
    private Integer textColor;
    private Paint.Align align = Paint.Align.CENTER;

    public FontStyle() {
    }

    public FontStyle(int textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public static void setDefaultTextSize(int size) { defaultTextSize = size; }

    public static int getDefaultTextSize() {
        if (defaultTextSize <= 0) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                    Resources.getSystem().getDisplayMetrics());
        }
        return defaultTextSize;
    }

    public static void setDefaultTextColor(int color) { defaultTextColor = color; }

    public int getTextSize() { return textSize > 0 ? textSize : getDefaultTextSize(); }

    public FontStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontStyle setTextSpSize(Context context, int sp) {
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
        return this;
    }

    public int getTextColor() { return textColor != null ? textColor : defaultTextColor; }

    public FontStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Paint.Align getAlign() { return align; }

    public FontStyle setAlign(Paint.Align align) {
        this.align = align;
        return this;
    }

    public void fillPaint(Paint paint) {
        paint.setColor(getTextColor());
        paint.setTextSize(getTextSize());
        paint.setTextAlign(align);
        paint.setStyle(Paint.Style.FILL);
    }
}
