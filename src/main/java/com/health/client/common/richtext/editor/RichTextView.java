package com.health.client.common.richtext.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.utils.Utils;

/**
 * 只读富文本显示：按顺序竖排文字段和网络图片。
 * Content is added piece by piece at an index (usually getLastIndex(), the end) and removed all at
 * once with clearAllLayout().
 */
public class RichTextView extends LinearLayout {

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 清空所有内容
     */
    public void clearAllLayout() {
        removeAllViews();
    }

    /**
     * The index just past the last piece, where the next piece is appended.
     */
    public int getLastIndex() {
        return getChildCount();
    }

    /**
     * 在 index 处插入一段文字; an index past the end appends.
     */
    public void addTextViewAtIndex(int index, CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xFF333333);
        textView.setLineSpacing(0, 1.2f);
        textView.setTextIsSelectable(true);
        int gap = dp(4);
        textView.setPadding(0, gap, 0, gap);
        addView(textView, Math.min(index, getChildCount()),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 在 index 处插入一张网络图片，宽度占满、高度按比例; an index past the end appends.
     */
    public void addImageViewAtIndex(int index, String imageUrl) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(4);
        lp.bottomMargin = dp(4);
        addView(imageView, Math.min(index, getChildCount()), lp);
        Utils.loadImage(imageUrl, imageView, 0, 0, 0);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
