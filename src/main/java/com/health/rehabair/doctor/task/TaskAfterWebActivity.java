/*
 * Web screen for the closing step of a task, opened with an appointment in the data extra. The
 * right title-bar button, labelled 完成 and hidden in read-only mode, runs the page's finish()
 * JavaScript function. The JSON list it returns is decoded into TaskPrepareParam objects and
 * stored in SPUtils under param_list_ plus the appointment id. The list is also appended to the
 * appointment's TaskInfo, which is saved with ObjectSaveUtil and sent through requestTaskComplete
 * before the activity closes.
 */
package com.health.rehabair.doctor.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.ObjectSaveUtil;
import com.health.client.common.utils.SPUtils;
import com.health.client.common.view.TitleBar;
import com.health.client.common.web.WebActivity;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskPrepareParam;

import java.lang.reflect.Type;
import java.util.List;

public class TaskAfterWebActivity extends WebActivity {

    private static final String TAG = "TaskAfterWebActivity";
    private String appointInfoId;
    private int index = 0;
    private AppointInfo appointInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        super.init();
        // JavaScript has to be enabled for evaluateJavascript to reach the page's finish()
        // function.
        mWebView.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        boolean isRead = intent.getBooleanExtra("isRead", false);
        appointInfo = (AppointInfo) intent.getSerializableExtra("data");
        // Without the extra, appointInfoId stays null and the storage key built later becomes
        // param_list_null.
        if (appointInfo != null){
            appointInfoId = appointInfo.getId();
        }
        TextView rightTextView = (TextView)this.mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        // Read-only mode hides the button, so this screen cannot submit any result.
        if (isRead) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
        }
        rightTextView.setText("完成");
        rightTextView.setTextColor(Color.parseColor("#FFB857"));

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Taps are ignored while the base class's mCanClick flag is false.
                if (!mCanClick) {
                    return;
                }
                // The script's return value reaches onReceiveValue JSON-encoded, on the UI thread.
                mWebView.evaluateJavascript("javascript:finish()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i(TAG, "onReceiveValue value=" + value);
                        if (!TextUtils.isEmpty(value)) {
                            // A page that returns nothing produces the text null; the callback
                            // then returns early and the screen stays open.
                            if (value.equals("null")){
                                return;
                            }
                            //去掉头尾的引号并反转义
                            Gson gson = new Gson();
                            // The result arrives as a JSON string literal. Parsing it as a JSON
                            // string removes the quotes and unescapes it: "[{\"a\":1}]" becomes
                            // [{"a":1}].
                            String data2 = gson.fromJson(value, String.class);
                            Log.i(TAG, "截取后: json= " + data2);
                            Type listType = new TypeToken<List<TaskPrepareParam>>() {
                            }.getType();
                            List<TaskPrepareParam> tasks = gson.fromJson(data2, listType);
                            // For example, appointment id 42 stores the list under param_list_42,
                            // which is the same key TaskBeforeWebActivity writes.
                            SPUtils.putListData(TaskAfterWebActivity.this, "param_list_" + appointInfoId, tasks);

                            TaskInfo taskInfo = appointInfo.getTaskInfo();
                            // addAll appends, so entries already in the prepare list stay ahead of
                            // the newly returned ones.
                            taskInfo.getTaskPrepareList().addAll(tasks);
                            // The merged TaskInfo is saved under the key taskInfo before the
                            // completion request is made.
                            ObjectSaveUtil.saveObject(TaskAfterWebActivity.this, "taskInfo", taskInfo);
                            BaseEngine.singleton().getTaskMgr().requestTaskComplete(taskInfo);

                            // The screen closes right away without using any result from
                            // requestTaskComplete.
                            finish();

                        }
                    }
                });
            }
        });
    }
}
