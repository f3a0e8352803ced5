// Stand-in for the SmartTable library: com.bin.david.form.data.style.LineStyle.
// Not the library's code; written from the app's callers only.
// Width (px) and color of grid lines.
package com.bin.david.form.data.style;

import android.graphics.Paint;

public class LineStyle {
    private float width;
    private int color;

    public LineStyle(float width, int color) {
        this.width = width;
        this.color = color;
    }

    public float getWidth() { return width; }
    public int getColor() { return color; }

    public void fillPaint(Paint paint) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
    }
}
