// Stand-in for the SmartTable library: com.bin.david.form.data.format.bg.ICellBackgroundFormat.
// Not the library's code; written from the app's callers only.
// Draws the background of one cell (or column title) and names the text color to use on it
// (0 = keep the style's color).
package com.bin.david.form.data.format.bg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface ICellBackgroundFormat<T> {
    void drawBackground(Canvas canvas, Rect rect, T t, Paint paint);

    int getTextColor(T t);
}
