/*
 * Web screen for the first step of a task, opened with an appointment in the data extra. The right
 * title-bar button, labelled 下一步, runs the page's next() JavaScript function and decodes the
 * returned JSON into a list of TaskPrepareParam. That list replaces the appointment's task prepare
 * list and is stored in SPUtils under param_list_ plus the appointment id. The updated appointment
 * is then handed to TaskCompleteNewActivity as booking_info, and this screen finishes. The back
 * tool logs a warning that the data will be lost, then goes back.
 */
package com.health.rehabair.doctor.task;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.utils.SPUtils;
import com.health.client.common.view.TitleBar;
import com.health.client.common.web.WebActivity;
import com.health.rehabair.doctor.activity.TaskCompleteNewActivity;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskPrepareParam;

import java.lang.reflect.Type;
import java.util.List;

public class TaskBeforeWebActivity extends WebActivity {

    private static final String TAG = "TaskBeforeWebActivity";
    private int index = 0;
    private String appointInfoId;
    private AppointInfo appointInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        super.init();
        // JavaScript has to be enabled so that evaluateJavascript can call the page's next()
        // function.
        mWebView.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        boolean isRead = intent.getBooleanExtra("isRead", false);
        appointInfo = (AppointInfo) intent.getSerializableExtra("data");
        // When no appointment is passed, appointInfoId stays null and the SPUtils key becomes
        // param_list_null.
        if (appointInfo != null){
            appointInfoId = appointInfo.getId();
        }
        TextView rightTextView = (TextView) this.mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        // Read-only mode hides the next button, which leaves back as the only way off this page.
        if (isRead) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
        }

        // The listener set here logs a data-loss warning and goes back as the Back key does.
        ImageView imageView = (ImageView) mTitleBar.setLeftTool(TitleBar.TOOL_BACK);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"返回数据将丢失");
                back();
            }
        });

        rightTextView.setText("下一步");
        rightTextView.setTextColor(Color.parseColor("#FFB857"));
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Taps are ignored while the base class's mCanClick flag is false.
                if (!mCanClick) {
                    return;
                }
                // The script's return value reaches onReceiveValue JSON-encoded, on the UI thread.
                mWebView.evaluateJavascript("javascript:next()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i(TAG, "onReceiveValue value=" + value);
                        if (!TextUtils.isEmpty(value)) {
                            // A page that returns nothing yields the text null, and the screen
                            // then stays where it is.
                            if (value.equals("null")){
                                return;
                            }
                            //解析JS返回的字符串
                            Gson gson = new Gson();
                            // Decode the JSON string literal: "[{\"a\":1}]"
                            // becomes [{"a":1}].
                            String data2 = gson.fromJson(value, String.class);
                            Log.i(TAG, "截取后: json= " + data2);
                            Type listType = new TypeToken<List<TaskPrepareParam>>() {
                            }.getType();
                            // If the decoded text is not a JSON array of task parameters, Gson
                            // throws here, before any state is changed.
                            List<TaskPrepareParam> tasks = gson.fromJson(data2, listType);

                            TaskInfo taskInfo = appointInfo.getTaskInfo();
                            // Unlike the closing step, this replaces the whole prepare list
                            // instead of appending to it.
                            taskInfo.setTaskPrepareList(tasks);

                            // The TaskInfo is set back on the appointment so that the extra sent
                            // next carries the new list.
                            appointInfo.setTaskInfo(taskInfo);

                            // This writes the same key format that TaskAfterWebActivity writes,
                            // such as param_list_42 for appointment id 42.
                            SPUtils.putListData(TaskBeforeWebActivity.this, "param_list_" + appointInfoId, tasks);

                            Intent intent1 = new Intent(TaskBeforeWebActivity.this, TaskCompleteNewActivity.class);
                            // The appointment is sent under booking_info, the key the next screen
                            // is started with.
                            intent1.putExtra("booking_info",appointInfo);
                            startActivity(intent1);
                            // Finishing removes this page from the back stack, so Back from the
                            // next screen does not return here.
                            finish();

                        }
                    }
                });
            }
        });
    }

    @Override
    protected void back(boolean isQuit) {
        // Only delegates to the base implementation, passing isQuit through unchanged.
        super.back(isQuit);
    }
}
