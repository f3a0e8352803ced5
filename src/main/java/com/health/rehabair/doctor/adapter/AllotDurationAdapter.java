/*
 * Lists AllotDurationBean entries in a RecyclerView. Each row has a check box, a service name, a
 * count, and add and subtract controls. The adapter writes only the check state back to the bean;
 * every check-box click is reported to CheckInterface. Counting is left to ModifyCountInterface,
 * which gets the row position, the count TextView to update and whether the row is checked. Both
 * interfaces are called directly from click handlers, so they need to be set before rows can be
 * tapped.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.bean.AllotDurationBean;

import java.util.List;

/**
 * 分配时长 adapter
 */
public class AllotDurationAdapter extends RecyclerView.Adapter<AllotDurationAdapter.ViewHolder> {

    /**
     * Used only to get the LayoutInflater when rows are created.
     */
    private Context context;
    private List<AllotDurationBean> mAllotDurationBeanList;
    private CheckInterface checkInterface;
    private ModifyCountInterface modifyCountInterface;

    public AllotDurationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and redraws all rows. Null shows no rows.
     */
    public void setAllotDurationBeanList(List<AllotDurationBean> mAllotDurationBeanList) {
        this.mAllotDurationBeanList = mAllotDurationBeanList;
        notifyDataSetChanged();
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    @NonNull
    @Override
    public AllotDurationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_allot_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AllotDurationAdapter.ViewHolder holder, final int position) {
        final AllotDurationBean allotDurationBean = mAllotDurationBeanList.get(position);
        // Sets the box both ways on each bind, so a recycled row never keeps the previous bean's
        // check state.
        if (allotDurationBean.isChoose()) {
            holder.ckOneChose.setChecked(true);
        } else {
            holder.ckOneChose.setChecked(false);
        }
        holder.tvCommodityName.setText(allotDurationBean.getServiceName());
        // Concatenating with an empty string makes setText receive text rather than a number.
        holder.tvCommodityShowNum.setText(allotDurationBean.getCount() + "");

        holder.ckOneChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is updated before checkGroup runs, so the listener sees the bean and
                // the box in agreement, and a later rebind shows the same state. The position used
                // is the one from this bind.
                allotDurationBean.setChoose(((CheckBox) v).isChecked());
                checkInterface.checkGroup(position, ((CheckBox) v).isChecked());
            }
        });

        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current checked state of the box is passed along, so the listener can decide
                // whether the change affects a selected row.
                modifyCountInterface.doIncrease(position, holder.tvCommodityShowNum, holder.ckOneChose.isChecked());
            }
        });

        // Returning true consumes the long press, so the same gesture does not also trigger the
        // click listener and step twice.
        holder.ivAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                modifyCountInterface.doIncrease(position, holder.tvCommodityShowNum, holder.ckOneChose.isChecked());
                return true;
            }
        });

        holder.ivSub.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                modifyCountInterface.doDecrease(position, holder.tvCommodityShowNum, holder.ckOneChose.isChecked());
                return true;
            }
        });
        holder.ivSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCountInterface.doDecrease(position, holder.tvCommodityShowNum, holder.ckOneChose.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAllotDurationBeanList == null ? 0 : mAllotDurationBeanList.size();
    }

    /**
     * Uses the position as the id. RecyclerView only consults it when stable ids are enabled.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the row's check box, name, count and step controls once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox ckOneChose;
        LinearLayout rlEdit;
        TextView tvCommodityName;
        TextView ivSub;
        TextView ivAdd;
        TextView tvCommodityShowNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ckOneChose = (CheckBox) itemView.findViewById(R.id.ck_chose);
            tvCommodityName = itemView.findViewById(R.id.tv_commodity_name);
            rlEdit = itemView.findViewById(R.id.rl_edit);
            ivSub = itemView.findViewById(R.id.iv_sub);
            ivAdd = itemView.findViewById(R.id.iv_add);
            tvCommodityShowNum = itemView.findViewById(R.id.tv_commodity_show_num);
        }
    }

    /**
     * Called after the bean's choose flag has already been set to the new value.
     */
    public interface CheckInterface {
        /**
         * 判断时候被选中
         */
        void checkGroup(int position, boolean isChecked);
    }

    /**
     * Implementations receive the count view and update the shown number themselves; nothing in
     * this adapter changes the bean's count.
     */
    public interface ModifyCountInterface {
        /**
         * 增加操作
         */
        void doIncrease(int position, View showCountView, boolean isChecked);

        /**
         * 删减操作
         */
        void doDecrease(int position, View showCountView, boolean isChecked);

    }
}
