/*
 * Lists department and doctor entries in a RecyclerView, where each item's type field picks either
 * a heading row or a selectable value row. getItemViewType passes that type to onCreateViewHolder,
 * which inflates the matching layout, and onBindViewHolder fills in the text. Tapping a value row
 * paints it with the checked background and white text, then reports the row's position to the
 * listener registered with setOnTitleItemClickListener.
 */
package com.health.rehabair.doctor.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.item.DeptDoctorItem;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so if the caller changes this list it must notify the adapter
     * to keep counts and row types in step.
     */
    private List<DeptDoctorItem> list;
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_VALUE = 1;
    private final LayoutInflater mLayoutInflater;
    /**
     * Must be set with setOnTitleItemClickListener before value rows can be tapped, since onClick
     * calls it without checking.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public TitleAdapter(Context context, List<DeptDoctorItem> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnTitleItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onTitleItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item's type must be TYPE_TITLE or TYPE_VALUE, because no holder is built for any
        // other value.
        if (viewType == TYPE_TITLE) {
            View view = mLayoutInflater.inflate(R.layout.popwindow_title_select_title_item, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == TYPE_VALUE) {
            View view = mLayoutInflater.inflate(R.layout.popwindow_title_select_item, parent, false);
            return new ValueViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTvTitle.setText(list.get(position).value);

        } else if (holder instanceof ValueViewHolder) {
            ((ValueViewHolder) holder).mTvValue.setText(list.get(position).value);
            ((ValueViewHolder) holder).mTvValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ValueViewHolder) holder).mTvValue.setBackgroundResource(R.drawable.window_appoint_item_checked);
                    ((ValueViewHolder) holder).mTvValue.setTextColor(Color.WHITE);
                    // position is the one captured when the row was last bound, so it is the row's
                    // index in list at that time.
                    mOnItemClickListener.onTitleItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    static class ValueViewHolder extends RecyclerView.ViewHolder {
        TextView mTvValue;

        ValueViewHolder(View itemView) {
            super(itemView);
            mTvValue = (TextView) itemView.findViewById(R.id.tv_value);

        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        TitleViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
