/*
 * Binds TherapyParamItem entries to parameter rows in a RecyclerView. Each row takes its title and
 * unit from the rehab parameter. The displayed value starts from a record, taken from the
 * prescription parameter when there is one and otherwise from the bean. For choice-type parameters
 * the record is turned into a display name by looking it up in range lists loaded through two
 * DAOs. A tap on the value reports the row position to an optional listener.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.engine.dao.RehabItemParamRangeChildDao;
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.TherapyParamItem;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;

import java.util.List;

public class TherapyParamItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TherapyParamItem> list;
    private final LayoutInflater mLayoutInflater;

    /**
     * Stays null until setOnTitleItemClickListener is set. Rows bound before that have no click
     * handler on their value.
     */
    private OnParamItemClickListener mOnItemClickListener = null;

    public TherapyParamItemAdapter(Context context, List<TherapyParamItem> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnTitleItemClickListener(OnParamItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.item_service_param, parent, false);

        return new ServiceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceItemViewHolder viewHolder = (ServiceItemViewHolder) holder;
        TherapyParamItem therapyParamItem = list.get(position);

        if (therapyParamItem != null) {

            ServiceParamItemBean paramItemBean = therapyParamItem.paramItemBean;
            if (paramItemBean != null) {
                RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
                PrescriptionItemParam prescriptionItemParam = paramItemBean.prescriptionItemParam;
                // Title, value and unit are only written when a rehab parameter is present.
                // Without one, the holder keeps whatever a previous binding left in it.
                if (rehabItemParam != null) {
                    String title = rehabItemParam.getName();
                    String unit = rehabItemParam.getUnit();
                    if (TextUtils.isEmpty(unit)) {
                        unit = "";
                    }

                    if (!TextUtils.isEmpty(title)) {
                        viewHolder.mTvTitle.setText(title);
                    } else {
                        viewHolder.mTvTitle.setText("");
                    }
                    String record = "";
                    // The prescription parameter's record wins over the bean's own record, the
                    // same order the sport adapter uses.
                    if (prescriptionItemParam != null) {

                        record = prescriptionItemParam.getRecord();

                    } else {
                        record = paramItemBean.getRecord();
                    }
                    String paramId = rehabItemParam.getId();
                    Integer type = rehabItemParam.getType();

                    if (!TextUtils.isEmpty(record)) {
                        // For ENUM parameters the record may hold either a range id or a range
                        // name. Both are compared, and the loop has no break, so the last matching
                        // range wins. For example, with record "2" and ranges whose ids are "1"
                        // and "2", the second range's name is shown; if nothing matches, name
                        // stays null.
                        if (type != null && type == BizConsts.RehabItemParamTypeEnum.ENUM.getValue()) {
                            String paramIds = paramId;
                            // Ranges are read by parameter id through the DAO on every bind, so
                            // the lookup runs each time the row scrolls into view.
                            List<RehabItemParamRange> paramChildList = RehabItemParamRangeDao.getInstance().queryList(paramIds);
                            String name = null;
                            for (int j = 0; j < paramChildList.size(); j++) {
                                RehabItemParamRange paramRangeChild = paramChildList.get(j);
                                String id = paramRangeChild.getId();
                                String itemName = paramRangeChild.getName();
                                if (record.equals(itemName)) {
                                    name = paramRangeChild.getName();
                                } else if (id.equals(record)) {
                                    name = paramRangeChild.getName();
                                }
                            }
                            viewHolder.tvParamValue.setText(name);
                        } else if (type != null && type == 6) {
                            String pId = rehabItemParam.getId();
                            // Type 6: a child range whose id equals the stored record
                            // supplies the displayed name. Without one, the record is shown as is.
                            List<RehabItemParamRange> paramChildList = RehabItemParamRangeChildDao.getInstance().queryListByParamId(pId);
                            if (paramChildList != null && !paramChildList.isEmpty()) {
                                // Unlike the ENUM branch, this loop stops at the first child whose
                                // non-empty id equals the record.
                                for (int i = 0; i < paramChildList.size(); i++) {
                                    RehabItemParamRange paramRangeChild = paramChildList.get(i);
                                    String id = paramRangeChild.getId();
                                    if (!TextUtils.isEmpty(id) && id.equals(record)) {
                                        record = paramRangeChild.getName();
                                        break;
                                    }
                                }
                            }
                            viewHolder.tvParamValue.setText(record);

                        } else {
                            // Any other type, including a null type, shows the record text
                            // unchanged.
                            viewHolder.tvParamValue.setText(record);
                        }
                    } else {
                        viewHolder.tvParamValue.setText("请输入");
                    }

                    // The unit is shown whenever it is non-empty, even while the value shows the
                    // placeholder prompt.
                    if (!TextUtils.isEmpty(unit)) {
                        viewHolder.tvParamValueUnit.setText(unit);
                    }else{
                        viewHolder.tvParamValueUnit.setText("");
                    }
                }
            }

            if (mOnItemClickListener != null) {
                // The handler captures the position as of this bind and passes it to the listener.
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
        return list == null ? 0 : list.size();
    }

    /**
     * An inner, non-static holder that looks up the title, value and unit views once per inflated
     * row.
     */
    class ServiceItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private TextView tvParamValue;
        private TextView tvParamValueUnit;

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
