/*
 * Lists appointment cells for selection, showing for each one the doctor, the member name, an
 * outpatient or inpatient label and the time span. In onBindViewHolder every row's root view is
 * tagged with its Cell, and the adapter itself serves as that view's click handler. onClick then
 * reads the tag back and passes the Cell, not a position, to the registered
 * OnRecyclerViewItemClickListener.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;

import java.util.List;

public class ForceAppointAdapter extends RecyclerView.Adapter<ForceAppointAdapter.ViewHolder> implements View.OnClickListener{

    private Context mContext;
    /**
     * Public and read directly by getItemCount and onBindViewHolder; after the caller replaces or
     * changes it, RecyclerView shows the change only once the adapter is notified.
     */
    public List<Cell> cellList;

    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener;

    public void setmOnItemLongClickListener(
            OnRecyclerViewItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }


    public ForceAppointAdapter(Context context, List<Cell> cellList) {
        mContext = context;
        this.cellList = cellList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent's context replaces the one from the constructor, so inflation uses the
        // hosting view's context.
        mContext = viewGroup.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_appoint_select, viewGroup, false);
        // One listener instance serves every row; the row is identified later through the tag set
        // at bind time.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Cell cell = cellList.get(position);
        // The tag is set before the null check, so a null Cell still reaches the click listener as
        // null data.
        holder.itemView.setTag(cell);

        if (cell != null){
            String doctorName = cell.getDoctorName();
            String result = cell.getDoctorId();
            String[] id = new String[]{result};
            // The doctor name comes from the local DoctorDao lookup by doctor id, falling back to
            // the cell's own name when no record is found.
            DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(id);
            if (doctorInfo != null) {
                String name = doctorInfo.getName();
                holder.tvDoctorName.setText(name);
            } else {
                holder.tvDoctorName.setText(doctorName);
            }
            String userName = cell.getMemberName();
            Integer patientType = cell.getPatientType();
            String beginTime = cell.getBeginTime();
            String endTime = cell.getEndTime();

            if (patientType != null) {
                // Type 1 is labelled 门诊 and any other non-null value is labelled 住院; a null type
                // leaves the label as it was.
                if (patientType == 1) {
                    holder.tvUserPatientType.setText("门诊");
                } else {
                    holder.tvUserPatientType.setText("住院");
                }
            }
            holder.tvUserName.setText(userName);
            // Begin and end are joined as given, so with begin 09:00 and end 09:30 the text is
            // 09:00 -- 09:30.
            holder.tvUserAppointTime.setText(beginTime + " -- " + endTime);
        }
    }

    @Override
    public int getItemCount() {
        return cellList == null ? 0 : cellList.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set are dropped; because the listener is read at click time,
        // it may be set after rows are bound.
        if (mOnItemClickListener != null){
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (Cell) v.getTag());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvUserName;
        private TextView tvUserPatientType;
        private TextView tvDoctorName;
        private TextView tvUserAppointTime;

       public ViewHolder(View itemView) {
            super(itemView);

           tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
           tvUserPatientType = (TextView) itemView.findViewById(R.id.tv_user_patient_type);
           tvDoctorName = (TextView) itemView.findViewById(R.id.tv_doctor_name);
           tvUserAppointTime = (TextView) itemView.findViewById(R.id.tv_user_appoint_time);
        }
    }


    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Cell data);
    }

    public static interface OnRecyclerViewItemLongClickListener {
        void onItemLongClick(View view, Cell data);
    }

}
