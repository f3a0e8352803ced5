// Stand-in for Android-PickerView 3.x: the wheels of com.bigkoo.pickerview.OptionsPickerView
// (reached through getWheelOptions()). Not the library's code; written from the app's callers only:
// three WheelViews side by side; setPicker links them (option1 picks option2's list, and so on),
// setNPicker gives each its own list. A wheel without a list is hidden.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.List;

public class WheelOptions<T> {
    private final LinearLayout view;
    private final WheelView[] wheels = new WheelView[3];
    private final TextView[] labelViews = new TextView[3];
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private final boolean[] shown = new boolean[3];
    private final boolean[] sideLabel = new boolean[3];
    private boolean linked;
    private int select1, select2, select3;

    public WheelOptions(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new WheelView(context);
            labelViews[i] = new TextView(context);
            labelViews[i].setVisibility(View.GONE);
            view.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            view.addView(labelViews[i]);
        }
        wheels[0].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (linked) reload2(0, 0);
            }
        });
        wheels[1].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (linked) reload3(0);
            }
        });
        refreshVisibility();
    }

    public View getView() {
        return view;
    }

    public WheelView getWv_option1() {
        return wheels[0];
    }

    public WheelView getWv_option2() {
        return wheels[1];
    }

    public WheelView getWv_option3() {
        return wheels[2];
    }

    /** centerLabel: label shown once beside the wheel; otherwise appended to every row. */
    public void setLabels(String l1, String l2, String l3, boolean centerLabel) {
        String[] labels = {l1, l2, l3};
        for (int i = 0; i < 3; i++) {
            boolean has = labels[i] != null && labels[i].length() > 0;
            wheels[i].setLabel(centerLabel ? null : labels[i]);
            labelViews[i].setText(has ? labels[i] : "");
            sideLabel[i] = centerLabel && has;
        }
        refreshVisibility();
    }

    public void setTextSize(float sp) {
        for (int i = 0; i < 3; i++) {
            wheels[i].setTextSize(sp);
            labelViews[i].setTextSize(sp);
        }
    }

    public void setCyclic(boolean c1, boolean c2, boolean c3) {
        wheels[0].setCyclic(c1);
        wheels[1].setCyclic(c2);
        wheels[2].setCyclic(c3);
    }

    public void setSelectOptions(int o1, int o2, int o3) {
        select1 = o1;
        select2 = o2;
        select3 = o3;
        if (!shown[0]) return;
        if (linked) {
            wheels[0].setInitialItem(o1);
            reload2(o2, o3);
        } else {
            wheels[0].setInitialItem(o1);
            wheels[1].setInitialItem(o2);
            wheels[2].setInitialItem(o3);
        }
    }

    /** Linked lists: options2.get(i1) is the second wheel's list, options3.get(i1).get(i2) the third's. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        linked = true;
        items1 = options1;
        items2 = options2;
        items3 = options3;
        wheels[0].setItems(options1, select1);
        reload2(select2, select3);
    }

    /** Independent lists, one per wheel. */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        linked = false;
        wheels[0].setItems(options1, select1);
        wheels[1].setItems(options2, select2);
        wheels[2].setItems(options3, select3);
        shown[0] = true;
        shown[1] = options2 != null;
        shown[2] = options3 != null;
        refreshVisibility();
    }

    private void reload2(int sel2, int sel3) {
        int i1 = wheels[0].getCurrentItem();
        List<T> list = items2 != null && i1 < items2.size() ? items2.get(i1) : null;
        shown[0] = true;
        shown[1] = items2 != null;
        wheels[1].setItems(list, sel2);
        reload3(sel3);
    }

    private void reload3(int sel3) {
        int i1 = wheels[0].getCurrentItem(), i2 = wheels[1].getCurrentItem();
        List<T> list = null;
        if (items3 != null && i1 < items3.size() && items3.get(i1) != null && i2 < items3.get(i1).size()) {
            list = items3.get(i1).get(i2);
        }
        shown[2] = items3 != null;
        wheels[2].setItems(list, sel3);
        refreshVisibility();
    }

    private void refreshVisibility() {
        for (int i = 0; i < 3; i++) {
            boolean on = shown[i] || (i == 0 && !shown[0]);
            wheels[i].setVisibility(on ? View.VISIBLE : View.GONE);
            labelViews[i].setVisibility(on && sideLabel[i] ? View.VISIBLE : View.GONE);
        }
    }

    /** Indexes of the three wheels (0 for a hidden or empty wheel). */
    public int[] getCurrentItems() {
        return new int[]{wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem()};
    }
}
