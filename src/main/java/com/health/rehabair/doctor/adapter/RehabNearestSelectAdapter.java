/*
 * Shows RehabItemInfo names as selectable service rows whose selection lives in static index-keyed
 * maps shared by every instance of this class. Callers mark rows through setItemChecked and then
 * refresh them, for example with setPosition, which rebinds one row. On bind, the stored flag sets
 * the item view's selected state and chooses white or grey text. A tap on the row turns its text
 * white at once and forwards the index to the registered listener; the flag itself changes only
 * through setItemChecked.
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

public class RehabNearestSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private final LayoutInflater mLayoutInflater;

    public final static int TYPE_ONE = 0x00;

    public final static int TYPE_TWO = 0x01;

    public final static int TYPE_THREE = 0x02;



    private List<RehabItemInfo> list;

    /**
     * Static and shared across instances, so a flag set through one adapter shows in another.
     * Missing keys read as false.
     */
    public static SparseBooleanArray mSelectedPositions = new  SparseBooleanArray();


    /**
     * Filled by init with the same index-to-item pairs. Static, so entries from earlier lists past
     * the current size remain.
     */
    public static HashMap<Integer, RehabItemInfo> infoHashMap = new HashMap<>();
    public static SparseArray<RehabItemInfo> sparseArray = new SparseArray<>();


    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private int mPosition = -1;

    public RehabNearestSelectAdapter(Context context, List<RehabItemInfo> data) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = data;
        init();
    }

    /**
     * Records the index and rebinds only that row, so other rows keep their drawn state.
     */
    public void setPosition(int position) {
        mPosition = position;
        notifyItemChanged(position);
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Seeds a false flag and an item entry for each index of the current list. A null or empty
     * list leaves the maps as they are.
     */
    private void init() {
        if (null != list && list.size() > 0) {
            for (int i = 0;i < list.size(); ++i) {
                mSelectedPositions.put(i, false);
                infoHashMap.put(i, list.get(i));
                sparseArray.put(i, list.get(i));
            }
        }
    }

    /**
     * Changes the flag without notifying. The row shows the change only after a rebind, for
     * example setPosition(position).
     */
    public void setItemChecked(int position, boolean isChecked) {
        mSelectedPositions.put(position, isChecked);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RehabViewHolder(mLayoutInflater.inflate(R.layout.item_select_service_layout, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Bind only runs when getItemCount is above 0, so the list is non-null here.
        RehabItemInfo info = list.get(position);

        if (holder instanceof RehabViewHolder) {
            RehabViewHolder viewHolder = (RehabViewHolder) holder;
            viewHolder.mTvTitle.setText(info.getName());
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#555555"));
            // The listener sits on the whole row view, not just the title. The captured position
            // is the index at bind time, and a listener must be set before a tap.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RehabViewHolder) holder).mTvTitle.setTextColor(Color.WHITE);
                    mOnItemClickListener.onTitleItemClick(position);
                }
            });
        }


        // Example: with the flag true at index 1, row 1's item view is marked selected and its
        // text turns white; indices never stored read as false and appear unselected.
        boolean selected = mSelectedPositions.get(position);
        holder.itemView.setSelected(selected);

        // Overrides the grey set above, so after a bind the text colour matches the flag.
        if (selected) {
            ((RehabViewHolder) holder).mTvTitle.setTextColor(Color.WHITE);
        } else {
            ((RehabViewHolder) holder).mTvTitle.setTextColor(Color.parseColor("#555555"));
        }

    }


    @Override
    public int getItemCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type only; onCreateViewHolder ignores viewType.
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
     * Receives the bound index of the tapped row.
     */
    public interface OnRecyclerViewItemClickListener {
        void onTitleItemClick(int position);
    }
}
