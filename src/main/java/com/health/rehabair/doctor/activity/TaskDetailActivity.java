/*
 * Shows one rehab booking to a doctor and lets them start, stop or back-fill it and write task
 * notes. onCreate reads the "rehab_plan" extra, asks the summary manager for the booking detail,
 * and when the API_BOOKING_DETAIL_GET reply arrives, setInfo fills the header, picks one of five
 * execution states and wires the switch button. Start, complete and remedy replies update the same
 * views, start or stop the one-second ticker, and set rehabPlanInfo and startTaskInfo. Notes are
 * URL-decoded, split into text and media pieces on an IO thread, and appended to a RichTextView on
 * the main thread. New or edited notes come back through onActivityResult and are stored on
 * startTaskInfo if a task was started here, otherwise on the fetched plan's task.
 */
package com.health.rehabair.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.richtext.SummaryCreateActivity;
import com.health.client.common.richtext.TaskPastRecordListActivity;
import com.health.client.common.richtext.TaskSummaryListActivity;
import com.health.client.common.richtext.editor.RichTextView;
import com.health.client.common.richtext.editor.SEditorData;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.utils.ObjectSaveUtil;
import com.health.client.common.utils.PTLog;
import com.health.client.common.utils.StringUtils;
import com.health.client.common.utils.Utils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.engine.dao.PatientDao;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.health.client.common.view.BaseDialog;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Only the summary-list and past-record views send clicks to onClick; the switch button, the edit
 * icon and the add-notes text get their own anonymous listeners, which are replaced each time a
 * state is set.
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvServiceName, mTvMemberName, mTvAddress, mTvTime, mTvExpectStartTime,
            mTvRealStartTime, mTvExpectDuration, mTvRealDuration, mTvSwitch, mTvExecuteState, mTvKeepTime;
    private View mIvColor;

    /**
     * Elapsed seconds of the running task. setInfo seeds it from the actual start time, each
     * ticker run adds one, and TimeUtil.updateWallTime turns it into the clock text.
     */
    private long mSecond=0;

    /**
     * Created with the activity, so messages run on the main thread and may touch views.
     * TIMER_STOP removes every pending post of runnable, which ends the self-reposting ticker
     * while the activity is alive; onDestroy removes it as well.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMER_STOP) {
                removeCallbacks(runnable);
                mTvKeepTime.setText("");
                mTvKeepTime.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Copied from the task in setInfo. Both are read as "date time" strings separated by a space,
     * and an empty value means not started or not ended.
     */
    private String actualStartTime;
    private String actualEndTime;

    /**
     * Whole minutes between actual start and end; integer division drops the rest, so 1799 seconds
     * gives 29. It stays 0 unless both times are present.
     */
    private long mActualDurationMin;

    /**
     * Plan passed in by the caller. Only its booking id is used for the detail request, and it is
     * forwarded to the summary and past-record screens. The server copy that setInfo reads is
     * rehabPlanInfo.
     */
    private RehabPlan rehabPlan;
    private RichTextView tvTaskContent;
    private TextView tvAddTaskDesc;
    private LinearLayout summaryLayout;
    /**
     * Both request codes are handled the same way in onActivityResult; they only tell a new note
     * from an edit when SummaryCreateActivity is launched.
     */
    public static final int REQUEST_CODE_CREATE_SUMMARY = 3000;
    public static final int REQUEST_CODE_EDIT_SUMMARY = 3002;
    private TextView tvSummaryRehab,tvPastRecord;
    /**
     * Set in onActivityResult from rehabPlanInfo when no task was started on this screen. The edit
     * icon sends it when startTaskInfo is null. It stays null until a note comes back.
     */
    TaskInfo contentTaskInfo = null;
    private RehabPlan rehabPlanInfo;

    /**
     * Label prefixes; the time text is appended to them, for example strRealStart plus "08:30".
     */
    String strExpectStart = "预期开始：";//预期开始时间
    String strRealStart = "实际开始：";
    String strRealDuration = "实际时长：";
    String strExpectDuration = "预期时长：";
    /**
     * Subscription of the latest notes render; each showDataSync call overwrites it.
     */
    private Subscription subsLoading;
    /**
     * Patient id taken from the booking's user in setInfo. It is null until the detail reply
     * arrives, so clicks on the summary or past-record views before then send a null patient_id.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // initView must run first, because it reads rehabPlan from the intent and initData uses it
        // right away. The intent therefore has to carry "rehab_plan" with booking info.
        initView();
        initData();
    }

    private void initData() {
        // The reply comes back later on API_BOOKING_DETAIL_GET, whose receiver hides this dialog
        // whether the reply is OK or not.
        showWaitDialog();
        // Fire-and-forget request; nothing on screen beyond the static layout is filled until
        // setInfo runs from that receiver.
        BaseEngine.singleton().getSummaryMgr().requestBookingDetail(rehabPlan.getBookingInfo().getId());
    }

    private void initView() {
        initTitle(getResources().getString(R.string.summary));
        tvSummaryRehab = (TextView) findViewById(R.id.tv_summary_rehab);
        tvSummaryRehab.setOnClickListener(this);
        tvPastRecord = (TextView) findViewById(R.id.tv_past_record);
        tvPastRecord.setOnClickListener(this);
        summaryLayout = (LinearLayout) findViewById(R.id.summary_layout);
        tvAddTaskDesc = (TextView) findViewById(R.id.tv_add_task_desc);
        mIvColor = findViewById(R.id.iv_data_color);
        mTvServiceName = (TextView) findViewById(R.id.tv_service_name);
        mTvMemberName = (TextView) findViewById(R.id.tv_member_name);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvExpectStartTime = (TextView) findViewById(R.id.tv_expect_start_time);
        mTvExpectDuration = (TextView) findViewById(R.id.tv_expect_duration);
        mTvRealStartTime = (TextView) findViewById(R.id.tv_real_start_time);
        mTvRealDuration = (TextView) findViewById(R.id.tv_real_duration);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvKeepTime = (TextView) findViewById(R.id.tv_keep_time);
        mTvSwitch = (TextView) findViewById(R.id.btn_switch);
        mTvExecuteState = (TextView) findViewById(R.id.tv_execute_state);

        rehabPlan = (RehabPlan) getIntent().getSerializableExtra("rehab_plan");
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Any other view id leaves intent null, so nothing is started.
        switch (v.getId()) {
            case R.id.tv_summary_rehab:
                intent = new Intent(TaskDetailActivity.this, TaskSummaryListActivity.class);
                intent.putExtra("patient_id", userId);
                intent.putExtra("rehab_plan", rehabPlan);
                break;
            case R.id.tv_past_record:
                intent = new Intent(TaskDetailActivity.this, TaskPastRecordListActivity.class);
                intent.putExtra("patient_id", userId);
                intent.putExtra("rehab_plan", rehabPlan);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for a successful return from SummaryCreateActivity. With no data nothing
        // changes. With data but empty "content", the notes views are shown and the edit icon is
        // wired, but no text is rendered.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_CREATE_SUMMARY || REQUEST_CODE_EDIT_SUMMARY == requestCode)) {
            if (data != null) {
                String result = data.getStringExtra("content");
                summaryLayout.setVisibility(View.VISIBLE);
                final ImageView ivEdit = (ImageView) summaryLayout.findViewById(R.id.iv_edit);
                tvTaskContent = (RichTextView) summaryLayout.findViewById(R.id.tv_task_content);
                tvAddTaskDesc.setVisibility(View.GONE);
                tvTaskContent.setVisibility(View.VISIBLE);
                ivEdit.setVisibility(View.VISIBLE);
                // The edit listener is set again on every result, so it always reflects which task
                // object to send.
                ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TaskDetailActivity.this, SummaryCreateActivity.class);
                      // A task started on this screen takes priority, so edits go to the object
                      // the API_TASK_START reply returned rather than the plan's older copy.
                      if (startTaskInfo != null) {
                          intent.putExtra("task_info",startTaskInfo);
                      }else {

                          intent.putExtra("task_info",contentTaskInfo);
                      }

                        intent.putExtra("flag",SummaryCreateActivity.FLAG_NOTES_EDIT);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_SUMMARY);
                    }
                });
                // Saving the text on the local task object means the next edit opens
                // SummaryCreateActivity with the latest notes, without reloading the booking.
                if (!TextUtils.isEmpty(result)) {

                    if (startTaskInfo != null) {

                        startTaskInfo.setNotes(result);
                    }else {
                        // With no task started here, the note is attached to the fetched plan's
                        // task. The remedy receiver may have replaced that task just before.
                        contentTaskInfo = rehabPlanInfo.getTaskInfo();
                        if (contentTaskInfo != null) {
                            contentTaskInfo.setNotes(result);
                        }
                    }
                    showData(result);
                }
            }
        }
    }

    private void showData(final String result) {
        // The clear and rebuild are posted to the view's queue, so they run on the main thread
        // after the current work finishes and never interleave with a render already in progress.
        tvTaskContent.post(new Runnable() {
            @Override
            public void run() {
                tvTaskContent.clearAllLayout();
                String content = result;
                try {
                    // The content is decoded twice: first as UTF-8 form encoding, then by
                    // Utils.urlDecode. UTF-8 is a charset every Java runtime must support, so the
                    // catch only logs. If it ever ran, the view would stay empty because it was
                    // already cleared.
                    content = Utils.urlDecode(URLDecoder.decode(content, "UTF-8"));
                    showDataSync(content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d(TaskDetailActivity.class.getSimpleName(), "作业说明解码: " + e.getMessage());
                }
            }
        });
    }
    private void showDataSync(final String htmlContent){
        // showEditData runs on an IO thread and emits one piece at a time. The pieces are
        // delivered in order on the main thread, where each is appended at the current end of the
        // view. onBackpressureBuffer keeps every piece queued if the main thread falls behind.
        subsLoading = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                showEditData(subscriber, htmlContent);
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String path) {
                        // A piece is drawn as an image when it starts with "http", and as plain
                        // text otherwise, so a text piece that itself begins with "http" is also
                        // drawn as an image.
                        if (path.startsWith("http") || path.startsWith("https")) {
                            tvTaskContent.addImageViewAtIndex(tvTaskContent.getLastIndex(), path);
                        } else {
                            tvTaskContent.addTextViewAtIndex(tvTaskContent.getLastIndex(), path);
                        }
                    }
                });
    }

    /**
     * Splits the HTML with StringUtils.cutStringByTag and keeps the order. For img and video tags,
     * the tag's src attribute is read as JSON into SEditorData and only its src is emitted, so
     * videos reach onNext as plain URLs like images. Every other piece is emitted unchanged. Any
     * exception, such as a Gson parse error, ends the loop and goes to onError; pieces emitted
     * before it are kept.
     */
    private void showEditData(Subscriber<? super String> subscriber,String htmlContent) {
        try{
            List<String> textList = StringUtils.cutStringByTag(htmlContent);
            for(int i=0 ;i<textList.size();i++){
                String text = textList.get(i);
                if(text.startsWith("<img src=")){
                    String jsonStr = StringUtils.getImgStr(text, "img", "src");
                    Gson gson  = new Gson();
                    SEditorData sd = gson.fromJson(jsonStr,SEditorData.class);
                    String str = sd.getSrc();
                    subscriber.onNext(str);
                }else if(text.startsWith("<video src=")){
                    String jsonStr = StringUtils.getImgStr(text, "video", "src");
                    Gson gson  = new Gson();
                    SEditorData sd = gson.fromJson(jsonStr, SEditorData.class);
                    String str = sd.getSrc();
                    subscriber.onNext(str);
                }else{
                    subscriber.onNext(text);
                }
            }
            subscriber.onCompleted();
        }catch(Exception e){
            e.printStackTrace();
            subscriber.onError(e);
        }

    }
    /**
     * Task returned by the API_TASK_START reply. Once it is non-null, notes created or edited on
     * this screen are attached to it instead of the plan's task.
     */
    private TaskInfo startTaskInfo;
    /**
     * Called only from the booking-detail receiver, after rehabPlanInfo has been replaced. It
     * redraws every field, so a second detail reply fully refreshes the screen.
     */
    private void setInfo() {
        if (rehabPlanInfo != null) {
            BookingInfo bookingInfo = rehabPlanInfo.getBookingInfo();

            if (bookingInfo != null) {
                if (bookingInfo.getUserInfo() != null) {
                    // The name is first looked up in the local patient table. It is set again
                    // further down from the booking's own user info, so the booking's name wins
                    // when both exist.
                    userId  = bookingInfo.getUserInfo().getUserId();
                    UserInfo userInfo = PatientDao.getInstance().queryByPid(userId);
                    if (userInfo != null) {
                        String name = userInfo.getName();
                        if (!TextUtils.isEmpty(name)) {
                            mTvMemberName.setText(name);
                        }else {
                            mTvMemberName.setText("");
                        }
                    }
                }
            }
            // The notes area appears only when the booking already has a task. Notes that exist
            // are rendered with an edit icon; otherwise the "add" text opens SummaryCreateActivity
            // in new-note mode.
            final TaskInfo taskInfo = rehabPlanInfo.getTaskInfo();
            if (taskInfo != null) {
                summaryLayout.setVisibility(View.VISIBLE);
                final ImageView ivEdit = (ImageView) summaryLayout.findViewById(R.id.iv_edit);
                tvTaskContent = (RichTextView) summaryLayout.findViewById(R.id.tv_task_content);
                String taskContent = taskInfo.getNotes();
                if (!TextUtils.isEmpty(taskContent)) {
                    tvTaskContent.setVisibility(View.VISIBLE);
                    tvAddTaskDesc.setVisibility(View.GONE);
                    showData(taskContent);
                    ivEdit.setVisibility(View.VISIBLE);
                    ivEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TaskDetailActivity.this, SummaryCreateActivity.class);
                            intent.putExtra("task_info",taskInfo);
                            intent.putExtra("flag",SummaryCreateActivity.FLAG_NOTES_EDIT);
                            startActivityForResult(intent, REQUEST_CODE_EDIT_SUMMARY);
                        }
                    });
                }else {
                    ivEdit.setVisibility(View.GONE);
                    tvAddTaskDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TaskDetailActivity.this, SummaryCreateActivity.class);
                            intent.putExtra("flag",SummaryCreateActivity.FLAG_NOTES_NEW);
                            intent.putExtra("task_info",taskInfo);
                            startActivityForResult(intent, REQUEST_CODE_CREATE_SUMMARY);
                        }
                    });
                }
            }

            if (taskInfo != null) {

                actualStartTime = taskInfo.getStartTime();
                actualEndTime = taskInfo.getEndTime();
            }
            if (bookingInfo != null) {
                UserInfo userInfo = bookingInfo.getUserInfo();
                if (userInfo != null) {
                    String name = userInfo.getName();
                    if (!TextUtils.isEmpty(name)) {
                        mTvMemberName.setText(name);
                    }else {
                        mTvMemberName.setText("");
                    }
                }
                final String bookDay = bookingInfo.getBookDay();
                final String bookStartTime = bookingInfo.getBookStartTime();
                final String bookEndTime = bookingInfo.getBookEndTime();

                List<BookingItemInfo> bookingItemInfoList = bookingInfo.getBookingItemList();
                String plan = null;
                String address = null;

                if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                    // Sorts the booking's own list in place by ascending sequence, so the first
                    // item is the lowest sequence. With sequences 3, 1 and 2, the item with
                    // sequence 1 supplies the service name and site.
                    Collections.sort(bookingItemInfoList, new Comparator<BookingItemInfo>() {
                        @Override
                        public int compare(BookingItemInfo o1, BookingItemInfo o2) {
                            int ret = o1.getSequence() - o2.getSequence();
                            if (ret == 0) {
                                ret = o1.getSequence() - o2.getSequence();
                            }
                            return ret;
                        }
                    });
                    BookingItemInfo bookingItemInfo = bookingItemInfoList.get(0);
                    if (bookingItemInfo != null) {
                        plan = bookingItemInfo.getName();
                        address = bookingItemInfo.getSite();
                    }
                }
                // Service name fallback chain: first item's name, then the booking description,
                // then the "unknown type" string.
                if (!TextUtils.isEmpty(plan)) {
                    mTvServiceName.setText(plan);
                } else {
                    String descr = bookingInfo.getDescr();
                    if (!TextUtils.isEmpty(descr)) {
                        mTvServiceName.setText(descr);
                    } else {
                        mTvServiceName.setText(getResources().getText(R.string.unknow_type));
                    }
                }
                if (!TextUtils.isEmpty(address)) {
                    mTvAddress.setText(address);
                } else {
                    mTvAddress.setText(getResources().getText(R.string.unknow));
                }
                String time = null;
                // Builds "day start" for TimeUtil.getInterval. Any exception is logged, time stays
                // null, and the time view is blanked below.
                try {
                    time = TimeUtil.getInterval(bookDay + " " + bookStartTime);
                } catch (Exception e) {
                    PTLog.e("获取时间间隔", e.getMessage().toString());
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(time)) {
                    mTvTime.setText(time);
                }else {
                    mTvTime.setText("");
                }
                if (!TextUtils.isEmpty(bookStartTime)) {
                    String replaceExpectStart = DateUtil.getTime(bookStartTime);
                    mTvExpectStartTime.setText(strExpectStart + replaceExpectStart);
                }
                else {
                    mTvExpectStartTime.setText("");
                }

                if (bookingInfo == null) {
                    return;
                }

                // Expected duration is shown only when positive, with the minute unit appended;
                // otherwise the layout's text is left as it was.
                Integer duration = bookingInfo.getBookDuration();
                if (duration != null && duration > 0) {
                    mTvExpectDuration.setText(strExpectDuration + duration + getString(R.string.min_unit));
                }
                if (!TextUtils.isEmpty(actualStartTime)) {
                    // Expects "date time" with seconds. substring(0, 5) keeps hours and minutes,
                    // so "08:30:15" becomes "08:30". A value without a space or shorter than five
                    // characters after it throws here.
                    String[] split = actualStartTime.split(" ");
                    Log.d("MainListItemView实际开始时间:", split[0]);
                    Log.d("MainListItemView实际开始时间:", split[1]);
                    String strWithoutSecond = split[1].substring(0, 5);
                    mTvRealStartTime.setText(strRealStart + strWithoutSecond);
                }else {
                    mTvRealStartTime.setText(strRealStart);
                }

                // Default switch action is to start the task. If the booked start is more than 15
                // minutes (900 s) away, the dialog names the minutes left; a diffTime of 1830 s
                // shows 30. Confirming sends the start request, whose reply reaches the
                // API_TASK_START receiver. The running and remedy branches below replace this
                // listener.
                mTvSwitch.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long diffTime = TimeUtil.getTimeDifference(TimeUtil.getNowTime(), bookDay + " " + bookStartTime);
                        if (diffTime > 15*60) {
                            String mess = "还有 " + diffTime / 60 + "分钟才到预约开始时间，确定要提前开始吗？";
                            BaseDialog.showCommonDialog(TaskDetailActivity.this,
                                    R.string.presentation, mess, null,
                                    true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            MyEngine.singleton().getAppointMgr().requestBookingServiceStart(bookingInfo);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    });
                        } else {
                            BaseDialog.showCommonDialog(TaskDetailActivity.this,
                                    R.string.presentation, R.string.sure_start, null,
                                    true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            MyEngine.singleton().getAppointMgr().requestBookingServiceStart(bookingInfo);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    });
                        }
                    }
                });

                if (!TextUtils.isEmpty(actualStartTime) && !TextUtils.isEmpty(actualEndTime)) {
                    // getTimeDifference gives seconds here, so dividing by 60 gives whole minutes,
                    // as used for the real-duration text.
                    mActualDurationMin = TimeUtil.getTimeDifference(actualStartTime, actualEndTime) / 60;
                    Log.d("MainListItemView", "分钟:" + mActualDurationMin);
                }


                //1  已开始, 执行中
                //2  已开始, 执行了-完成,
                //3  已开始，执行了-未完成
                //4  未开始，时间未到
                //5  未开始，过期
                boolean isPastTime = TimeUtil.compareNowTime(bookDay + " " + bookEndTime);
                // Branch order matters. The first catches a started task with at least one full
                // minute. The second catches start and end set but under a minute, for example 40
                // s gives 0 and shows "0min". Next come not started with the window still open
                // (start button), started without an end (running, stop button and ticker), and
                // not started after the window ended (back-fill button).
                if (!TextUtils.isEmpty(actualStartTime) && mActualDurationMin > 0) {
                    mTvExecuteState.setText(R.string.completed);
                    mTvRealDuration.setText("实际时长:  "+mActualDurationMin+"min");
                    mTvSwitch.setVisibility(View.GONE);
                    mTvExecuteState.setTextColor(Color.parseColor("#555555"));
                } else if (!TextUtils.isEmpty(actualStartTime) && !TextUtils.isEmpty(actualEndTime)) {
                    mTvExecuteState.setText(R.string.completed);
                    mTvRealDuration.setText("实际时长:  "+mActualDurationMin+"min");
                    mTvSwitch.setVisibility(View.GONE);
                    mTvExecuteState.setTextColor(Color.parseColor("#555555"));
                }else if (TextUtils.isEmpty(actualStartTime) && TextUtils.isEmpty(actualStartTime) && !isPastTime) {
                    mTvExecuteState.setVisibility(View.VISIBLE);
                    mTvExecuteState.setText(R.string.hava_not_started);
                    mTvExecuteState.setTextColor(Color.parseColor("#8ED388"));
                    mTvSwitch.setVisibility(View.VISIBLE);
                    mTvSwitch.setText(R.string.start);
                    mTvSwitch.setBackgroundResource(R.drawable.bg_button_main);
                }
                else if (!TextUtils.isEmpty(actualStartTime) && TextUtils.isEmpty(actualEndTime)) {
                    mTvExecuteState.setText(R.string.running);
                    mTvExecuteState.setTextColor(Color.parseColor("#FFB857"));
                    mTvSwitch.setVisibility(View.VISIBLE);
                    mTvSwitch.setText(R.string.stop);
                    mTvSwitch.setBackgroundResource(R.drawable.bg_button_main_stop);
                    mTvKeepTime.setVisibility(View.VISIBLE);
                    // Seeds mSecond with the seconds already elapsed since the actual start, so
                    // the ticker continues from the real elapsed time instead of from zero.
                    long timeDiff = TimeUtil.getTimeDiffSecond(actualStartTime, TimeUtil.getNowTime());
                    long minute = timeDiff / 60;
                    mSecond = timeDiff;
                    if (!isPastTime) {
                        mHandler.postDelayed(runnable, 1000);
                    }
                    // Once the booking window has ended, the state and clock are hidden, and no
                    // ticker is posted above.
                    if (isPastTime) {
                        mTvExecuteState.setVisibility(View.GONE);
                        mTvKeepTime.setVisibility(View.GONE);
                    }
                    // While running, the switch opens RemedyServiceActivity with the booking and
                    // task and "show_start_time" false, instead of sending a start request.
                    mTvSwitch.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TaskDetailActivity.this, RemedyServiceActivity.class);
                            intent.putExtra("booking_info",bookingInfo);
                            intent.putExtra("task_info",taskInfo);
                            intent.putExtra("show_start_time", false);
                            startActivity(intent);
                        }
                    });
                }  else if (TextUtils.isEmpty(actualStartTime) && isPastTime) {
                    mTvRealDuration.setText("实际时长: ");
                    mTvKeepTime.setVisibility(View.GONE);

                    mTvExecuteState.setVisibility(View.VISIBLE);
                    mTvExecuteState.setText("未执行");
                    mTvExecuteState.setTextColor(Color.parseColor("#F97981"));

                    mTvSwitch.setVisibility(View.VISIBLE);
                    mTvSwitch.setText("补签");
                    mTvSwitch.setTextColor(Color.parseColor("#FFB857"));
                    mTvSwitch.setBackgroundResource(R.drawable.bg_stroke_button);
                    // For a missed booking, the back-fill screen gets only the booking; its result
                    // comes back on API_TASK_REMEDY.
                    mTvSwitch.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TaskDetailActivity.this, RemedyServiceActivity.class);
                            intent.putExtra("booking_info",bookingInfo);
                            startActivity(intent);
                        }
                    });

                } else {
                    mTvSwitch.setVisibility(View.GONE);
                    mTvExecuteState.setVisibility(View.GONE);
                    mTvKeepTime.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Message code for mHandler; only the API_TASK_COMPLETE receiver sends it.
     */
    public static final int TIMER_STOP = 1000;

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // Hides the wait dialog and passes the message to isMsgOK; this receiver changes no views
        // itself.
        registerMsgReceiver(CommonAPI.API_TASK_NOTES_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                msg.getData().getString("error_code", null);
                isMsgOK(msg);
            }
        });

        registerMsgReceiver(CommonAPI.API_BOOKING_DETAIL_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // Only an OK reply replaces rehabPlanInfo and redraws through setInfo. On failure
                // the dialog is still hidden and the screen keeps its layout defaults.
                if (isMsgOK(msg)) {
                    InfoRes info = (InfoRes) msg.obj;
                    rehabPlanInfo = (RehabPlan) info.getInfo();
                    setInfo();
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_TASK_START, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A successful start begins a ticker chain from the current mSecond and keeps the
                // returned task in startTaskInfo. It shows the current clock time, in the same
                // "date time" form cut to hours and minutes, as the real start.
                if(isMsgOK(msg)){
                    mHandler.postDelayed(runnable, 1000);
                    InfoRes info = (InfoRes) msg.obj;
                    startTaskInfo =  (TaskInfo) info.getInfo();
                    TimeUtil.updateWallTime(mSecond);
                    String nowTime = TimeUtil.getNowTime();
                    String[] split = nowTime.split(" ");
                    String s = split[1].substring(0, 5);
                    mTvRealStartTime.setText(strRealStart+s);

                    mTvExecuteState.setText(R.string.running);
                    mTvExecuteState.setTextColor(Color.parseColor("#FFB857"));
                    mTvSwitch.setVisibility(View.VISIBLE);
                    mTvSwitch.setText(R.string.stop);
                    mTvSwitch.setBackgroundResource(R.drawable.bg_button_main_stop);
                    summaryLayout.setVisibility(View.VISIBLE);
                    final ImageView ivEdit = (ImageView) summaryLayout.findViewById(R.id.iv_edit);
                    ivEdit.setVisibility(View.GONE);
                    // The add-notes entry is wired to the newly started task, and the edit icon
                    // stays hidden until a note is saved.
                    tvAddTaskDesc.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TaskDetailActivity.this,SummaryCreateActivity.class);
                            intent.putExtra("flag",SummaryCreateActivity.FLAG_NOTES_NEW);
                            intent.putExtra("task_info", startTaskInfo);
                            startActivityForResult(intent,REQUEST_CODE_CREATE_SUMMARY);
                        }
                    });
                } else {
                    // A failed start leaves the screen in its not-started state and shows the
                    // error from the message.
                    BaseConstant.showError(TaskDetailActivity.this, msg);
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_TASK_COMPLETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {

                    // The task is read from ObjectSaveUtil under the key "taskInfo", which must
                    // have been stored before this reply arrives.
                    TaskInfo taskInfo = (TaskInfo) ObjectSaveUtil.readObject(TaskDetailActivity.this,"taskInfo");
                    taskInfo.getStartTime();
                    taskInfo.getEndTime();
                    // Stopping goes through mHandler with TIMER_STOP, so removeCallbacks(runnable)
                    // and clearing the clock run in handleMessage.
                    Message mes = Message.obtain();
                    mes.what = TIMER_STOP;
                    mHandler.sendMessage(mes);
                    mTvKeepTime.setVisibility(View.GONE);
                    mTvSwitch.setVisibility(View.GONE);
                    mTvExecuteState.setText(R.string.completed);
                    mTvExecuteState.setTextColor(Color.parseColor("#555555"));
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_TASK_REMEDY, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The error code is read before the OK check so a failed remedy can show it as a
                // tip.
                String errCode = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    // The task stored under "taskInfo" replaces the plan's task. A later
                    // onActivityResult without startTaskInfo therefore attaches notes to this
                    // task.
                    final TaskInfo taskInfo = (TaskInfo) ObjectSaveUtil.readObject(TaskDetailActivity.this,"taskInfo");
                    rehabPlanInfo.setTaskInfo(taskInfo);
                    mTvKeepTime.setVisibility(View.GONE);
                    mTvSwitch.setVisibility(View.GONE);
                    mTvExecuteState.setText(R.string.completed);
                    mTvExecuteState.setTextColor(Color.parseColor("#555555"));
                    if (taskInfo != null) {
                        String startTime = taskInfo.getStartTime();
                        String endTime = taskInfo.getEndTime();
                        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                            // Real duration is recomputed in whole minutes from the stored task's
                            // times; if either time is empty the old text stays.
                            long diffTime = TimeUtil.getTimeDifference(startTime, endTime) / 60;
                            mTvRealDuration.setText("实际时长: "+diffTime+"min");
                        }
                    }
                    summaryLayout.setVisibility(View.VISIBLE);
                    tvAddTaskDesc.setVisibility(View.VISIBLE);
                    final ImageView ivEdit = (ImageView) summaryLayout.findViewById(R.id.iv_edit);
                    ivEdit.setVisibility(View.GONE);
                    if (taskInfo != null) {
                        // The patient id is copied onto the task before it is passed to
                        // SummaryCreateActivity.
                        taskInfo.setUserId(userId);
                    }
                    tvAddTaskDesc.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TaskDetailActivity.this,SummaryCreateActivity.class);
                            intent.putExtra("task_info",taskInfo);
                            intent.putExtra("flag",SummaryCreateActivity.FLAG_NOTES_NEW);
                            startActivityForResult(intent,REQUEST_CODE_CREATE_SUMMARY);
                        }
                    });
                } else {
                   BaseConstant.showTipInfo(TaskDetailActivity.this, errCode);
                }
            }
        });
    }

    /**
     * Ticker for the running clock. Each run adds one second, shows the wall time and re-posts
     * itself 1000 ms later, so it keeps going until removeCallbacks(runnable) runs on TIMER_STOP
     * or in onDestroy.
     * Every postDelayed(runnable, ...) starts another chain, and each chain adds its own second
     * per tick.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mSecond++;
            String updateWallTime = TimeUtil.updateWallTime(mSecond);
            mTvKeepTime.setVisibility(View.VISIBLE);
            mTvKeepTime.setText(updateWallTime);
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the ticker here stops the chain from re-posting itself after the activity is
        // gone.
        mHandler.removeCallbacks(runnable);
    }
}
