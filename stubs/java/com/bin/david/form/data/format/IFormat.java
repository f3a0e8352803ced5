// Stand-in for the SmartTable library: com.bin.david.form.data.format.IFormat.
// Not the library's code; written from the app's callers only.
// Turns a cell's data object into the text shown in the cell.
package com.bin.david.form.data.format;

public interface IFormat<T> {
    String format(T t);
}
