package com.health.client.common.archive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.activity.SelectRiskSymptomActivity;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.risk.RiskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 风险管理：当前会员(config 中的用户)的风险列表，"编辑"打开风险选择界面，返回后整体更新。
 */
public class RiskListManageActivity extends BaseActivity {

    private static final int REQUEST_CODE_SELECT_RISK = 101;

    private String userId;
    private final List<RiskInfo> riskList = new ArrayList<>();
    private RiskAdapter adapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_list_manage);
        UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        if (userInfo == null) {
            userInfo = BaseEngine.singleton().getConfig().getUserInfo();
        }
        userId = userInfo == null ? null : userInfo.getUserId();
        initView();
        requestList();
    }

    private void initView() {
        initTitle("风险管理");
        // The other client (type 3) is read-only, so it gets no edit tool.
        if (BaseConfig.APP_CLIENT_TYPE != 3) {
            TextView tvEdit = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
            tvEdit.setText("编辑");
            tvEdit.setTextColor(Color.parseColor("#FFB858"));
            tvEdit.setPadding(60, 10, 40, 10);
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RiskListManageActivity.this, SelectRiskSymptomActivity.class);
                    intent.putExtra("risk_list", new ArrayList<>(riskList));
                    startActivityForResult(intent, REQUEST_CODE_SELECT_RISK);
                }
            });
        }
        tvEmpty = findViewById(R.id.tv_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_risk_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RiskAdapter(riskList);
        recyclerView.setAdapter(adapter);
        updateList(BaseEngine.singleton().getRiskMgr().getRiskList());
    }

    private void requestList() {
        showWaitDialog();
        BaseEngine.singleton().getRiskMgr().requestRiskList(userId);
    }

    private void updateList(List<RiskInfo> list) {
        riskList.clear();
        if (list != null) {
            riskList.addAll(list);
        }
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(riskList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_RISK && resultCode == RESULT_OK && data != null) {
            Serializable extra = data.getSerializableExtra("risk_list");
            @SuppressWarnings("unchecked")
            List<RiskInfo> selected = extra instanceof List ? (List<RiskInfo>) extra : new ArrayList<RiskInfo>();
            showWaitDialog();
            BaseEngine.singleton().getRiskMgr().requestUpdateUserRisk(userId, selected);
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_RISK_USER_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    List<RiskInfo> list = msg.obj instanceof ListRes ? ((ListRes<RiskInfo>) msg.obj).getList()
                            : BaseEngine.singleton().getRiskMgr().getRiskList();
                    updateList(list);
                } else if (isMsgError(msg)) {
                    BaseConstant.showTipInfo(RiskListManageActivity.this, msg.getData().getString("error_code"));
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_RISK_USER_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    BaseConstant.showTipInfo(RiskListManageActivity.this, "保存成功");
                    requestList();
                } else if (isMsgError(msg)) {
                    BaseConstant.showTipInfo(RiskListManageActivity.this, "保存失败 " + msg.getData().getString("error_code"));
                }
            }
        });
    }

    /** One text row per risk; degree 2 (high) is shown in red. */
    private static class RiskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<RiskInfo> list;

        RiskAdapter(List<RiskInfo> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RiskInfo riskInfo = list.get(position);
            boolean high = riskInfo.getDegree() != null && riskInfo.getDegree() == 2;
            TextView tv = (TextView) holder.itemView;
            tv.setText((riskInfo.getName() == null ? "" : riskInfo.getName()) + (high ? "（高危）" : ""));
            tv.setTextColor(high ? Color.parseColor("#FF505B") : Color.parseColor("#333333"));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
