/*
 * Fills one therapy parameter cell through the CommonAdapter base, which inflates the given layout
 * and calls convert for each item. The cell shows the parameter name with a colon in tv_name and
 * the recorded value with its unit in tv_param. List-type values are mapped from a range id to the
 * range name through RehabItemParamRangeDao, and type 6 values through
 * RehabItemParamRangeChildDao. Other types print the record as stored.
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
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;
import com.jalvofen.health.core.domain.task.TaskItemParam;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 治疗参数 Adapter
 */
public class TaskTherapyParamAdapter extends CommonAdapter<TherapyParamItem> {

    /**
     * layoutId must contain tv_name and tv_param, which convert sets.
     */
    public TaskTherapyParamAdapter(Context context, int layoutId, List<TherapyParamItem> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, TherapyParamItem therapyParamItem, int position) {
        ServiceParamItemBean paramItemBean = therapyParamItem.paramItemBean;

        RehabItemParam rehabItemParam = paramItemBean.rehabItemParam;
        String rehabParamId = rehabItemParam.getId();

        TaskItemParam taskItemParam = paramItemBean.taskItemParam;


        String name = rehabItemParam.getName();
        String unit = rehabItemParam.getUnit();
        String unitStr = "";
        // A missing unit becomes "", so concatenation adds nothing.
        if (!TextUtils.isEmpty(unit)) {
            unitStr = unit;
        }

        if (!TextUtils.isEmpty(name)) {
            holder.setText(R.id.tv_name, name + ":");
        } else {
            holder.setText(R.id.tv_name, "");
        }
        String value = null;
        // With no matching TaskItemParam, or with an empty record, the value is left blank.
        if (taskItemParam != null) {
            value = taskItemParam.getRecord();
            Integer type = taskItemParam.getType();

            Integer paramId = taskItemParam.getParamId();
            Integer rehabItemParamType = rehabItemParam.getType();
            if (!TextUtils.isEmpty(value)) {

                // Compares the unboxed type, so rehabItemParam.getType() must be non-null here.
                // For example, record "4" matching range 4 named "High", with an empty unit, shows
                // "High".
                if (rehabItemParamType == BizConsts.RehabItemParamTypeEnum.ENUM.getValue()) {
                    String[] ids = {rehabParamId};
                    List<RehabItemParamRange> rehabItemParamRanges1 = RehabItemParamRangeDao.getInstance().queryList(ids);
                    String propStr = null;
                    for (int z = 0; z < rehabItemParamRanges1.size(); z++) {
                        RehabItemParamRange rehabItemParamRange1 = rehabItemParamRanges1.get(z);

                        if (rehabItemParamRange1.getId().equals(value)) {
                            propStr = rehabItemParamRange1.getName();
                        }

                    }
                    holder.setText(R.id.tv_param, propStr != null ? propStr + unitStr : "");

                } else {
                    // If no child range id equals the record, the raw record is shown; for
                    // example, record "7" with unit "s" and no match shows "7s".
                    if (rehabItemParamType == 6) {


                        String rehabItemParamId = rehabItemParam.getId();
                        List<RehabItemParamRange> rehabItemParamRangeChildren = RehabItemParamRangeChildDao.getInstance().queryListByParamId(new String[]{rehabItemParamId});
                        if (rehabItemParamRangeChildren != null && !rehabItemParamRangeChildren.isEmpty()) {
                            for (int z = 0; z < rehabItemParamRangeChildren.size(); z++) {
                                RehabItemParamRange rehabItemParamRangeChild = rehabItemParamRangeChildren.get(z);
                                String id = rehabItemParamRangeChild.getId();
                                // Children with empty ids are skipped.
                                if (!TextUtils.isEmpty(id)) {
                                    if (id.equals(value)) {
                                        value = rehabItemParamRangeChild.getName();
                                    }
                                }
                            }
                        }

                        holder.setText(R.id.tv_param, value + unitStr);
                    } else {

                        holder.setText(R.id.tv_param, value + unitStr);


                    }
                }


            } else {
                holder.setText(R.id.tv_param, "");
            }

        } else {
            holder.setText(R.id.tv_param, "");
        }
    }

}
