package com.health.client.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑处方的服务项列表：每行可删除、选择时长和剂量范围、编辑参数，点箭头展开参数区。
 * Clicks report the row's current adapter position. The host opens and closes the parameter area
 * in onItemExpendViewClick (its visibility is the state); the adapter remembers it, so a row
 * refreshed with notifyItemChanged stays open.
 */
public class PrescriptionEditAdapter extends RecyclerView.Adapter<PrescriptionEditAdapter.ViewHolder> {

    private final Context context;
    private List<PrescriptionItemInfo> lists = new ArrayList<>();
    private OnEditItemClickListener mOnEditItemClickListener;
    private OnScrollListener mOnScrollListener;
    private final PrescriptionServiceRow.ExpandedRows mExpanded = new PrescriptionServiceRow.ExpandedRows();

    public PrescriptionEditAdapter(Context context) {
        this.context = context;
        registerAdapterDataObserver(mExpanded);
    }

    /**
     * Keeps the caller's list (later changes show on the next rebind) and closes every row. A
     * null list shows no rows.
     */
    public void setLists(List<PrescriptionItemInfo> lists) {
        this.lists = lists;
        mExpanded.clear();
        notifyDataSetChanged();
    }

    public void setOnEditItemClickListener(OnEditItemClickListener listener) {
        mOnEditItemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_prescription_service, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.row.bind(context, lists.get(position), true, mExpanded.contains(position));
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final PrescriptionServiceRow row;

        ViewHolder(View itemView) {
            super(itemView);
            row = new PrescriptionServiceRow(itemView);
            itemView.setOnClickListener(this);
            row.ivArrow.setOnClickListener(this);
            row.ivDelete.setOnClickListener(this);
            row.tvDuration.setOnClickListener(this);
            row.tvEditParam.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (v == row.ivArrow) {
                toggle(pos);
                return;
            }
            if (mOnEditItemClickListener == null) {
                return;
            }
            if (v == row.ivDelete) {
                mOnEditItemClickListener.onItemDeleteServiceClick(v, pos);
            } else if (v == row.tvDuration) {
                mOnEditItemClickListener.onItemSelectServiceDurationClick(v, pos);
            } else if (v == row.tvEditParam) {
                mOnEditItemClickListener.onItemEditParamClick(v, pos);
            } else {
                mOnEditItemClickListener.onItemClick(v, pos);
            }
        }

        private void toggle(int pos) {
            LinearLayout container = row.llContainer;
            if (mOnEditItemClickListener != null) {
                mOnEditItemClickListener.onItemExpendViewClick(row.ivArrow, row.ivExpendFlag, container, pos);
            } else {
                boolean open = container.getVisibility() != View.VISIBLE;
                container.setVisibility(open ? View.VISIBLE : View.GONE);
                row.ivExpendFlag.setVisibility(open ? View.VISIBLE : View.GONE);
                row.ivArrow.setRotation(open ? 180 : 0);
            }
            boolean open = container.getVisibility() == View.VISIBLE;
            mExpanded.set(pos, open);
            if (open && mOnScrollListener != null) {
                mOnScrollListener.scrollTo(pos);
            }
        }
    }

    /**
     * Asked to bring a row into view after it opened; the argument is the row's position.
     */
    public interface OnScrollListener {
        void scrollTo(int onLongClickMargin);
    }

    public interface OnEditItemClickListener {
        void onItemClick(View view, int position);

        void onItemDeleteServiceClick(View view, int position);

        void onItemEditParamClick(View view, int position);

        /**
         * view is the duration TextView, which the host sets to the chosen duration and range.
         */
        void onItemSelectServiceDurationClick(View view, int position);

        /**
         * expendView is the arrow (an ImageView), ivExpend the flag beside the parameter area and
         * llContainerExpend the area itself; the host switches their visibility.
         */
        void onItemExpendViewClick(View expendView, ImageView ivExpend, LinearLayout llContainerExpend, int position);
    }
}
