/*
 * Turns the day string of a TimeItem into the label of a timeline date row. setInfo sets the date
 * text and decides whether the connector line shows. formatDay parses the day as yyyy-MM-dd and
 * compares it with the current date through isSameDay, which matches on the year plus the day of
 * the year.
 */
package com.health.client.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.health.client.common.R;
import com.health.client.common.item.TimeItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间轴的日期行(main_list_time)："今天"、"昨天"、本年的 "MM月dd日"，其他年份 "yyyy年MM月dd日"；
 * a day that does not parse is shown as it is. The line above the date is hidden on the first row.
 * Child views are found in onFinishInflate, so setInfo works only on an inflated instance.
 */
public class MainTimeView extends RelativeLayout {

    private TextView mTvTime;
    private View mViewLine;

    public MainTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mViewLine = findViewById(R.id.view_time_line);
    }

    public void setInfo(TimeItem item, int position) {
        // INVISIBLE rather than GONE keeps the line's space, so the date on the first row sits in
        // the same place as on the other rows.
        mViewLine.setVisibility(position == 0 ? INVISIBLE : VISIBLE);
        String day = item == null ? null : item.time;
        mTvTime.setText(TextUtils.isEmpty(day) ? "" : formatDay(day));
    }

    private static String formatDay(String day) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (Exception e) {
            return day;
        }
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        Calendar today = Calendar.getInstance();
        // The year is read before today is moved back one day. So on 1 January a date of 31
        // December gets 昨天, and any other date from last year gets the full-year pattern.
        int thisYear = today.get(Calendar.YEAR);
        if (isSameDay(target, today)) {
            return "今天";
        }
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(target, today)) {
            return "昨天";
        }
        String pattern = target.get(Calendar.YEAR) == thisYear ? "MM月dd日" : "yyyy年MM月dd日";
        return new SimpleDateFormat(pattern).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
