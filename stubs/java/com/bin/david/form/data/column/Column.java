// Stand-in for the SmartTable library: com.bin.david.form.data.column.Column.
// Not the library's code; written from the app's callers only.
// One table column: its title, its cell data (one object per row), how the data becomes text
// (IFormat) and how cells are drawn (IDrawFormat; null = plain text). A fixed column stays in view
// when the table scrolls sideways; an auto-count column shows its count in the count row.
package com.bin.david.form.data.column;

import android.graphics.Paint;

import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;

import java.util.List;

public class Column<T> {
    private String columnName;
    private List<T> datas;
    private IDrawFormat<T> drawFormat;
    private IFormat<T> format;
    private boolean fixed;
    private boolean autoCount;
    private Paint.Align titleAlign;
    private int width;

    public Column(String columnName, List<T> datas, IDrawFormat<T> drawFormat) {
        this.columnName = columnName;
        this.datas = datas;
        this.drawFormat = drawFormat;
    }

    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public List<T> getDatas() { return datas; }
    public void setDatas(List<T> datas) { this.datas = datas; }
    public IDrawFormat<T> getDrawFormat() { return drawFormat; }
    public void setDrawFormat(IDrawFormat<T> drawFormat) { this.drawFormat = drawFormat; }
    public IFormat<T> getFormat() { return format; }
    public void setFormat(IFormat<T> format) { this.format = format; }
    public boolean isFixed() { return fixed; }
    public void setFixed(boolean fixed) { this.fixed = fixed; }
    public boolean isAutoCount() { return autoCount; }
    public void setAutoCount(boolean autoCount) { this.autoCount = autoCount; }
    public Paint.Align getTitleAlign() { return titleAlign; }
    public void setTitleAlign(Paint.Align titleAlign) { this.titleAlign = titleAlign; }
    /** A width (px) the column always has; 0 means it is measured from its formats. */
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public int getRowCount() { return datas == null ? 0 : datas.size(); }

    public T getData(int row) {
        return datas != null && row >= 0 && row < datas.size() ? datas.get(row) : null;
    }

    /** The text of the cell at row: the IFormat's result, or the data's toString; "" for null. */
    public String format(int row) {
        T t = getData(row);
        if (format != null && t != null) {
            String s = format.format(t);
            return s == null ? "" : s;
        }
        return t == null ? "" : String.valueOf(t);
    }
}
