/*
 * Renders RehabCategory names as single-select title rows, all inflated from the same item layout.
 * The highlight follows selectedText, a name taken from the list passed to
 * setSelectedPositionNoNotify. A tap on a title resolves its index against that list, redraws all
 * rows and then hands the index to the OnItemClickListener. If setSelectedPositionNoNotify was
 * never called, mData stays null, so taps update selectedPos and fire the callback but leave the
 * highlight unchanged.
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
import com.health.rehabair.doctor.item.CategoryInfoItem;
import com.jalvofen.health.core.domain.rehab.RehabCategory;

import java.util.List;

public class RehabCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private LayoutInflater mLayoutInflater;

    public final static int TYPE_ONE = 0x00;

    public final static int TYPE_TWO = 0x01;

    public final static int TYPE_THREE = 0x02;


    private OnItemClickListener mOnItemClickListener;

    private List<CategoryInfoItem> list;
    private List<RehabCategory> list1;

    /**
     * Names for the selection are read from this list, not from list1. Only
     * setSelectedPositionNoNotify assigns it.
     */
    private List<RehabCategory> mData;

    private int selectedPos = -1;
    /**
     * Rows are matched against this by name, so two rows sharing the selected name are both
     * highlighted.
     */
    private String selectedText = "";

    /**
     * Index supplied by setPosition. It is read only in onBindViewHolder, and setting it does not
     * trigger a redraw.
     */
    private int mPosition = -1;

    public RehabCategoryAdapter(Context context, List<RehabCategory> data) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list1 = data;

        // Built once and attached to every title. The tapped view's tag is cast to an int row
        // index, used for both the selection update and the listener call.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = (int) (v.getTag());
                RehabCategoryAdapter.this.setSelectedPosition(selectedPos);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, selectedPos);
                }
            }
        };
    }

    /**
     * 直接选中
     */

    public void setSelectedPositionNoNotify(int position, List<RehabCategory> data) {
        // Records the selection quietly; the caller must refresh rows already on screen. When the
        // list is null or the index is not below its size, selectedText keeps its previous value.
        // A negative position is not expected.
        selectedPos = position;
        mData = data;
        if (mData != null && position < mData.size()) {
            selectedText = mData.get(position).getName();
        }
    }


    /**
     * 选中并刷新
     */
    private void setSelectedPosition(int position) {
        // Out-of-range indices or a missing mData make this a no-op. A valid index triggers
        // notifyDataSetChanged, so the previously highlighted row is also rebound into the normal
        // style.
        if (mData != null && position < mData.size()) {
            selectedPos = position;
            selectedText = mData.get(position).getName();
            notifyDataSetChanged();
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RehabViewHolder(mLayoutInflater.inflate(R.layout.title_select_title_item, parent, false));
    }

    private View.OnClickListener onClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position refers to list1, the list the rows are built from.
        RehabCategory info = list1.get(position);

        String title= info.getName();

        RehabViewHolder viewHolder = (RehabViewHolder) holder;
        viewHolder.mTvTitle.setText(info.getName());
        // First styling pass, keyed by the index from setPosition.
        if (mPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.window_appoint_item_checked);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FFB858"));

        } else {
            holder.itemView.setBackgroundResource(R.drawable.item_normal);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FF555555"));

        }

        // This second pass sets the background and colour in every case, so it overrides the
        // mPosition pass. Example: with mPosition 1 and selectedText equal to row 3's name, only
        // row 3 ends up checked.
        if (selectedText != null && selectedText.equals(title)) {
            holder.itemView.setBackgroundResource(R.drawable.window_appoint_item_checked);
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FFB858"));
        } else {
            viewHolder.mTvTitle.setTextColor(Color.parseColor("#FF555555"));
            holder.itemView.setBackgroundResource(R.drawable.item_normal);
        }
        // Records the bound index on the row view. Each rebind of a recycled view replaces it.
        holder.itemView.setTag(position);
        viewHolder.mTvTitle.setOnClickListener(onClickListener);

    }


    @Override
    public int getItemCount() {
        // A null list makes the RecyclerView show zero rows.
        return list1 == null ? 0 : list1.size();
    }


    /**
     * Holds the title TextView, looked up once per created row.
     */
    static class RehabViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        RehabViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);

        }
    }

    /**
     * 设置回调监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Called with the tapped index after the adapter has applied the selection.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
