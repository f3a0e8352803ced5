/*
 * Shows the second-level risk factors as a multi-select list. Each row's checked state lives in
 * the static isSelected map, keyed by position. The constructor calls init, which fills the map
 * with false for every index of the given list. onBindViewHolder reads the map to choose the
 * background and text color, and clicks report the current adapter position to the host's
 * listener. The host is expected to flip the map entry for that position and then notify the
 * adapter to redraw.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.risk.RiskInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 风险因素 二级 recyclerview 适配器
 */

public class RiskInfoSubAdapter extends RecyclerView.Adapter {

    private final LayoutInflater layoutInflater;
    private Context mContext;
    private List<RiskInfo> mRiskInfoList;
    /**
     * Static, so every instance shares one map; constructing another adapter replaces it through
     * init and clears all earlier choices.
     */
    public static HashMap<Integer, Boolean> isSelected;

    private OnItemClickListener mOnItemClickListener;
    //设置监听器
    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickListener = mOnItemClickLitener;
    }

    /**
     *类构造器
     *
     * @param context    上下文
     * @param riskInfo  list
     */
    public RiskInfoSubAdapter(Context context, List<RiskInfo> riskInfo) {
        mContext = context;
        mRiskInfoList = riskInfo;
        layoutInflater = LayoutInflater.from(context);
        // Needs a non-null list, because init reads its size without a null check.
        init(); //初始化
    }

    /**
     * Sets every current position to unchecked. Example: a list of 3 items gives {0=false,
     * 1=false, 2=false}. It must be called again after items are added, because binding expects an
     * entry for every position.
     */
    public void init() {
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据
        for (int i = 0; i < mRiskInfoList.size(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * 生成ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(layoutInflater.inflate(R.layout.title_select_title_item, parent, false));
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        final CategoryViewHolder viewHolder=(CategoryViewHolder)holder;

        // The value is unboxed in the next check, so each bound position must have an entry in the
        // map.
        Boolean cur = isSelected.get(position);
        String name = mRiskInfoList.get(position).getName();
        viewHolder.mTvTitle.setText(name);
        // Checked rows get the selected flag, the checked background and white text; unchecked
        // rows get the normal background and gray text.
        if (cur) {
            viewHolder.itemView.setSelected(true);
            holder.itemView.setBackgroundResource(R.drawable.list_item_checked);
            viewHolder.mTvTitle.setTextColor(Color.WHITE);
        } else {
            viewHolder.itemView.setSelected(false);
            holder.itemView.setBackgroundResource(R.drawable.item_normal);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FF555555"));
        }
        // The click listener is only attached if a listener was registered before binding.
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position at click time; the adapter does not change isSelected
                    // itself.
                    mOnItemClickListener.onItemClick(viewHolder.itemView,viewHolder.getAdapterPosition());
                }
            });
        }
    }



    /**
     * 获取数据的数量
     */
    @Override
    public int getItemCount() {
        // Returns 0 for a null list.
        return mRiskInfoList == null ? 0 : mRiskInfoList.size();
    }


    public void setSelectedPositionNoNotify(int pos, List<CategoryInfo> list) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        CategoryViewHolder(View view) {
            super(view);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
