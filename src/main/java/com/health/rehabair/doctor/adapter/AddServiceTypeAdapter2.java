/*
 * Shows a list of TaskItemInfo entries in a RecyclerView. Each row has a name, a category/regimen
 * subtitle, a duration in minutes, a delete icon and a device-occupied icon. The caller owns the
 * list and edits it through updateData, addNewItem, deleteItem and move, each followed by its
 * RecyclerView notification. setPosition selects at most one row whose occupied icon is visible;
 * it sends no notification itself, so the change only appears on rows bound afterwards. Row taps
 * go to the OnItemClickListener with the layout position read at tap time.
 */
package com.health.rehabair.doctor.adapter;

import android.text.TextUtils;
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

public class AddServiceTypeAdapter2 extends RecyclerView.Adapter<AddServiceTypeAdapter2.ViewHolder> {

    /**
     * The caller's list, held by reference, so adds, removes and moves here change the caller's
     * list too. A null list shows no rows.
     */
    private List<TaskItemInfo> mData = null;
    private OnItemClickListener onItemClickListener;

    /**
     * -1 matches no row index, so by default every occupied icon is hidden.
     */
    private int mPosition = -1;//显示设备占用图标的位置

    /**
     * Only stores the index. Rows already on screen keep their icon state until they are rebound,
     * for example after the caller notifies a change.
     */
    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public AddServiceTypeAdapter2(List<TaskItemInfo> mData) {

        this.mData = mData;
    }

    public interface OnItemClickListener{
        void onItemSelectServiceTypeClick(View view, int position);
        void onItemSelectServiceDurationClick(View view, int position);
        void onItemDeleteServiceClick(View view, int position);
        void onItemDeviceOccupyClick(View view, int position);
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void updateData(List<TaskItemInfo> roleList) {
        this.mData = roleList;
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use, appends at the end, and notifies the new last index (size - 1
     * after the add).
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
        // A missing or empty list is left unchanged. Otherwise the position must be within
        // 0..size-1 for List.remove.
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

        // Uses item_select_service_new, which has the extra subtitle and occupied-icon views that
        // the ViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_service_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TaskItemInfo serviceInfo = this.mData.get(position);
        String serviceName = serviceInfo.getName();
        Integer serviceDuration = serviceInfo.getServiceDuration();

        // A null or empty name is written as an empty string, so a recycled row drops the previous
        // item's name.
        if(!TextUtils.isEmpty(serviceName)) {
            holder.mServiceName.setText(serviceName);
        }else{
            holder.mServiceName.setText("");
        }

        // For example, category Knee with regimen Stage1 shows Knee/Stage1, and an empty regimen
        // shows just Knee. A null category with a regimen becomes null/Stage1 through string
        // concatenation.
        String regimenName = serviceInfo.getRegimenName();
        String categoryName = serviceInfo.getCategoryName();

        // A missing regimen name leaves the category alone, without the slash.
        holder.mServiceSubName.setText(TextUtils.isEmpty(regimenName) ? categoryName : categoryName + "/" + regimenName);

        // 设备占用
        if (mPosition == position) {
            // Both branches set visibility, so a recycled row that showed the icon hides it again
            // when it no longer matches mPosition.
            holder.ivDeviceOccupy.setVisibility(View.VISIBLE);
        } else {
            holder.ivDeviceOccupy.setVisibility(View.GONE);
        }

        // A null duration shows as 0 min, so recycled rows never keep stale text.
        if(serviceDuration != null) {
            holder.mServiceDuration.setText(serviceDuration + " min");
        }else{
            holder.mServiceDuration.setText("0 min");
        }

        holder.mServiceDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Reads the position at tap time, so it stays right after rows shift without a
                // rebind.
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


        // Passes the occupied icon itself as the view, so the listener can anchor UI to it.
        holder.ivDeviceOccupy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    int clickPosition = holder.getLayoutPosition();
                    onItemClickListener.onItemDeviceOccupyClick(holder.ivDeviceOccupy, clickPosition);
                }
            }
        });


        // A tap on the name also goes to onItemDeviceOccupyClick, but passes the whole row view
        // instead of the icon.
        holder.mServiceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    int clickPosition = holder.getLayoutPosition();
                    onItemClickListener.onItemDeviceOccupyClick(holder.itemView, clickPosition);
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
        // The item ends up at targetPosition, where notifyItemMoved shows it.
        // Example: [A,B,C,D] with move(0,3) gives [B,C,D,A].
        TaskItemInfo model = this.mData.remove(fromPosition);
        this.mData.add(targetPosition, model);
        // 刷新UI
        notifyItemMoved(fromPosition, targetPosition);
    }

    /**
     * Looks up the five row views once per inflated row. The occupied icon is final because it is
     * only assigned here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mServiceName;
        TextView mServiceSubName;
        TextView mServiceDuration;
        ImageView mServiceDelete;
        private final ImageView ivDeviceOccupy;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mServiceName = itemView.findViewById(R.id.tv_service_name);
            mServiceSubName = itemView.findViewById(R.id.tv_service_sub_name);
            mServiceDuration = itemView.findViewById(R.id.tv_service_duration_u);
            mServiceDelete = itemView.findViewById(R.id.iv_delete_service);
            ivDeviceOccupy = itemView.findViewById(R.id.iv_device_occupy);
        }
    }
}
