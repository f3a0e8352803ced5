// Stand-in for Android-PickerView 3.x: com.bigkoo.pickerview.OptionsPickerView (with its Builder and
// OnOptionsSelectListener). Not the library's code; written from the app's callers only: up to three
// wheels (linked by setPicker, independent by setNPicker) in a bottom dialog; returnData() reports the
// wheels' current indexes to the listener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.WheelOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final WheelOptions<T> wheelOptions;

    OptionsPickerView(Builder b) {
        super(b.context, b.style);
        listener = b.listener;
        wheelOptions = new WheelOptions<>(b.context);
        wheelOptions.setTextSize(b.style.contentSize);
        wheelOptions.setCyclic(b.cyclic[0], b.cyclic[1], b.cyclic[2]);
        wheelOptions.setLabels(b.labels[0], b.labels[1], b.labels[2], b.centerLabel);
        for (WheelView w : new WheelView[]{wheelOptions.getWv_option1(), wheelOptions.getWv_option2(),
                wheelOptions.getWv_option3()}) {
            if (b.textColorCenter != null) w.setTextColorCenter(b.textColorCenter);
            if (b.dividerColor != null) w.setDividerColor(b.dividerColor);
            if (b.lineSpacing != null) w.setLineSpacingMultiplier(b.lineSpacing);
        }
        wheelOptions.setSelectOptions(b.select[0], b.select[1], b.select[2]);
        addHeaderAndWheels(wheelOptions.getView());
    }

    public void setPicker(List<T> optionsItems) {
        wheelOptions.setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        wheelOptions.setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        wheelOptions.setPicker(options1Items, options2Items, options3Items);
    }

    /** Independent wheels; a null list hides its wheel. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        wheelOptions.setNPicker(options1Items, options2Items, options3Items);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheelOptions.setSelectOptions(option1, option2, option3);
    }

    public WheelOptions<T> getWheelOptions() {
        return wheelOptions;
    }

    @Override
    public void returnData() {
        if (listener == null) return;
        int[] c = wheelOptions.getCurrentItems();
        listener.onOptionsSelect(c[0], c[1], c[2], clickView);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private final Style style = new Style();
        private final String[] labels = new String[3];
        private final boolean[] cyclic = new boolean[3];
        private final int[] select = new int[3];
        private boolean centerLabel = true;
        private Integer textColorCenter, dividerColor;
        private Float lineSpacing;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            style.layoutRes = res;
            style.customListener = customListener;
            return this;
        }

        public Builder setTitleText(String text) {
            style.title = text == null ? "" : text;
            return this;
        }

        public Builder setTitleColor(int color) {
            style.titleColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            style.titleBgColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            style.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            style.submitColor = color;
            return this;
        }

        /** Colour behind the wheels. */
        public Builder setBgColor(int color) {
            style.bgColor = color;
            return this;
        }

        /** Colour of the screen around the picker (its alpha is used as the dim amount). */
        public Builder setBackgroundId(int color) {
            style.outsideColor = color;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            style.contentSize = sp;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            lineSpacing = multiplier;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            labels[0] = label1;
            labels[1] = label2;
            labels[2] = label3;
            return this;
        }

        /** true: each label shown once beside its wheel; false: appended to every row. */
        public Builder isCenterLabel(boolean center) {
            centerLabel = center;
            return this;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            cyclic[0] = cyclic1;
            cyclic[1] = cyclic2;
            cyclic[2] = cyclic3;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            return setSelectOptions(option1, 0, 0);
        }

        public Builder setSelectOptions(int option1, int option2) {
            return setSelectOptions(option1, option2, 0);
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            select[0] = option1;
            select[1] = option2;
            select[2] = option3;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            style.outSideCancelable = cancelable;
            return this;
        }

        /** Accepted; the picker is always shown in a Dialog at the bottom of the window. */
        public Builder isDialog(boolean dialog) {
            return this;
        }

        @SuppressWarnings("rawtypes")
        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
