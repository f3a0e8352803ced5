/*
 * Shows a strip of dates as tappable circles. It takes dash-separated date strings, whose second
 * and third parts are month and day, plus a list of SchedulesInfo matched to them by index. A date
 * gets the gray oval and is disabled when its schedule has neither morning nor afternoon period
 * for that same day, or belongs to a hospital other than the doctor's from MyEngine's config.
 * Dates beyond the end of the schedule list are drawn blank. Selection state lives in the public
 * static mSelectedPositions, which the constructor resets, and taps on a day go to the listener
 * from setOnDateItemClickListener.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.DateUtils;
import com.jalvofen.health.core.domain.schedule.SchedulesInfo;

import java.util.ArrayList;
import java.util.List;

public class CopyAppointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Date strings, one per row. Its size sets the item count.
     */
    private List<String> list = null;
    /**
     * Set during a bind to the day of a schedule with no periods, and only compared within that
     * same bind.
     */
    String restDay;
    /**
     * Indexed like list: the schedule at position i describes the date at position i.
     */
    private List<SchedulesInfo> mSchedulesInfoList;
    private List<String> noScheduleList = new ArrayList<>();
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;


    public interface OnRecyclerViewItemClickListener {
        void onDateItemClick(int position);
    }

    public void setOnDateItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    private void filterData() {

        for (int i = 0; i < mSchedulesInfoList.size(); i++) {
            SchedulesInfo schedulesInfo = mSchedulesInfoList.get(i);

            String day = schedulesInfo.getDay();
            int hospitalId = schedulesInfo.getHospitalId();
        }


    }

    /**
     * The list parameter is raw-typed, but its items are read as String when bound, so it must
     * hold only strings. init runs here, so list is read during construction.
     */
    public CopyAppointAdapter(Context mContext, List list, List<SchedulesInfo> infoList) {
        this.list = list;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mSchedulesInfoList = infoList;
        init();
    }


    /**
     * 初始化设置所有item的选择状态为false
     */
    private void init() {
        // Marks each index of list as unselected in the shared static array.
        for (int i = 0; i < list.size(); i++) {
            mSelectedPositions.put(i, false);
        }
    }

    /**
     * 设置指定位置item选择状态
     */
    private void setItemChecked(int position, boolean isChecked) {
        mSelectedPositions.put(position, isChecked);
    }

    /**
     * 记录所有item的选择状态
     */
    public static SparseBooleanArray mSelectedPositions = new SparseBooleanArray();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.item_date_layout, parent, false);
        return new MyDateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read on every bind, so the hospital check always uses the doctor info currently in the
        // config.
        int doctorHospitalId = MyEngine.singleton().getConfig().getDoctorInfo().getHospitalId();
        final MyDateViewHolder viewHolder = (MyDateViewHolder) holder;
        String selectorDate = list.get(position);

        viewHolder.mTvMonthOfDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes getAdapterPosition at tap time, so the index reflects the adapter's
                // current data.
                mOnItemClickListener.onDateItemClick(viewHolder.getAdapterPosition());
            }
        });
        //设置选中状态
        viewHolder.itemView.setSelected(mSelectedPositions.get(position));
        //没有排班数据的日期不可选
        if (position >= mSchedulesInfoList.size()) {
            // Clears both labels and the day background, because a recycled holder may still show
            // an earlier date.
            viewHolder.mTvMonth.setText("");
            viewHolder.mTvMonthOfDay.setText("");
            viewHolder.mTvMonthOfDay.setBackgroundResource(R.color.transparent);
            viewHolder.itemView.setEnabled(false);
        } else {
            // Restores the enabled state and the background saved in the holder first, so a row
            // greyed out on an earlier bind is reset; the checks below may disable it again.
            viewHolder.itemView.setEnabled(true);
            viewHolder.mTvMonthOfDay.setBackground(viewHolder.mDefaultBackground);
            viewHolder.mTvMonthOfDay.setEnabled(true);
            SchedulesInfo scheduleInfo = mSchedulesInfoList.get(position);
            String currentDate = scheduleInfo.getDay();
            int hospitalId = scheduleInfo.getHospitalId();

            String amPeriodTime = scheduleInfo.getAmPeriodTime();
            String pmPeriodTime = scheduleInfo.getPmPeriodTime();

            Log.d("CopyAppointAdapter", selectorDate);
            // A day counts as unscheduled only when both period strings are empty and the
            // schedule's day equals the row's date string exactly.
            if (TextUtils.isEmpty(amPeriodTime) && TextUtils.isEmpty(pmPeriodTime)) {
                restDay = scheduleInfo.getDay();
                if (!TextUtils.isEmpty(restDay)) {
                    if (restDay.equals(selectorDate)) {
                        //未排班
                        viewHolder.mTvMonthOfDay.setBackgroundResource(R.drawable.bg_oval_gray);
                        viewHolder.mTvMonthOfDay.setEnabled(false);
                    }
                }
            }
            //医院不同不能相互排班
            if (doctorHospitalId != hospitalId) {
                viewHolder.mTvMonthOfDay.setBackgroundResource(R.drawable.bg_oval_gray);
                viewHolder.mTvMonthOfDay.setEnabled(false);
            }
            // For example, parts [year, 03, 15] give the label 03月 and the day text 15. The label
            // keeps the leading zero, while parseInt reads the month as 3.
            String[] split = selectorDate.split("[-]");
            String monthStr = split[1] + "月";
            String dayOfMonth = split[2];
            //第一项显示月份
            int lastMonth = Integer.parseInt(split[1]);
            // Only the first row shows a month label by default; other rows clear it unless the
            // month-end check below sets one.
            if (position == 0) {
                viewHolder.mTvMonth.setText(monthStr);
            } else if (lastMonth == 12) {
                viewHolder.mTvMonth.setText("");
            } else {
                viewHolder.mTvMonth.setText("");
            }
            //当月最后一天显示下一项的月份
            int max = DateUtils.MaxDayFromDay_OF_MONTH(Integer.parseInt(split[1]), Integer.parseInt(split[1]));
            // When the row's day equals max and a next date exists, this row shows the next date's
            // month, marking where the new month begins.
            int dayMaxMonth = Integer.parseInt(dayOfMonth);
            if (max == dayMaxMonth) {
                if (position + 1 < list.size()) {
                    String nextDate = list.get(position + 1);
                    String[] nextSplit = nextDate.split("[-]");

                    if (Integer.parseInt(nextSplit[1]) == 12) {
                        viewHolder.mTvMonth.setText("12月");
                    } else {
                        viewHolder.mTvMonth.setText(nextSplit[1] + "月");
                    }


                }
            }
            viewHolder.mTvMonthOfDay.setText(dayOfMonth);

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    class MyDateViewHolder extends RecyclerView.ViewHolder {
        TextView mTvMonth;
        TextView mTvMonthOfDay;
        Drawable mDefaultBackground;

        public MyDateViewHolder(View itemView) {
            super(itemView);
            mTvMonth = itemView.findViewById(R.id.tv_month);
            mTvMonthOfDay = itemView.findViewById(R.id.tv_month_of_day);
            // Saves the inflated background so that binds can restore it after a row was switched
            // to the gray or transparent background.
            mDefaultBackground = mTvMonthOfDay.getBackground();

        }
    }
}
