/*
 * Edits either a task's notes or a rehab summary, chosen by the "flag" extra read in onCreate. The
 * text field shows only the plain-text part of the stored content, split off with NoteActivity
 * helpers; the media part is kept aside and appended unchanged on save, so images and videos
 * survive an edit. save() checks the input, sends one request through BaseEngine and records its
 * id. The shared listener registered in onRegisterMsgReceiver then acts only on the reply carrying
 * that id, closing the wait dialog and either finishing or showing the error code.
 */
package com.health.client.common.richtext;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.NoteActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.net.URLEncoder;

/**
 * 编写任务说明或康复总结。
 * flag 0 (new) / 1 (edit) + "task_info": posts the task notes and returns them as "content"
 * (URL-encoded, as stored) with RESULT_OK. flag 2 + "rehab_summary": adds the summary (no id)
 * or updates it (has id) and finishes; the summary list re-lists on those replies.
 */
public class SummaryCreateActivity extends BaseActivity {

    public static final int FLAG_NOTES_NEW = 0;
    public static final int FLAG_NOTES_EDIT = 1;
    public static final int FLAG_SUMMARY = 2;

    /**
     * Any flag other than 2 takes the notes path, including values outside the three constants.
     */
    private int flag;
    private TaskInfo taskInfo;
    private RehabSummary summary;
    /** Image and video tags of the notes being edited; kept after the edited text. */
    private String media = "";
    /** The encoded notes sent last; returned as "content" once the server accepts them. */
    private String notes;
    /**
     * Id of the request in flight, 0 until the first save; a second save overwrites it, so only
     * the latest reply is handled.
     */
    private int requestId;

    private EditText etTitle;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_create);
        flag = getIntent().getIntExtra("flag", FLAG_NOTES_NEW);
        etTitle = findViewById(R.id.et_title);
        etContent = findViewById(R.id.et_content);

        if (flag == FLAG_SUMMARY) {
            initTitle("康复总结");
            summary = (RehabSummary) getIntent().getSerializableExtra("rehab_summary");
            // A missing extra starts an empty summary; having no id, it is saved through the add
            // request.
            if (summary == null) {
                summary = new RehabSummary();
            }
            etTitle.setText(summary.getTitle());
            etContent.setText(NoteActivity.textOf(summary.getContent()));
            media = NoteActivity.mediaOf(summary.getContent());
        } else {
            initTitle("作业说明");
            etTitle.setVisibility(View.GONE);
            taskInfo = (TaskInfo) getIntent().getSerializableExtra("task_info");
            if (taskInfo != null) {
                // Stored notes are URL-encoded by save, so they are decoded before text and media
                // are split.
                String old = NoteActivity.decodeNotes(taskInfo.getNotes());
                etContent.setText(NoteActivity.textOf(old));
                media = NoteActivity.mediaOf(old);
            }
        }
        // Puts the cursor after the loaded text.
        etContent.setSelection(etContent.getText().length());

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String content = etContent.getText().toString().trim();
        // The trimmed text must be non-empty; media alone cannot be saved, and no request is sent.
        if (TextUtils.isEmpty(content)) {
            BaseConstant.showTipInfo(this, "请输入内容");
            return;
        }
        if (flag == FLAG_SUMMARY) {
            summary.setTitle(etTitle.getText().toString().trim());
            // Summary content is stored as text followed by media and is not URL-encoded, unlike
            // task notes.
            summary.setContent(content + media);
            showWaitDialog();
            // An empty id means the summary is not on the server yet, so it is added; otherwise
            // the existing one is updated.
            if (TextUtils.isEmpty(summary.getId())) {
                requestId = BaseEngine.singleton().getSummaryMgr().requestRehabSummaryAdd(summary);
            } else {
                requestId = BaseEngine.singleton().getSummaryMgr().requestRehabSummaryUpdate(summary);
            }
        } else {
            // Notes cannot be sent without a task id, as when the task_info extra was missing.
            if (taskInfo == null || TextUtils.isEmpty(taskInfo.getId())) {
                BaseConstant.showTipInfo(this, "任务信息缺失");
                return;
            }
            try {
                notes = URLEncoder.encode(content + media, "UTF-8");
            } catch (Exception e) {
                notes = content + media;
            }
            showWaitDialog();
            requestId = BaseEngine.singleton().getTaskMgr().requestTaskNotesUpdate(taskInfo.getId(), notes);
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        BaseMsgLooper.OnMsgListener listener = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The detail and list screens listen on the same paths; only this screen's
                // request is handled here.
                if (requestId == 0 || msg.getData().getInt(BaseConstant.KEY_REQUEST_ID, 0) != requestId) {
                    return;
                }
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    // Only the notes path hands data back; the summary path just finishes.
                    if (flag != FLAG_SUMMARY) {
                        Intent data = new Intent();
                        data.putExtra("content", notes);
                        setResult(RESULT_OK, data);
                    }
                    finish();
                } else if (isMsgError(msg)) {
                    BaseConstant.showTipInfo(SummaryCreateActivity.this,
                            "保存失败 " + msg.getData().getString(BaseConstant.KEY_ERROR_CODE));
                }
            }
        };
        // One listener serves all three paths, because the request id already tells this screen's
        // replies apart.
        registerMsgReceiver(CommonAPI.API_TASK_NOTES_UPDATE, listener);
        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_ADD, listener);
        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_UPDATE, listener);
    }
}
