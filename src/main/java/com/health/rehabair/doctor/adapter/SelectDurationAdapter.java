/*
 * Lists the selected service tasks with their names and durations from mAllotDurationBeanList,
 * which shows nothing until setAllotDurationBeanList supplies it and refreshes the view. Tapping
 * the delete icon or the duration text reports the bound position through
 * IModifyDurationInterface, which must be registered before any tap. The constructor's mData list
 * is touched only by move.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.List;

public class SelectDurationAdapter extends RecyclerView.Adapter<SelectDurationAdapter.ViewHolder> {
    private Context context;
    /**
     * The list that is displayed; getItemCount treats null as empty.
     */
    private List<TaskItemInfo> mAllotDurationBeanList;
    private IModifyDurationInterface modifyCountInterface;
    /**
     * The list given to the constructor; in this adapter only move reads or changes it.
     */
    private List<TaskItemInfo> mData;

    public SelectDurationAdapter(Context context, List<TaskItemInfo> mData) {
        this.context = context;
        this.mData = mData;
    }

    public void setAllotDurationBeanList(List<TaskItemInfo> allotDurationBeanList) {
        this.mAllotDurationBeanList = allotDurationBeanList;
        // A full refresh, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public void setModifyCountInterface(IModifyDurationInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    /**
     * Both callbacks receive the position captured when the row was bound, along with the tapped
     * view.
     */
    public interface IModifyDurationInterface {


        void onItemDeleteServiceClick(View view, int position);

        void doSelectDuration(int position,View view);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_allot_layout_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Rows read from mAllotDurationBeanList, not from mData.
        final TaskItemInfo taskItemInfo = mAllotDurationBeanList.get(position);
        holder.tvCommodityName.setText(taskItemInfo.getName());

        Integer duration = taskItemInfo.getServiceDuration();
        // A null duration shows "0min"; a duration of 30 shows "30min".
        if(duration!=null){
            holder.tvSelectDuration.setText(duration+"min");
        }else {
            holder.tvSelectDuration.setText("0min");
        }

        // The callback is called with no null check, so setModifyCountInterface must be called
        // before the user taps.
        holder.ivDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCountInterface.onItemDeleteServiceClick(holder.ivDeleteItem, position);
            }
        });

        holder.tvSelectDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCountInterface.doSelectDuration(position,holder.tvSelectDuration);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero until setAllotDurationBeanList is given a non-null list.
        return mAllotDurationBeanList == null ? 0 : mAllotDurationBeanList.size();
    }


    /**
     * The item ends up at targetPostion, where notifyItemMoved shows it. For example, [A,B,C,D]
     * with move(0, 3) gives [B,C,D,A]. Only mData is changed. The list that is displayed is
     * untouched.
     */
    public void move(int oldPosition, int targetPostion) {
        mData.add(targetPostion, mData.remove(oldPosition));
        notifyItemMoved(oldPosition, targetPostion);
    }

    /**
     * Holds the delete icon, the service name and the tappable duration text of one row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDeleteItem;
        TextView tvCommodityName;

        TextView tvSelectDuration;

        public ViewHolder(View itemView) {
            super(itemView);

            ivDeleteItem = itemView.findViewById(R.id.iv_delete_service);
            tvCommodityName = itemView.findViewById(R.id.tv_commodity_name);
            tvSelectDuration = itemView.findViewById(R.id.tv_service_duration_u);
        }
    }


    /**
     * Uses the position as the id; RecyclerView uses item ids only when stable ids are enabled.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
