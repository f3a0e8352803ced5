/*
 * Shows RehabItemInfo names as single-select title rows, where the highlighted row is the index
 * last passed to setPosition. Tapping a title immediately gives that title the checked background
 * and orange text, then reports the index to the listener. setPosition does not request a redraw,
 * so the caller refreshes the adapter to move the highlight. On each bind, the row matching
 * mPosition gets the checked background and orange text, and the other rows get the normal
 * background and dark grey text.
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
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

import java.util.List;

public class RehabThreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private final LayoutInflater mLayoutInflater;

    public final static int TYPE_ONE = 0x00;

    public final static int TYPE_TWO = 0x01;

    public final static int TYPE_THREE = 0x02;



    private List<RehabItemInfo> list;



    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * The starting value -1 matches no row, so nothing is highlighted until setPosition is called.
     */
    private int mPosition = -1;

    public RehabThreeAdapter(Context context, List<RehabItemInfo> data) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = data;
    }

    /**
     * Does not notify; the new highlight shows only after the caller triggers a rebind.
     */
    public void setPosition(int position) {
        mPosition = position;
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RehabViewHolder(mLayoutInflater.inflate(R.layout.title_select_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // getItemCount is 0 for a null list, so the list is non-null whenever bind runs.
        RehabItemInfo info = list.get(position);

        if (holder instanceof RehabViewHolder) {
            RehabViewHolder viewHolder = (RehabViewHolder) holder;
            viewHolder.mTvTitle.setText(info.getName());
            // The click feedback is painted directly on the title before any redraw, so it appears
            // immediately.
            viewHolder.mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RehabViewHolder) holder).mTvTitle.setBackgroundResource(R.drawable.window_appoint_item_checked);
                    ((RehabViewHolder) holder).mTvTitle.setTextColor(Color.parseColor("#FFB858"));
                    // The position is the index captured at bind time, and a listener is expected
                    // to be set before a tap.
                    mOnItemClickListener.onTitleItemClick(position);
                }
            });
        }

        // The highlight depends only on mPosition. Both branches set the item view background and
        // the title colour, so a recycled row takes the style of its new index.
        if (mPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.window_appoint_item_checked);
            RehabViewHolder viewHolder = (RehabViewHolder) holder;
            viewHolder.mTvTitle.setTextColor(Color.WHITE);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FFB858"));
        } else {
            holder.itemView.setBackgroundResource(R.drawable.item_normal);
            ((RehabViewHolder) holder).mTvTitle.setTextColor(Color.parseColor("#FF555555"));
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows an empty RecyclerView.
        return null == list ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always reports the same view type, and onCreateViewHolder builds a RehabViewHolder
        // regardless.
        return TYPE_TWO;
    }




    static class ValueViewHolder extends RecyclerView.ViewHolder {

        TextView mTvValue;

        ValueViewHolder(View itemView) {
            super(itemView);
            mTvValue = (TextView) itemView.findViewById(R.id.tv_value);

        }
    }


    /**
     * Caches the title view looked up from each inflated row.
     */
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
