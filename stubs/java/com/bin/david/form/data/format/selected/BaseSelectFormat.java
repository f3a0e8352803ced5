// Stand-in for the SmartTable library: com.bin.david.form.data.format.selected.BaseSelectFormat.
// Not the library's code; written from the app's callers only.
// Marks the cell last tapped: a light fill and a colored frame.
package com.bin.david.form.data.format.selected;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;

public class BaseSelectFormat {
    private int color = Color.parseColor("#1E90FF");

    public void draw(Canvas canvas, Rect rect, TableConfig config) {
        Paint p = config.getPaint();
        p.reset();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        p.setAlpha(40);
        canvas.drawRect(rect, p);
        p.setAlpha(255);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(Math.max(2, config.getContext().getResources().getDisplayMetrics().density * 1.5f));
        canvas.drawRect(rect, p);
    }
}
