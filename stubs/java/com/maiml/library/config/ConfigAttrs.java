// Stand-in for maiml BaseItemLayout: com.maiml.library.config.ConfigAttrs.
// Not the library's code; written from the app's callers only: the rows of a BaseItemLayout.
// Sizes are in dp; per-row settings override the ones for all rows.
package com.maiml.library.config;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ConfigAttrs {
    private List<String> valueList = new ArrayList<>();
    private int itemMarginTop;
    private final SparseArray<Integer> itemMarginTops = new SparseArray<>();
    private Mode itemMode = Mode.NORMAL;
    private final SparseArray<Mode> itemModes = new SparseArray<>();
    private final SparseArray<String> rightTexts = new SparseArray<>();
    private int arrowResId;
    private int upResId;
    private int trunResId;
    private int marginRight = 10;

    /** One row per text. */
    public ConfigAttrs setValueList(List<String> valueList) {
        this.valueList = valueList != null ? valueList : new ArrayList<String>();
        return this;
    }

    /** Space above every row, dp. */
    public ConfigAttrs setItemMarginTop(int dp) {
        itemMarginTop = dp;
        return this;
    }

    /** Space above the row at position, dp. */
    public ConfigAttrs setItemMarginTop(int position, int dp) {
        itemMarginTops.put(position, dp);
        return this;
    }

    public ConfigAttrs setItemMode(Mode mode) {
        itemMode = mode;
        return this;
    }

    public ConfigAttrs setItemMode(int position, Mode mode) {
        itemModes.put(position, mode);
        return this;
    }

    /** Right text of the row at position (shown by TEXT and RED_TEXT rows). */
    public ConfigAttrs setRightText(int position, String text) {
        rightTexts.put(position, text);
        return this;
    }

    /** Arrow image of ARROW rows; 0 draws "›". */
    public ConfigAttrs setArrowResId(int resId) {
        arrowResId = resId;
        return this;
    }

    /** "On" image of BOTTON rows; 0 (or no turn image) uses a Switch. */
    public ConfigAttrs setUpResId(int resId) {
        upResId = resId;
        return this;
    }

    /** "Off" image of BOTTON rows; 0 (or no up image) uses a Switch. */
    public ConfigAttrs setTrunResId(int resId) {
        trunResId = resId;
        return this;
    }

    /** Space right of the row's right part, dp. */
    public ConfigAttrs setMarginRight(int dp) {
        marginRight = dp;
        return this;
    }

    public List<String> getValueList() {
        return valueList;
    }

    public int getItemMarginTop(int position) {
        return itemMarginTops.get(position, itemMarginTop);
    }

    public Mode getItemMode(int position) {
        return itemModes.get(position, itemMode);
    }

    public String getRightText(int position) {
        return rightTexts.get(position);
    }

    public int getArrowResId() {
        return arrowResId;
    }

    public int getUpResId() {
        return upResId;
    }

    public int getTrunResId() {
        return trunResId;
    }

    public int getMarginRight() {
        return marginRight;
    }
}
