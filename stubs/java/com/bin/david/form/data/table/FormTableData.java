// Stand-in for the SmartTable library: com.bin.david.form.data.table.FormTableData.
// Not the library's code; written from the app's callers only.
// Table data from Form lines: data[line] holds up to spanSize cells, left to right. Every column
// is cellWidth px wide and there is no title row. A short last line leaves its remaining cells empty.
package com.bin.david.form.data.table;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.form.Form;

import java.util.ArrayList;
import java.util.List;

public class FormTableData<T extends Form> extends TableData<T> {
    private T[][] data;

    protected FormTableData(String tableName, List<Column<T>> columns, T[][] data) {
        super(tableName, columns);
        this.data = data;
        setShowColumnTitle(false);
    }

    /** table is the SmartTable the data is meant for; the data does not depend on it. */
    public static <T extends Form> FormTableData<T> create(SmartTable table, String tableName, int spanSize,
                                                          T[][] data, int cellWidth) {
        List<Column<T>> columns = new ArrayList<>();
        for (int c = 0; c < spanSize; c++) {
            List<T> list = new ArrayList<>();
            for (T[] line : data) {
                list.add(line != null && c < line.length ? line[c] : null);
            }
            Column<T> column = new Column<T>("", list, null);
            column.setWidth(cellWidth);
            columns.add(column);
        }
        return new FormTableData<T>(tableName, columns, data);
    }

    /** Number of lines (rows). */
    @Override
    public int getLineSize() { return data.length; }

    public T[][] getData() { return data; }
}
