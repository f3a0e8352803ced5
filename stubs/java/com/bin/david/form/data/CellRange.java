// Stand-in for the SmartTable library: com.bin.david.form.data.CellRange.
// Not the library's code; written from the app's callers only.
// A block of merged cells: rows firstRow..lastRow and columns firstCol..lastCol, inclusive.
package com.bin.david.form.data;

public class CellRange {
    private int firstRow;
    private int lastRow;
    private int firstCol;
    private int lastCol;

    public CellRange(int firstRow, int lastRow, int firstCol, int lastCol) {
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstCol = firstCol;
        this.lastCol = lastCol;
    }

    public int getFirstRow() { return firstRow; }
    public int getLastRow() { return lastRow; }
    public int getFirstCol() { return firstCol; }
    public int getLastCol() { return lastCol; }

    public boolean contains(int row, int col) {
        return row >= firstRow && row <= lastRow && col >= firstCol && col <= lastCol;
    }
}
