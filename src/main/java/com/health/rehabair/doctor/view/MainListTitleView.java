/*
 * Fills a schedule row from the item's SchedulePlan: member name, time interval to the scheduled
 * start, and service name. onFinishInflate binds the child views by id, and setInfo checks each
 * one for null before writing. With no schedule plan, setInfo changes nothing, so the views keep
 * their earlier text.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;

public class MainListTitleView extends RelativeLayout {

    Context mContext;

    private ImageView mIvColor;
    private TextView mTvTime, mTvServiceName, mTvMemberName;
    protected TextView mTvTitle;
    protected TextView mTvInfo;
    protected RelativeLayout content;

    public MainListTitleView(Context context) {
        super(context);
        this.mContext = context;
    }

    public MainListTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MainListTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvColor = (ImageView) findViewById(R.id.iv_data_color);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvServiceName = (TextView) findViewById(R.id.tv_service_name);
        mTvMemberName = (TextView) findViewById(R.id.tv_member_name);
        content = (RelativeLayout) findViewById(R.id.content);
    }

    public void setInfo(AppointPlanInfoItem node) {
        AppointPlanInfoItem mAppointPlanInfoItem = node;
        // node must be non-null, because its field is read directly.
        SchedulePlan mSchedulePlan = mAppointPlanInfoItem.mSchedulePlan;
        if (mSchedulePlan != null) {

            if (null != mTvMemberName) {
                // 会员名称
                String mNameStr = mSchedulePlan.getUserName();
                if (!TextUtils.isEmpty(mNameStr)) {
                    mTvMemberName.setText(mNameStr);
                } else {
                    // Cleared rather than left alone, so a reused view doesn't show an earlier
                    // member's name.
                    mTvMemberName.setText("");
                }
            }

            //时间间隔
            if (null != mTvTime) {
                //时间
                String scheduleDay = mSchedulePlan.getScheduleDay();
                String scheduleStartTime = mSchedulePlan.getScheduleStartTime();
                TimeUtil.getNowTime();
                // 获取时间间隔
                String timeInterval = null;
                try {
                    // Joins day and start time with a space. A null part becomes "null" in the
                    // string. Exceptions are logged and leave the label empty.
                    timeInterval = TimeUtil.getInterval(scheduleDay+" "+scheduleStartTime);
                } catch (Exception e) {
                    PTLog.e("获取时间间隔", e.getMessage().toString());
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(timeInterval)) {
                    mTvTime.setText(timeInterval);
                } else {
                    mTvTime.setText("");
                }
            }

            //服务项目
            if (null != mTvServiceName) {
                String mScheduleName = mSchedulePlan.getServiceName();
                if (!TextUtils.isEmpty(mScheduleName)) {
                    mTvServiceName.setText(mScheduleName);
                } else {
                    // A null or empty service name shows the fixed "未指定服务" text.
                    mTvServiceName.setText("未指定服务");
                }
            }
        }
    }
}
