/*
 * Fills the same card layout as the appointment view, but from the BookingInfo inside a
 * RehabPlanItem's RehabPlan. It shows the doctor, the start time trimmed to "HH:mm", the duration
 * in minutes and the site of the first booking item. onFinishInflate must have run before setInfo,
 * which writes to the views it looked up. A missing plan or booking returns without changing
 * anything.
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
import com.health.client.common.item.RehabPlanItem;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabPlan;

import java.text.SimpleDateFormat;
import java.util.List;

public class WorkItemView extends RelativeLayout {

    private Context mContext;
    private TextView mTvDoctor;
    private TextView mTvStartTimePlan;
    private TextView mTvDurationPlan;
    private TextView mTvLocation;
    private TextView mTvStutas;
    private View mViewBottom;

    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");

    public WorkItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvDoctor = (TextView) findViewById(R.id.tv_doctor);
        mTvStartTimePlan = (TextView) findViewById(R.id.tv_start_time_plan);
        mTvDurationPlan = (TextView) findViewById(R.id.tv_duration_plan);
        mTvLocation = (TextView) findViewById(R.id.tv_location);

        mTvStutas = (TextView) findViewById(R.id.tv_status);
        mViewBottom = findViewById(R.id.view_bottom);
    }

    public void setInfo(RehabPlanItem info) {
        // Either a null item or a plan without a booking leaves the card as it was.
        if (info == null || info.mRehabPlan == null) {
            return;
        }

        RehabPlan rehabPlan = info.mRehabPlan;
        if (rehabPlan.getBookingInfo() == null) {
            return;
        }
        BookingInfo bookingInfo = rehabPlan.getBookingInfo();

        // An empty doctor name clears the text, so a reused card shows no stale name.
        if (!TextUtils.isEmpty(bookingInfo.getDoctorName())) {
            mTvDoctor.setText(bookingInfo.getDoctorName());
        } else {
            mTvDoctor.setText("");
        }

        if (!TextUtils.isEmpty(bookingInfo.getBookStartTime())) {
            if (!TextUtils.isEmpty(bookingInfo.getBookDay())) {
                try {
                    // Only a format check, and its result is unused. A parse failure clears the
                    // start text, and substring(0, 5) keeps "HH:mm".
                    sf1.parse(bookingInfo.getBookDay() + " " + bookingInfo.getBookStartTime());
                    mTvStartTimePlan.setText("预期开始：" + bookingInfo.getBookStartTime().substring(0, 5));
                } catch (Exception ex) {
                    mTvStartTimePlan.setText("");
                }
            }
        } else {
            mTvStartTimePlan.setText("");
        }

        // For example, a duration of 30 shows "预期时长：30min". Null clears the text.
        if (bookingInfo.getBookDuration() != null) {
            mTvDurationPlan.setText("预期时长：" + bookingInfo.getBookDuration() + "min");
        } else {
            mTvDurationPlan.setText("");
        }

        List<BookingItemInfo> bookingItemInfos = bookingInfo.getBookingItemList();
        if (bookingItemInfos != null && bookingItemInfos.size() > 0) {
            // The first list element is cast to RehabItemInfo, so at runtime the booking items
            // must be of that type or this cast throws ClassCastException.
            RehabItemInfo bookingItemInfo = (RehabItemInfo) bookingInfo.getBookingItemList().get(0);
            if (bookingItemInfo != null) {
                String address = bookingItemInfo.getSite();

                // A blank site shows "未指定地址". An empty or null item list leaves the location text
                // untouched.
                if (!TextUtils.isEmpty(address)) {
                    mTvLocation.setText(address);
                } else {
                    mTvLocation.setText("未指定地址");
                }
            }
        }
    }
}
