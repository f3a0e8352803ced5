/*
 * Shows a list of RehabPlanItem entries as work item cards, each giving a service title, a site,
 * an expected start time and an expected duration in minutes. Every row uses the same
 * work_list_item layout whatever its view type. The holder caches the four TextViews once, so
 * binding only sets text. Title, site and start time are first read into adapter fields and then
 * shown, with fixed fallback text when they are empty.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.view.WorkItemView;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.List;

public class WorkDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Looks up the card's child TextViews once per inflated view, so onBindViewHolder does no view
     * searching.
     */
    static class WorkItemViewHolder extends RecyclerView.ViewHolder {
        WorkItemView mWorkItemView;

        // workitem相关元素
        private TextView tvTitle;          // 标题
        private TextView tvStartTimePlan;  // 方案开始时间
        private TextView tvDurationPlan;   // 方案时长
        private TextView tvLocation;       //  地点

        WorkItemViewHolder(View view) {
            super(view);
            mWorkItemView = (WorkItemView) view;
            tvTitle = (TextView)view.findViewById(R.id.tv_title);
            tvStartTimePlan = (TextView)view.findViewById(R.id.tv_start_time_plan);
            tvDurationPlan = (TextView)view.findViewById(R.id.tv_duration_plan);
            tvLocation = (TextView)view.findViewById(R.id.tv_location);
        }
    }

    private final LayoutInflater mLayoutInflater;
    private Context context;
    private List<RehabPlanItem> list;

    /**
     * bookStartTime, serviceName and serviceSite are fields, not locals, and onBindViewHolder only
     * refreshes them when the item has task info. An item without task info therefore displays
     * whatever the previously bound item left in them.
     */
    private String bookStartTime;
    private String strExpectStart = "预期开始：";
    private String strExpectDuration = "预期时长：";
    private String actualStartTime;
    private String actualEndTime;
    private String serviceName = null;
    private String serviceSite = null;

    public WorkDetailAdapter(Context context, List<RehabPlanItem> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public interface OnRecyclerViewItemClickListener {
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // The item's own type becomes the view type. onCreateViewHolder ignores it, so all types
        // get the same layout.
        return list.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The cast requires the
        // root of work_list_item to be a WorkItemView, otherwise a ClassCastException is thrown.
        WorkItemView mWorkItemView
                = (WorkItemView) mLayoutInflater.inflate(R.layout.work_list_item, parent, false);
        return new WorkItemViewHolder(mWorkItemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WorkItemViewHolder workItemHolder = (WorkItemViewHolder) holder;
        RehabPlanItem rehabPlanItem = list.get(position);
        AppointInfo appointInfo = rehabPlanItem.appointInfo;
        TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
        // When task info is present, appointInfo is read without a null check, so items that carry
        // task info are expected to carry appointment info too.
        if (taskItemInfo != null) {
            bookStartTime = appointInfo.getStartTime();
            taskItemInfo.getEndTime();
            serviceName = taskItemInfo.getName();
            serviceSite = taskItemInfo.getSite();
        }

        if (!TextUtils.isEmpty(serviceName)) {
            workItemHolder.tvTitle.setText(serviceName);
        } else {
            workItemHolder.tvTitle.setText("未知服务");
        }

        if (!TextUtils.isEmpty(serviceSite)) {
            workItemHolder.tvLocation.setText(serviceSite);
        } else {
            workItemHolder.tvLocation.setText("未知地点");
        }

        // 预期开始
        if (!TextUtils.isEmpty(bookStartTime)) {
            // The stored start time string goes through DateUtil.getTime before being appended to
            // the prefix. With no start time, only the prefix is shown.
            String strTime = DateUtil.getTime(bookStartTime);
            workItemHolder.tvStartTimePlan.setText(strExpectStart + strTime);
        } else {
            workItemHolder.tvStartTimePlan.setText(strExpectStart);
        }

        // 预期时长, 时长为空或为0时不予显示
        Integer duration = taskItemInfo != null ? taskItemInfo.getServiceDuration() : null;
        // Null or non-positive durations clear the text. For example, 30 becomes 预期时长：30 followed
        // by the min_unit string resource.
        if (duration != null && duration > 0) {
            workItemHolder.tvDurationPlan.setText(strExpectDuration + duration + context.getString(R.string.min_unit));
        } else {
            workItemHolder.tvDurationPlan.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

}
