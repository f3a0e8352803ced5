/*
 * Shows one member's risks and lets them be replaced. onCreate picks the member id, shows whatever
 * list the risk manager already holds, and then requests a fresh one; the reply arrives as a
 * message and rebuilds the list. The edit tool hands the current list to the risk selection
 * screen, and the screen's result is sent back as an update, after which the list is requested
 * again. riskList mirrors what is on screen and is what the edit screen receives.
 */
package com.health.client.common.archive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.adapter.RiskRemindAdapter;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.RiskRemindItem;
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

    /**
     * Request code that ties onActivityResult to the selection screen started by the edit tool.
     */
    private static final int REQUEST_CODE_SELECT_RISK = 101;

    private String userId;
    private final List<RiskInfo> riskList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_list_manage);
        // The config's own user info is preferred and getUserInfo is the fallback; with neither,
        // userId stays null and is still passed to the requests.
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
        if (BaseConfig.APP_CLIENT_TYPE != BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            TextView tvEdit = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
            tvEdit.setText("编辑");
            tvEdit.setTextColor(Color.parseColor("#FFB858"));
            tvEdit.setPadding(60, 10, 40, 10);
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RiskListManageActivity.this, SelectRiskSymptomActivity.class);
                    // A new ArrayList is passed because putExtra needs a Serializable type, and it
                    // holds the list as it is at the moment of the click.
                    intent.putExtra("risk_list", new ArrayList<>(riskList));
                    startActivityForResult(intent, REQUEST_CODE_SELECT_RISK);
                }
            });
        }
        tvEmpty = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.rv_risk_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The cached list is shown at once, before requestList's reply replaces it.
        updateList(BaseEngine.singleton().getRiskMgr().getRiskList());
    }

    private void requestList() {
        showWaitDialog();
        BaseEngine.singleton().getRiskMgr().requestRiskList(userId);
    }

    /**
     * riskList is refilled from list rather than replaced by it, and each RiskRemindItem gets its
     * position as index. A null list clears the screen and shows the empty hint.
     */
    private void updateList(List<RiskInfo> list) {
        riskList.clear();
        List<RiskRemindItem> riskItems = new ArrayList<>();
        if (list != null) {
            riskList.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                riskItems.add(new RiskRemindItem(i, list.get(i)));
            }
        }
        recyclerView.setAdapter(new RiskRemindAdapter(this, riskItems));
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
                // The wait dialog is closed before the result is checked, so it goes away on
                // success and on error alike.
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    // A reply object that is not a ListRes falls back to the list the risk manager
                    // holds.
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
                    // After a save the list is fetched again rather than built from the selection,
                    // so the screen shows what the server stored.
                    requestList();
                } else if (isMsgError(msg)) {
                    BaseConstant.showTipInfo(RiskListManageActivity.this, "保存失败 " + msg.getData().getString("error_code"));
                }
            }
        });
    }
}
