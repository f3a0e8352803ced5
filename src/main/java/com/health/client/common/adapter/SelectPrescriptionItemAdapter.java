/*
 * Lists ServiceItem entries as rows showing a prescription item's name, a category/regimen
 * subtitle and a checkbox. Checkbox state comes from mSelectedPositions, a static map keyed by row
 * position and so shared by every instance of this adapter; the constructor sets it to false for
 * each current position. An item's own isChecked flag can also tick the box. Row taps go to an
 * OnItemClickListener, which must be set before a row is bound for that row to respond.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.item.ServiceItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;

import java.util.List;

public class SelectPrescriptionItemAdapter extends
        RecyclerView.Adapter<SelectPrescriptionItemAdapter.ServiceItemViewHolder> {

    private final LayoutInflater layoutInflater;
    private Context mContext;
    private List<ServiceItem> mServiceItemList;
    // 用来控制CheckBox的选中状况
    public static SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    private OnItemClickListener mOnItemClickListener;

    public SelectPrescriptionItemAdapter(Context mContext, List<ServiceItem> mServiceItemList) {
        this.mContext = mContext;
        layoutInflater = LayoutInflater.from(mContext);
        this.mServiceItemList = mServiceItemList;
        init();
    }

    /**
     * 初始化 设置所有item都为未选中
     */
    private void init() {
        // Only keys 0 to size-1 are written; since the map is static, keys beyond that keep
        // whatever an earlier, larger list left there.
        for (int i = 0; i < mServiceItemList.size(); i++) {
            mSelectedPositions.put(i, false);
        }
    }

    @Override
    public ServiceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.service_item_layout, parent, false);
        return new ServiceItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ServiceItemViewHolder holder, int position) {
        ServiceItem serviceItem = mServiceItemList.get(position);
        // Every ServiceItem must carry a prescriptionItemInfo, as its getters are called without a
        // check.
        PrescriptionItemInfo prescriptionItemInfo = serviceItem.prescriptionItemInfo;
        String name = prescriptionItemInfo.getName();
        String categoryName = prescriptionItemInfo.getCategoryName();
        String regimenName = prescriptionItemInfo.getRegimenName();

        if (!TextUtils.isEmpty(name)) {
            holder.tvServiceName.setText(name);
        } else {
            holder.tvServiceName.setText("");
        }
        // Subtitle rules, traced: category "Rehab" with regimen "Daily" gives "Rehab/Daily";
        // "Rehab" with no regimen gives "Rehab"; an empty category gives the regimen value as it
        // is.
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = "";
        }
        if (!TextUtils.isEmpty(categoryName)) {
            categoryName = TextUtils.isEmpty(regimenName) ? categoryName : categoryName + "/" + regimenName;
        } else {
            categoryName = regimenName;
        }
        holder.tvServiceSubName.setText(categoryName);

        //如果当前位置为选中状态，设置为选中
        Boolean isSelected = mSelectedPositions.get(position);
        // SparseBooleanArray.get yields false for a key never put, so a position missing from the
        // map shows unchecked and unselected.
        holder.mCheckBox.setChecked(isSelected);
        holder.itemView.setSelected(isSelected);

        // The item flag can only tick the box on top of the map state, never clear it; the row's
        // selected state follows the map alone.
        Boolean isChecked = serviceItem.isChecked;
        if (isChecked) {
            holder.mCheckBox.setChecked(isChecked);
        }

        // The click listener is attached only when one is set at bind time; rows bound earlier get
        // it on their next bind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row view and the position captured at bind time.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mServiceItemList == null ? 0 : mServiceItemList.size();
    }

    public class ServiceItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvServiceName;
        TextView tvServiceSubName;
        CheckBox mCheckBox;

        public ServiceItemViewHolder(View itemView) {
            super(itemView);
            tvServiceName = itemView.findViewById(R.id.tv_service_name);
            tvServiceSubName = itemView.findViewById(R.id.tv_service_sub_name);
            mCheckBox = itemView.findViewById(R.id.checkbox);
        }
    }

    //创建一个回调接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 提供set方法 供activity或fragment调用
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
