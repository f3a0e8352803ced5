package com.health.rehabair.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 字母索引栏：竖排显示 A–Z 和 #（或 setIndexText 给的字母）。Touching or sliding over it reports
 * the letter under the finger once each time it changes, highlights it and shows it in the
 * TextView given to setTextView, which is hidden again when the finger lifts.
 */
public class SideBar extends View {

    private static final String[] DEFAULT_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * 触摸字母变化的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] mLetters = DEFAULT_LETTERS;
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * Index of the letter under the finger; -1 when not touched.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = 12 * getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 设置显示当前字母的浮层，触摸时显示，抬起时隐藏
     */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    /**
     * Replaces the letters shown, in the given order; an empty or null list brings back A–Z and #.
     */
    public void setIndexText(List<String> letters) {
        mLetters = letters == null || letters.isEmpty() ? DEFAULT_LETTERS : letters.toArray(new String[0]);
        mChoose = -1;
        // The bar's height is shared out among the letters, so fewer letters get more room each.
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float singleHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mLetters.length;
        mPaint.setTextSize(Math.min(mTextSize, singleHeight * 0.8f));
        for (int i = 0; i < mLetters.length; i++) {
            boolean chosen = i == mChoose;
            mPaint.setColor(chosen ? Color.parseColor("#2F80ED") : Color.parseColor("#666666"));
            mPaint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = (width - mPaint.measureText(mLetters[i])) / 2;
            float y = getPaddingTop() + singleHeight * i + (singleHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(mLetters[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float usable = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = usable <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / usable * mLetters.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(Color.parseColor("#1A000000"));
        }
        // Only a change of letter is reported; sliding within one letter reports nothing more.
        if (index != mChoose && index >= 0 && index < mLetters.length) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(mLetters[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(mLetters[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
