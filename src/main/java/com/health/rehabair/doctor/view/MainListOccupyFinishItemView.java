/*
 * Fills one occupancy row, that is, time blocked out rather than booked. setInfo parses the item's
 * workspace JSON into an OccupancyInfo and maps its numeric type to a label from itemType. It then
 * fills the title, the time interval to the occupancy start, and the remark. onFinishInflate binds
 * the three text views and must run first.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

public class MainListOccupyFinishItemView extends LinearLayout {

    private TextView mTvServiceName, mTvTime, mTvRemark;

    private String bookDay, bookStartTime, bookEndTime, actualStartTime, actualEndTime;
    /**
     * Labels indexed by the branch in setInfo. Only indexes 1 to 7 are chosen, and index 0 is
     * never picked.
     */
    String[] itemType=new String[]{"","调休","年假","外出","培训","文案","会议","其他"};
    /**
     * Assigned only when a type matches. If it matches none of the seven enum values, the title
     * shows the previous call's label, or null on a fresh view.
     */
    private String type;

    public MainListOccupyFinishItemView(Context context) {
        super(context);
    }
    public MainListOccupyFinishItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvServiceName = (TextView) findViewById(R.id.tv_occupy_item_name);
        mTvRemark = (TextView) findViewById(R.id.tv_remark);

    }

    public void setInfo(AppointPlanInfoItem node) {
        AppointPlanInfoItem mAppointPlanInfoItem = node;
        WorkspaceInfo mWorkspaceInfo = mAppointPlanInfoItem.mWorkspaceInfo;
        Gson gson = new Gson();
        OccupancyInfo mOccupancyInfo = gson
                .fromJson(mWorkspaceInfo.getContent(), OccupancyInfo.class);
        if (mOccupancyInfo != null) {
            //停耗类型
            Integer mType= mOccupancyInfo.getType();
            // Checks the enum values in turn and uses the first match to pick the label.
            if (mType==BizConsts.OccupancyTypeEnum.REST.getValue()) {
                type=itemType[1];
            } else if (mType==BizConsts.OccupancyTypeEnum.VACATION.getValue()) {
                type=itemType[2];
            }else if (mType==BizConsts.OccupancyTypeEnum.OUTING.getValue()) {
                type=itemType[3];
            }else if (mType==BizConsts.OccupancyTypeEnum.TRAINED.getValue()) {
                type=itemType[4];
            }else if (mType==BizConsts.OccupancyTypeEnum.DOCUMENT.getValue()) {
                type=itemType[5];
            }else if (mType==BizConsts.OccupancyTypeEnum.MEETING.getValue()) {
                type=itemType[6];
            }else if (mType==BizConsts.OccupancyTypeEnum.OTHER.getValue()) {
                type=itemType[7];
            }

            // For example, the meeting type gives "占用(会议)".
            mTvServiceName.setText("占用("+type+")");

            //时间
            String  occupyDay=mOccupancyInfo.getOccupyDay();
            String  occupyStartTime=mOccupancyInfo.getOccupyStartTime();
            //时间间隔
            if (null != mTvTime) {
                // 获取时间间隔
                String timeInterval = null;
                try {
                    // Day and start time joined by a space are passed to TimeUtil. On an exception
                    // the error is logged and the label is cleared.
                    timeInterval = TimeUtil.getInterval(occupyDay + " " + occupyStartTime);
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


            //详情
            if (null != mTvRemark) {
                String note = mOccupancyInfo.getDescr();
                if (!TextUtils.isEmpty(note)) {
                    mTvRemark.setText(note);
                } else {
                    // A null or empty description shows this fixed placeholder instead of a blank.
                    mTvRemark.setText("暂无");
                }
            }
        }
    }
}
