// Stand-in for the SmartTable library: com.bin.david.form.data.format.grid.BaseGridFormat.
// Not the library's code; written from the app's callers only.
// Draws the grid lines of a content cell. Subclasses may hide the horizontal (top/bottom) or
// vertical (left/right) lines of a cell; both are shown by default.
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

public class BaseGridFormat {

    protected boolean isShowHorizontalLine(int col, int row, CellInfo cellInfo) {
        return true;
    }

    protected boolean isShowVerticalLine(int col, int row, CellInfo cellInfo) {
        return true;
    }

    /** Called by the table for each content cell; paint already holds the grid line style. */
    public void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo cellInfo, Paint paint) {
        if (isShowHorizontalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
        if (isShowVerticalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
        }
    }
}
