/*
 * Shows who praised a diary as one line of coloured, tappable names. setDatas rebuilds the whole
 * text on each call, prefixing the heart and wrapping each name in a NameSpan that remembers its
 * list index. LinkMovementMethod routes taps on those spans to NameSpan.onClick, which passes the
 * index to the listener set at that moment.
 */
package com.health.client.common.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.diary.PraiseInfo;

import java.util.List;

/**
 * 日记的点赞人："♥ 张三, 李四"。Each name is a link; a click reports the index of that praise
 * in the list given to setDatas.
 */
public class DiaryPraiseView extends TextView {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public DiaryPraiseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Without a movement method the ClickableSpans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Transparent highlight, so a tapped name keeps no coloured background.
        setHighlightColor(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setDatas(List<PraiseInfo> datas) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // A null or empty list gives empty text with no heart.
        if (datas != null && datas.size() > 0) {
            text.append("\u2665 ");
            for (int i = 0; i < datas.size(); i++) {
                if (i > 0) {
                    // Separators lie outside the spans, so only names react to taps.
                    text.append(", ");
                }
                PraiseInfo praiseInfo = datas.get(i);
                // A null entry still takes its index, so positions match list indexes.
                String name = praiseInfo == null || praiseInfo.getName() == null ? "" : praiseInfo.getName();
                int start = text.length();
                text.append(name);
                text.setSpan(new NameSpan(i), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }

    private class NameSpan extends ClickableSpan {
        private final int mPosition;

        NameSpan(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View widget) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(mPosition);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(getContext(), R.color.diary_comment_name));
            // Drawn in the name colour without the usual link underline.
            ds.setUnderlineText(false);
        }
    }
}
