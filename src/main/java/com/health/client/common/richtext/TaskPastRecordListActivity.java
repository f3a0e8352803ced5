/*
 * Shows a patient's past task records as a list. On creation it reads the patient id from the
 * launching intent and draws any task list the summary manager already holds. It then asks the
 * manager to fetch the task history for that id. When the API_TASK_HISTORY_SHOW message arrives, a
 * success rebuilds the list from the message's list result and a failure shows the error code.
 * Tapping a row opens NoteActivity in task-notes mode for that row's task. initData runs before
 * initView because the history request needs userId.
 */
package com.health.client.common.richtext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.health.client.common.BaseListActivity;
import com.health.client.common.NoteActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.EmptyRecyclerView;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.util.List;

/**
 * 任务以往记录列表
 */

public class TaskPastRecordListActivity extends BaseListActivity {
    private EmptyRecyclerView recyclerView;
    private List<TaskInfo> rehabPlanList;
    private List<RehabSummary> rehabSummaryList;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_past_record);
        initData();
        initView();

    }

    private void initData() {
        Intent intent = getIntent();
        // If the extra is absent, userId is null and is passed unchanged to the history request.
        userId = intent.getStringExtra("patient_id");
    }

    private void initView() {
        initTitle( "以往记录");
        List<TaskInfo> list = BaseEngine.singleton().getSummaryMgr().getRehabPlanList();
        // The cached list is drawn only when it is non-empty. A null or empty cache leaves the
        // list unbuilt until the server reply arrives.
        if (list != null && list.size() != 0) {
            updateList(list);
        }

        BaseEngine.singleton().getSummaryMgr().requestTaskHistoryShowList(userId);
    }
    /**
     * Each call looks up the views and builds a new layout manager and adapter, so the cached list
     * and the later reply each cause a full rebuild. The attached empty view shows the tv_empty
     * text when the list has no rows.
     */
    private void updateList(List<TaskInfo> taskInfos) {
        recyclerView = findViewById(R.id.recycle_view_list);
        TextView tvEmtpyView = findViewById(R.id.tv_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
         PastRecordAdapter taskListAdapter = new PastRecordAdapter(this, taskInfos);
        recyclerView.setAdapter(taskListAdapter);
        recyclerView.setEmptyView(tvEmtpyView);
        taskListAdapter.setOnItemClickListener(new PastRecordAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, RehabPlan data) {
                // The adapter hands back a RehabPlan, and only its TaskInfo is forwarded to the
                // note screen.
                TaskInfo taskInfo=data.getTaskInfo();
                Intent intent=new Intent(TaskPastRecordListActivity.this,NoteActivity.class);
                intent.putExtra("task_info",taskInfo);
                intent.putExtra("flag",NoteActivity.FLAG_TASK_NOTES);
                startActivity(intent);
            }
        });
    }



    @Override
    protected void onImageLoaded(View view, int i, String s, int i1, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int i, String s, Bitmap bitmap) {

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        //获取任务历史记录
        registerMsgReceiver(CommonAPI.API_TASK_HISTORY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
               // Runs before the result check, so any wait dialog closes on both success and
               // failure.
               hideWaitDialog();

                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code");
                if(isMsgOK(msg)) {
                    // The list drawn below comes from msg.obj, not from this field.
                    rehabPlanList = BaseEngine.singleton().getSummaryMgr().getRehabPlanList();
                    List<TaskInfo> taskInfoList=((ListRes<TaskInfo>) msg.obj).getList();
                    TaskPastRecordListActivity.this.updateList(taskInfoList);
                } else {
                    // The error code read from the message bundle is what gets shown here.
                    BaseConstant.showError(TaskPastRecordListActivity.this, errorCode,1);
                }
            }
        });

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }
}
