/*
 * Fills each therapy parameter row of a recycler list with the parameter's name followed by a
 * colon, and a value text made of the prescribed record plus the parameter's unit. When the
 * parameter has the ENUM type or type 6, the record may hold a range id rather than readable text.
 * In that case it is looked up among locally stored ranges (RehabItemParamRangeDao for ENUM,
 * RehabItemParamRangeChildDao for type 6) and replaced by the matching range name. Any other type
 * shows the record unchanged. A row with no prescription parameter or an empty record gets an
 * empty value.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.health.client.common.R;
import com.health.client.common.engine.dao.RehabItemParamRangeChildDao;
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.TherapyParamItem;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class TherapyParamAdapter extends CommonAdapter<TherapyParamItem> {
    public TherapyParamAdapter(Context context, int layoutId, List<TherapyParamItem> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, TherapyParamItem therapyParamItem, int position) {
        ServiceParamItemBean serviceParamItemBean = therapyParamItem.paramItemBean;
        RehabItemParam rehabItemParam = serviceParamItemBean.rehabItemParam;
        String rehabParamId = rehabItemParam.getId();
        PrescriptionItemParam prescriptionItemParam = serviceParamItemBean.prescriptionItemParam;
        String name = rehabItemParam.getName();
        String unit = rehabItemParam.getUnit();
        // An empty or null unit becomes an empty string, so the concatenations below never append
        // the text null.
        unit = TextUtils.isEmpty(unit) ? "" : unit;
        if (!TextUtils.isEmpty(name)) {
            holder.setText(R.id.tv_name, name+":");
        } else {
            holder.setText(R.id.tv_name, "");
        }
        if (prescriptionItemParam != null) {
            String record = prescriptionItemParam.getRecord();
            prescriptionItemParam.getType();
            String prParamId = prescriptionItemParam.getId();
            Integer paramType = rehabItemParam.getType();
            if (!TextUtils.isEmpty(record)) {
                // The scan does not stop at a match, so if several ranges match by name or by id,
                // the last one wins; with no match the raw record is shown. Example: record "r2"
                // and a range with id "r2" and name "High" give "High" followed by the unit.
                if (paramType != null && paramType == BizConsts.RehabItemParamTypeEnum.ENUM.getValue()) {
                    List<RehabItemParamRange> queryList = RehabItemParamRangeDao.getInstance().queryList(rehabParamId);
                    String suggest = record;
                    for (int i = 0; i < queryList.size(); i++) {
                        RehabItemParamRange rehabItemParamRange = queryList.get(i);
                        if (record.equals(rehabItemParamRange.getName())) {
                            suggest = rehabItemParamRange.getName();
                        } else if (rehabItemParamRange.getId().equals(record)){
                            suggest = rehabItemParamRange.getName();
                        }
                    }
                    holder.setText(R.id.tv_param, suggest+unit);
                } else if (paramType != null && paramType == 6) {
                    String id = rehabItemParam.getId();
                    List<RehabItemParamRange> queryList = RehabItemParamRangeChildDao.getInstance().queryListByParamId(id);
                    if (queryList !=null && !queryList.isEmpty()) {
                        for (int i = 0; i < queryList.size(); i++) {
                            RehabItemParamRange rehabItemParamRange = queryList.get(i);
                            String paramId = rehabItemParamRange.getId();
                            if (!TextUtils.isEmpty(paramId)) {
                                if (paramId.equals(prParamId)) {
                                    record = rehabItemParamRange.getName();
                                    break;
                                } else if (paramId.equals(record)) {
                                    record = rehabItemParamRange.getName();
                                    break;
                                }
                            }
                        }
                    }
                    holder.setText(R.id.tv_param, record+unit);
                } else {
                    holder.setText(R.id.tv_param, record+unit);
                }
            } else {
                holder.setText(R.id.tv_param, "");
            }
        } else {
            holder.setText(R.id.tv_param, "");
        }

    }
}
