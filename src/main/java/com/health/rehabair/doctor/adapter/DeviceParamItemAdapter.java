/*
 * Renders a flat list of device parameter rows in a RecyclerView, where each DeviceParamItem's
 * type field selects either a heading row or a value row. A heading row shows the item's value. A
 * value row shows a rehab parameter's name and its recorded value plus unit. getItemViewType
 * passes that type to onCreateViewHolder, which inflates the matching layout, and onBindViewHolder
 * fills the view according to the holder class. For enum-type parameters, the stored record is
 * translated to a readable range name through RehabItemParamRangeDao, and taps on a value row's
 * value text are passed by position to the registered OnParamItemClickListener.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;

import java.util.List;

public class DeviceParamItemAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final LayoutInflater mLayoutInflater;
    private List<DeviceParamItem> list;

    public static final int TYPE_TITLE = 0;//显示title
    public static final int TYPE_VALUE = 1;//显示内容

    private OnParamItemClickListener mOnItemClickListener = null;

    /**
     * Despite its name, this listener is attached only to the value text of value rows, never to
     * heading rows. Set it before rows are bound: a row bound while it is null gets no click
     * handler until it is bound again.
     */
    public void setOnTitleItemClickListener(OnParamItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public DeviceParamItemAdapter(Context context, List<DeviceParamItem> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = mLayoutInflater.inflate(R.layout.item_device_name_param, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == TYPE_VALUE) {
            View view = mLayoutInflater.inflate(R.layout.item_service_param, parent, false);
            return new ValueViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DeviceParamItem item = list.get(position);
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTvTitle.setText(item.value);
        } else if (holder instanceof ValueViewHolder) {
            ValueViewHolder valueViewHolder = (ValueViewHolder) holder;
            ServiceParamItemBean paramItemBean = item.paramItemBean;
            if (paramItemBean != null) {
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                PrescriptionItemParam prescriptionItemParam = paramItemBean.prescriptionItemParam;
                if (rehabItemParam != null) {
                    String name = rehabItemParam.getName();
                    String code = rehabItemParam.getId();
                    String unit = rehabItemParam.getUnit();
                    // A missing unit becomes an empty string, so the value text below never ends
                    // in the word null.
                    if (TextUtils.isEmpty(unit)) {
                        unit = "";
                    }
                    if (!TextUtils.isEmpty(name)) {
                        valueViewHolder.mTvTitle.setText(name);
                    } else {
                        valueViewHolder.mTvTitle.setText("");
                    }
                    String record;
                    // A prescription-level record takes precedence; the bean's own record is used
                    // only when there is no prescription parameter.
                    if (prescriptionItemParam != null) {
                        record = prescriptionItemParam.getRecord();
                    } else {
                        record = paramItemBean.getRecord();
                    }
                    Integer type = rehabItemParam.getType();
                    // For enum parameters the record holds a range id, which is swapped for that
                    // range's name. With record r2 and ranges (r1, Low) and (r2, High) for this
                    // parameter's id, the row shows High followed by the unit; if no range id
                    // matches, the raw record is shown.
                    if (type != null && type == BizConsts.RehabItemParamTypeEnum.ENUM.getValue()) {
                        //范围
                        List<RehabItemParamRange> itemParamRangeList =
                                RehabItemParamRangeDao.getInstance().queryList(new String[]{code});
                        for (int i = 0; i < itemParamRangeList.size(); i++) {
                            RehabItemParamRange range = itemParamRangeList.get(i);
                            if (range.getId().equals(record)) {
                                record = range.getName();
                            }
                        }
                    }
                    // An empty or null record shows the 请输入 prompt instead, without the unit.
                    if (!TextUtils.isEmpty(record)) {
                        valueViewHolder.tvParamValue.setText(record + unit);
                    } else {
                        valueViewHolder.tvParamValue.setText("请输入");
                    }

                }
            }

            if (mOnItemClickListener != null) {
                valueViewHolder.tvParamValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is reported, so the listener must
                        // resolve it against the list as it was when this row was last bound.
                        mOnItemClickListener.onParamItemClick(position);
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view rather than an exception, and getItemViewType is only
        // asked for positions below this count.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        TitleViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_param_name);
        }
    }

    static class ValueViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        private TextView tvParamValue;

        ValueViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_param_name);
            tvParamValue = itemView.findViewById(R.id.tv_param_value);
        }
    }

    public interface OnParamItemClickListener {
        void onParamItemClick(int position);
    }


}
