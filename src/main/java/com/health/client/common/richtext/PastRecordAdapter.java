/*
 * Binds a list of TaskInfo records to item_past_record rows. Each row shows a time range built by
 * timeOf and the non-empty names of the task's items joined with "、", or a placeholder string when
 * there are none. The list is held by reference, so the caller changes it and notifies the adapter
 * itself. A row tap builds a fresh RehabPlan around the task at the holder's current position
 * rather than the position it was bound at, so the listener gets the right task after inserts or
 * removals.
 */
package com.health.client.common.richtext;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务以往记录列表 Adapter：每行显示任务时间和服务项目。
 * A tap hands the listener a RehabPlan that carries the row's TaskInfo.
 */
public class PastRecordAdapter extends RecyclerView.Adapter<PastRecordAdapter.RecordViewHolder> {
    private final Context context;
    private final List<TaskInfo> list;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnRecyclerViewItemClickListener onItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RehabPlan data);
    }

    public PastRecordAdapter(Context context, List<TaskInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_past_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder, int position) {
        TaskInfo taskInfo = list.get(position);
        holder.tvTime.setText(timeOf(taskInfo));
        List<String> names = new ArrayList<>();
        List<TaskItemInfo> items = taskInfo.getTaskItemList();
        if (items != null) {
            for (TaskItemInfo item : items) {
                // Null entries and items without a name are skipped, so a task whose items all
                // lack names shows the placeholder.
                if (item != null && !TextUtils.isEmpty(item.getName())) {
                    names.add(item.getName());
                }
            }
        }
        holder.tvServices.setText(names.isEmpty() ? context.getString(R.string.past_record_no_service)
                : TextUtils.join("、", names));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at tap time; NO_POSITION means the row is being removed or the
                // data changed without a new layout, so the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    RehabPlan plan = new RehabPlan();
                    plan.setTaskInfo(list.get(pos));
                    onItemClickListener.onItemClick(v, plan);
                }
            }
        });
    }

    /**
     * "yyyy-MM-dd HH:mm - HH:mm" from the task's "yyyy-MM-dd HH:mm:ss" times; shorter text is shown
     * as it is.
     */
    private static String timeOf(TaskInfo taskInfo) {
        String start = taskInfo.getStartTime();
        String end = taskInfo.getEndTime();
        if (TextUtils.isEmpty(start)) {
            // No start time gives an empty time line, even when an end time exists.
            return "";
        }
        // The first 16 characters keep the date plus hours and minutes and drop the seconds.
        String text = start.length() >= 16 ? start.substring(0, 16) : start;
        if (!TextUtils.isEmpty(end)) {
            // A full end time contributes only characters 11 to 15, its HH:mm, so the range reads
            // as one date with two clock times; an end under 16 characters is appended whole.
            text += " - " + (end.length() >= 16 ? end.substring(11, 16) : end);
        }
        return text;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing, so onBindViewHolder is never reached.
        return list == null ? 0 : list.size();
    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvServices;

        RecordViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_record_time);
            tvServices = itemView.findViewById(R.id.tv_record_services);
        }
    }
}
