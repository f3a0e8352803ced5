// Stand-in for Android-PickerView 3.x: com.bigkoo.pickerview.model.IPickerViewData.
// Not the library's code; written from the app's callers: an item of a picker wheel gives the text
// the wheel shows for it.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
