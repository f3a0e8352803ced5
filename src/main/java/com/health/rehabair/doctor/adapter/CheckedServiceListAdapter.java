/*
 * Shows the names of RehabItemInfo entries in a RecyclerView, each with a delete icon. The caller
 * supplies the list and can replace it with setList, while addNewItem and deleteItem edit that
 * same list in place with matching notifications. A tap on a delete icon only reports the position
 * to the listener set by setOnItemDeleteClickListener, which can then call deleteItem. Without a
 * listener, a short toast appears instead.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

import java.util.ArrayList;
import java.util.List;

public class CheckedServiceListAdapter extends RecyclerView.Adapter<CheckedServiceListAdapter.ViewHolder> {

    Context mContext;
    List<RehabItemInfo> mData;
    /**
     * Created once from the constructor's context and reused for every row.
     */
    LayoutInflater layoutInflater;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    public CheckedServiceListAdapter(Context mContext, List<RehabItemInfo> mData){
        this.mContext = mContext;
        this.mData = mData;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * 添加条目
     */
    public void addNewItem(RehabItemInfo serviceInfo) {
        // Creates the list on first use, appends at the end, and notifies the new last index.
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
        // Missing or empty lists are ignored. After a removal, the full notifyDataSetChanged
        // rebinds every row, so each delete icon's listener picks up its shifted position.
        if ((this.mData == null) || (this.mData.isEmpty())) {
            return;
        }

        // 更新数据源
        this.mData.remove(position);
        // 刷新UI
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }


    public interface OnRecyclerViewItemClickListener {
        void onDeleteItemClick(int position);
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.item_checked_service_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String name = mData.get(position).getName();
        holder.tvServiceName.setText(name);

        holder.ivDelete.setImageResource(R.mipmap.ic_delete);
        // The position is the one captured at this bind. This holds because deleteItem's full
        // refresh rebinds the rows that shift.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onDeleteItemClick(position);
                } else {
                    Toast.makeText(mContext, "mOnItemClickListener为null", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mData == null ? 0 : this.mData.size();
    }

    /**
     * Replaces the list by reference and redraws every row. Null shows no rows.
     */
    public void setList(List<RehabItemInfo> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public void setOnItemDeleteClickListener(
            OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivDelete;
        private TextView tvServiceName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_icon_delete);
            tvServiceName = itemView.findViewById(R.id.tv_item);
        }
    }
}
