/*
 * Lists the current user's prescriptions and offers a way to add one. Both adding and editing use
 * an activity started by explicit component name in the com.health.rehabair.doctor package.
 * initData and onResume ask BaseEngine's prescription manager for the user's prescription list,
 * and initData also requests dosage-range and param-range data with a null argument. Replies
 * arrive as messages handled by the receivers registered in onRegisterMsgReceiver. When the list
 * reply carries a non-null list, updateList reads the manager's list and either shows it through
 * PrescriptionItemAdapter or shows the add-prescription layout if it is empty. Tapping a row opens
 * the same activity with the chosen PrescriptionInfo as an extra.
 */
package com.health.client.common.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseFragment;
import com.health.client.common.BaseListFragment;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;

import java.util.List;

public class PrescriptionFragment extends BaseListFragment {
    public static final String PAGE_TITLE = "PAGE_TITLE";
    private String title;

    private RecyclerView recyclerView;
    private LinearLayout addPrescriptionLayout;
    private PrescriptionItemAdapter prescriptionItemAdapter;

    public static PrescriptionFragment newInstance(String pageTitle) {
        Bundle args = new Bundle();
        args.putString(PAGE_TITLE, pageTitle);
        PrescriptionFragment fragment = new PrescriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_prescription;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The config must already hold user info here, since its user id is read without a null
        // check; the same request is repeated in onResume.
        String userId = BaseEngine.singleton().getConfig().getUserInfo().getUserId();
        BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionInfoList(userId);
        // Both range requests pass null. Their replies come in through the
        // API_REHAB_ITEM_DOSAGE_RANGE_SHOW and API_REHAB_ITEM_PARAM_RANGE_SHOW receivers.
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemDosageRangeShow(null);
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeShow(null);
    }

    @Override
    protected void initView() {
        super.initView();
        addPrescriptionLayout = (LinearLayout)findViewById(R.id.ll_add_prescription);
        addPrescriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the add/edit activity by package and class name. It sets
                // IS_ADD_PRESCRIPTION to true and sends no prescription_info extra, unlike the row
                // click in updateList.
                ComponentName name = new ComponentName("com.health.rehabair.doctor","com.health.rehabair.doctor.activity.PrescriptionListAddAndEditActivity");
                Intent intent = new Intent();
                intent.setComponent(name);
                intent.putExtra("IS_ADD_PRESCRIPTION", true);
                mActivity.startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // No adapter is set here; updateList attaches one once a list reply arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    @Override
    public void onResume() {
        super.onResume();
        String userId = BaseEngine.singleton().getConfig().getUserInfo().getUserId();
        // Requesting again on every resume refreshes the list after returning from another screen.
        // The reply reaches updateList through the API_PRESCRIPTION_SHOW receiver.
        BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionInfoList(userId);
    }

    /**
     * 更新列表，如果数据不为空，那么显示数据列表，否则显示添加处方的页面
     */
    private void updateList(){
        // Reads the manager's current list rather than the message payload. The local is final
        // because the click listener below captures it.
        final List<PrescriptionInfo> prescriptionInfoList = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionInfoList();
        if ((prescriptionInfoList != null) && ( prescriptionInfoList.size() > 0)){
            addPrescriptionLayout.setVisibility(View.GONE);
            // A new adapter is built for each non-empty list, so the click listener has to be
            // attached again on every call.
            prescriptionItemAdapter = new PrescriptionItemAdapter(mActivity, prescriptionInfoList);
            recyclerView.setAdapter(prescriptionItemAdapter);
        }
        else {
            addPrescriptionLayout.setVisibility(View.VISIBLE);
        }
        // The listener is set after setAdapter, but rows are bound in a later layout pass, so
        // setPrescriptionItemData finds it set. A tap looks up the row in the list read by this
        // call and passes it as the prescription_info extra.
        if (prescriptionItemAdapter != null) {
            //设置点击事件
            prescriptionItemAdapter.setOnItemClickListener(new PrescriptionItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PrescriptionInfo prescriptionInfo = prescriptionInfoList.get(position);
                    ComponentName componentName = new ComponentName("com.health.rehabair.doctor","com.health.rehabair.doctor.activity.PrescriptionListAddAndEditActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.putExtra("prescription_info",prescriptionInfo);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        this.registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // error_code comes from the message's data bundle and is what the tip shows when
                // the message is an error; on success nothing visible changes.
                String errCode = (String) msg.getData().get("error_code");
                if (BaseFragment.isMsgOK(msg)) {
                    BaseRes res = (BaseRes) msg.obj;
                    res.getDescr();
                    res.getStatus();
                } else if (BaseFragment.isMsgError(msg)) {
                    BaseConstant.showTipInfo(PrescriptionFragment.this.getActivity(), errCode);
                }
            }
        });
        //获取处方接口监听
        this.registerMsgReceiver(CommonAPI.API_PRESCRIPTION_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                ListRes res = (ListRes)msg.obj;
                // Only a reply with a non-null list triggers a refresh; a null reply or a null
                // list leaves the screen as it was.
                if (res != null && res.getList() != null) {
                    updateList();
                }
            }
        });
        this.registerMsgReceiver(CommonAPI.API_REHAB_ITEM_DOSAGE_RANGE_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                ListRes res = (ListRes)msg.obj;
            }
        });
        this.registerMsgReceiver(CommonAPI.API_REHAB_ITEM_PARAM_RANGE_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                ListRes res = (ListRes)msg.obj;
            }
        });
    }

    @Override
    protected void onImageLoaded(View view, int position, String imageId, int attachType, Bitmap bitmap) {
    }

    @Override
    protected void onAvatarLoaded(View view, int position, String userId, Bitmap bitmap) {

    }
    @Override
    protected String getLocalCacheDir() {
        return null;
    }
    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * Holds the row views of item_prescription. The member-name view shows the doctor's name, the
     * serial-number view the creation date, the time view the creation time and the count view the
     * number of service items.
     */
    static class PrescriptionViewHolder extends RecyclerView.ViewHolder{
        ImageView ivDataColor;
        TextView tvServiceSerialNumber;
        TextView tvMemberName;
        TextView tvServiceTime;
        TextView tvServiceCount;
        ImageView ivUseState;

        public PrescriptionViewHolder(View itemView) {
            super(itemView);
            ivDataColor = (ImageView)itemView.findViewById(R.id.iv_data_color);
            tvServiceSerialNumber = (TextView)itemView.findViewById(R.id.tv_service_serial_number);
            tvMemberName = (TextView)itemView.findViewById(R.id.tv_member_name);
            tvServiceTime = (TextView)itemView.findViewById(R.id.tv_service_time);
            tvServiceCount = (TextView)itemView.findViewById(R.id.tv_service_count);
            ivUseState = (ImageView)itemView.findViewById(R.id.iv_use_state);
        }
    }
    //处方列表适配器
    private static class PrescriptionItemAdapter extends RecyclerView.Adapter<PrescriptionViewHolder>{

        private Context mContext;
        private List<PrescriptionInfo> mPrescriptionInfoList;
        private LayoutInflater layoutInflater;

        public PrescriptionItemAdapter(Context context, List<PrescriptionInfo> prescriptionInfoList){
            mContext = context;
            mPrescriptionInfoList = prescriptionInfoList;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public PrescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, so the row receives the
            // RecyclerView's layout params.
            View prescriptionItemView = layoutInflater.inflate(R.layout.item_prescription, parent, false);
            return new PrescriptionViewHolder(prescriptionItemView);
        }

        @Override
        public void onBindViewHolder(PrescriptionViewHolder holder, final int position) {
            setPrescriptionItemData(holder, position);
        }

        @Override
        public int getItemCount() {
            // The list is the one given to the constructor and must not be null.
            return mPrescriptionInfoList.size();
        }

        private void setPrescriptionItemData(PrescriptionViewHolder holder, final int position) {
            PrescriptionInfo info =  mPrescriptionInfoList.get(position);
            info.getId();
            String doctorName = info.getDoctorName();
            info.getUserId();
            holder.tvMemberName.setText(doctorName);
            // createdTime must be a date, one space, then a time of at least five characters. With
            // no space, dateAndTime has one element and index 1 throws; a shorter time part makes
            // substring throw.
            String createdTime = info.getCreatedTime();
            // When createdTime is empty, neither the date view nor the time view is set for this
            // row.
            if (TextUtils.isEmpty(createdTime)) {
                info.getModifiedTime();
            }
            else {
                String [] dateAndTime = createdTime.split(" ");
                String date = dateAndTime[0];
                if (!TextUtils.isEmpty(date)) {
                    holder.tvServiceSerialNumber.setText(date);
                }
                else {
                    holder.tvServiceSerialNumber.setText("");
                }
                // substring(0,5) keeps hours and minutes, so 14:05:33 becomes 14:05.
                String time = dateAndTime[1].substring(0,5);
                if (!TextUtils.isEmpty(time)) {
                    holder.tvServiceTime.setText(time);
                }
                else {
                    holder.tvServiceTime.setText("");
                }
            }
            info.getDescr();
            int itemNum = info.getItemNum();
            // The Integer status is unboxed in the comparisons below, so a null status throws a
            // NullPointerException.
            Integer prStatus = info.getStatus();
            // Appends the 个服务项 suffix to the count, so 3 becomes 3个服务项.
            holder.tvServiceCount.setText(itemNum+"个服务项");
            // 0 shows the disabled icon, 1 shows the in-use icon, and any other value hides the
            // icon with GONE.
            if (prStatus == 0) { //停用
                holder.ivUseState.setImageResource(R.mipmap.ic_use_disable);
            }
            else if (prStatus == 1) { // 在用
                holder.ivUseState.setImageResource(R.mipmap.ic_use_normal);
            }
            else {
                holder.ivUseState.setVisibility(View.GONE);
            }

            // A click handler is attached only if a listener was set before this row was bound. It
            // reports the position captured at bind time.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = position;
                        mOnItemClickListener.onItemClick(pos);
                    }
                });
            }
        }

        private OnItemClickListener mOnItemClickListener = null;

        //define interface
        public static interface OnItemClickListener {
            /**
             * Receives the adapter position of the tapped row, which the caller uses as an index
             * into its own list.
             */
            public void onItemClick(int pos);
        }
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener ;
        }
    }
}
