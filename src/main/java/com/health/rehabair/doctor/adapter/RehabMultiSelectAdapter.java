/*
 * Lists RehabItemInfo names as tappable rows and keeps per-row selection in static index-keyed
 * maps, so every instance of this class reads and writes the same state. The constructor seeds
 * those maps from its initial list. On bind, each row gets its name, grey text and its item view's
 * selected flag from mSelectedPositions. Tapping a title turns its text white and reports the
 * index to the OnRecyclerViewItemClickListener, which must be set before any tap.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

import java.util.HashMap;
import java.util.List;

public class RehabMultiSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private final LayoutInflater mLayoutInflater;

    public final static int TYPE_ONE = 0x00;

    public final static int TYPE_TWO = 0x01;

    public final static int TYPE_THREE = 0x02;



    private List<RehabItemInfo> list;

    /**
     * Static, so it outlives any single adapter and is shared by all instances. Absent keys read
     * as false.
     */
    public static SparseBooleanArray mSelectedPositions = new  SparseBooleanArray();


    /**
     * Both maps receive the same index-to-item pairs in init. Being static, they keep entries
     * written by earlier instances.
     */
    public static HashMap<Integer, RehabItemInfo> infoHashMap = new HashMap<>();
    public static SparseArray<RehabItemInfo> sparseArray = new SparseArray<>();


    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private int mPosition = -1;

    public RehabMultiSelectAdapter(Context context, List<RehabItemInfo> data) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = data;
        init();
    }

    public void setPosition(int position) {
        mPosition = position;
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * position 不小于 0 时替换列表数据
     */
    public void setSelectedPositionNoNotify(int position, List<RehabItemInfo> data) {
        // A negative index leaves the list untouched. In either case the selection maps are not
        // re-seeded and no redraw is requested.
        if (position >= 0) {
            this.list = data;
        }
    }

    private void init() {
        // Marks each index of the current list unselected and stores its item. Indices at or past
        // the list size keep whatever earlier lists stored; a null or empty list changes nothing.
        if (null != list && list.size() > 0) {
            for (int i = 0;i < list.size(); ++i) {
                mSelectedPositions.put(i, false);
                infoHashMap.put(i, list.get(i));
                sparseArray.put(i, list.get(i));
            }
        }
    }

    private void setItemChecked(int position, boolean isChecked) {
        mSelectedPositions.put(position, isChecked);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RehabViewHolder(mLayoutInflater.inflate(R.layout.item_select_type_selector, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // getItemCount returns 0 for a null list, so bind only runs with a non-null list.
        RehabItemInfo info = list.get(position);

        if (holder instanceof RehabViewHolder) {
            RehabViewHolder viewHolder = (RehabViewHolder) holder;
            viewHolder.mTvTitle.setText(info.getName());
            // The colour is reset on every bind, because a recycled holder keeps the white set by
            // an earlier tap.
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#555555"));
            viewHolder.mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RehabViewHolder) holder).mTvTitle.setTextColor(Color.WHITE);
                    // The position is captured at bind time, and the listener must already be set.
                    mOnItemClickListener.onTitleItemClick(position);
                }
            });
        }

        // Applies the shared flag for this index, or false when the index was never stored.
        holder.itemView.setSelected(mSelectedPositions.get(position));

    }


    @Override
    public int getItemCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type is reported; onCreateViewHolder does not read viewType.
        return TYPE_TWO;
    }


    static class RehabViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        RehabViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }


    /**
     * Receives the bound index of the tapped title.
     */
    public interface OnRecyclerViewItemClickListener {
        void onTitleItemClick(int position);
    }
}
