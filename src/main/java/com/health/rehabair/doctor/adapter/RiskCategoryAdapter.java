/*
 * Shows the first level of risk-factor categories as a list in which at most one position is drawn
 * as selected. The host calls setSelection with an index, which redraws every row.
 * onBindViewHolder compares each position with that index to set the row's selected state and text
 * color. Clicks are forwarded as the holder's current adapter position to an OnItemClickListener,
 * if one was registered before the rows were bound.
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

import java.util.List;

/**
 * 风险因素 一级 recyclerview 适配器
 */

public class RiskCategoryAdapter extends RecyclerView.Adapter {

    private final LayoutInflater layoutInflater;
    private Context mContext;
    private List<CategoryInfo> mCategoryInfoList;
    /**
     * -1 matches no row, so nothing is highlighted until setSelection is called.
     */
    private int selected = -1;
    private OnItemClickListener mOnItemClickListener;
    //设置监听器
    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        // Must be set before rows are bound: onBindViewHolder only attaches a click listener when
        // this field is non-null, and rows already bound without one stay unclickable until
        // rebound.
        this.mOnItemClickListener = mOnItemClickLitener;
    }

    /**
     *类构造器
     *
     * @param context    上下文
     * @param categoryInfoList  list
     */
    public RiskCategoryAdapter(Context context, List<CategoryInfo> categoryInfoList) {
        mContext = context;
        mCategoryInfoList = categoryInfoList;
        layoutInflater = LayoutInflater.from(context);

    }

    /**
     * Redraws all rows so the previously selected row loses its state. Any value outside the list,
     * such as -1, leaves every row unselected.
     */
    public void setSelection(int pos) {
        selected = pos;
        notifyDataSetChanged();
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final CategoryViewHolder viewHolder= (CategoryViewHolder) holder;
        String name = mCategoryInfoList.get(position).getName();
        viewHolder.mTvTitle.setText(name);
        if (selected == position) {
            // The selected flag lets the item's background react to selection, while the text
            // color is set directly here.
            viewHolder.itemView.setSelected(true);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FFB858"));
        } else {
            viewHolder.itemView.setSelected(false);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FF555555"));
        }
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time, so it
                    // reflects later inserts or removals; it can be RecyclerView.NO_POSITION while
                    // the layout is updating.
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
        // Returns 0 for a null list, so the adapter can be built before the categories are loaded.
        return mCategoryInfoList == null ? 0 : mCategoryInfoList.size();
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
