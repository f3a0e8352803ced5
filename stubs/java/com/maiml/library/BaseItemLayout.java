// Stand-in for maiml BaseItemLayout: com.maiml.library.BaseItemLayout.
// Not the library's code; written from the app's callers only. A vertical LinearLayout with one
// row per text of ConfigAttrs' value list: the text on the left, the row's Mode on the right.
// Clicking a row calls OnBaseItemClick with its position.
package com.maiml.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.maiml.library.config.ConfigAttrs;
import com.maiml.library.config.Mode;

import java.util.List;

public class BaseItemLayout extends LinearLayout {
    public interface OnBaseItemClick {
        void onItemClick(int position);
    }

    private ConfigAttrs attrs = new ConfigAttrs();
    private OnBaseItemClick onBaseItemClick;

    public BaseItemLayout(Context context) {
        this(context, null);
    }

    public BaseItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BaseItemLayout setConfigAttrs(ConfigAttrs attrs) {
        this.attrs = attrs != null ? attrs : new ConfigAttrs();
        return this;
    }

    public void setOnBaseItemClick(OnBaseItemClick listener) {
        onBaseItemClick = listener;
    }

    /** (Re)builds the rows from the ConfigAttrs. */
    public BaseItemLayout create() {
        removeAllViews();
        List<String> values = attrs.getValueList();
        for (int i = 0; i < values.size(); i++) {
            addView(createRow(i, values.get(i)));
        }
        return this;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private View createRow(final int position, String text) {
        Context ctx = getContext();
        final LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setMinimumHeight(dp(48));
        row.setPadding(dp(15), 0, dp(attrs.getMarginRight()), 0);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(attrs.getItemMarginTop(position));
        row.setLayoutParams(lp);

        TextView label = new TextView(ctx);
        label.setText(text);
        label.setTextColor(Color.parseColor("#333333"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        View right = createRight(ctx, position);
        if (right != null) {
            row.addView(right, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final View toggle = right;
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attrs.getItemMode(position) == Mode.BOTTON && toggle != null) {
                    toggle.performClick();
                }
                if (onBaseItemClick != null) {
                    onBaseItemClick.onItemClick(position);
                }
            }
        });
        return row;
    }

    private View createRight(Context ctx, int position) {
        String rightText = attrs.getRightText(position);
        switch (attrs.getItemMode(position)) {
            case TEXT: {
                TextView tv = new TextView(ctx);
                tv.setText(rightText);
                tv.setTextColor(Color.GRAY);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                return tv;
            }
            case RED_TEXT: {
                if (TextUtils.isEmpty(rightText)) {
                    return null;
                }
                TextView tv = new TextView(ctx);
                tv.setText(rightText);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setGravity(Gravity.CENTER);
                tv.setMinWidth(dp(20));
                tv.setPadding(dp(6), dp(1), dp(6), dp(1));
                GradientDrawable badge = new GradientDrawable();
                badge.setColor(Color.RED);
                badge.setCornerRadius(dp(10));
                tv.setBackground(badge);
                return tv;
            }
            case ARROW: {
                if (attrs.getArrowResId() != 0) {
                    ImageView iv = new ImageView(ctx);
                    iv.setImageResource(attrs.getArrowResId());
                    return iv;
                }
                TextView tv = new TextView(ctx);
                tv.setText("\u203A");
                tv.setTextColor(Color.GRAY);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                return tv;
            }
            case BOTTON: {
                final int up = attrs.getUpResId();
                final int turn = attrs.getTrunResId();
                if (up != 0 && turn != 0) {
                    final ImageView iv = new ImageView(ctx);
                    iv.setImageResource(turn);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv.setSelected(!iv.isSelected());
                            iv.setImageResource(iv.isSelected() ? up : turn);
                        }
                    });
                    iv.setClickable(false); // the row's click toggles it
                    return iv;
                }
                Switch sw = new Switch(ctx);
                sw.setClickable(false); // the row's click toggles it
                return sw;
            }
            default:
                return null;
        }
    }
}
