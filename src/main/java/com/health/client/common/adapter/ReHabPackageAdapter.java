/*
 * Shows rehab packages in a RecyclerView, one card per RehabPackage, using the package's type
 * value as the view type. onCreateViewHolder maps the EXTERNAL booking value to the out_patient
 * layout with InHospitalPackageViewHolder, and the INTERNAL value to the in_hospatial layout with
 * PackageViewHolder. onBindViewHolder branches on the same value to cast the holder and fill it.
 * Both branches write name, purchase date, amounts and a status tag. Only a package in the
 * STARTING state gets a click handler, which reports the package and its position to the stored
 * OnItemClickListener.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabPackage;

import java.util.List;

/**
 * Description: 康复包列表
 */
public class ReHabPackageAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, read on every bind and count; a null list counts as empty.
     */
    private List<RehabPackage> mPackageInfoList;
    private Context mContext;

    public ReHabPackageAdapter(Context context, List<RehabPackage> packageInfoList) {

        this.mContext = context;
        this.mPackageInfoList = packageInfoList;
    }

    /**
     * viewType is the raw type value from getItemViewType, so this mapping must match the checks
     * in onBindViewHolder, which casts the holder without checking. Inflating with a null parent
     * means the layout root's own layout parameters are not applied.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BizConsts.BookingTypeEnum.EXTERNAL.getValue()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_package_layout_out_patient, null);
            return new InHospitalPackageViewHolder(view);
        } else if (viewType == BizConsts.BookingTypeEnum.INTERNAL.getValue()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_package_layout_in_hospatial, null);
            return new PackageViewHolder(view);
        }

        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final RehabPackage rehabPackage = mPackageInfoList.get(position);
        // A null entry writes nothing to the holder.
        if (rehabPackage != null) {
            //Type类型，1：住院，2：门诊
            Integer type = rehabPackage.getType();
            // The type is unboxed here, so it must be non-null. The branch taken must pair with
            // the holder class that onCreateViewHolder chose for the same value, or the cast
            // throws ClassCastException.
            if (type.intValue() == BizConsts.BookingTypeEnum.INTERNAL.getValue()) {
                //住院
                PackageViewHolder packageViewHolder = (PackageViewHolder) holder;

                //套餐名称
                String name = rehabPackage.getName();
                if (!TextUtils.isEmpty(name)) {
                    packageViewHolder.tvPackageName.setText(name);
                } else {
                    packageViewHolder.tvPackageName.setText("");
                }

                packageViewHolder.iv_user_type.setImageResource(R.mipmap.icon_in_hospatial);

                //套餐购买日期
                String date = rehabPackage.getCreatedTime();
                if (!TextUtils.isEmpty(date)) {
                    // Keeps the first ten characters, e.g. a "yyyy-MM-dd HH:mm:ss" value becomes
                    // its "yyyy-MM-dd" part. A non-empty string shorter than ten characters throws
                    // StringIndexOutOfBoundsException.
                    String dateDescr = date.substring(0,10);
                    packageViewHolder.tvPackageDate.setText(dateDescr);
                } else {
                    packageViewHolder.tvPackageDate.setText(date);
                }

                //套餐开始日期
                String packageTime = rehabPackage.getStartDate();
                if (!TextUtils.isEmpty(packageTime)) {
                    packageViewHolder.tvStartDay.setText(packageTime);
                } else {
                    packageViewHolder.tvStartDay.setText(packageTime);
                }
                //总康复天数
                int totalAmount = rehabPackage.getTotalCureDays();
                // Only a positive total is written; zero or below leaves the view's existing text.
                if (totalAmount > 0) {
                    packageViewHolder.tvTotalAmountUnit.setText(totalAmount + "");
                }
                //剩余康复天数
                int remainingAmount = rehabPackage.getSurplusCureDays();
                // Unlike the total, a remainder of zero or below clears the text.
                if (remainingAmount > 0) {
                    packageViewHolder.tvRemainUnit.setText(remainingAmount + "");
                } else {
                    packageViewHolder.tvRemainUnit.setText("");
                }

                //套餐状态显示
                Integer status = rehabPackage.getStatus();
                // Cleared first because holders are recycled. Without this, a card bound earlier
                // as STARTING would keep reporting clicks after being rebound to a package in
                // another state.
                packageViewHolder.itemView.setOnClickListener(null);
                // A null status returns here, before the tag's visibility is set, so the tag keeps
                // whatever state this holder had from its previous bind.
                if (status == null) {
                    return;
                }
                // Made visible before the checks because the last branch may have hidden it on an
                // earlier bind of this holder.
                packageViewHolder.ivPackageStatus.setVisibility(View.VISIBLE);
                if (status.intValue() == BizConsts.RehabPackageStatusEnum.NOSTART.getValue()) {
                    //未开始
                    packageViewHolder.ivPackageStatus.setImageResource(R.mipmap.iv_tag_non_execution_gray);
                } else if (status.intValue() == BizConsts.RehabPackageStatusEnum.STARTING.getValue()) {
                    //执行中--点击查看详情
                    packageViewHolder.ivPackageStatus.setImageResource(R.mipmap.iv_tag_execute_ing);
                    // The click is wired only if a listener was set before this bind. The handler
                    // captures this bind's package and position.
                    if (onItemClickListener != null) {
                        packageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClickListener.onItemClick(rehabPackage, position);
                            }
                        });
                    }
                } else if (status.intValue() == BizConsts.RehabPackageStatusEnum.COMPLETE.getValue()) {
                    //已完结
                    packageViewHolder.ivPackageStatus.setImageResource(R.mipmap.iv_tag_execute_finish);
                } else {
                    // Any status value other than the three known ones hides the tag.
                    packageViewHolder.ivPackageStatus.setVisibility(View.GONE);
                }




            } else if (type.intValue() == BizConsts.BookingTypeEnum.EXTERNAL.getValue()) {
                //门诊
                InHospitalPackageViewHolder packageViewHolder = (InHospitalPackageViewHolder) holder;

                packageViewHolder.iv_user_type.setImageResource(R.mipmap.icon_out_patient);

                int totalAmount = rehabPackage.getTotalCureDose();
                if (totalAmount > 0) {
                    // Integer division by 15: a total of 45 shows 3, 20 shows 1 and 10 shows 0. A
                    // total of zero or below leaves the text unchanged.
                    int packageResidue = totalAmount / 15;

                    packageViewHolder.tvTotalAmountUnit.setText(packageResidue + "");
                }

                int remainingAmount = rehabPackage.getSurplusCureDose();
                if (remainingAmount > 0) {
                    // Same division for the remainder, e.g. 30 shows 2 and 7 shows 0.
                    int packageTotal = remainingAmount / 15;
                    packageViewHolder.tvRemainUnit.setText(packageTotal + "");
                }

                //套餐购买日期
                String date = rehabPackage.getCreatedTime();
                if (!TextUtils.isEmpty(date)) {
                    String dateDescr = date.substring(0,10);
                    packageViewHolder.tvPackageDate.setText(dateDescr);
                } else {
                    packageViewHolder.tvPackageDate.setText(date);
                }

                Integer status = rehabPackage.getStatus();
                packageViewHolder.itemView.setOnClickListener(null);
                // Here a null status only skips the tag logic. The name and day counts below are
                // still written, whereas the other branch returns early.
                if (status != null) {
                    packageViewHolder.ivPackageStatus.setVisibility(View.VISIBLE);
                    if (status.intValue() == BizConsts.RehabPackageStatusEnum.NOSTART.getValue()) {
                        //未开始
                        packageViewHolder.ivPackageStatus.setImageResource(R.mipmap.iv_tag_non_execution_gray);
                    } else if (status.intValue() == BizConsts.RehabPackageStatusEnum.STARTING.getValue()) {
                        //执行中
                        packageViewHolder.ivPackageStatus.setImageResource(R.mipmap.iv_tag_execute_ing);
                        if (onItemClickListener != null) {
                            packageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onItemClickListener.onItemClick(rehabPackage, position);
                                }
                            });
                        }
                    } else if (status.intValue() == BizConsts.RehabPackageStatusEnum.COMPLETE.getValue()) {
                        //已完结
                        packageViewHolder.ivPackageStatus.setImageResource(R.mipmap.iv_tag_execute_finish);
                    } else {
                        packageViewHolder.ivPackageStatus.setVisibility(View.GONE);
                    }
                }


                //套餐名称
                String name = rehabPackage.getName();
                if (!TextUtils.isEmpty(name)) {
                    packageViewHolder.tvPackageName.setText(name);
                } else {
                    packageViewHolder.tvPackageName.setText("");
                }

                // In this holder tvTotalDay reads the tv_start_day view. A total of zero is shown
                // as "0", and the null check covers a layout without that view.
                int packageTime = rehabPackage.getTotalCureDays();
                if (packageTime >= 0) {
                    if (packageViewHolder.tvTotalDay != null)
                        packageViewHolder.tvTotalDay.setText("" + packageTime);
                } else {

                    packageViewHolder.tvTotalDay.setText("");
                }


                // Stored as a float, so the text gains a decimal part, e.g. 12 remaining days
                // shows "12.0".
                float remainuserTime = rehabPackage.getSurplusCureDays();
                if (packageViewHolder.tvRemainDay != null)
                    packageViewHolder.tvRemainDay.setText("" + remainuserTime);
            }


        }
    }

    @Override
    public int getItemCount() {
        return mPackageInfoList == null ? 0 : mPackageInfoList.size();
    }


    @Override
    public int getItemViewType(int position) {
        //Type类型，1：住院，2：门诊
        Integer type = mPackageInfoList.get(position).getType();
        // Any non-null type is returned unchanged, whether or not it is INTERNAL or EXTERNAL; a
        // null type gives 0.
        if (type != null) {
            if (type.intValue() == BizConsts.BookingTypeEnum.INTERNAL.getValue()) {
                return type;
            } else if (type.intValue() == BizConsts.BookingTypeEnum.EXTERNAL.getValue()) {
                return type;
            }
            return type;
        }
        return 0;
    }

    /**
     * Holder for cards created for the INTERNAL type value; its views are looked up once and
     * reused on every rebind.
     */
    private class PackageViewHolder extends RecyclerView.ViewHolder {
        TextView tvPackageDate;
        ImageView ivPackageStatus;
        TextView tvTotalAmountUnit;
        TextView tvRemainUnit;
        TextView tvStartDay;
        TextView tvRemainDay;
        TextView tvPackageName;
        ImageView iv_user_type;


        public PackageViewHolder(View itemView) {
            super(itemView);
            ivPackageStatus = itemView.findViewById(R.id.iv_package_status);
            tvTotalAmountUnit = itemView.findViewById(R.id.tv_total_amount_unit);
            tvRemainUnit = itemView.findViewById(R.id.tv_residue_unit);

            tvStartDay = itemView.findViewById(R.id.tv_start_day);
            tvRemainDay = itemView.findViewById(R.id.tv_remain_day);
            tvPackageName = itemView.findViewById(R.id.tv_package_name);
            tvPackageDate = itemView.findViewById(R.id.tv_package_date);
            iv_user_type = itemView.findViewById(R.id.iv_user_type);

        }
    }

    /**
     * Holder for cards created for the EXTERNAL type value. Its tvTotalDay field reads the
     * tv_start_day view.
     */
    private class InHospitalPackageViewHolder extends RecyclerView.ViewHolder {
        TextView tvPackageDate;
        ImageView ivPackageStatus;
        TextView tvTotalAmountUnit;
        TextView tvRemainUnit;
        TextView tvTotalDay;
        TextView tvRemainDay;
        TextView tvPackageName;
        ImageView iv_user_type;


        public InHospitalPackageViewHolder(View itemView) {
            super(itemView);
            ivPackageStatus = itemView.findViewById(R.id.iv_package_status);
            tvTotalAmountUnit = itemView.findViewById(R.id.tv_total_amount_unit);
            tvRemainUnit = itemView.findViewById(R.id.tv_residue_unit);
            tvTotalDay = itemView.findViewById(R.id.tv_start_day);
            tvRemainDay = itemView.findViewById(R.id.tv_remain_day);
            tvPackageName = itemView.findViewById(R.id.tv_package_name);
            tvPackageDate = itemView.findViewById(R.id.tv_package_date);
            iv_user_type = itemView.findViewById(R.id.iv_user_type);

        }
    }
    

    /**
     * Read at bind time, so rows already on screen pick up a newly set listener only after they
     * are rebound.
     */
    private OnItemClickListener onItemClickListener;
    
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the package and the position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(RehabPackage rehabPackage, int position);

    }
    
    
    
}
