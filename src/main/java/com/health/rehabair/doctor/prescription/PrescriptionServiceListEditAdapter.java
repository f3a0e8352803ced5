/*
 * Backs a RecyclerView list of prescription service items in edit mode, with one inflated row per
 * entry of the caller's list. Each row holder looks up its delete, edit, expand and duration views
 * once. On every bind it wires their clicks to the one OnEditItemClickListener held by the
 * adapter, passing the row position. That listener should be set before rows bind, because binding
 * wires nothing while it is null.
 */
package com.health.rehabair.doctor.prescription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;

import java.util.List;

public class PrescriptionServiceListEditAdapter extends RecyclerView.Adapter<PrescriptionServiceListEditAdapter.MyViewHolder> {

    private final LayoutInflater layoutInflater;
    /**
     * Stored by reference, not copied; a null list is allowed and shows no rows.
     */
    private List<PrescriptionItemInfo> itemInfoList;
    private Context mContext;
    private OnEditItemClickListener onEditItemClickListener;

    public PrescriptionServiceListEditAdapter(Context context, List<PrescriptionItemInfo> infoList) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        itemInfoList = infoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // the parent still lets the layout params resolve.
        View view = layoutInflater.inflate(R.layout.item_prescription_show_edit_new,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int pos) {
        // pos is always within the list here, since a null list makes getItemCount report 0 and
        // nothing binds.
        myViewHolder.bindView(pos, itemInfoList.get(pos));
    }

    @Override
    public int getItemCount() {
        return itemInfoList == null ? 0 : itemInfoList.size();
    }

    /**
     * Inner rather than static, so its click handlers read the adapter's current listener field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDeleteService;
        TextView tvServiceName;
        TextView tvServiceCategorySub;
        TextView tvServiceDurationMin;
        private ImageView ivEditParam;
        private ImageView ivExpend;
        LinearLayout llParamContent;

        LinearLayout llTherapyParamContent;
        LinearLayout llDeviceParamContent;
        LinearLayout llSportParamContent;

        public MyViewHolder(View itemView) {
            super(itemView);

            ivDeleteService = itemView.findViewById(R.id.iv_delete_service);
            tvServiceName = itemView.findViewById(R.id.tv_service_name);
            tvServiceCategorySub = itemView.findViewById(R.id.tv_service_category_sub);
            tvServiceDurationMin = itemView.findViewById(R.id.tv_edit_service_duration_min);
            ivEditParam = itemView.findViewById(R.id.iv_edit_param_icon);
            ivExpend = itemView.findViewById(R.id.iv_expend_icon);
            llParamContent = itemView.findViewById(R.id.ll_param_content);
            llTherapyParamContent = itemView.findViewById(R.id.ll_therapy_param_content);
            llDeviceParamContent = itemView.findViewById(R.id.ll_device_param_content);
            llSportParamContent = itemView.findViewById(R.id.ll_sport_param_content);
        }

        /**
         * Handlers are attached only if a listener is already set; a recycled holder keeps the
         * handlers from its earlier bind.
         */
        public void bindView(int pos, PrescriptionItemInfo prescriptionItemInfo) {
            if (onEditItemClickListener != null) {
                ivDeleteService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the layout position at click time, while the other handlers use
                        // the pos captured at bind, so the two can differ after rows shift until
                        // they rebind.
                        int pos = getLayoutPosition();
                        onEditItemClickListener.onItemDeleteServiceClick(v, pos);
                    }
                });
            }

            if (onEditItemClickListener != null) {
                ivEditParam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEditItemClickListener.onItemEditParamClick(v, pos);
                    }
                });
            }

            if (onEditItemClickListener != null) {
                ivExpend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands over this row's edit icon and parameter container with the
                        // position, so the listener can act on this row's views.
                        onEditItemClickListener.onItemExpendViewClick(v, ivEditParam, llParamContent, pos);
                    }
                });
            }

            if (onEditItemClickListener != null) {
                tvServiceDurationMin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again at click time, so clearing the listener after binding
                        // makes this tap do nothing.
                        if (onEditItemClickListener != null) {
                            onEditItemClickListener.onItemSelectServiceDurationClick(v, pos);
                        }
                    }
                });
            }
        }
    }

    public interface OnEditItemClickListener {
        void onItemClick(View view, int pos);

        void onItemDeleteServiceClick(View view, int pos);

        void onItemEditParamClick(View view, int pos);

        void onItemExpendViewClick(View view, ImageView ivEditParam, LinearLayout llParamContent, int pos);

        void onItemSelectServiceDurationClick(View view, int pos);
    }

    private OnScrollListener mOnScrollListener;

    public interface OnScrollListener {
        void scrollTo(int delta);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Bound rows read this field when clicked, so they reach the new listener without rebinding,
     * but only if they were bound while a listener was set.
     */
    public void setOnEditItemClickListener(OnEditItemClickListener listener) {
        onEditItemClickListener = listener;
    }
}
