/*
 * Shows an editable list of TaskItemInfo entries in a RecyclerView, one row per item with its
 * name, its duration in minutes and a delete icon. The caller hands in the list and can later
 * replace it with updateData or change it in place through addNewItem, deleteItem and move. Each
 * of these edits the list first and then sends the matching RecyclerView notification. Taps on a
 * row's name, duration or delete icon go to the OnItemClickListener set by setOnItemClickListener,
 * along with the row's layout position at the time of the tap.
 */
package com.health.rehabair.doctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.ArrayList;
import java.util.List;

public class AddServiceTypeAdapter extends RecyclerView.Adapter<AddServiceTypeAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference. The adapter adds, removes and reorders entries in this
     * same list, so the caller sees those edits. A null list shows no rows.
     */
    private List<TaskItemInfo> mData = null;
    private OnItemClickListener onItemClickListener;

    public AddServiceTypeAdapter(List<TaskItemInfo> mData) {

        this.mData = mData;
    }

    /**
     * Each callback receives the tapped view and the row position read when the tap happens.
     */
    public interface OnItemClickListener{
        void onItemSelectServiceTypeClick(View view, int position);
        void onItemSelectServiceDurationClick(View view, int position);
        void onItemDeleteServiceClick(View view, int position);
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Replaces the list by reference and redraws every row. Passing null empties the view, because
     * getItemCount then returns 0.
     */
    public void updateData(List<TaskItemInfo> roleList) {
        this.mData = roleList;
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use if none was given, appends the new item, then notifies the new
     * last index. For example, with 3 items the new one lands at index 3 and notifyItemInserted(3)
     * is sent.
     */
    public void addNewItem(TaskItemInfo serviceInfo) {
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        }
        // 更新数据源
        this.mData.add(this.mData.size(), serviceInfo);
        // 刷新UI
        notifyItemInserted(mData.size() - 1);
    }

    /**
     * 删除某项
     */
    public void deleteItem(int position) {
        // A missing or empty list is left unchanged. On a non-empty list, the position goes
        // straight to List.remove, so it must be within 0..size-1.
        if ((this.mData == null) || (this.mData.isEmpty())) {
            return;
        }

        // 更新数据源
        this.mData.remove(position);
        // 刷新UI
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false so that RecyclerView adds the row itself, while the parent still
        // supplies the layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Holders are recycled across positions, so every text and listener is set again on each
        // bind.
        TaskItemInfo serviceInfo = this.mData.get(position);
        String serviceName = serviceInfo.getName();
        Integer serviceDuration = serviceInfo.getServiceDuration();

        holder.mServiceName.setText(serviceName);
        // A null duration shows as 0 min, so a recycled row never keeps the previous item's
        // duration.
        if(serviceDuration != null) {
            holder.mServiceDuration.setText(serviceDuration + " min");
        }else{
            holder.mServiceDuration.setText("0 min");
        }

        holder.mServiceDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The position is read when the tap happens, not captured at bind time. This keeps
                // it correct after inserts, removes or moves that did not rebind this row.
                int clickPosition = holder.getLayoutPosition();
                onItemClickListener.onItemDeleteServiceClick(holder.itemView, clickPosition);
            }
        });

        holder.mServiceDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    int clickPosition = holder.getLayoutPosition();
                    onItemClickListener.onItemSelectServiceDurationClick(holder.mServiceDuration, clickPosition);
                }
            }
        });

        holder.mServiceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    int clickPosition = holder.getLayoutPosition();
                    onItemClickListener.onItemSelectServiceTypeClick(holder.itemView, clickPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return this.mData == null ? 0 : this.mData.size();
    }

    /**
     * 移动条目到目标位置
     *
     * @param fromPosition 原始位置
     * @param targetPosition 目标位置
     */
    public void move(int fromPosition, int targetPosition) {
        // Removing shifts later items down by one, so inserting at the target leaves the item at
        // targetPosition.
        // Example: [A,B,C,D] with move(0,3) removes A to give [B,C,D], then inserts at 3 for
        // [B,C,D,A]; move(3,0) gives [D,A,B,C].
        TaskItemInfo model = this.mData.remove(fromPosition);
        this.mData.add(targetPosition, model);
        // 刷新UI
        notifyItemMoved(fromPosition, targetPosition);
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mServiceName;
        TextView mServiceDuration;
        ImageView mServiceDelete;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mServiceName = itemView.findViewById(R.id.tv_service_name);
            mServiceDuration = itemView.findViewById(R.id.tv_service_duration_u);
            mServiceDelete = itemView.findViewById(R.id.iv_delete_service);
        }
    }
}
