// Stand-in for the SmartTable library: com.bin.david.form.data.CellInfo.
// Not the library's code; written from the app's callers only.
// What a draw format gets for one cell: its column, data object, formatted text and position.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    public Column<T> column;
    public T data;
    public String value;
    public int col;
    public int row;

    public void set(Column<T> column, T data, String value, int col, int row) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.col = col;
        this.row = row;
    }
}
