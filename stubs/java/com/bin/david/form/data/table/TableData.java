// Stand-in for the SmartTable library: com.bin.david.form.data.table.TableData.
// Not the library's code; written from the app's callers only.
// The columns a SmartTable shows, plus the table-wide settings: the text format, the title draw
// format, merged cell ranges, the cell click listener and whether the count row is shown.
package com.bin.david.form.data.table;

import com.bin.david.form.data.CellRange;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.title.ITitleDrawFormat;

import java.util.List;

public class TableData<T> {

    /** Tap on a content cell: its column, text, data, column index and row index. */
    public interface OnItemClickListener<T> {
        void onClick(Column column, String value, T t, int col, int row);
    }

    private String tableName;
    private List<Column<T>> columns;
    private IFormat<T> format;
    private ITitleDrawFormat titleDrawFormat;
    private List<CellRange> userCellRange;
    private OnItemClickListener<T> onItemClickListener;
    private boolean showCount;
    private boolean showColumnTitle = true;

    public TableData(String tableName, List<Column<T>> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public List<Column<T>> getColumns() { return columns; }

    /** Sets the text format of every column. */
    public void setFormat(IFormat<T> format) {
        this.format = format;
        for (Column<T> c : columns) {
            c.setFormat(format);
        }
    }

    public IFormat<T> getFormat() { return format; }
    public ITitleDrawFormat getTitleDrawFormat() { return titleDrawFormat; }
    public void setTitleDrawFormat(ITitleDrawFormat titleDrawFormat) { this.titleDrawFormat = titleDrawFormat; }

    /** The list is kept, not copied: ranges added to it later are drawn on the next redraw. */
    public void setUserCellRange(List<CellRange> userCellRange) { this.userCellRange = userCellRange; }
    public List<CellRange> getUserCellRange() { return userCellRange; }

    public void setOnItemClickListener(OnItemClickListener<T> listener) { this.onItemClickListener = listener; }
    public OnItemClickListener<T> getOnItemClickListener() { return onItemClickListener; }

    public void setShowCountU(boolean showCount) { this.showCount = showCount; }
    public boolean isShowCountU() { return showCount; }

    public boolean isShowColumnTitle() { return showColumnTitle; }
    public void setShowColumnTitle(boolean showColumnTitle) { this.showColumnTitle = showColumnTitle; }

    /** Number of rows: the longest column. */
    public int getLineSize() {
        int n = 0;
        for (Column<T> c : columns) {
            n = Math.max(n, c.getRowCount());
        }
        return n;
    }
}
