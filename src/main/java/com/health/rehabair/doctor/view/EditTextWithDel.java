/*
 * A text watcher and onFocusChanged both route to updateDelIcon, which rewrites only the right
 * compound drawable; onTouchEvent recognizes the icon by comparing that slot with mDelDrawable, so
 * a right drawable set from elsewhere is not treated as the delete button.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * 带删除按钮的输入框：有文字且获得焦点时右侧显示删除图标，点击图标清空内容。
 * The icon replaces the right compound drawable; the other compound drawables are kept.
 */
public class EditTextWithDel extends AppCompatEditText {

    private Drawable mDelDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init(context);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mDelDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_delete);
        if (mDelDrawable != null) {
            // The icon is sized to 18dp, e.g. 54 px at density 3; setCompoundDrawables uses these
            // bounds as they are.
            int size = (int) (18 * getResources().getDisplayMetrics().density);
            mDelDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelIcon();
            }
        });
        // Runs once after setup so that a view already holding text and focus shows the icon
        // without waiting for the next edit or focus change.
        updateDelIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDelIcon();
    }

    private void updateDelIcon() {
        // Called from the super constructor path before init, when the drawable is not loaded yet.
        if (mDelDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // When the icon is hidden the right slot becomes null, so a right drawable set in XML is
        // lost after the first update.
        boolean show = isFocused() && length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? mDelDrawable : null, drawables[3]);
    }

    /**
     * A touch lifted over the delete icon clears the text; other touches edit as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDelDrawable
                && mDelDrawable != null) {
            // The hit area runs from the icon's left edge to the right padding, e.g. width 600,
            // right padding 30 and a 54 px icon give x from 516 up.
            int iconLeft = getWidth() - getPaddingRight() - mDelDrawable.getBounds().width();
            if (event.getX() >= iconLeft) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
