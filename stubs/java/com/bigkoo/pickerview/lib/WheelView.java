// Stand-in for Android-PickerView 3.x: com.bigkoo.pickerview.lib.WheelView (the app used a modified
// copy with setOnWheelListener/OnWheelListener). Not the library's code; written from the app's
// callers only: a vertical wheel of text items, drag or tap to pick, the middle row is the selection.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    /** Called when the selected row changes (user drag/tap or setCurrentItem to another row). */
    public interface OnWheelListener {
        void onItemChanged(int index);
    }

    /** Same moment as OnWheelListener; used by the pickers to link their wheels. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ROWS = 5;

    private final List<String> texts = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final int touchSlop;
    private int current;
    private float dragOffset;
    private float downY, lastY;
    private boolean moved, cyclic;
    private float lineSpacing = 2f;
    private String label = "";
    private OnWheelListener wheelListener;
    private OnItemSelectedListener selectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF2A2A2A);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(0xFFA8A8A8);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(18);
    }

    /** Text shown for an item: IPickerViewData.getPickerViewText(), else toString(). */
    public static String textOf(Object item) {
        if (item == null) return "";
        if (item instanceof IPickerViewData) {
            String s = ((IPickerViewData) item).getPickerViewText();
            return s == null ? "" : s;
        }
        return String.valueOf(item);
    }

    /** Replaces the items and selects {@code selected} (clamped) without notifying listeners. */
    public void setItems(List<?> items, int selected) {
        texts.clear();
        if (items != null) {
            for (Object o : items) texts.add(textOf(o));
        }
        dragOffset = 0;
        current = clamp(selected);
        requestLayout();
        invalidate();
    }

    public void setItems(List<?> items) {
        setItems(items, current);
    }

    public int getItemsCount() {
        return texts.size();
    }

    public String getItemText(int index) {
        return index >= 0 && index < texts.size() ? texts.get(index) : null;
    }

    public int getCurrentItem() {
        return current;
    }

    /** Selects a row as a user would; listeners are told if the row changes. */
    public void setCurrentItem(int index) {
        select(index);
    }

    /** Selects a row without notifying listeners (initial selection). */
    public void setInitialItem(int index) {
        current = clamp(index);
        dragOffset = 0;
        invalidate();
    }

    public void setOnWheelListener(OnWheelListener listener) {
        wheelListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Text appended to every row (e.g. "min"); null or "" for none. */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setTextSize(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outerPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacing = Math.max(1.2f, Math.min(3f, multiplier));
        requestLayout();
        invalidate();
    }

    private int clamp(int index) {
        int n = texts.size();
        if (n == 0) return 0;
        if (cyclic) return ((index % n) + n) % n;
        return Math.max(0, Math.min(n - 1, index));
    }

    private void select(int index) {
        int target = clamp(index);
        dragOffset = 0;
        invalidate();
        if (texts.isEmpty() || target == current) return;
        current = target;
        if (selectedListener != null) selectedListener.onItemSelected(current);
        if (wheelListener != null) wheelListener.onItemChanged(current);
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * 1.2f * lineSpacing;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float maxWidth = 0;
        for (String t : texts) maxWidth = Math.max(maxWidth, centerPaint.measureText(t + label));
        int w = resolveSize((int) maxWidth + getPaddingLeft() + getPaddingRight() + 16, widthSpec);
        int h = resolveSize((int) (itemHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom(), heightSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float cy = getHeight() / 2f;
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, dividerPaint);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, dividerPaint);
        int n = texts.size();
        if (n == 0) return;
        float pos = current + dragOffset / h;
        int half = VISIBLE_ROWS / 2 + 1;
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        float baseShift = fm.descent - fm.ascent > 0 ? -(fm.ascent + fm.descent) / 2 : centerPaint.getTextSize() * 0.35f;
        // Rows are drawn flat and evenly spaced, with no curved 3D look, unlike the library's
        // WheelView, which shrinks and bends rows away from the centre.
        for (int k = (int) Math.floor(pos) - half; k <= (int) Math.ceil(pos) + half; k++) {
            int idx = k;
            if (cyclic) idx = ((k % n) + n) % n;
            else if (k < 0 || k >= n) continue;
            float y = cy + (k - pos) * h;
            Paint p = Math.abs(k - pos) < 0.5f ? centerPaint : outerPaint;
            canvas.drawText(texts.get(idx) + label, getWidth() / 2f, y + baseShift, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || texts.isEmpty()) return false;
        float h = itemHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                moved = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getY() - downY) > touchSlop) moved = true;
                dragOffset += lastY - e.getY();
                lastY = e.getY();
                if (!cyclic) {
                    dragOffset = Math.max(-current * h, Math.min((texts.size() - 1 - current) * h, dragOffset));
                }
                invalidate();
                return true;
            // Release snaps straight to the nearest row with no fling or animated settling, unlike
            // the library's WheelView, which keeps scrolling with the release speed before it
            // settles.
            case MotionEvent.ACTION_UP:
                int target = moved ? current + Math.round(dragOffset / h)
                        : current + Math.round((e.getY() - getHeight() / 2f) / h);
                select(target);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
