/*
 * Lists the risk factors already chosen, each with a delete icon, and reports delete taps to the
 * host. A tap on the icon is turned into the row's current adapter position and passed to an
 * OnRecyclerViewItemClickListener registered through setOnItemDeleteClickListener. The adapter
 * never changes mRiskInfoList itself. The host is expected to remove the entry from the list it
 * passed in and then notify the adapter so the rows are redrawn. With no listener set, a tap only
 * shows a short toast.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.risk.RiskInfo;

import java.util.List;

/**
 * 风险因素 已选择的 获取设置状态
 */

public class RiskInfoCheckedAdapter extends RecyclerView.Adapter {

    private final LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * The caller's list is kept by reference, so edits the host makes to that list show up after a
     * notify call.
     */
    private List<RiskInfo> mRiskInfoList;
    private int selected = -1;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //设置删除监听器
    public void setOnItemDeleteClickListener(OnRecyclerViewItemClickListener listener) {
        // Replaces any earlier listener; passing null makes later delete taps fall back to the
        // toast.
        this.mOnItemClickListener = listener;
    }

    /**
     * 类构造器
     *
     * @param context  上下文
     * @param riskInfo list
     */
    public RiskInfoCheckedAdapter(Context context, List<RiskInfo> riskInfo) {
        mContext = context;
        mRiskInfoList = riskInfo;
        layoutInflater = LayoutInflater.from(context);

    }

    public void setSelection(int pos) {
        selected = pos;
        notifyDataSetChanged();
    }

    /**
     * 生成ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, which holds the name text and the delete icon.
        return new CategoryViewHolder(layoutInflater.inflate(R.layout.item_checked_service_view, parent, false));
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,  final int position) {
        CategoryViewHolder viewHolder=(CategoryViewHolder)holder;
        String name=mRiskInfoList.get(position).getName();
        viewHolder.tvServiceName.setText(name);
        // The icon is set again on every bind, so recycled views always show the delete image.
        viewHolder.ivDelete.setImageResource(R.mipmap.ic_delete);
        // The index is read from the holder when the delete icon is clicked, so it stays right
        // after other rows are removed.
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int currentPosition = holder.getAdapterPosition();
                    // NO_POSITION means the row is being removed or the layout is pending, so the
                    // tap is dropped instead of reporting an index that may no longer match the
                    // list.
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mOnItemClickListener.onDeleteItemClick(currentPosition);
                } else {
                    // Reached only when no delete listener was registered.
                    Toast.makeText(mContext, "mOnItemClickListener为null", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }



    /**
     * 获取数据的数量
     */
    @Override
    public int getItemCount() {
        // Null is treated as an empty list.
        return mRiskInfoList == null ? 0 : mRiskInfoList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
    // 删除
    public interface OnRecyclerViewItemClickListener {
        /**
         * Receives the index into the adapter's list of the row whose delete icon was tapped.
         */
        void onDeleteItemClick(int position);
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivDelete;
        private TextView tvServiceName;


        CategoryViewHolder(View view) {
            super(view);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_icon_delete);
            tvServiceName = (TextView) itemView.findViewById(R.id.tv_item);
        }
    }

}
