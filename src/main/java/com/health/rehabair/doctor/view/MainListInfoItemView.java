/*
 * Fills a list row's time details from the SchedulePlan inside an AppointPlanInfoItem: the actual
 * start, the scheduled start and the scheduled duration. Each value gets its label prefix from a
 * string field. onFinishInflate binds the text views, so setInfo must run after inflation.
 * setTextFontSize applies span styling to a time string, making its first character bold on the
 * given view.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;

public class MainListInfoItemView extends RelativeLayout {

    private LinearLayout content;

    private TextView mTvExpectStartTime;
    private TextView mTvRealStartTime;
    private TextView mTvRealDuration;
    /**
     * These label prefixes are joined in front of the trimmed time or the duration value.
     */
    String strExpectStart = "预期开始：";
    String strRealStart = "实际开始：";
    String strRealDuration = "实际时长：";
    String strExpectDuration = "预期时长：";
    private TextView mTvExpectDuration;
    private TextView mTvAddress;

    public MainListInfoItemView(Context context) {
        super(context);
    }

    public MainListInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvExpectStartTime = (TextView) findViewById(R.id.tv_expect_start_time);
        mTvRealStartTime = (TextView) findViewById(R.id.tv_real_start_time);
        mTvRealDuration = (TextView) findViewById(R.id.tv_real_duration);
        mTvExpectDuration = (TextView) findViewById(R.id.tv_expect_duration);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
    }

    public void setInfo(AppointPlanInfoItem appointPlanInfoItem) {
        // The item itself must be non-null, because the plan is read from it before any check.
        // Only a null plan returns early.
        final SchedulePlan data = appointPlanInfoItem.mSchedulePlan;
        if (data == null) return;

        String strRealStartTime = data.getActualStartTime();

        if (!TextUtils.isEmpty(strRealStartTime)) {
            // Drops the last three characters, for example "10:30:00" becomes "10:30". A string
            // shorter than three characters makes substring throw StringIndexOutOfBoundsException.
            String substring = strRealStartTime.substring(0, strRealStartTime.length() - 3);
            mTvRealStartTime.setText(strRealStart + substring);
        } else {
            // Clearing the text, rather than leaving it, keeps a reused row from showing the start
            // time of an earlier plan.
            mTvRealStartTime.setText("");
        }
        data.getActualEndTime();
        String strExpectStartTime = data.getScheduleStartTime();

        // The scheduled start is shown in its own view, separate from the actual start above.
        if (!TextUtils.isEmpty(strExpectStartTime)) {
            // The same three-character trim is applied, so the scheduled start is shown at the
            // same precision as the actual start.
            String substring = strExpectStartTime.substring(0, strExpectStartTime.length() - 3);
            mTvExpectStartTime.setText(strExpectStart + substring);

        } else {
            mTvExpectStartTime.setText("");
        }
        // A null, zero or negative duration leaves the old
        // text. 45 gives "预期时长：45min".
        Integer expectDuration = data.getScheduleDuration();
        if (expectDuration != null && expectDuration > 0)
            mTvExpectDuration.setText(strExpectDuration + expectDuration+ "min");
    }


    /**
     * strTime must be non-empty for the bold span over index 0 to 1, and it must contain "." or
     * indexOf returns -1 and setSpan throws. For "12.5" the color span covers 0 to 3 and the 1.3x
     * span covers 2 to 4.
     */
    private void setTextFontSize(String strTime, TextView textView) {

        SpannableStringBuilder builder = new SpannableStringBuilder(strTime);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
        SpannableString spStr = new SpannableString(strTime);
        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#60ccde")), 0, spStr.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        int location = strTime.indexOf(".");
        spStr.setSpan(new RelativeSizeSpan(1.3f), location, spStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置字体大小是原来的1.3倍
    }
}
