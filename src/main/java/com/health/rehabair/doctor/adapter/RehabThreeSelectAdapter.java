/*
 * Shows RehabItemInfo names as selectable service rows, keeping per-index selection flags in
 * static maps shared by every instance of this class. setSelectedPositionNoNotify swaps in a new
 * list and resets the flag of each of its indices to false. setItemChecked changes a single flag,
 * and setPosition rebinds one row so that change becomes visible. On bind, each row's item view
 * gets its selected state and white or grey text from its flag; a tap anywhere on the row forwards
 * the index to the listener without changing any state itself.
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

public class RehabThreeSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private final LayoutInflater mLayoutInflater;

    public final static int TYPE_ONE = 0x00;

    public final static int TYPE_TWO = 0x01;

    public final static int TYPE_THREE = 0x02;



    private List<RehabItemInfo> list;

    /**
     * Static, so all instances share one set of flags. Lookups of keys that were never stored
     * return false.
     */
    public static SparseBooleanArray mSelectedPositions = new  SparseBooleanArray();


    /**
     * Written in init with index-to-item pairs. Being static, they keep entries beyond the current
     * list's size from earlier lists.
     */
    public static HashMap<Integer, RehabItemInfo> infoHashMap = new HashMap<>();
    public static SparseArray<RehabItemInfo> sparseArray = new SparseArray<>();


    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private int mPosition = -1;

    public RehabThreeSelectAdapter(Context context, List<RehabItemInfo> data) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = data;
        init();
    }

    /**
     * Stores the index and rebinds only that row, which is how a flag changed through
     * setItemChecked becomes visible.
     */
    public void setPosition(int position) {
        mPosition = position;
        notifyItemChanged(position);
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * 替换列表数据并重置选中状态
     */
    public void setSelectedPositionNoNotify(int position, List<RehabItemInfo> data) {
        // Replaces the rows and clears their flags through init, without any redraw; the caller
        // refreshes afterwards. Example: a new list of 3 items sets flags 0 to 2 to false, while a
        // flag at index 5 from an older list stays as it was.
        this.list = data;
        init();
    }

    /**
     * Public, so callers can clear every flag for the current list. A null or empty list changes
     * nothing.
     */
    public void init() {
        if (null != list && list.size() > 0) {
            for (int i = 0;i < list.size(); ++i) {
                mSelectedPositions.put(i, false);
                infoHashMap.put(i, list.get(i));
                sparseArray.put(i, list.get(i));
            }
        }
    }

    /**
     * Updates the shared flag only. Nothing redraws until the row is rebound.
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

        // Bind runs only when getItemCount is above 0, so the list is non-null.
        RehabItemInfo info = list.get(position);

        if (holder instanceof RehabViewHolder) {
            RehabViewHolder viewHolder = (RehabViewHolder) holder;
            viewHolder.mTvTitle.setText(info.getName());
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#555555"));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap changes no colour or flag here; the row's look changes only after
                    // its flag is set and the row is rebound. A listener must be set before a tap.
                    mOnItemClickListener.onTitleItemClick(position);
                }
            });
        }


        // Example: with the flag true at index 2, row 2's item view is selected and its text turns
        // white; all other rows stay grey.
        boolean selected = mSelectedPositions.get(position);
        holder.itemView.setSelected(selected);

        // Overrides the grey set above, so after each bind the text colour agrees with the flag.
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
        // Single view type; viewType is not read in onCreateViewHolder.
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
