/*
 * Shows the detail of a patient's rehab task, with its before and after preparation parameters, a
 * risk reminder panel and an expandable list of task items. initViews reads the launching intent.
 * The VIP-user client gets the appointment from the "data" extra and asks for its detail. The
 * specialist client parses a WorkspaceInfo's JSON content into an AppointInfo and asks for the
 * task detail. Replies arrive through the listeners registered in onRegisterMsgReceiver, which
 * fill the lists, patch the expanded item or close the screen. Those listeners share the fields
 * requestId, viewExpendPosition and mRehabPlanItems with the click handlers that send the
 * requests.
 */
package com.health.rehabair.doctor.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.adapter.RiskRemindAdapter;
import com.health.client.common.adapter.TaskDetailAdapter;
import com.health.client.common.adapter.WorkDetailAdapter;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.RiskRemindItem;
import com.health.client.common.richtext.SummaryCreateActivity;
import com.health.client.common.richtext.TaskPastRecordListActivity;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.ObjectSaveUtil;
import com.health.client.common.utils.SPUtils;
import com.health.client.common.view.FlowLayoutManager;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;
import com.jalvofen.health.core.domain.risk.RiskInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.task.TaskPrepareParam;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskBeforeAfterDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used when no notes exist yet; onActivityResult handles it exactly like
     * REQUEST_CODE_EDIT_SUMMARY.
     */
    public static final int REQUEST_CODE_CREATE_SUMMARY = 3000;
    public static final int REQUEST_CODE_EDIT_SUMMARY = 3002;  //修改summary
    private static final String TAG = "TaskBeforeAfterDetail";

    private RecyclerView mRvDetail;
    private TextView mTvLastRecord, mTvWorkDesc;
    private TextView tvTaskBefore, tvTaskAfter;

    /**
     * Patient of the appointment, taken from mAppointInfo; its name becomes the screen title.
     */
    private UserInfo userInfo;
    /**
     * Task currently shown. It is passed to SummaryCreateActivity and receives the notes returned
     * from it.
     */
    private TaskInfo taskInfo;
    private String memberName;

    private RelativeLayout mRlRiskRemind;
    private ImageView mIvArrow;
    private RecyclerView mRvRiskRemind;
    private ImageView mIvSeparation;

    private Button btnTaskExecute;
    private TextView tvTaskRevocation;

    /**
     * Risk chips shown in mRvRiskRemind. updateList appends to this list on each successful risk
     * reply.
     */
    private List<RiskRemindItem> riskItems;
    /**
     * Backing list for the task item adapter. Adapter positions index into it, and both
     * updateServiceList and updateServiceItemList append to it.
     */
    private List<RehabPlanItem> mRehabPlanItems;
    private List<RiskInfo> riskList;
    private RehabItemInfo rehabItemInfo;
    private List<BookingItemInfo> bookingItemList;

    /**
     * Appointment parsed from the workspace JSON; only the specialist path assigns it.
     */
    private AppointInfo mAppointInfo;
    /**
     * Id of mAppointInfo, used to build the SharedPreferences key for saved before-task
     * parameters.
     */
    private String mAppointInfoId;

    private String userId;
    /**
     * Id of the most recent engine request made here. The task-detail listener ignores replies
     * whose "requestId" differs. Expanding an item overwrites it too.
     */
    private int requestId;
    private TaskDetailAdapter workDetailAdapter;
    /**
     * Position of the last item whose expand control was tapped. It stays -1 until then, and the
     * item-patching methods return early while it is negative.
     */
    private int viewExpendPosition = -1;
    /**
     * Appointment from the "data" extra; only the VIP-user path assigns it.
     */
    private AppointInfo appointInfo;

    /**
     * Preparation parameters of type 1, filled by updateServiceItemList and sent to the
     * before-task web pages.
     */
    private List<TaskPrepareParam> beforePrepareParam = new ArrayList<>();
    /**
     * Preparation parameters of type 2, sent to the after-task read page.
     */
    private List<TaskPrepareParam> afterPrepareParam = new ArrayList<>();

    /**
     * Raw JSON content of the WorkspaceInfo, parsed into mAppointInfo.
     */
    private String workspaceInfoContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_before_after_detail);
        initViews();
    }

    private void initViews() {
        // The wait dialog stays up until one of the message listeners hides it.
        showWaitDialog();
        initTitle("作业详情");

        tvTaskBefore = (TextView) findViewById(R.id.tv_task_before);
        tvTaskBefore.setOnClickListener(this);
        tvTaskAfter = (TextView) findViewById(R.id.tv_task_after);
        tvTaskAfter.setOnClickListener(this);

        mRlRiskRemind = (RelativeLayout) findViewById(R.id.rl_risk_remind);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
        mIvSeparation = (ImageView) findViewById(R.id.iv_separation);

        btnTaskExecute = (Button) findViewById(R.id.btn_task_execute);
        tvTaskRevocation = (TextView) findViewById(R.id.tv_task_revocation);

        mRvRiskRemind = (RecyclerView) findViewById(R.id.rv_risk_remind);
        mRvDetail = (RecyclerView) findViewById(R.id.recycler);
        mTvLastRecord = (TextView) findViewById(R.id.tv_last_record);
        mTvWorkDesc = (TextView) findViewById(R.id.tv_work_desc);
        // Default tag so that the tag comparison in onClick works before any task data is loaded.
        mTvWorkDesc.setTag(R.mipmap.ic_work_desc);

        mRlRiskRemind.setOnClickListener(this);
        mTvLastRecord.setOnClickListener(this);
        mTvWorkDesc.setOnClickListener(this);

        riskItems = new ArrayList<>();
        mRehabPlanItems = new ArrayList<>();

        tvTaskRevocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both nulls are checked, so a tap before the appointment is known does nothing.
                if (mAppointInfo != null) {
                    TaskInfo taskInfo = mAppointInfo.getTaskInfo();
                    if (taskInfo != null) {
                        // The task is saved under "revocation_taskInfo" before the revoke request
                        // is sent. The API_TASK_REVOKE listener closes this screen on success.
                        ObjectSaveUtil.saveObject(TaskBeforeAfterDetailActivity.this,"revocation_taskInfo",taskInfo);
                        BaseEngine.singleton().getTaskMgr().requestTaskRevocation(taskInfo);
                    }
                }
            }
        });

        btnTaskExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is "param_list_" plus the appointment id, e.g. id "42" gives
                // "param_list_42". When mAppointInfoId is null, Java concatenation gives
                // "param_list_null".
                List<TaskPrepareParam> oldList = SPUtils.getListData(TaskBeforeAfterDetailActivity.this,"param_list_"+mAppointInfoId,TaskPrepareParam.class);

                // The edit page opens with isRead false, web_type 2 and the appointment as "data".
                // finish() then removes this screen from the back stack.
                Intent intent = new Intent(TaskBeforeAfterDetailActivity.this,TaskBeforeWebActivity.class);
                intent.putExtra("isRead",false);
                String editWebUrl = "";

                Gson gson = GsonUtil.createGson();

                // saved params take precedence over the ones from the task detail
                String beforeParamListStr = null;
                if(oldList!=null){
                    beforeParamListStr = gson.toJson(oldList);
                }else {
                    beforeParamListStr = gson.toJson(beforePrepareParam);
                }
                // The JSON is URL-encoded after "?paramList=". An empty list gives
                // "...?paramList=%5B%5D".
                editWebUrl = BaseConstant.TYPE_TASK_BEFORE_EDIT_URL+"?paramList="+Uri.encode(beforeParamListStr);
                Log.d(TAG, "作业前编辑 url: " + editWebUrl);
                intent.putExtra("web_url", editWebUrl);
                intent.putExtra("data", mAppointInfo);
                intent.putExtra("web_type", 2);
                startActivity(intent);
                finish();
            }
        });

        Intent start = getIntent();
        // VIP-user path. It expects a "data" extra holding an AppointInfo, because its id is read
        // with no null check.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            String appoint_id = start.getStringExtra("appoint_id");
            // Stores the request id, but the task-detail listener compares against requestId,
            // which only matters if a later request replaces it.
            requestId = BaseEngine.singleton().getAppointMgrNew().requestUserAppointInfoDetail(appoint_id);
            appointInfo = (AppointInfo) start.getSerializableExtra("data");

            //获取预约的详情数据
            BaseEngine.singleton().getSummaryMgr().requestBookingDetail(appointInfo.getId());

            taskInfo = appointInfo.getTaskInfo();
            if (taskInfo == null) {
                mTvWorkDesc.setVisibility(View.GONE);
            } else {
                // The doctor id is copied onto the task so that screens opened with "task_info"
                // carry it.
                taskInfo.setDoctorId(appointInfo.getDoctorId());
                if (!TextUtils.isEmpty(taskInfo.getNotes())) {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc);
                    mTvWorkDesc.setText("作业说明");
                } else {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc_add, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc_add);
                    mTvWorkDesc.setText("添加说明");
                    // In this path the add label is hidden when the task has no notes, so a VIP
                    // user cannot add notes here.
                    mTvWorkDesc.setVisibility(View.GONE);
                }
            }
        }else if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST) {
            WorkspaceInfo workspaceInfo = (WorkspaceInfo) start.getSerializableExtra("work_info");
            if(workspaceInfo!=null){
                workspaceInfoContent = workspaceInfo.getContent();
                Gson gson = new Gson();
                mAppointInfo = gson.fromJson(workspaceInfoContent,AppointInfo.class);
            }
        }

        // Only reached with an appointment from the workspace JSON. It asks for the full task
        // detail, whose reply goes through updateServiceItemList.
        if (mAppointInfo != null) {
            mAppointInfoId = mAppointInfo.getId();
            TaskInfo appointTaskInfo = mAppointInfo.getTaskInfo();
            if (appointTaskInfo != null) {
                appointTaskInfo.getStatus();
                String taskId = appointTaskInfo.getId();
                // This id is what onAppointDetailMsgListener matches before it accepts the reply.
                requestId = BaseEngine.singleton().getTaskMgr().requestTaskInfoDetail(taskId);
            }
            taskInfo = mAppointInfo.getTaskInfo();

            if (taskInfo == null) {
                mTvWorkDesc.setVisibility(View.GONE);
            } else {
                taskInfo.setDoctorId(mAppointInfo.getDoctorId());
                if (!TextUtils.isEmpty(taskInfo.getNotes())) {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc);
                    mTvWorkDesc.setText("作业说明");
                } else {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc_add, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc_add);
                    mTvWorkDesc.setText("添加说明");
                }
            }
        }

        // Prefers the workspace appointment, then the intent appointment. The value may be null;
        // it is used for the risk request and the past-record screen.
        userId = mAppointInfo != null ? mAppointInfo.getUserId() : (appointInfo != null ? appointInfo.getUserId() : null);

        BaseEngine.singleton().getRiskMgr().requestRiskList(userId);

        if(mAppointInfo!=null){
            userInfo = mAppointInfo.getUserInfo();
            TaskInfo appointTaskInfo = mAppointInfo.getTaskInfo();
            if (appointTaskInfo != null) {
                appointTaskInfo.getTaskItemList();
            }
        }

        // The title is only replaced when the patient's name is non-empty; otherwise it keeps the
        // generic title set at the start.
        if (userInfo != null) {
            memberName = userInfo.getName();
        }
        if (!TextUtils.isEmpty(memberName)) {
            initTitle(memberName + "的作业");
        }

        mRlRiskRemind = (RelativeLayout) findViewById(R.id.rl_risk_remind);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
        mIvSeparation = (ImageView) findViewById(R.id.iv_separation);

        mRvRiskRemind = (RecyclerView) findViewById(R.id.rv_risk_remind);
        mRvDetail = (RecyclerView) findViewById(R.id.recycler);
        mTvLastRecord = (TextView) findViewById(R.id.tv_last_record);
        mTvWorkDesc = (TextView) findViewById(R.id.tv_work_desc);
        // The add tag is chosen only when a task exists with empty notes. A null task keeps the
        // edit tag, e.g. task null gives ic_work_desc.
        mTvWorkDesc.setTag(taskInfo != null && TextUtils.isEmpty(taskInfo.getNotes()) ? R.mipmap.ic_work_desc_add : R.mipmap.ic_work_desc);

        // The arrow and its row share one case in onClick, so either one toggles the panel.
        mIvArrow.setOnClickListener(this);
        mTvLastRecord.setOnClickListener(this);
        mTvWorkDesc.setOnClickListener(this);

        // The risk chips use FlowLayoutManager, and the task items use a vertical
        // LinearLayoutManager.
        FlowLayoutManager manager = new FlowLayoutManager(this);
        mRvRiskRemind.setLayoutManager(manager);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRvDetail.setLayoutManager(mLayoutManager);

        // The list starts with a WorkDetailAdapter over the still-empty list. The reply handlers
        // later replace it with a TaskDetailAdapter.
        WorkDetailAdapter adapter = new WorkDetailAdapter(TaskBeforeAfterDetailActivity.this, mRehabPlanItems);
        mRvDetail.setAdapter(adapter);
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            mTvLastRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes taskInfo and the notes label from an appointment. Unlike the VIP branch of
     * initViews, it leaves the add label visible.
     */
    private void setInfo(AppointInfo appointInfo) {
        if (appointInfo == null)
            return;
        taskInfo = appointInfo.getTaskInfo();
        if (taskInfo == null) {
            mTvWorkDesc.setVisibility(View.GONE);
        } else {
            taskInfo.setDoctorId(appointInfo.getDoctorId());
            if (!TextUtils.isEmpty(taskInfo.getNotes())) {
                mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc, 0, 0, 0);
                mTvWorkDesc.setTag(R.mipmap.ic_work_desc);
                mTvWorkDesc.setText("作业说明");
            } else {
                mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc_add, 0, 0, 0);
                mTvWorkDesc.setTag(R.mipmap.ic_work_desc_add);
                mTvWorkDesc.setText("添加说明");
            }
        }
    }

    /**
     * Builds plan items from an appointment reply, each wrapped with its list index. It then
     * installs a new TaskDetailAdapter over the shared list. A null reply, appointment, task or
     * empty item list changes nothing.
     */
    private void updateServiceList(InfoRes<AppointInfo> infoRes) {
        if (null != infoRes) {
            AppointInfo appointInfo = infoRes.getInfo();
            if (appointInfo == null)
                return;
            TaskInfo taskInfo = appointInfo.getTaskInfo();
            if (taskInfo != null) {
                List<TaskItemInfo> taskItemList = taskInfo.getTaskItemList();
                if (taskItemList != null && taskItemList.size() > 0) {
                    for (int i = 0; i < taskItemList.size(); i++) {
                        TaskItemInfo taskItemInfo = taskItemList.get(i);
                        RehabPlanItem rehabPlanItem = new RehabPlanItem(appointInfo, taskItemInfo, i);
                        mRehabPlanItems.add(rehabPlanItem);
                    }

                    TaskDetailAdapter adapter = new TaskDetailAdapter(TaskBeforeAfterDetailActivity.this, mRehabPlanItems);
                    mRvDetail.setAdapter(adapter);

                    adapter.setOnItemClickListener(new TaskDetailAdapter.OnItemClickListener() {
                        @Override
                        public void onItemExpendViewClick(View view, LinearLayout lyExpendLayout, int position) {
                            if (lyExpendLayout.getVisibility() == View.VISIBLE) {
                                lyExpendLayout.setVisibility(View.GONE);
                            } else {
                                lyExpendLayout.setVisibility(View.VISIBLE);
                                if (null != mRehabPlanItems) {
                                    RehabPlanItem rehabPlanItem = mRehabPlanItems.get(position);
                                    String prescriptionItemId = rehabPlanItem.taskItemInfo.getPrescriptionItemId();
                                    if (!TextUtils.isEmpty(prescriptionItemId)) {
                                        requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionInfoDetail(prescriptionItemId);
                                    } else {
                                        // When no prescription item id exists, the rehab item
                                        // detail is requested with an empty id.
                                        requestId = BaseEngine.singleton().getPrescriptionMgr().requestRehabItemInfoDetail("");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onItemEditParamClick(View view, int position) {

                        }

                        @Override
                        public void onItemClick(View v, int position) {

                        }

                        @Override
                        public void onItemDeleteServiceClick(View v, int position) {

                        }

                        @Override
                        public void onItemSelectServiceDurationClick(View v, int position) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Called after a successful risk reply. It reads the list cached in the risk manager rather
     * than the message. An empty or null list hides the whole reminder row.
     */
    private void updateList() {
        riskList = BaseEngine.singleton().getRiskMgr().getRiskList();
        if (riskList != null && riskList.size() > 0) {
            for (int i = 0; i < riskList.size(); i++) {
                RiskInfo riskInfo = riskList.get(i);
                RiskRemindItem remindItem = new RiskRemindItem(i, riskInfo);
                riskItems.add(remindItem);
            }

            RiskRemindAdapter adapter = new RiskRemindAdapter(TaskBeforeAfterDetailActivity.this, riskItems);
            mRvRiskRemind.setAdapter(adapter);
        } else {
            mRlRiskRemind.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a task-detail reply in three steps. It sets the action buttons from the status,
     * splits the preparation parameters into before and after lists, then builds the item list and
     * its adapter.
     */
    private void updateServiceItemList(TaskInfo taskInfo) {
        if (null != taskInfo) {
            Integer taskStatus = taskInfo.getStatus();
            if (taskStatus != null) {
                // COMPLETE shows only the revoke action and CANCEL hides both. Any other status
                // hides revoke and leaves the execute button as the layout set it. A null status
                // changes neither.
                if(BizConsts.TaskStatusEnum.COMPLETE.getValue() == taskStatus.intValue()){
                    btnTaskExecute.setVisibility(View.GONE);
                    tvTaskRevocation.setVisibility(View.VISIBLE);
                }else if(BizConsts.TaskStatusEnum.CANCEL.getValue() == taskStatus.intValue()){
                    btnTaskExecute.setVisibility(View.GONE);
                    tvTaskRevocation.setVisibility(View.GONE);
                }else {
                    tvTaskRevocation.setVisibility(View.GONE);
                }
            }

            List<TaskPrepareParam> prepareParamList = taskInfo.getTaskPrepareList();
            // Entries are appended, not replaced. For types [1, 2, 1, 3], before gets two entries,
            // after gets one and the 3 is dropped.
            if(prepareParamList!=null && prepareParamList.size()>0){
                for (int i = 0; i < prepareParamList.size(); i++) {
                    TaskPrepareParam prepareParam = prepareParamList.get(i);
                    if(prepareParam!=null){
                        Integer prepareType = prepareParam.getType(); //1 作业前  2 作业后
                        // A null type skips only this entry.
                        if(prepareType==null){
                            continue;
                        }
                        if(prepareType == 1){
                            beforePrepareParam.add(prepareParam);
                        }else if(prepareType == 2){
                            afterPrepareParam.add(prepareParam);
                        }
                    }
                }
            }

            List<TaskItemInfo> taskItemList = taskInfo.getTaskItemList();
            if (taskItemList != null && taskItemList.size() > 0) {
                for (int i = 0; i < taskItemList.size(); i++) {
                    TaskItemInfo taskItemInfo = taskItemList.get(i);
                    // This uses the appointInfo field, which only the VIP-user path sets.
                    RehabPlanItem rehabPlanItem = new RehabPlanItem(appointInfo, taskItemInfo, i);
                    mRehabPlanItems.add(rehabPlanItem);
                }

                workDetailAdapter = new TaskDetailAdapter(TaskBeforeAfterDetailActivity.this, mRehabPlanItems);
                mRvDetail.setAdapter(workDetailAdapter);

                workDetailAdapter.setOnItemClickListener(new TaskDetailAdapter.OnItemClickListener() {
                    @Override
                    public void onItemExpendViewClick(View view, LinearLayout lyExpendLayout, int position) {
                        // The position is recorded before toggling, so collapsing also moves the
                        // target of later replies.
                        viewExpendPosition = position;
                        if (lyExpendLayout.getVisibility() == View.VISIBLE) {
                            lyExpendLayout.setVisibility(View.GONE);
                        } else {
                            lyExpendLayout.setVisibility(View.VISIBLE);
                            if (null != mRehabPlanItems) {
                                RehabPlanItem rehabPlanItem = mRehabPlanItems.get(position);
                                TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                                String prescriptionItemId = taskItemInfo.getPrescriptionItemId();
                                String id = taskItemInfo.getId();
                                String taskItemId = taskItemInfo.getTaskItemId();
                                // The detail source depends on the prescription item id: with one
                                // it asks for prescription detail, without one it asks for rehab
                                // item detail by the task item's own id. The parameter list is
                                // always fetched by taskItemId.
                                if (!TextUtils.isEmpty(prescriptionItemId)) {
                                    requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionInfoDetail(prescriptionItemId);
                                } else {
                                    requestId = BaseEngine.singleton().getPrescriptionMgr().requestRehabItemInfoDetail(id);
                                }
                                BaseEngine.singleton().getTaskMgr().requestTaskItemParamList(taskItemId);
                            }
                        }
                    }

                    @Override
                    public void onItemEditParamClick(View view, int position) {

                    }

                    @Override
                    public void onItemClick(View v, int position) {

                    }

                    @Override
                    public void onItemDeleteServiceClick(View v, int position) {

                    }

                    @Override
                    public void onItemSelectServiceDurationClick(View v, int position) {

                    }
                });
            }
        }
    }

    /**
     * Copies the parameter and device lists of the last rehab item reply onto the expanded task
     * item, then redraws that row.
     */
    private void setRehabItemInfo() {
        if (viewExpendPosition < 0) {
            return;
        }
        RehabPlanItem rehabPlanItem = mRehabPlanItems.get(viewExpendPosition);
        TaskItemInfo taskItemInfo = null;
        if (rehabPlanItem != null) {
            taskItemInfo = rehabPlanItem.taskItemInfo;
        }
        // rehabItemInfo must already hold a reply; it is set just before this call in the
        // API_REHAB_ITEM_INFO_GET listener.
        List<RehabItemParam> paramList = rehabItemInfo.getParamList();
        // The whole list is assigned if at least one entry is non-null. An all-null list leaves
        // the item's list unchanged.
        if (null != paramList && paramList.size() > 0) {
            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam rehabItemParam = paramList.get(i);
                if (rehabItemParam == null)
                    continue;
                taskItemInfo.setParamList(paramList);
            }
        }
        List<RehabDeviceInfo> deviceList = rehabItemInfo.getDeviceList();
        // The device list is assigned only if some non-null device has a non-null parameter list.
        if (null != deviceList && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                if (rehabDeviceInfo == null)
                    continue;
                List<RehabItemParam> itemParamList = rehabDeviceInfo.getParamList();
                if (null == itemParamList)
                    continue;
                taskItemInfo.setDeviceList(deviceList);
            }
        }
        List<RehabSportInfo> sportList = rehabItemInfo.getSportList();
        if (null != sportList && sportList.size() > 0) {
            for (int i = 0; i < sportList.size(); i++) {
                RehabSportInfo rehabSportInfo = sportList.get(i);
                if (rehabSportInfo == null)
                    continue;
                rehabSportInfo.getParamList();
            }
        }

        // Change animations are turned off so that notifyItemChanged redraws the row in place
        // without a crossfade. The cast relies on the RecyclerView keeping its default animator.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) mRvDetail.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        workDetailAdapter.notifyItemChanged(viewExpendPosition);
        itemAnimator = (DefaultItemAnimator) mRvDetail.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * Applies a task item parameter reply to the expanded item. It replaces the item's task
     * parameter list, then its parameter and device lists, by the same non-null rules as
     * setRehabItemInfo.
     */
    private void updateDataServiceItemList(TaskItemInfo mTaskItemInfo) {
        if (viewExpendPosition < 0) {
            return;
        }
        RehabPlanItem rehabPlanItem = mRehabPlanItems.get(viewExpendPosition);
        TaskItemInfo taskItemInfo = null;
        if (rehabPlanItem != null) {
            taskItemInfo = rehabPlanItem.taskItemInfo;
            // The task parameter list is copied even when it is null, so a reply with no list
            // clears it.
            taskItemInfo.setTaskItemParamList(mTaskItemInfo.getTaskItemParamList());
        }
        List<RehabItemParam> paramList = mTaskItemInfo.getParamList();
        if (null != paramList && paramList.size() > 0) {
            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam rehabItemParam = paramList.get(i);
                if (rehabItemParam == null)
                    continue;
                taskItemInfo.setParamList(paramList);
            }
        }
        List<RehabDeviceInfo> deviceList = mTaskItemInfo.getDeviceList();
        if (null != deviceList && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                if (rehabDeviceInfo == null)
                    continue;
                List<RehabItemParam> itemParamList = rehabDeviceInfo.getParamList();
                if (null == itemParamList)
                    continue;
                taskItemInfo.setDeviceList(deviceList);
            }
        }


        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) mRvDetail.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        workDetailAdapter.notifyItemChanged(viewExpendPosition);
        itemAnimator = (DefaultItemAnimator) mRvDetail.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    @Override
    public void onClick(View v) {
        // The Gson instance is built on every click, but only the two read-page cases use it.
        Gson gson = GsonUtil.createGson();

        switch (v.getId()) {
            case R.id.iv_arrow:
            case R.id.rl_risk_remind:
                // A null or down tag opens the panel, so the first tap opens it. An up tag closes
                // it.
                if (mIvArrow.getTag() != null && !mIvArrow.getTag().equals(R.mipmap.ic_arrow_down_gray)) {
                    if (mIvArrow.getTag().equals(R.mipmap.ic_arrow_up_gray)) {
                        mIvArrow.setImageResource(R.mipmap.ic_arrow_down_gray);
                        mIvArrow.setTag(R.mipmap.ic_arrow_down_gray);
                        mRlRiskRemind.setBackgroundResource(R.drawable.bg_risk_remind_close);
                        mIvSeparation.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) mIvArrow.getLayoutParams();
                        // When closed, the arrow moves next to the title. When open, it is pinned
                        // to the right edge of the row.
                        arrowLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        arrowLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_risk_title);
                        mIvArrow.setLayoutParams(arrowLayoutParams);
                        mRvRiskRemind.setVisibility(View.GONE);
                    }
                } else {
                    mIvArrow.setImageResource(R.mipmap.ic_arrow_up_gray);
                    mIvArrow.setTag(R.mipmap.ic_arrow_up_gray);
                    mRlRiskRemind.setBackgroundResource(R.drawable.bg_risk_remind_open);
                    mIvSeparation.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) mIvArrow.getLayoutParams();
                    arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    arrowLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
                    mIvArrow.setLayoutParams(arrowLayoutParams);
                    mRvRiskRemind.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_last_record:
                Intent intent = new Intent(TaskBeforeAfterDetailActivity.this, TaskPastRecordListActivity.class);
                // The past-record list is opened for userId, which may be null.
                intent.putExtra("patient_id", userId);
                startActivity(intent);

                break;
            case R.id.tv_work_desc:
                // The tag picks the mode: with existing notes it opens the editor with the task
                // for editing, otherwise in create mode.
                if (mTvWorkDesc.getTag().equals(R.mipmap.ic_work_desc)) {
                    Intent intent_summary = new Intent(TaskBeforeAfterDetailActivity.this, SummaryCreateActivity.class);
                    intent_summary.putExtra("task_info", taskInfo);
                    intent_summary.putExtra("flag", SummaryCreateActivity.FLAG_NOTES_EDIT);
                    startActivityForResult(intent_summary, REQUEST_CODE_EDIT_SUMMARY);
                } else if (mTvWorkDesc.getTag().equals(R.mipmap.ic_work_desc_add)) {
                    Intent intent_summary = new Intent(TaskBeforeAfterDetailActivity.this, SummaryCreateActivity.class);
                    intent_summary.putExtra("flag", SummaryCreateActivity.FLAG_NOTES_NEW);
                    intent_summary.putExtra("task_info", taskInfo);
                    startActivityForResult(intent_summary, REQUEST_CODE_CREATE_SUMMARY);
                }
                break;
            case R.id.tv_task_before:
                Intent taskBeforeIntent = new Intent(TaskBeforeAfterDetailActivity.this,TaskBeforeWebActivity.class);
                taskBeforeIntent.putExtra("isRead",true);
                // Read-only before page with web_type 4. The parameters come only from the task
                // detail, not from SharedPreferences.
                String taskBeforeUrl = BaseConstant.TYPE_TASK_BEFORE_READ_URL;

                String taskBeforeParamListStr  = gson.toJson(beforePrepareParam);
                // Here the JSON is appended as it is, e.g. an empty list gives "?paramList=[]".
                taskBeforeUrl = taskBeforeUrl +"?paramList="+taskBeforeParamListStr;
                Log.d(TAG, "作业前查看 url: " + taskBeforeUrl);
                taskBeforeIntent.putExtra("web_url", taskBeforeUrl);
                taskBeforeIntent.putExtra("web_type", 4);
                startActivity(taskBeforeIntent);
                break;
            case R.id.tv_task_after:
                // Read-only after page with web_type 2, fed with the type-2 parameters.
                Intent taskAfterIntent = new Intent(TaskBeforeAfterDetailActivity.this,TaskAfterWebActivity.class);
                taskAfterIntent.putExtra("isRead",true);

                String taskAfterUrl = BaseConstant.TYPE_TASK_AFTER_READ_URL;
                String taskAfterParamListStr = gson.toJson(afterPrepareParam);
                taskAfterUrl = taskAfterUrl +"?paramList="+taskAfterParamListStr;
                Log.d(TAG, "作业后查看 url: " + taskAfterUrl);
                taskAfterIntent.putExtra("web_url", taskAfterUrl);
                taskAfterIntent.putExtra("web_type", 2);
                startActivity(taskAfterIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the notes editor count. Empty content or a null task leaves
        // the label unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CREATE_SUMMARY || requestCode == REQUEST_CODE_EDIT_SUMMARY) {
                if (data != null) {
                    String notes = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(notes) && taskInfo != null) {
                        // Once notes exist, the label switches to edit mode, so the next tap opens
                        // the editor with FLAG_NOTES_EDIT.
                        taskInfo.setNotes(notes);
                        mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc, 0, 0, 0);
                        mTvWorkDesc.setTag(R.mipmap.ic_work_desc);
                        mTvWorkDesc.setText("作业说明");
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // Handles rehab item detail replies. On success it keeps the previous rehabItemInfo if the
        // reply is null, then patches the expanded item.
        BaseMsgLooper.OnMsgListener onRehabItemInfoGetMsgListener = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code");
                if (isMsgOK(msg)) {
                    InfoRes<RehabItemInfo> infoRes = (InfoRes<RehabItemInfo>) msg.obj;
                    if (null != infoRes) {
                        rehabItemInfo = infoRes.getInfo();
                    }
                    setRehabItemInfo();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(TaskBeforeAfterDetailActivity.this, error_code);
                }
            }
        };
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, onRehabItemInfoGetMsgListener);

        // Handles task detail replies. A message without "requestId" reads as 0 and only matches
        // if requestId is 0.
        BaseMsgLooper.OnMsgListener onAppointDetailMsgListener = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                int id = data.getInt("requestId", 0);
                if (requestId == id) {
                    if (isMsgOK(msg)) {
                        InfoRes<TaskInfo> infoRes = (InfoRes<TaskInfo>) msg.obj;
                        if (null != infoRes) {
                            TaskInfo info = infoRes.getInfo();
                            updateServiceItemList(info);
                        }
                    } else if (isMsgError(msg)) {
                        Toast.makeText(TaskBeforeAfterDetailActivity.this, error_code + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        registerMsgReceiver(CommonAPI.API_TASK_DETAIL_GET, onAppointDetailMsgListener);

        // Handles task item parameter replies by patching the item at viewExpendPosition.
        BaseMsgLooper.OnMsgListener onTaskItemDetailMsgListener = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    InfoRes<TaskItemInfo> infoRes = (InfoRes<TaskItemInfo>) msg.obj;
                    if (null != infoRes) {
                        TaskItemInfo info = infoRes.getInfo();
                        updateDataServiceItemList(info);
                    }
                } else if (isMsgError(msg)) {
                    Toast.makeText(TaskBeforeAfterDetailActivity.this, error_code + "", Toast.LENGTH_SHORT).show();
                }
            }
        };
        registerMsgReceiver(CommonAPI.API_TASK_ITEM_PARAM_SHOW, onTaskItemDetailMsgListener);

        // Handles appointment detail replies by building the item list from them.
        BaseMsgLooper.OnMsgListener onAppointDetailMsgListener1 = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    InfoRes<AppointInfo> infoRes = (InfoRes<AppointInfo>) msg.obj;
                    updateServiceList(infoRes);
                } else if (isMsgError(msg)) {
                    Toast.makeText(TaskBeforeAfterDetailActivity.this, "未获取到服务列表" + error_code, Toast.LENGTH_SHORT).show();
                }
            }
        };
        registerMsgReceiver(CommonAPI.API_APPOINT_DETAIL_GET, onAppointDetailMsgListener1);

        // Handles notes update replies; it only closes the wait dialog.
        BaseMsgLooper.OnMsgListener onNotesMsgListener = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                isMsgOK(msg);
            }
        };
        registerMsgReceiver(CommonAPI.API_TASK_NOTES_UPDATE, onNotesMsgListener);

        // Handles risk list replies. The data is read from the risk manager inside updateList.
        BaseMsgLooper.OnMsgListener onRiskShowMsgListener = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code");
                if (isMsgOK(msg)) {

                    updateList();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(TaskBeforeAfterDetailActivity.this, error_code);
                }
            }
        };
        registerMsgReceiver(CommonAPI.API_RISK_USER_SHOW, onRiskShowMsgListener);


        //revoke task
        BaseMsgLooper.OnMsgListener revocationMsgListener = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code");
                // A reply without a BaseRes body is ignored, and the wait dialog stays open.
                BaseRes baseInfo = (BaseRes) msg.obj;
                if (baseInfo != null) {
                    String baseDescr = baseInfo.getDescr();
                    baseInfo.getStatus();
                    if (isMsgOK(msg)) {
                        hideWaitDialog();
                        // On success the screen closes and a tip is shown. On failure the server
                        // description is shown, or a fixed message when that description is empty.
                        TaskBeforeAfterDetailActivity.this.finish();
                        BaseConstant.showTipInfo(TaskBeforeAfterDetailActivity.this, "撤回成功");
                    } else if (isMsgError(msg)) {
                        hideWaitDialog();
                        if(!TextUtils.isEmpty(baseDescr)){
                            BaseConstant.showTipInfo(TaskBeforeAfterDetailActivity.this, baseDescr);
                        }else {
                            BaseConstant.showTipInfo(TaskBeforeAfterDetailActivity.this, "撤回失败");
                        }
                    }
                }
            }
        };
        registerMsgReceiver(CommonAPI.API_TASK_REVOKE, revocationMsgListener);
    }
}
