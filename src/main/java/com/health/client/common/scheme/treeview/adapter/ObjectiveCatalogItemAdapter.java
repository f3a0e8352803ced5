/*
 * Adapter that draws each SimpleItem as a name and a checkbox. Which rows show as ticked comes
 * from the static mSelectedPositions map, keyed by row position. The adapter only reads that map;
 * the host edits it and then calls notifyItemChanged. Row clicks are forwarded with their position
 * to the listener given to setOnItemClickListener.
 */
package com.health.client.common.scheme.treeview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.item.SimpleItem;

import java.util.List;

/**
 * 康复处方评估项目类目 ItemAdapter
 */
public class ObjectiveCatalogItemAdapter extends RecyclerView.Adapter<ObjectiveCatalogItemAdapter.CatalogItemViewHolder> {

    /**
     * Static, so every instance and every screen using this adapter share one map, and it keeps
     * its values between screens. Keys are positions, not items.
     */
    public static SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    private Context mContext;
    private List<SimpleItem> mStringList;
    private LayoutInflater layoutInflater;
    private OnItemClickListener mOnItemClickListener;

    public ObjectiveCatalogItemAdapter(Context context, List<SimpleItem> list) {
        this.mContext = context;
        this.mStringList = list;
        layoutInflater = LayoutInflater.from(mContext);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Clears ticks only for positions that exist in the list at construction; keys beyond its
        // size keep their earlier values.
        for (int i = 0; i < mStringList.size(); i++) {
            mSelectedPositions.put(i, false);
        }
    }


    /**
     * 创建ViewHolder
     */
    @Override
    public CatalogItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.catalog_item_layout, parent, false);
        return new CatalogItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CatalogItemViewHolder holder, final int position) {
        //获取当前内容
        SimpleItem item = mStringList.get(position);
        String simpleItemCatalogName = item.value;


        if (!TextUtils.isEmpty(simpleItemCatalogName)) {
            holder.tvCatalogName.setText(simpleItemCatalogName);
        } else {
            holder.tvCatalogName.setText("");
        }
        // SparseBooleanArray.get returns false for positions never put, so unknown rows show
        // unticked.
        Boolean isChecked = mSelectedPositions.get(position);
        //保证选中和选中的背景一致
        holder.mCheckBox.setChecked(isChecked);
        holder.itemView.setSelected(isChecked);
        Boolean checked = item.isChecked;
        //这里只是做展示作用,修改请使用mSelectedPositions，并且调用 notifyItemChanged(position);方法
        if (checked) {
            holder.mCheckBox.setChecked(checked);
        }
        if (mOnItemClickListener != null) {
            // The click handler is attached only if a listener was already set at bind time; rows
            // bound before setOnItemClickListener get none until they are rebound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed on is the one captured at bind time.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    /**
     * 获取列表元素的数量
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mStringList == null ? 0 : mStringList.size();
    }

    /* 项目类目ItemViewHolder类 */
    public class CatalogItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvCatalogName;

        CheckBox mCheckBox;

        public CatalogItemViewHolder(View itemView) {
            super(itemView);
            tvCatalogName = itemView.findViewById(R.id.tv_catalog_name);  //项目类别名称
            mCheckBox = itemView.findViewById(R.id.checkbox);      //项目类别名称前面的CheckBox
        }

    }

    /**
     * 定义一个点击事件的接口
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * 向外暴露的替代原声点击事件的方法
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
