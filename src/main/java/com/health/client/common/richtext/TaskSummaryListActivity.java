/*
 * Lists the rehab summaries for one user and lets clients other than the VIP user type create new
 * ones. initData resolves the user id and prepares a RehabSummary template carrying that id and
 * the configured doctor's name. initView draws any cached summaries, shows a wait dialog and
 * requests the list from the summary manager. Replies arrive as registered messages: the history
 * reply redraws the list, and add or update replies call refreshSummaryList to request the list
 * again and show a tip. Tapping a row opens NoteActivity in summary mode for that summary.
 */
package com.health.client.common.richtext;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.health.client.common.BaseActivity;
import com.health.client.common.NoteActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.EmptyRecyclerView;
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.List;

/**
 * 方案总结列表界面
 */

public class TaskSummaryListActivity extends BaseActivity {

    /**
     * Reloaded from the summary manager on each successful history reply. The list actually drawn
     * is the one carried by the message.
     */
    private List<RehabSummary> rehabSummaryList;
    // RecyclerView和Adapter
    private EmptyRecyclerView recyclerView;
    private SummaryListAdapter summaryListAdapter;

    private TextView mEmptyView;

    /**
     * Template handed to SummaryCreateActivity by the add button. It holds only the doctor name
     * and user id set in initData.
     */
    private RehabSummary summary;
    private TextView tvSummaryRehab;
    private String doctorName;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_summary_list);
        initData();
        initView();
    }

    private void initData() {
        Intent rcIntent = getIntent();
        userId = rcIntent.getStringExtra("patient_id");
        // The id is chosen in this order: the "patient_id" extra, then the config's getMyUserInfo,
        // then getUserInfo. For example, a screen opened without the extra takes the id from
        // getMyUserInfo when that is set. If all three are missing, userId stays empty or null.
        if (TextUtils.isEmpty(userId)) {
            UserInfo myUserInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
            if (myUserInfo != null) {
                userId = myUserInfo.getUserId();
            } else {
                UserInfo mUserInfo = BaseEngine.singleton().getConfig().getUserInfo();
                if (mUserInfo != null) {
                    userId = mUserInfo.getUserId();
                }
            }
        }
        RehabPlan rehabPlan = (RehabPlan) rcIntent.getSerializableExtra("rehab_plan");

        // With no configured doctor info, doctorName stays null and the template carries a null
        // doctor name.
        DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
        if (doctorInfo != null) {
            doctorName = doctorInfo.getName();
        }

        summary = new RehabSummary();
        summary.setDoctorName(doctorName);
        summary.setUserId(userId);

    }

    private void initView() {
        initTitle(getString(R.string.summary));
        recyclerView=findViewById(R.id.id_task_list);
        mEmptyView=findViewById(R.id.tv_empty);

        // Cached summaries are drawn at once only when there are some. Otherwise the list waits
        // for the reply.
        List<RehabSummary> list = BaseEngine.singleton().getSummaryMgr().getRehabSummaryList();
        if (list != null && list.size() != 0) {
            updateList(list);
        }

        // Closed by whichever of the three registered handlers runs next.
        showWaitDialog();
        BaseEngine.singleton().getSummaryMgr().requestRehabSummaryList(userId);
        // The add button is put on the title bar for every client type except the VIP user.
        if (BaseConfig.APP_CLIENT_TYPE != BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            ImageView ivAdd = (ImageView) mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_add_member);
            ivAdd.setPadding(40, 0, 60, 0);
            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TaskSummaryListActivity.this, SummaryCreateActivity.class);
                    intent.putExtra("rehab_summary", summary);
                    intent.putExtra("flag", SummaryCreateActivity.FLAG_SUMMARY);
                    startActivity(intent);

                }
            });
        }
    }

    /**
     * The parameter shadows the field of the same name, so this method never touches the field.
     * Each call replaces the adapter and layout manager rather than updating them.
     */
    private void updateList(List<RehabSummary> rehabSummaryList) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        summaryListAdapter = new SummaryListAdapter( TaskSummaryListActivity.this, rehabSummaryList);
        recyclerView.setAdapter(summaryListAdapter);
        recyclerView.setEmptyView(mEmptyView);
        summaryListAdapter.setOnItemClickListener(new SummaryListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, RehabSummary data) {
                Intent intent = new Intent(TaskSummaryListActivity.this, NoteActivity.class);
                intent.putExtra("rehab_summary", data);
                intent.putExtra("flag", NoteActivity.FLAG_REHAB_SUMMARY);
                startActivity(intent);
            }
        });
    }
    /**
     * Shared by the add and update handlers, so the list is re-fetched after the server reports a
     * change. It opens a new wait dialog that the history handler then closes.
     */
    private void refreshSummaryList(){
        showWaitDialog();
        BaseEngine.singleton().getSummaryMgr().requestRehabSummaryList(userId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // On failure this handler only closes the dialog and leaves whatever list is already
        // drawn.
        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_HISTORY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    List<RehabSummary> list = ((ListRes<RehabSummary>) msg.obj).getList();
                    rehabSummaryList = BaseEngine.singleton().getSummaryMgr().getRehabSummaryList();
                    updateList(list);
                }
            }
        });

        // On success the list is re-requested before the tip is shown. On failure only the tip
        // appears.
        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    refreshSummaryList();
                    BaseConstant.showTipInfo(TaskSummaryListActivity.this, "添加成功");
                } else {
                    BaseConstant.showTipInfo(TaskSummaryListActivity.this, "添加失败");
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();

                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code");
                if (isMsgOK(msg)) {
                        refreshSummaryList();
                    BaseConstant.showTipInfo(TaskSummaryListActivity.this, "更新成功");
                } else {
                    // For code "E00001" the bare code is shown first. Every failure then shows the
                    // code followed by the failure text, so that code produces two tips.
                    if (errorCode.equals("E00001")) {
                        BaseConstant.showTipInfo(TaskSummaryListActivity.this, errorCode);
                    }
                    BaseConstant.showTipInfo(TaskSummaryListActivity.this, errorCode + "\n" + "更新失败");
                }
            }
        });
    }
}
