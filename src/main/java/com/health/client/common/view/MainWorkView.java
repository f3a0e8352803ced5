/*
 * Fills a rehab-plan card from the appointment held by a RehabPlanItem: the doctor name, the
 * expected start as "HH:mm", the expected duration in minutes and the first task item's site.
 * onFinishInflate looks up the child views, so it has to run before setInfo writes to them. The
 * workCountTag flag picks one of two modes. One shows a badge with the item's job count, and the
 * other shows a status icon chosen from the appointment's task status. Texts that no branch writes
 * keep what they showed before, which matters when a view is reused for another item.
 */
package com.health.client.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.health.client.common.R;
import com.health.client.common.item.RehabPlanItem;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class MainWorkView extends RelativeLayout {

    private Context mContext;
    private TextView mTvDoctor;
    private TextView mTvStartTimePlan;
    private TextView mTvDurationPlan;
    private TextView mTvLocation;
    private TextView mTvStatus;
    private View mViewBottom;
    private View mViewBottomWhite;
    private ImageView mIvTag;

    /**
     * Used only to check that the day and the start time parse together. Each view has its own
     * instance, so no formatter is shared between views.
     */
    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");

    public MainWorkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated layout. setInfo uses these references without null
        // checks.
        mTvDoctor = (TextView) findViewById(R.id.tv_doctor);
        mTvStartTimePlan = (TextView) findViewById(R.id.tv_start_time_plan);
        mTvDurationPlan = (TextView) findViewById(R.id.tv_duration_plan);
        mTvLocation = (TextView) findViewById(R.id.tv_location);

        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mIvTag = (ImageView) findViewById(R.id.iv_tag);

        mViewBottom = findViewById(R.id.view_bottom);
        mViewBottomWhite = findViewById(R.id.view_bottom_white);
    }

    public void setInfo(RehabPlanItem info, boolean workCountTag) {
        // A null item or a null appointment returns before any child view is touched.
        if (info == null || info.appointInfo == null) {
            return;
        }

        AppointInfo appointInfo = info.appointInfo;
        if (appointInfo == null) {
            return;
        }

        // An empty name writes "" rather than skipping, so a reused card does not keep the
        // previous doctor.
        if (!TextUtils.isEmpty(appointInfo.getDoctorName())) {
            mTvDoctor.setText(appointInfo.getDoctorName());
        } else {
            mTvDoctor.setText("");
        }

        if (!TextUtils.isEmpty(appointInfo.getStartTime())) {
            if (!TextUtils.isEmpty(appointInfo.getDay())) {
                try {
                    // The parse result is discarded. It only checks that day plus time fit
                    // "yyyy-MM-dd HH:mm:ss"; on failure the start text is cleared.
                    // substring(0, 5) keeps "HH:mm", e.g. "09:30:00" gives "09:30". An empty day
                    // also leaves the start text unchanged.
                    sf1.parse(appointInfo.getDay() + " " + appointInfo.getStartTime());
                    mTvStartTimePlan.setText("预期开始：" + appointInfo.getStartTime().substring(0, 5));
                } catch (Exception ex) {
                    mTvStartTimePlan.setText("");
                }
            }
        } else {
            mTvStartTimePlan.setText("");
        }

        // An Integer duration such as 45 shows as "预期时长：45min". Null clears the text.
        if (appointInfo.getDuration() != null) {
            mTvDurationPlan.setText("预期时长：" + appointInfo.getDuration() + "min");
        } else {
            mTvDurationPlan.setText("");
        }

        // Count mode shows the white bottom strip and the badge. For example, a number of 3 shows
        // "3个作业". In this branch iv_tag and view_bottom keep their earlier visibility.
        if (workCountTag) {
            mViewBottomWhite.setVisibility(VISIBLE);
            mTvStatus.setBackgroundResource(R.drawable.bg_work_left_corner);
            mTvStatus.setVisibility(VISIBLE);

            int workCount = info.number;
            mTvStatus.setText(workCount + "个作业");

            // A zero or negative count hides the badge after its text has been set.
            if (workCount <= 0) {
                mTvStatus.setVisibility(GONE);
            }
        } else {
            // Tag mode hides the strip and the badge, then shows the icon only for the known task
            // statuses.
            mViewBottomWhite.setVisibility(GONE);
            mIvTag.setVisibility(VISIBLE);
            mTvStatus.setVisibility(GONE);

            // A missing task or status hides the icon. The null check comes before intValue() so
            // that unboxing cannot throw.
            Integer taskStatus = appointInfo.getTaskInfo() != null ? appointInfo.getTaskInfo().getStatus() : null;
            if (taskStatus != null) {
                if (BizConsts.TaskStatusEnum.NOSTART.getValue() == taskStatus.intValue()) {
                    mIvTag.setImageResource(R.mipmap.iv_tag_non_execution);
                } else if (BizConsts.TaskStatusEnum.COMPLETE.getValue() == taskStatus.intValue()) {
                    mIvTag.setImageResource(R.mipmap.iv_tag_execute);
                } else if (BizConsts.TaskStatusEnum.CANCEL.getValue() == taskStatus.intValue()) {
                    mIvTag.setImageResource(R.mipmap.iv_tag_cancel);
                } else {
                    mIvTag.setVisibility(GONE);
                }
            } else {
                mIvTag.setVisibility(GONE);
            }

            mViewBottom.setVisibility(GONE);
        }

        // The location comes from the site of the first task item. A blank site shows "未指定地址". No
        // task or an empty item list leaves the old text in place.
        TaskInfo taskInfo = appointInfo.getTaskInfo();
        if (taskInfo != null) {
            List<TaskItemInfo> taskItemInfos = taskInfo.getTaskItemList();
            if (taskItemInfos != null && taskItemInfos.size() > 0) {
                String address = taskItemInfos.get(0).getSite();

                if (!TextUtils.isEmpty(address)) {
                    mTvLocation.setText(address);
                } else {
                    mTvLocation.setText("未指定地址");
                }
            }
        }
    }
}
