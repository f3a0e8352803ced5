/*
 * Binds a caller-owned list of RehabSummary entries to item_summary_list rows showing title,
 * doctor name and creation time. An empty title falls back to a string resource, and a null doctor
 * or time shows as empty text, so a recycled row never keeps another summary's values. Taps
 * resolve the summary from the holder's current position and pass the list's own object to the
 * listener.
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
import com.jalvofen.health.core.domain.rehab.RehabSummary;

import java.util.List;

/**
 * 康复总结列表 Adapter：每行显示标题、医生和创建时间，点击把该总结交给监听器。
 */
public class SummaryListAdapter extends RecyclerView.Adapter<SummaryListAdapter.SummaryViewHolder> {
    private final Context context;
    private final List<RehabSummary> list;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnRecyclerViewItemClickListener onItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RehabSummary data);
    }

    public SummaryListAdapter(Context context, List<RehabSummary> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_summary_list, parent, false);
        return new SummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SummaryViewHolder holder, int position) {
        RehabSummary summary = list.get(position);
        String title = summary.getTitle();
        holder.tvTitle.setText(TextUtils.isEmpty(title) ? context.getString(R.string.summary_no_title) : title);
        holder.tvDoctor.setText(summary.getDoctorName() == null ? "" : summary.getDoctorName());
        holder.tvTime.setText(summary.getCreatedTime() == null ? "" : summary.getCreatedTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so inserts or removals after binding don't hand the listener
                // the wrong summary; NO_POSITION taps are dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, list.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    static class SummaryViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDoctor;
        TextView tvTime;

        SummaryViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_summary_title);
            tvDoctor = itemView.findViewById(R.id.tv_summary_doctor);
            tvTime = itemView.findViewById(R.id.tv_summary_time);
        }
    }
}
