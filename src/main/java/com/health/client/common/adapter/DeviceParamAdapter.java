/*
 * Shows a prescription's device parameters in a RecyclerView for display only. Title items put
 * their value in the name column. Value items show the parameter name with a colon and the
 * prescribed record plus its unit. For list-type and type 6 parameters, rangeName turns the record
 * into a range name using ranges read from the local DAOs.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.engine.dao.RehabItemParamRangeChildDao;
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;

import java.util.List;

/**
 * 处方的设备参数 RecyclerView Adapter：设备名称行(type 0)和参数行(type 1)，只用于显示。
 * A parameter row shows "name:" and the prescribed value with its unit; for list parameters
 * (type 3) and cascaded ones (type 6) the value is a range id and the range's name is shown.
 */
public class DeviceParamAdapter extends RecyclerView.Adapter<DeviceParamAdapter.ParamViewHolder> {
    /**
     * These values come from DeviceParamItem.type and are returned as view types; both use the
     * same row layout.
     */
    public static final int TYPE_TITLE = 0, TYPE_VALUE = 1; // 设备名称, 设备参数

    private final LayoutInflater mLayoutInflater;
    /**
     * Held by reference; a null list gives zero rows.
     */
    private final List<DeviceParamItem> list;

    public DeviceParamAdapter(Context context, List<DeviceParamItem> list) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public ParamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both types, so each bind path sets both text views and no text is left
        // over from a recycled row.
        return new ParamViewHolder(mLayoutInflater.inflate(R.layout.item_device_param, parent, false));
    }

    @Override
    public void onBindViewHolder(ParamViewHolder holder, int position) {
        DeviceParamItem item = list.get(position);
        if (item.type == TYPE_TITLE) {
            holder.tvName.setText(item.value);
            holder.tvParam.setText("");
            return;
        }
        ServiceParamItemBean bean = item.paramItemBean;
        RehabItemParam rehabItemParam = bean == null ? null : bean.rehabItemParam;
        // A value item with no bean or no parameter shows an empty row rather than failing.
        if (rehabItemParam == null) {
            holder.tvName.setText("");
            holder.tvParam.setText("");
            return;
        }
        String name = rehabItemParam.getName();
        // For example, a name of "Speed" shows as "Speed:", and an empty name shows nothing,
        // without a colon.
        holder.tvName.setText(TextUtils.isEmpty(name) ? "" : name + ":");
        PrescriptionItemParam prescriptionItemParam = bean.prescriptionItemParam;
        String record = prescriptionItemParam == null ? null : prescriptionItemParam.getRecord();
        if (TextUtils.isEmpty(record)) {
            // 没有处方值时不显示
            holder.tvParam.setText("");
            return;
        }
        String unit = rehabItemParam.getUnit();
        // The unit follows the value with no space; for example, record "5" and unit "min" show
        // "5min".
        holder.tvParam.setText(rangeName(rehabItemParam, record) + (TextUtils.isEmpty(unit) ? "" : unit));
    }

    /**
     * The name of the range the record names, or the record itself.
     */
    private static String rangeName(RehabItemParam rehabItemParam, String record) {
        // A null parameter type skips both lookups, so the record is shown as it is.
        Integer paramType = rehabItemParam.getType();
        List<RehabItemParamRange> ranges = null;
        if (paramType != null && paramType == BizConsts.RehabItemParamTypeEnum.ENUM.getValue()) {
            // List parameters look up their ranges by the parameter id.
            ranges = RehabItemParamRangeDao.getInstance().queryList(rehabItemParam.getId());
        } else if (paramType != null && paramType == 6) {
            // Type 6 parameters look up child ranges by an array holding just this parameter's id.
            ranges = RehabItemParamRangeChildDao.getInstance().queryListByParamId(new String[]{rehabItemParam.getId()});
        }
        if (ranges != null) {
            for (RehabItemParamRange range : ranges) {
                // A record can match a range by id or by name, so a record that already holds the
                // name still maps to it; the first match wins.
                if (record.equals(range.getId()) || record.equals(range.getName())) {
                    return range.getName();
                }
            }
        }
        // With no lookup, no ranges or no match, the raw record is shown.
        return record;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    static class ParamViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvParam;

        ParamViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvParam = itemView.findViewById(R.id.tv_param);
        }
    }
}
