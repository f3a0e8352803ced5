/*
 * Binds a list of SportParamItem entries to parameter rows in a RecyclerView. Each row shows the
 * item's value as its title, a recorded value taken from the prescription parameter when there is
 * one and otherwise from the parameter bean, and the rehab parameter's unit. A placeholder prompt
 * appears until something is recorded. Taps on the value are passed to an OnParamItemClickListener
 * along with the row position.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.SportParamItem;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;

import java.util.List;

public class SportParamItemAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SportParamItem> list;
    private final LayoutInflater mLayoutInflater;

    /**
     * Stays null until setOnTitleItemClickListener is called. Rows bound before that get no click
     * handler on their value view.
     */
    private OnParamItemClickListener mOnItemClickListener = null;

    public SportParamItemAdapter(Context context, List<SportParamItem> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnTitleItemClickListener(OnParamItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent and false takes the layout params from the RecyclerView
        // without attaching the view, which RecyclerView does itself.
        View view = mLayoutInflater.inflate(R.layout.item_service_param, parent, false);

        return new ServiceItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceItemViewHolder viewHolder = (ServiceItemViewHolder) holder;
        SportParamItem sportParamItem = list.get(position);

        if (sportParamItem != null) {
            String title = sportParamItem.value;
            if (!TextUtils.isEmpty(title)) {
                viewHolder.mTvTitle.setText(title);
            } else {
                viewHolder.mTvTitle.setText("");
            }

            ServiceParamItemBean paramItemBean = sportParamItem.paramItemBean;
            if (paramItemBean != null) {
                // The prescription parameter's record takes priority. The bean's own record is
                // used only when there is no prescription parameter.
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                PrescriptionItemParam prescriptionItemParam = paramItemBean.prescriptionItemParam;
                String record = "";
                if (prescriptionItemParam != null) {
                    record = prescriptionItemParam.getRecord();
                } else {
                    record = paramItemBean.getRecord();
                }

                //单位的默认数值
                String unit = rehabItemParam != null ? rehabItemParam.getUnit() : null;
                if (TextUtils.isEmpty(unit)) {
                    unit = "";
                }

                // With no record the value shows a placeholder prompt, and the unit is cleared as
                // well so it never appears next to the prompt.
                if (!TextUtils.isEmpty(record)) {
                    viewHolder.tvParamValue.setText(record);
                } else {
                    viewHolder.tvParamValue.setText("请输入");
                }


                if (!TextUtils.isEmpty(record)) {
                    viewHolder.tvParamValueUnit.setText(unit);
                }else{
                    viewHolder.tvParamValueUnit.setText("");
                }

            }

            if (mOnItemClickListener != null) {
                // The click handler captures the position as of this bind, so it reports that
                // index until the row is bound again.
                viewHolder.tvParamValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onParamItemClick(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Static holder that looks up the title, value and unit views once per inflated row.
     */
    static class ServiceItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        private TextView tvParamValue;
        TextView tvParamValueUnit;

        ServiceItemViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_param_name);
            tvParamValue = itemView.findViewById(R.id.tv_param_value);
            tvParamValueUnit = itemView.findViewById(R.id.tv_param_value_unit);
        }
    }


    public interface OnParamItemClickListener {
        void onParamItemClick(int position);
    }
}
