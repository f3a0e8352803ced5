/*
 * Renders one appointment plan as a list row. It parses the AppointInfo JSON held in the item's
 * WorkspaceInfo content, then fills text views with the first task item's name and site, the
 * member's name, a relative time for the booked start, the expected start time and the expected
 * duration. Child views are found in onFinishInflate, so setInfo must run only after the row is
 * inflated from its layout; the member, address and expected-time views are used without null
 * checks. The booking and actual times from the last setInfo call stay in fields. A listener
 * interface lets a host receive position and start/stop callbacks, but setInfo does not call it.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.health.client.common.utils.DateUtil;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.Date_Utils;
import com.health.rehabair.doctor.utils.PTLog;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentPlanListItemView extends LinearLayout {
    /**
     * Assigned only by the one-argument constructor, so it stays null when the view is built from
     * XML through the two-argument constructor.
     */
    Context mContext;
    private TextView mTvTime;
    private TextView mTvServiceName;
    private TextView mTvMemberName;
    private TextView mTvKeepTime;
    private TextView mTvAddress;
    private TextView mTvExpectStartTime;
    private TextView mTvRealStartTime;
    private TextView mTvRealDuration;
    private TextView mTvExpectDuration;
    private TextView mTvIntervalTime;
    private TextView mTvSwitch;
    private View mIvColor;
    private TextView mTvExecuteState;
    private OnSureStartListener mSureStartListener;
    private String bookDay;
    private String bookStartTime;
    private String bookEndTime;
    /**
     * actualStartTime and actualEndTime are set only when the appointment has a TaskInfo;
     * otherwise they keep the values from the previous call.
     */
    private String actualStartTime;
    private String actualEndTime;

    private LinearLayout content;

    public RecentPlanListItemView(Context context) {
        super(context);
        this.mContext = context;
    }

    public RecentPlanListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view with id tv_time is stored in mTvIntervalTime, which shows the relative booking
        // time.
        mIvColor = findViewById(R.id.iv_data_color);
        mTvIntervalTime = (TextView) findViewById(R.id.tv_time);
        mTvServiceName = (TextView) findViewById(R.id.tv_service_name);
        mTvMemberName = (TextView) findViewById(R.id.tv_member_name);
        mTvKeepTime = (TextView) findViewById(R.id.tv_keep_time);
        mTvSwitch = (TextView) findViewById(R.id.btn_switch);
        mTvExecuteState = (TextView) findViewById(R.id.tv_execute_state);
        mTvExpectStartTime = (TextView) findViewById(R.id.tv_expect_start_time);
        mTvRealStartTime = (TextView) findViewById(R.id.tv_real_start_time);
        mTvRealDuration = (TextView) findViewById(R.id.tv_real_duration);
        mTvExpectDuration = (TextView) findViewById(R.id.tv_expect_duration);
        mTvAddress = (TextView) findViewById(R.id.tv_address);

        mTvExpectStartTime = (TextView) findViewById(R.id.tv_expect_start_time);
        mTvRealStartTime = (TextView) findViewById(R.id.tv_real_start_time);
        mTvRealDuration = (TextView) findViewById(R.id.tv_real_duration);
        mTvExpectDuration = (TextView) findViewById(R.id.tv_expect_duration);
        mTvAddress = (TextView) findViewById(R.id.tv_address);



    }

    int pos;

    public void setInfo(AppointPlanInfoItem item, int position) {
        WorkspaceInfo mWorkspaceInfo = item.mWorkspaceInfo;
        // Gson returns null for null content, and the method then returns early, leaving the
        // recycled row showing whatever it was last bound to.
        AppointInfo appointInfo = new Gson().fromJson(mWorkspaceInfo.getContent(), AppointInfo.class);
        if (appointInfo == null) {
            return;
        }


        bookDay = appointInfo.getDay();
        bookStartTime = appointInfo.getStartTime();
        bookEndTime = appointInfo.getEndTime();
        Integer duration = appointInfo.getDuration();
        TaskInfo taskInfo = appointInfo.getTaskInfo();
        if (taskInfo != null) {
            actualStartTime = taskInfo.getStartTime();
            actualEndTime = taskInfo.getEndTime();
        }
        //服务名称
        if (mTvServiceName != null) {
            String serviceName = null;
            String crossingName = null;
            TaskInfo mTaskInfo = appointInfo.getTaskInfo();
            List<TaskItemInfo> lstArrTaskItemInfos = null;
            if (mTaskInfo != null) {
                lstArrTaskItemInfos = mTaskInfo.getTaskItemList();
            }


            if (lstArrTaskItemInfos != null && lstArrTaskItemInfos.size() > 0) {
                // Sorts the TaskInfo's own list in place by ascending sequence, so index 0 is the
                // lowest; for sequences 3, 1 and 2, the item with 1 is read for name and site.
                Collections.sort(lstArrTaskItemInfos, new Comparator<TaskItemInfo>() {
                    @Override
                    public int compare(TaskItemInfo lhs, TaskItemInfo rhs) {
                        int sequence = lhs.getSequence() - rhs.getSequence();
                        if (sequence == 0) {
                            return lhs.getSequence() - rhs.getSequence();
                        }
                        return sequence;
                    }
                });
                final TaskItemInfo taskItemInfo_every =
                        lstArrTaskItemInfos.get(0);
                if (taskItemInfo_every != null) {
                    serviceName = taskItemInfo_every.getName();
                    crossingName = taskItemInfo_every.getSite();
                }
            }


            // Empty or missing names fall back to string resources, so the row never keeps a
            // previous service name or site here.
            if (!TextUtils.isEmpty(serviceName)) {
                mTvServiceName.setText(serviceName);

            } else {
                mTvServiceName.setText(getResources().getString(R.string.unknow_type));

            }

            if (!TextUtils.isEmpty(crossingName)) {
                mTvAddress.setText(crossingName);

            } else {
                mTvAddress.setText(getResources().getString(R.string.unknow));

            }
        }


        //姓名
        UserInfo mUserInfo = null;
        if (appointInfo != null) {
            mUserInfo = appointInfo.getUserInfo();
        }

        // When there is no UserInfo, the member name view is not touched and keeps its previous
        // text.
        if (mUserInfo != null) {
            String memberName = mUserInfo.getName();
            if (!TextUtils.isEmpty(memberName)) {
                mTvMemberName.setText(memberName);
            } else {
                mTvMemberName.setText("");
            }
        }

        //时间间隔


        if (mTvIntervalTime != null) {
            String timeInterval = null;
            try {
                // Day and start time are joined with a space to match the pattern, for example a
                // yyyy-MM-dd day and an HH:mm:ss time; any parse failure is caught, leaving
                // timeInterval null, which shows as empty text.
                timeInterval = Date_Utils.getTimestampString(DateUtils.stringToDate(bookDay + " " + bookStartTime, "yyyy-MM-dd HH:mm:ss"));
                Log.d("获取时间间隔:", timeInterval);
            } catch (Exception e1) {
                PTLog.e("获取时间间隔", e1.getMessage().toString());
                e1.printStackTrace();
            }

            if (!TextUtils.isEmpty(timeInterval)) {
                mTvIntervalTime.setText(timeInterval);
            } else {
                mTvIntervalTime.setText("");
            }
        }

        //预期时间  预期时长
        if (!TextUtils.isEmpty(bookStartTime)) {


            // The label prefix comes from the strExpectStart field declared below; the formatted
            // time is appended directly after it.
            String formatTime = DateUtil.getTime(bookStartTime);
            mTvExpectStartTime.setText(strExpectStart + formatTime);
        } else {
            mTvExpectStartTime.setText("");
        }
        // Shown only for a positive duration; for 30 the text is the expected-duration label, then
        // 30, then the min_unit resource. A null or non-positive duration leaves the view
        // unchanged.
        if (duration != null && duration > 0) {
            mTvExpectDuration.setText(strExpectDuration + duration + getContext().getString(R.string.min_unit));
        }
    }

    @NonNull
    private String getTextString(int id) {
        // Resolves a string resource id through this view's Resources.
        return getResources().getString(id);
    }

     /**
      * Fixed label prefixes; setInfo uses only strExpectStart and strExpectDuration.
      */
     String strExpectStart = "预期开始：";
     String strRealStart = "实际开始：";
     String strRealDuration = "实际时长：";
     String strExpectDuration = "预期时长：";

    public void setSureStartListener(OnSureStartListener listener) {
        // One listener per row; a later call replaces the earlier one.
        this.mSureStartListener = listener;
    }

    /**
     * Callbacks keyed by row position; toStart also passes the member's id as a long.
     */
    public interface OnSureStartListener {
        void getPosition(int position);

        void toStart(int position, long memberID);

        void toStop(int position);
    }


}
