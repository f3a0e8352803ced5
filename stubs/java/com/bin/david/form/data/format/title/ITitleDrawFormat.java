// Stand-in for the SmartTable library: com.bin.david.form.data.format.title.ITitleDrawFormat.
// Not the library's code; written from the app's callers only.
// Measures and draws the column titles (the header row).
package com.bin.david.form.data.format.title;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.column.Column;

public interface ITitleDrawFormat {
    int measureWidth(Column column, TableConfig config);

    int measureHeight(TableConfig config);

    void draw(Canvas canvas, Column column, Rect rect, TableConfig config);
}
