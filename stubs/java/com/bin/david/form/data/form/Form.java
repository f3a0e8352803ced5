// Stand-in for the SmartTable library: com.bin.david.form.data.form.Form.
// Not the library's code; written from the app's callers only.
// One cell of a FormTableData grid: its text and how the text is aligned.
package com.bin.david.form.data.form;

import android.graphics.Paint;

public class Form {
    private String name;
    private Paint.Align align;

    public Form(String name, Paint.Align align) {
        this.name = name;
        this.align = align;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Paint.Align getAlign() { return align; }
    public void setAlign(Paint.Align align) { this.align = align; }
}
