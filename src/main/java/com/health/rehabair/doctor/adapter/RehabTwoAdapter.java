/*
 * Shows rehab regimen names as a single-type list and highlights the row whose name matches the
 * last clicked or preset regimen. Row clicks go through the shared listener built in the
 * constructor, which reads the row index from the view's tag, records that row's name through
 * setSelectedPosition, redraws, and then reports the index to the outside OnItemClickListener. The
 * constructor list drives binding and item count, while mData is only assigned by
 * setSelectedPositionNoNotify. setSelectedPosition therefore changes nothing until that method has
 * supplied a list.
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
import com.jalvofen.health.core.domain.rehab.RehabRegimen;

import java.util.List;

/**
 * 第二个recyclerview 适配器
 */

public class RehabTwoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //定义几个标签
    public static final int TYPE_ONE=0;
    /**
     * Only TYPE_TWO is ever returned by getItemViewType, so every row uses the same layout.
     */
    public static final int TYPE_TWO=1;
    public static final int TYPE_THREE=2;

    private Context context;
    private List<RehabRegimen> list;
    private LayoutInflater mLayoutInflater;
    /**
     * Used for selection lookups only; it stays null until setSelectedPositionNoNotify assigns it.
     */
    private List<RehabRegimen> mData;

    private int selectedPos = -1;// 标记点击位置,需要初始化
    /**
     * Rows are matched by this name, not by index, so every row whose name equals it is drawn as
     * selected.
     */
    private String selectedText = "";
    /**
     * Compared with the bound position in onBindViewHolder, but its result is always overwritten
     * by the name check that follows.
     */
    private int mPosition = -1;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Does nothing when mData is null or pos is past its end; otherwise stores the row's name and
     * redraws every row so the old highlight is cleared and the new one is applied.
     */
    private void setSelectedPosition(int pos) {
        if (mData != null) {
            if(pos<mData.size()){
                selectedPos=pos;
                RehabRegimen bean = mData.get(selectedPos);
                selectedText = bean.getName();
                notifyDataSetChanged();
            }
        }

    }



    /**
     * Only stores the value and does not refresh, so the change shows after the next rebind.
     */
    public void setPosition(int p) {
        mPosition = p;
    }

    /**
     * Negative positions are ignored entirely; otherwise both lists are replaced by the given
     * list. The name is only updated when the index fits, and nothing is redrawn, so the caller
     * must call notifyDataSetChanged. Example: pos 1 with names [A, B] sets selectedText to "B".
     */
    public void setSelectedPositionNoNotify(int pos, List<RehabRegimen> list) {
        if (pos >= 0) {
            this.selectedPos = pos;
            this.mData=list;
            this.list=list;
            if (mData != null && pos<mData.size()) {
                RehabRegimen bean = mData.get(pos);
                selectedText = bean.getName();
            }
        }
    }

    /**
     * 类构造器
     *
     * @param context
     *            上下文
     * @param rehabRegimens
     *            list
     */
    public RehabTwoAdapter(Context context, List<RehabRegimen> rehabRegimens) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = rehabRegimens;
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag read here is the position stored by onBindViewHolder on the row view.
                selectedPos = (int) v.getTag();
                setSelectedPosition(selectedPos);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, selectedPos);
                }
            }
        };
    }

    private View.OnClickListener onClickListener;
    /**
     * 生成ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RehabViewTwoHolder(mLayoutInflater.inflate(R.layout.title_select_title_item,parent,false));
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Reads from list, the constructor's list (or the one from setSelectedPositionNoNotify),
        // so the position must be within that list.
        final String name = list.get(position).getName();
        RehabViewTwoHolder viewHolder =(RehabViewTwoHolder)holder;


        viewHolder.mTvTitle.setText(name);
        viewHolder.mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RehabViewTwoHolder) holder).mTvTitle.setBackgroundResource(R.drawable.window_appoint_item_checked);
                ((RehabViewTwoHolder) holder).mTvTitle.setTextColor(Color.WHITE);
            }
        });
        if (mPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.window_appoint_item_checked);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FFB858"));
        } else {
            holder.itemView.setBackgroundResource(R.drawable.item_normal);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FF555555"));
        }

        // Runs after the mPosition check and sets the same background and text color, so the name
        // match decides the final look. Example: with selectedText "A" and rows [A, B], row 0 gets
        // the checked background and row 1 the normal one.
        if (selectedText != null && selectedText.equals(name)) {
            holder.itemView.setBackgroundResource(R.drawable.window_appoint_item_checked);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FFB858"));
        } else {
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FF555555"));
            holder.itemView.setBackgroundResource(R.drawable.item_normal);
        }

        // Re-tagging on every bind keeps the index current when a recycled view is reused for
        // another row.
        holder.itemView.setTag(position);// 为position设置唯一标签，以便后续处理事件
        holder.itemView.setOnClickListener(onClickListener);
        viewHolder.mTvTitle.setOnClickListener(onClickListener);
        viewHolder.mTvTitle.setOnClickListener(onClickListener);
    }

    //点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 获取数据的数量
     */
    @Override
    public int getItemCount() {
        // A null list yields an empty view rather than an exception.
        return list==null?0:list.size();
    }

    /**
     * 所有条目都使用同一种布局类型
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_TWO;
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    static class RehabViewTwoHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        RehabViewTwoHolder(View view) {
            super(view);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }

}
