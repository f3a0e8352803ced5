/*
 * Fills one booking row from a rehab plan. setInfo parses the item's workspace JSON into a
 * RehabPlan, then copies the booking and task times into fields. It takes the service name and
 * site from the booking item with the lowest sequence, then fills the member name, time interval,
 * expected start and expected duration. onFinishInflate must run before setInfo, because it binds
 * the text views that setInfo writes to. setInfo checks only the service-name and interval views
 * for null and writes straight to the others.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.utils.DateUtil;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainListItemFutureView extends LinearLayout {

    Context mContext;

    private View mIvColor;
    private TextView mTvIntervalTime, mTvServiceName, mTvExpectStartTime, mTvExpectDuration, mTvAddress, mTvMemberName;

    private LinearLayout content;

    /**
     * Prefixes joined in front of the formatted start time and the duration text.
     */
    String strExpectStart = "预期开始：";
    String strExpectDuration = "预期时长：";

    /**
     * Set only when the matching BookingInfo or TaskInfo is present, so if a later plan lacks one,
     * these fields keep the values from the earlier setInfo call.
     */
    private String bookDay, bookStartTime, bookEndTime, actualStartTime, actualEndTime;

    public MainListItemFutureView(Context context) {
        super(context);
        this.mContext = context;
    }

    public MainListItemFutureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null when the inflated layout has no such id; setInfo checks only
        // some of these views for null.
        mIvColor = findViewById(R.id.iv_data_color);
        mTvIntervalTime = (TextView) findViewById(R.id.tv_interval_time);
        mTvServiceName = (TextView) findViewById(R.id.tv_service_name);
        mTvMemberName = (TextView) findViewById(R.id.tv_member_name);
        mTvExpectStartTime = (TextView) findViewById(R.id.tv_expect_start_time);
        mTvExpectDuration = (TextView) findViewById(R.id.tv_expect_duration);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
    }

    /**
     * node and its mWorkspaceInfo must be non-null. Gson returns null for null or empty content,
     * and then no view is touched.
     */
    public void setInfo(AppointPlanInfoItem node) {
        AppointPlanInfoItem mAppointPlanInfoItem = node;
        WorkspaceInfo mWorkspaceInfo = mAppointPlanInfoItem.mWorkspaceInfo;
        Gson gson = new Gson();
        RehabPlan mRehabPlan = gson
                .fromJson(mWorkspaceInfo.getContent(), RehabPlan.class);
        if (mRehabPlan != null) {
            BookingInfo mBookingInfo = mRehabPlan.getBookingInfo();
            if (mBookingInfo != null) {
                bookDay = mBookingInfo.getBookDay();
                bookStartTime = mBookingInfo.getBookStartTime();
                bookEndTime = mBookingInfo.getBookEndTime();

            }
            TaskInfo mTaskInfo = mRehabPlan.getTaskInfo();
            if (mTaskInfo != null) {
                actualStartTime = mTaskInfo.getStartTime();
                actualEndTime = mTaskInfo.getEndTime();
            }
            // 服务项目名称
            // 获取预约项目列表
            if (null != mTvServiceName) {
                String itemName = null;
                String itemAddress = null;
                // With no booking, or an empty item list, both name and address fall back to the
                // placeholder strings.
                List<BookingItemInfo> itemList = mBookingInfo == null ? null : mBookingInfo
                        .getBookingItemList();
                if (null != itemList && itemList.size() > 0) {
                    // 进行重新排序
                    Collections.sort(itemList, new Comparator<BookingItemInfo>() {
                        @Override
                        public int compare(BookingItemInfo paramT1,
                                           BookingItemInfo paramT2) {
                            int res = paramT1.getSequence() - paramT2.getSequence();
                            if (res == 0) {

                                res = paramT1.getSequence() - paramT2.getSequence();
                            }
                            return res;
                        }
                    });
                    // After sorting, this is the lowest-sequence item, and only its name and site
                    // are shown.
                    BookingItemInfo bookingItemInfo = itemList.get(0);
                    if (null != bookingItemInfo) {
                        itemName = bookingItemInfo.getName();
                        itemAddress = bookingItemInfo.getSite();

                    }
                }

                if (!TextUtils.isEmpty(itemName)) {
                    mTvServiceName.setText(itemName);
                } else {
                    // An empty or missing name shows the unknown-type resource string, and an
                    // empty or missing site shows the unknown string.
                    mTvServiceName.setText(getResources().getString(R.string.unknow_type));
                }
                if (!TextUtils.isEmpty(itemAddress)) {
                    mTvAddress.setText(itemAddress);
                } else {
                    mTvAddress.setText(getResources().getString(R.string.unknow));
                }

            }
            // The member name is only filled when user info exists. Otherwise the row shows
            // no name.
            UserInfo mUserInfo = mBookingInfo == null ? null : mBookingInfo.getUserInfo();
            // 会员名称
            mTvMemberName.setText("");
            if (mUserInfo != null) {
                String mNameStr = mUserInfo.getName();
                if (!TextUtils.isEmpty(mNameStr)) {
                    mTvMemberName.setText(mNameStr);
                } else {
                    mTvMemberName.setText("");
                }
            }
            // 间隔时间
            if (null != mTvIntervalTime) {
                // 获取时间间隔
                String timeInterval = null;
                try {
                    // Joins day and start time with one space. A null part becomes the text "null"
                    // inside the string. Any exception is logged and leaves the label empty.
                    timeInterval = TimeUtil.getInterval(bookDay + " " + bookStartTime);
                } catch (Exception e) {
                    PTLog.e("获取时间间隔", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(timeInterval)) {
                    mTvIntervalTime.setText(timeInterval);
                } else {
                    mTvIntervalTime.setText("");
                }
            }
            // 预期开始时间
            if (!TextUtils.isEmpty(bookStartTime)) {
                // DateUtil formats the raw start time, and the result is shown after the prefix.
                String bookStartTimeStr = DateUtil.getTime(bookStartTime);
                mTvExpectStartTime.setText(strExpectStart + bookStartTimeStr);
            } else {
                mTvExpectStartTime.setText("");
            }
            // 预期时长
            Integer bookDuration = mBookingInfo == null ? null : mBookingInfo.getBookDuration();
            // The label is only set for a positive duration in minutes. A null or zero duration
            // leaves the label empty.
            mTvExpectDuration.setText("");
            if (null != bookDuration) {
                if (bookDuration > 0) {
                    // For example, a duration of 45 gives the prefix, then "45", then the min_unit
                    // resource string.
                    mTvExpectDuration.setText(strExpectDuration + bookDuration + getContext().getString(R.string.min_unit));
                }

            }
        }
    }
}
