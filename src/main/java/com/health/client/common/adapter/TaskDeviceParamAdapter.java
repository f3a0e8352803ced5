/*
 * Shows one task's device parameter cells in a grid, with both row kinds built from
 * item_simple_param. TYPE_TITLE items put their text in the name view and blank the value.
 * TYPE_VALUE items show the parameter name with a colon and the recorded value with its unit. For
 * list-type parameters the record is a range id, which is looked up through RehabItemParamRangeDao
 * and replaced by that range's name. Tapping a value row reports its position to the edit listener
 * when one has been set.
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
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;
import com.jalvofen.health.core.domain.task.TaskItemParam;

import java.util.List;

/**
 * 设备参数 RecyclerView Adapter
 */
public class TaskDeviceParamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private Context context;
    private List<DeviceParamItem> list;
    /**
     * Values of DeviceParamItem.type; getItemViewType returns it, so it chooses the holder class.
     */
    public static final int TYPE_TITLE = 0, TYPE_VALUE = 1; // 设备名称 ,设备参数
    public interface OnItemEditClickListener {
        void onItemClick(View view, int pos);

        void onItemEditParamClick(View view, int position);
    }


    /**
     * Optional; a click on a value row does nothing while this is null.
     */
    private OnItemEditClickListener onItemEditClickListener;

    public TaskDeviceParamAdapter(Context context, List<DeviceParamItem> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both types share one layout; only the holder class differs, and onBindViewHolder tells
        // them apart with instanceof.
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(mLayoutInflater.inflate(R.layout.item_simple_param, parent, false));
        } else if (viewType == TYPE_VALUE) {
            View view = mLayoutInflater.inflate(R.layout.item_simple_param, parent, false);
            return new ValueViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        DeviceParamItem deviceParamItem = list.get(position);
        if (holder instanceof TitleViewHolder) {
            // Title rows read the item's value string and clear tv_param, so a reused holder shows
            // no old value.
            String title = deviceParamItem.value;
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            titleHolder.mTvTitle.setText(title);

            titleHolder.mTvValue.setText("");

        } else if (holder instanceof ValueViewHolder) {

            ServiceParamItemBean deviceParamItemBean = deviceParamItem.paramItemBean;

            TaskItemParam taskItemParam = deviceParamItemBean.taskItemParam;

            RehabItemParam rehabItemParam = deviceParamItemBean.rehabItemParam;
            String rehabParamId = rehabItemParam.getId();
            String name = rehabItemParam.getName();
            String unit = rehabItemParam.getUnit();
            // A missing unit becomes "", so it can be appended without printing "null".
            String unitStr = "";
            if (!TextUtils.isEmpty(unit)) {
                unitStr = unit;
            }

            if (!TextUtils.isEmpty(name)) {
                ((ValueViewHolder) holder).mTvTitle.setText(name + ":");
            } else {
                ((ValueViewHolder) holder).mTvTitle.setText("");
            }
            String value = null;
            // With no matching record, or with an empty record, the value view is cleared.
            if (taskItemParam != null) {
                value = taskItemParam.getRecord();
                Integer type = rehabItemParam.getType();
                if (!TextUtils.isEmpty(value)) {
                    // For list parameters the record holds a range id, and the matching range's
                    // name is shown instead.
                    if (type != null && type == BizConsts.RehabItemParamTypeEnum.ENUM.getValue()) { // 3列表

                        // Stays null when no range id equals the record, and the cell then shows
                        // nothing.
                        String propStr = null;

                        String[] paramIds = {rehabParamId};
                        // Loads only this parameter's ranges. The loop has no break, so if two
                        // ranges share an id the later name wins. For example, record "2" with
                        // range 2 named "Low" and an empty unit shows "Low".
                        List<RehabItemParamRange>  rehabItemParamRanges = RehabItemParamRangeDao.getInstance().queryList(paramIds);
                        for (int z = 0; z < rehabItemParamRanges.size(); z++) {
                            RehabItemParamRange rehabItemParamRange = rehabItemParamRanges.get(z);

                            if (rehabItemParamRange.getId().equals(value)) {
                                propStr = rehabItemParamRange.getName();
                            }
                        }
                        ((ValueViewHolder) holder).mTvValue.setText(propStr == null ? "" : propStr + unitStr);
                    } else {
                        ((ValueViewHolder) holder).mTvValue.setText(value + unitStr);
                    }


                } else {
                    ((ValueViewHolder) holder).mTvValue.setText("");
                }
            } else {
                ((ValueViewHolder) holder).mTvValue.setText("");
            }

            // Only value rows get the click; the position passed on is the one captured at bind
            // time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemEditClickListener != null) {
                        onItemEditClickListener.onItemEditParamClick(v, position);
                    }
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    public void setOnItemEditClickListener(OnItemEditClickListener onItemEditClickListener) {
        this.onItemEditClickListener = onItemEditClickListener;
    }


    /**
     * Both holders find the same two views; only the class differs, which lets onBindViewHolder
     * pick the branch.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private TextView mTvValue;

        TitleViewHolder(View itemView) {
            super(itemView);
            mTvTitle =  itemView.findViewById(R.id.tv_name);
            mTvValue =  itemView.findViewById(R.id.tv_param);
        }
    }

    static class ValueViewHolder extends RecyclerView.ViewHolder {


        private TextView mTvTitle;
        private TextView mTvValue;
        ValueViewHolder(View itemView) {
            super(itemView);
            mTvTitle =  itemView.findViewById(R.id.tv_name);
            mTvValue =  itemView.findViewById(R.id.tv_param);
        }
    }

}
