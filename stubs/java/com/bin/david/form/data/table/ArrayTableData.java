// Stand-in for the SmartTable library: com.bin.david.form.data.table.ArrayTableData.
// Not the library's code; written from the app's callers only.
// Table data from a 2-D array indexed [column][row], one title per column.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.IDrawFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayTableData<T> extends TableData<T> {
    private T[][] data;

    protected ArrayTableData(String tableName, List<Column<T>> columns, T[][] data) {
        super(tableName, columns);
        this.data = data;
    }

    public static <T> ArrayTableData<T> create(String tableName, String[] titleNames, T[][] data,
                                               IDrawFormat<T> drawFormat) {
        List<Column<T>> columns = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            String title = titleNames != null && i < titleNames.length && titleNames[i] != null ? titleNames[i] : "";
            List<T> list = data[i] == null ? new ArrayList<T>() : Arrays.asList(data[i]);
            columns.add(new Column<T>(title, list, drawFormat));
        }
        return new ArrayTableData<T>(tableName, columns, data);
    }

    public List<Column<T>> getArrayColumns() { return getColumns(); }

    public T[][] getData() { return data; }
}
