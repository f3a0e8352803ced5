/*
 * Shows the execution state of a schedule plan in a list row, taking the plan from the
 * SchedulePlan inside an AppointPlanInfoItem. onFinishInflate binds the child views from the
 * inflated layout, so setInfo only works after inflation. A plan with a recorded actual duration
 * hides both the switch and the state text. Otherwise both are shown, and the state text is chosen
 * from the plan's booking status. OnSureStartListener declares start and re-upload callbacks keyed
 * by row position.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;

public class MainListBottomView extends RelativeLayout {

    protected RelativeLayout content;
    protected TextView mTvTime;
    protected TextView mTvTitle;
    protected TextView mTvInfo;
    private TextView mTvKeepTime;
    private TextView mTvSwitch;
    private TextView mTvExecuteState;
    private OnSureStartListener mSureStartListener;
    private ImageView mIvColor;
    private TextView mTvMemberName;
    private TextView mTvServiceName;
    Context mContext;

    public MainListBottomView(Context context) {
        super(context);
        mContext = context;
    }

    public MainListBottomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MainListBottomView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups expect the inflated layout to hold these ids; without btn_switch the
        // setOnClickListener call below throws.
        mTvKeepTime = (TextView) findViewById(R.id.tv_keep_time);
        mTvSwitch = (TextView) findViewById(R.id.btn_switch);
        mTvExecuteState = (TextView) findViewById(R.id.tv_execute_state);


        mTvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setInfo(AppointPlanInfoItem appointPlanInfoItem, int pos) {
        // A null item or null plan returns before any view is touched, so the views keep whatever
        // state they had.
        if (appointPlanInfoItem == null) return;
        SchedulePlan data = appointPlanInfoItem.mSchedulePlan;
        if (data == null) return;

        Object actualDuration = data.getActualDuration();
        // Any non-null duration becomes a non-empty string, even zero: 0 gives "0" and 30 gives
        // "30", and both take the finished branch and return early.
        String realkeepTime = actualDuration == null ? "" : "" + actualDuration;
        if (!TextUtils.isEmpty(realkeepTime)) {
            mTvExecuteState.setText("已完成");
            mTvSwitch.setVisibility(View.GONE);
            mTvExecuteState.setVisibility(View.GONE);
            return;
        } else {
            // Views hidden by an earlier call are shown again here, so a reused view does not stay
            // hidden when its new plan has no duration.
            mTvSwitch.setVisibility(View.VISIBLE);
            mTvExecuteState.setVisibility(View.VISIBLE);
        }

        Integer status = data.getStatus();

        // A null, zero or negative status shows "异常状态". A positive status is checked against the
        // BizConsts booking values in order, and a positive value that matches none of them shows
        // "未开始".
        if (status != null && status.intValue() > 0) {
            if (status.intValue() == BizConsts.BookingStatusEnum.NOSTART.getValue()) {
                mTvExecuteState.setText("未到达");
            } else if (status.intValue() == BizConsts.BookingStatusEnum.STARTING.getValue()) {
                mTvExecuteState.setText("已到达");
            } else if (status.intValue() == BizConsts.BookingStatusEnum.COMPLETE.getValue()) {
                mTvExecuteState.setText("已完成");
            } else if (status.intValue() == BizConsts.BookingStatusEnum.FAILED.getValue()) {
                mTvExecuteState.setText("爽约");
            } else if (status.intValue() == BizConsts.BookingStatusEnum.CANCEL.getValue()) {
                mTvExecuteState.setText("已取消");
            } else {
                mTvExecuteState.setText("未开始");
            }



        } else {
            mTvExecuteState.setText("异常状态");
        }

    }

    public void setSureStartListener(OnSureStartListener listener) {
        this.mSureStartListener = listener;
    }

    public interface OnSureStartListener {
        public void toStart(int position);

        public void toUploadAgain(int position);
    }


}
