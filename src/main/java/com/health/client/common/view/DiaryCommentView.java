/*
 * Turns a list of comment items into one clickable text row each, stacked vertically. setDatas
 * drops the old rows and calls createRow per item; createRow styles a TextView, fills it from
 * buildText and hooks its click to the listener field. buildText joins the reviewer name, an
 * optional reply target and the content, and appendName colours each name. Each row reads the
 * listener field only when clicked, so setOnItemClickListener works before or after setDatas.
 */
package com.health.client.common.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.health.client.common.R;
import com.health.client.common.item.CommentItem;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.diary.CommentInfo;

import java.util.List;

/**
 * 日记的评论列表：每条评论一行，"评论人: 内容"，回复为 "评论人 回复 被回复人: 内容"，名字用链接色。
 * Child i is the row of comment i, so a caller can find a comment's row with getChildAt.
 * A click on a row reports its position and comment.
 */
public class DiaryCommentView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, CommentInfo commentInfo);
    }

    private OnItemClickListener mOnItemClickListener;

    public DiaryCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Rebuilds all rows from datas; null or empty leaves the view empty.
     */
    public void setDatas(List<CommentItem> datas) {
        // Old rows go first, so a second call replaces rather than appends, and a null list leaves
        // no children.
        removeAllViews();
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            // A null item still gets a row with empty text, keeping child i aligned with item i.
            addView(createRow(i, datas.get(i)));
        }
    }

    private View createRow(final int position, CommentItem item) {
        // Captured as final so the click reports the comment this row was built from.
        final CommentInfo commentInfo = item == null ? null : item.commentInfo;
        TextView row = new TextView(getContext());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dark));
        // 2dp converted to pixels for the screen density and truncated, e.g. density 3.0 gives 6px
        // above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        row.setPadding(0, padding, 0, padding);
        row.setText(buildText(commentInfo));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row built from a null comment swallows clicks.
                if (mOnItemClickListener != null && commentInfo != null) {
                    mOnItemClickListener.onItemClick(v, position, commentInfo);
                }
            }
        });
        return row;
    }

    private CharSequence buildText(CommentInfo commentInfo) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (commentInfo == null) {
            return text;
        }
        appendName(text, commentInfo.getReviewerInfo());
        Integer type = commentInfo.getType();
        // The reply part is added only for a REPLY-type comment that also carries the replied-to
        // person; otherwise the row is just "评论人: 内容".
        if (type != null && type == BizConsts.CommentTypeEnum.REPLY.getValue() && commentInfo.getPreviewerInfo() != null) {
            text.append(" 回复 ");
            appendName(text, commentInfo.getPreviewerInfo());
        }
        // The colon is added even when the content is empty, giving e.g. "张三: ".
        text.append(": ");
        if (!TextUtils.isEmpty(commentInfo.getContent())) {
            text.append(commentInfo.getContent());
        }
        return text;
    }

    private void appendName(SpannableStringBuilder text, People people) {
        String name = people == null || people.getName() == null ? "" : people.getName();
        // The span covers exactly the characters just appended, so only the name takes the colour;
        // a missing person or name appends "".
        int start = text.length();
        text.append(name);
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.diary_comment_name)),
                start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
