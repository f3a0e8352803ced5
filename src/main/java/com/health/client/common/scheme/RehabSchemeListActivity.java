/*
 * Shows the current user's rehab schemes in a RecyclerView. initData picks the user and asks the
 * scheme manager for the list. The reply arrives as an API_REHAB_SCHEME_SHOW message, whose
 * listener calls updateList to pull the manager's list into the adapter. Tapping a row or the add
 * icon opens an explicit activity in another package, passing the chosen scheme or the user id.
 * The nested adapter builds each row's doctor name, joined assessment text and reformatted date.
 */
package com.health.client.common.scheme;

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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.rehab.RehabScheme;
import com.jalvofen.health.core.domain.rehab.SchemeAssessment;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RehabSchemeListActivity extends BaseListActivity {
    private RecyclerView recyclerView;
    private ReHabSchemeAdapter schemeAdapter;
    private UserInfo myUserInfo;
    private String userId;
    private List<RehabScheme> rehabSchemeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_scheme_list);

        // initData runs before initView, so the request goes out before the adapter exists; the
        // reply comes later through the message listener, by which time initView has set the
        // adapter.
        initData();
        initView();

    }

    private void initData() {
        myUserInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        // Falls back to the general user info; userId is then read with no further null check, so
        // one of the two must be set.
        if(myUserInfo == null) {
            myUserInfo = BaseEngine.singleton().getConfig().getUserInfo();
        }
        userId = myUserInfo.getUserId();
        BaseEngine.singleton().getRehabSchemeMgr().requestRehabSchemeList(userId);
    }

    private void initView() {
        initTitle(getString(R.string.rehab_scheme));

        ImageView imageAdd = (ImageView) mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_add_disease);

        // VIP-user builds hide the add icon, so only other client types can start a new scheme
        // from here.
        if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            imageAdd.setVisibility(View.GONE);
        }
        // Widens the touch area around the icon; the values are pixels, not dp.
        imageAdd.setPadding(60, 10, 40, 10);

        imageAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                ComponentName componentName = null;
                // An explicit component is used because the target activity lives in another
                // package; the new scheme's owner is passed as "user_id".
                componentName = new ComponentName("com.health.rehabair.doctor",
                        "com.health.rehabair.doctor.RehabSchemeAddActivity");
                intent = new Intent();
                intent.setComponent(componentName);
                intent.putExtra("user_id",userId);
                startActivity(intent);

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.scheme_recycler_list);
        //给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts on an empty list, so no rows appear until updateList replaces it with
        // the manager's data.
        List<RehabScheme> rehabScheme = new ArrayList<>();
        rehabScheme.clear();
        schemeAdapter = new ReHabSchemeAdapter(this,rehabScheme);
        recyclerView.setAdapter(schemeAdapter);
        schemeAdapter.setOnItemClickListener(new ReHabSchemeAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // Reads the field set by updateList; rows exist only after updateList has run, so
                // positions match this list.
                RehabScheme rehabScheme = rehabSchemeList.get(position);
                Intent intent = null;
                ComponentName componentName = null;
                componentName = new ComponentName("com.health.rehabair.doctor",
                        "com.health.rehabair.doctor.RehabSchemeDetailActivity");
                intent = new Intent();
                intent.setComponent(componentName);
                intent.putExtra("RehabScheme", rehabScheme);
                startActivity(intent);

            }

        });
    }

    /**
     * A null or empty reply leaves the current rows as they are instead of clearing them.
     */
    private void updateList(){
        List<RehabScheme> newList = BaseEngine.singleton().getRehabSchemeMgr().getRehabSchemeList();
        if(newList != null && !newList.isEmpty()){
            rehabSchemeList = newList;
            // Covers the case where no adapter exists yet; otherwise the existing adapter gets the
            // new list.
            if(schemeAdapter == null) {
                schemeAdapter = new ReHabSchemeAdapter(this,rehabSchemeList);
                recyclerView.setAdapter(schemeAdapter);
            }else {
                schemeAdapter.setDataList(rehabSchemeList);
                schemeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        registerMsgReceiver(CommonAPI.API_REHAB_SCHEME_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {

                // The error code is read up front but used only on the error branch, for the tip
                // message.
                String errCode = msg.getData().getString("error_code");
                // A message that is neither OK nor error leaves the wait dialog showing and the
                // list unchanged.
                if (BaseActivity.isMsgOK(msg)) {         //处理业务逻辑
                    updateList();
                    hideWaitDialog();
                } else if (BaseActivity.isMsgError(msg)) {

                    hideWaitDialog();
                    BaseConstant.showTipInfo(RehabSchemeListActivity.this, errCode);
                }
            }

        });
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int position, String imgUrl, int progress, Bitmap bmp) {

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String imgUrl, Bitmap bmp) {

    }

    /**
     * Builds each scheme row from the doctor name, the joined assessment contents and the creation
     * date, and forwards row taps to OnItemClickListener.
     */
    private static class ReHabSchemeAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private List<RehabScheme> rehabSchemeList;
        OnItemClickListener onItemClickListener;

        public ReHabSchemeAdapter(Context context, List<RehabScheme> rehabList){
            mContext = context;
            rehabSchemeList = rehabList;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.rehab_scheme_list_item,parent,false);
            return new RehabSchemeViewHolder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            RehabSchemeViewHolder viewHolder = (RehabSchemeViewHolder) holder;
            // With a null list getItemCount returns 0, so this guard is only reached for a list
            // that exists.
            if(rehabSchemeList != null) {
                RehabScheme rehabItem = rehabSchemeList.get(position);

                String descr = rehabItem.getDescr();
                String createdTime = rehabItem.getCreatedTime();
                String doctorName = rehabItem.getDoctorName();
                String assessmentContent = "";

                List<SchemeAssessment> assessmentList = rehabItem.getAssessmentList();
                if(assessmentList != null){
                    // Joins the assessment contents with "; " between items and none after the
                    // last: contents A, B, C give "A; B; C"; an empty or null list leaves the text
                    // empty so the placeholder is shown.
                    for(int i = 0; i < assessmentList.size(); i++){
                        if(i == (assessmentList.size()-1)){
                            assessmentContent += assessmentList.get(i).getContent();
                        }else {
                            assessmentContent +=  assessmentList.get(i).getContent() + "; ";
                        }
                    }
                }

                // A missing doctor name is shown with a fixed fallback label.
                if(!TextUtils.isEmpty(doctorName)){
                    viewHolder.tvItemName.setText(doctorName);
                }else {
                    viewHolder.tvItemName.setText("未知");
                }

                if(!TextUtils.isEmpty(assessmentContent)){
                    viewHolder.tvItemContent.setText(assessmentContent);
                }else {
                    viewHolder.tvItemContent.setText("主要问题暂未录入");
                }

                // The status icon is hidden for every row.
                viewHolder.ivRehabSchemeStatus.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(createdTime)){
                    // The date is parsed as dash-separated year-month-day and rewritten with dots;
                    // parse(String) reads from the start of the text, so trailing text after the
                    // date does not stop it.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf_t = new SimpleDateFormat("yyyy.MM.dd");
                    try {
                        Date treatDate = sdf.parse(createdTime);
                        Date nowDate = new Date();
                        DateUtils.compareDay(treatDate, nowDate);

                        String formatDateStr = sdf_t.format(treatDate);
                        // With a four-digit year the dotted form is exactly 10 characters, so this
                        // substring keeps the whole date.
                        viewHolder.tvItemDate.setText(formatDateStr.substring(0, 10));
                    }catch (Exception e){
                        viewHolder.tvItemDate.setText("");
                    }

                }else {
                    viewHolder.tvItemDate.setText("");
                }

            }

            // The listener is attached on every bind and checks for a registered callback only
            // when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        onItemClickListener.itemClick(v, position);
                    }

                }
            });

        }


        @Override
        public int getItemCount() {
            return rehabSchemeList == null ? 0 : rehabSchemeList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Swaps in the new list and rebinds all rows; the list is kept by reference, not copied.
         */
        public void setDataList(List<RehabScheme> list){
            this.rehabSchemeList = list;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public interface OnItemClickListener {
            /**
             * single item click
             *
             * @param position item index
             */
            void itemClick(View view, int position);
        }


        /**
         * Holds the views of one rehab_scheme_list_item row, looked up once when the holder is
         * created.
         */
        class RehabSchemeViewHolder extends RecyclerView.ViewHolder{

            ImageView ivItemIcon;
            TextView tvItemName;
            TextView tvItemDate;
            TextView tvItemContent;
            ImageView ivRehabSchemeStatus;

            public RehabSchemeViewHolder(View itemView) {
                super(itemView);
                ivItemIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
                tvItemName = (TextView) itemView.findViewById(R.id.tv_item_name);
                tvItemDate = (TextView) itemView.findViewById(R.id.tv_item_date);
                tvItemContent = (TextView) itemView.findViewById(R.id.tv_item_content);
                ivRehabSchemeStatus = (ImageView) itemView.findViewById(R.id.iv_rehab_scheme_status);
            }
        }
    }


}
