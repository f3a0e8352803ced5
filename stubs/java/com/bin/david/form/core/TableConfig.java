// Stand-in for the SmartTable library: com.bin.david.form.core.TableConfig.
// Not the library's code; written from the app's callers only.
// Settings of one SmartTable: default cell sizes, paddings, text and grid styles, the shared Paint
// and the optional background/grid formats. Sizes are px; the defaults are given in dp.
// The table-title and sequence flags are kept for the callers; this stand-in never draws a table
// title or row/column sequence numbers.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.IBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.style.LineStyle;

public class TableConfig {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int contentWidth;
    private int contentHeight;
    private int leftColumnWidth;
    private int verticalPadding;
    private int horizontalPadding;
    private int columnTitleVerticalPadding;
    private int columnTitleHorizontalPadding;
    private int textLeftOffset;
    private int minTableWidth;
    private float zoom = 1f;
    private boolean showTableTitle = true;
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private FontStyle columnTitleStyle = new FontStyle();
    private FontStyle contentStyle = new FontStyle();
    private LineStyle contentGridStyle;
    private ICellBackgroundFormat<Column> columnCellBackgroundFormat;
    private IBackgroundFormat countBackground;
    private BaseGridFormat tableGridFormat;

    public TableConfig(Context context) {
        this.context = context;
        float d = context.getResources().getDisplayMetrics().density;
        contentWidth = (int) (70 * d);
        contentHeight = (int) (45 * d);
        leftColumnWidth = (int) (50 * d);
        verticalPadding = (int) (10 * d);
        horizontalPadding = (int) (10 * d);
        columnTitleVerticalPadding = (int) (10 * d);
        columnTitleHorizontalPadding = (int) (10 * d);
        contentGridStyle = new LineStyle(Math.max(1, d), Color.parseColor("#dddddd"));
    }

    public Context getContext() { return context; }
    public Paint getPaint() { return paint; }

    public int getContentWidth() { return contentWidth; }
    public TableConfig setContentWidth(int w) { contentWidth = w; return this; }
    public int getContentHeight() { return contentHeight; }
    public TableConfig setContentHeight(int h) { contentHeight = h; return this; }
    public int getLeftColumnWidth() { return leftColumnWidth; }
    public TableConfig setLeftColumnWidth(int w) { leftColumnWidth = w; return this; }

    public int getVerticalPadding() { return verticalPadding; }
    public TableConfig setVerticalPadding(int p) { verticalPadding = p; return this; }
    public int getHorizontalPadding() { return horizontalPadding; }
    public TableConfig setHorizontalPadding(int p) { horizontalPadding = p; return this; }
    public int getColumnTitleVerticalPadding() { return columnTitleVerticalPadding; }
    public TableConfig setColumnTitleVerticalPadding(int p) { columnTitleVerticalPadding = p; return this; }
    public int getColumnTitleHorizontalPadding() { return columnTitleHorizontalPadding; }
    public TableConfig setColumnTitleHorizontalPadding(int p) { columnTitleHorizontalPadding = p; return this; }
    public int getTextLeftOffset() { return textLeftOffset; }
    public TableConfig setTextLeftOffset(int o) { textLeftOffset = o; return this; }
    /** The columns are widened evenly when the table would be narrower than this. */
    public int getMinTableWidth() { return minTableWidth; }
    public TableConfig setMinTableWidth(int w) { minTableWidth = w; return this; }
    public float getZoom() { return zoom; }
    public TableConfig setZoom(float zoom) { this.zoom = zoom; return this; }

    public boolean isShowTableTitle() { return showTableTitle; }
    public TableConfig setShowTableTitle(boolean b) { showTableTitle = b; return this; }
    public boolean isShowXSequence() { return showXSequence; }
    public TableConfig setShowXSequence(boolean b) { showXSequence = b; return this; }
    public boolean isShowYSequence() { return showYSequence; }
    public TableConfig setShowYSequence(boolean b) { showYSequence = b; return this; }

    public FontStyle getColumnTitleStyle() { return columnTitleStyle; }
    public TableConfig setColumnTitleStyle(FontStyle s) { columnTitleStyle = s; return this; }
    public FontStyle getContentStyle() { return contentStyle; }
    public TableConfig setContentStyle(FontStyle s) { contentStyle = s; return this; }
    public LineStyle getContentGridStyle() { return contentGridStyle; }
    public TableConfig setContentGridStyle(LineStyle s) { contentGridStyle = s; return this; }

    public ICellBackgroundFormat<Column> getColumnCellBackgroundFormat() { return columnCellBackgroundFormat; }
    public TableConfig setColumnCellBackgroundFormat(ICellBackgroundFormat<Column> f) {
        columnCellBackgroundFormat = f;
        return this;
    }

    /** Background of the count row. */
    public IBackgroundFormat getCountBackground() { return countBackground; }
    public TableConfig setCountBackground(IBackgroundFormat f) { countBackground = f; return this; }
    public BaseGridFormat getTableGridFormat() { return tableGridFormat; }
    public TableConfig setTableGridFormat(BaseGridFormat f) { tableGridFormat = f; return this; }
}
