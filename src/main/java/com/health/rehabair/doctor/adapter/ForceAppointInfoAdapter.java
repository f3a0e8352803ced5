/*
 * Lists MyAppointInfoNew appointments for selection in the same row layout as the Cell-based
 * appointment list, showing the doctor, the patient name, an outpatient or inpatient label and the
 * time span. Each row's root view carries its appointment as a tag and shares the adapter as its
 * click handler. onClick therefore forwards the tagged appointment object, not a position, to the
 * registered listener.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;

import java.util.List;

public class ForceAppointInfoAdapter extends RecyclerView.Adapter<ForceAppointInfoAdapter.ViewHolder> implements View.OnClickListener{

    private Context mContext;
    /**
     * Public and read directly by getItemCount and onBindViewHolder; changes made by the caller
     * appear only after the adapter is notified.
     */
    public List<MyAppointInfoNew> myAppointInfoList;

    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public ForceAppointInfoAdapter(Context context, List<MyAppointInfoNew> myAppointInfoList) {
        mContext = context;
        this.myAppointInfoList = myAppointInfoList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent's context replaces the constructor's one before the row layout is inflated.
        mContext = viewGroup.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_appoint_select, viewGroup, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MyAppointInfoNew myAppointInfo = myAppointInfoList.get(position);
        // Tagging happens on every bind, so a recycled row reports the appointment it currently
        // shows.
        holder.itemView.setTag(myAppointInfo);

        if (myAppointInfo != null){
            String doctorName = myAppointInfo.getDoctorName();
            String result = myAppointInfo.getDoctorId();
            String[] id = new String[]{result};
            // The doctor name comes from the local DoctorDao lookup by doctor id. When no record is
            // found, the appointment's own doctor name is shown.
            DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(id);
            if (doctorInfo != null) {
                String name = doctorInfo.getName();
                holder.tvDoctorName.setText(name);
            } else {
                holder.tvDoctorName.setText(doctorName);
            }
            // Each appointment must carry user info, because the name is read from it without a
            // null check, unlike the appointment itself.
            String userName = myAppointInfo.getUserInfo().getName();
            Integer patientType = myAppointInfo.getType();
            String beginTime = myAppointInfo.getStartTime();
            String endTime = myAppointInfo.getEndTime();

            if (patientType != null) {
                // Here type 2 is labelled 门诊 and type 1 住院; other values clear the label, and a
                // null type leaves it as it was.
                if (patientType == 2) {
                    holder.tvUserPatientType.setText("门诊");
                } else if (patientType == 1){
                    holder.tvUserPatientType.setText("住院");
                }else{
                    holder.tvUserPatientType.setText("");
                }
            }
            holder.tvUserName.setText(userName);
            // With start 14:00 and end 15:00 the time line reads 14:00 -- 15:00.
            holder.tvUserAppointTime.setText(beginTime + " -- " + endTime);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing instead of failing.
        return myAppointInfoList == null ? 0 : myAppointInfoList.size();
    }

    @Override
    public void onClick(View v) {
        // The listener is looked up at click time, so it can be registered after rows are bound;
        // without one, taps do nothing.
        if (mOnItemClickListener != null){
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (MyAppointInfoNew) v.getTag());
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
        void onItemClick(View view, MyAppointInfoNew data);
    }

    public static interface OnRecyclerViewItemLongClickListener {
        void onItemLongClick(View view, MyAppointInfoNew data);
    }

}
