// Stand-in for the SmartTable library: com.bin.david.form.data.format.bg.IBackgroundFormat.
// Not the library's code; written from the app's callers only.
// Draws a background behind a rectangle (the table uses it for the count row).
package com.bin.david.form.data.format.bg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface IBackgroundFormat {
    void drawBackground(Canvas canvas, Rect rect, Paint paint);
}
