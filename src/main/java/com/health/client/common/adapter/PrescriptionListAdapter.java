package com.health.client.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方服务项列表：每行显示名称、类别、时长，点箭头展开参数区。
 * Starts in display mode (isShow(true)); in edit mode (isShow(false)) rows also offer delete,
 * duration selection and parameter editing. Clicks report the row's current adapter position.
 * The host opens and closes the parameter area in onItemExpendViewClick (its visibility is the
 * state); the adapter remembers it, so a row refreshed with notifyItemChanged stays open.
 */
public class PrescriptionListAdapter extends RecyclerView.Adapter<PrescriptionListAdapter.ViewHolder> {

    private final Context context;
    private List<PrescriptionItemInfo> lists = new ArrayList<>();
    private boolean isShow = true;
    private OnItemClickListener onItemClickListener;
    private OnScrollListener mOnScrollListener;
    private final PrescriptionServiceRow.ExpandedRows mExpanded = new PrescriptionServiceRow.ExpandedRows();

    public PrescriptionListAdapter(Context context) {
        this.context = context;
        registerAdapterDataObserver(mExpanded);
    }

    /**
     * true 查看模式，false 编辑模式；rebinds every row.
     */
    public void isShow(boolean show) {
        isShow = show;
        notifyDataSetChanged();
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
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
        holder.row.bind(context, lists.get(position), !isShow, mExpanded.contains(position));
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
            if (onItemClickListener == null) {
                return;
            }
            if (v == itemView) {
                onItemClickListener.onItemClick(v, pos);
            } else if (isShow) {
                // 查看模式下没有编辑操作; the duration text is also just text then.
                if (v == row.tvDuration) {
                    onItemClickListener.onItemClick(itemView, pos);
                }
            } else if (v == row.ivDelete) {
                onItemClickListener.onItemDeleteServiceClick(v, pos);
            } else if (v == row.tvDuration) {
                onItemClickListener.onItemSelectServiceDurationClick(v, pos);
            } else if (v == row.tvEditParam) {
                onItemClickListener.onItemEditParamClick(v, pos);
            }
        }

        private void toggle(int pos) {
            LinearLayout container = row.llContainer;
            if (onItemClickListener != null) {
                onItemClickListener.onItemExpendViewClick(row.ivArrow, container, pos);
            } else {
                boolean open = container.getVisibility() != View.VISIBLE;
                container.setVisibility(open ? View.VISIBLE : View.GONE);
                row.ivArrow.setRotation(open ? 180 : 0);
            }
            boolean open = container.getVisibility() == View.VISIBLE;
            mExpanded.set(pos, open);
            row.ivExpendFlag.setVisibility(open ? View.VISIBLE : View.GONE);
            if (open && mOnScrollListener != null) {
                mOnScrollListener.scrollTo(pos);
            }
        }
    }

    /**
     * Asked to bring a row into view after it opened.
     */
    public interface OnScrollListener {
        void scrollTo(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /**
         * view is the arrow (an ImageView); expendView is the row's parameter area, whose
         * visibility the host switches.
         */
        void onItemExpendViewClick(View view, LinearLayout expendView, int position);

        void onItemEditParamClick(View view, int position);

        /**
         * view is the duration TextView, which the host may set to the chosen duration.
         */
        void onItemSelectServiceDurationClick(View view, int position);

        void onItemDeleteServiceClick(View view, int position);
    }
}
