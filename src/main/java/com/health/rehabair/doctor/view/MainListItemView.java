/*
 * Shows one row of a doctor's appointment list from an AppointPlanInfoItem and makes the row's
 * button start, stop or make up a booked rehab service. setInfo parses the item's workspace JSON
 * into a RehabPlan, copies booking and task times into fields, and fills the text views. It then
 * picks a display state from whether an actual start time and a computed real duration exist, with
 * a later override driven by TimeUtil.compareNowTime(bookEndTime). Start and stop taps open a
 * centered confirmation dialog, and the make-up tap opens an options picker. onFinishInflate must
 * run before setInfo, because it binds the views and caches the screen size.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.utils.SPUtils;
import com.health.client.common.utils.ScreenUtils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.RemedyServiceActivity;
import com.health.rehabair.doctor.activity.TaskDetailActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MainListItemView extends LinearLayout {
    /**
     * The context passed to the constructor, used to build intents, the picker and SPUtils calls.
     */
    Context mContext;
    private View mIvColor;
    private TextView mTvTime, mTvServiceName, mTvMemberName, mTvKeepTime, mTvSwitch;
    private TextView mTvExecuteState, mTvExpectStartTime, mTvRealStartTime, mTvRealDuration;
    private TextView mTvExpectDuration, mTvAddress;
    private LinearLayout content;
    /**
     * Label prefixes joined in front of the time and duration values shown in the row.
     */
    String strExpectStart = "预期开始：";
    String strRealStart = "实际开始：";
    String strRealDuration = "实际时长："; //执行时长
    String strExpectDuration = "预期时长："; //服务时长
    int pos;
    /**
     * Booking date, start and end times. They are only reassigned when the parsed plan has booking
     * info; the click handlers and the state logic read them.
     */
    private String bookDay, bookStartTime, bookEndTime;
    /**
     * Listener for row events. Both dialog confirm buttons do nothing while it is null, so it must
     * be set before the user taps.
     */
    private OnSureStartListener mSureStartListener;
    /**
     * Screen size in pixels, read once in onFinishInflate and used only to size the confirmation
     * dialogs.
     */
    private double screenWidth, screenHeight;
    /**
     * The dialog most recently shown. Each yes and close handler dismisses whatever this field
     * holds when it runs.
     */
    private AlertDialog alertDialog;


    /**
     * "HH:mm" format created by updateTimeListData to parse and format the quarter-hour slots.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Actual task start and end from the plan's TaskInfo, set back to null when the plan has no
     * task info.
     */
    private String actualStartTime, actualEndTime;
    /**
     * Second picker column, filled with entries "1U" to "8U". The trailing character is stripped
     * when an entry is picked.
     */
    private ArrayList<String> serviceDurationList = new ArrayList<>(); //服务时长集合
    /**
     * First picker column: raw list of "HH:mm" strings built by updateTimeListData.
     */
    List timeList = new ArrayList();
    private OptionsPickerView pvOptions;
    /**
     * The switch button's original text colors, captured at inflate. setInfo restores them at the
     * start of every bind, undoing the orange color set for the make-up state.
     */
    private ColorStateList mSwitchTextColors;


    /**
     * Constructor for creating the view in code. Child views are only bound when onFinishInflate
     * runs.
     */
    public MainListItemView(Context context) {
        super(context);
        this.mContext = context;
    }


    /**
     * Constructor used when the view is inflated from XML. onFinishInflate follows and binds the
     * children.
     */
    public MainListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

    }

    /**
     * Binds child views by id once the inflated layout is complete. setInfo dereferences these
     * fields, so it cannot be called before this runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIvColor = findViewById(R.id.iv_data_color);

        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvServiceName = (TextView) findViewById(R.id.tv_service_name);
        mTvMemberName = (TextView) findViewById(R.id.tv_member_name);
        mTvKeepTime = (TextView) findViewById(R.id.tv_keep_time);
        mTvSwitch = (TextView) findViewById(R.id.btn_switch);
        // Read before any bind changes the text color, so the layout's own colors are what get
        // restored later.
        mSwitchTextColors = mTvSwitch.getTextColors();
        mTvExecuteState = findViewById(R.id.tv_execute_state);
        mTvExpectStartTime = findViewById(R.id.tv_expect_start_time);
        mTvRealStartTime = findViewById(R.id.tv_real_start_time);
        mTvRealDuration = findViewById(R.id.tv_real_duration);
        mTvExpectDuration = findViewById(R.id.tv_expect_duration);
        mTvAddress = findViewById(R.id.tv_address);

        mTvExpectStartTime = findViewById(R.id.tv_expect_start_time);
        mTvRealStartTime = findViewById(R.id.tv_real_start_time);
        mTvRealDuration = findViewById(R.id.tv_real_duration);
        mTvExpectDuration = findViewById(R.id.tv_expect_duration);
        mTvAddress = findViewById(R.id.tv_address);

        content = findViewById(R.id.layout_content);
        // Cached here because every confirmation dialog is sized as a fraction of these values.
        screenWidth = ScreenUtils.getScreenWidth(this.mContext);
        screenHeight = ScreenUtils.getScreenHeight(this.mContext);
    }

    /**
     * Binds a row. It parses the plan, fills the labels, wires the switch button to a dialog flow
     * that depends on item.isStart, chooses the state text, and finally makes the whole row open
     * TaskDetailActivity. The position is captured for the listener callbacks.
     */
    public void setInfo(final AppointPlanInfoItem item, final int position) {
        WorkspaceInfo mWorkspaceInfo = item.mWorkspaceInfo;
        // Gson returns null for null content, in which case everything except the row click
        // listener is skipped.
        final RehabPlan mRehabPlan = new Gson().fromJson(mWorkspaceInfo.getContent(), RehabPlan.class);
        if (mRehabPlan != null) {

            BookingInfo bookingInfo = mRehabPlan.getBookingInfo();
            if (bookingInfo != null) {
                bookDay = bookingInfo.getBookDay();
                bookStartTime = bookingInfo.getBookStartTime();
                bookEndTime = bookingInfo.getBookEndTime();
            }

            // With no task info both actual times become null, which the state logic below reads
            // as not started.
            TaskInfo mRehabPlanTaskInfo = mRehabPlan.getTaskInfo();
            if (mRehabPlanTaskInfo != null) {
                actualStartTime = mRehabPlanTaskInfo.getStartTime();
                actualEndTime = mRehabPlanTaskInfo.getEndTime();
            } else {
                actualStartTime = null;
                actualEndTime = null;
            }

            // A hidden item is shown as finished. Later state branches can set the button and
            // state views again, so this only holds when none of them apply.
            if (!item.isShow) {
                mTvSwitch.setVisibility(GONE);
                mTvKeepTime.setVisibility(GONE);
                mTvKeepTime.setText("");
                mTvExecuteState.setVisibility(VISIBLE);
                mTvExecuteState.setText("已完成");
                mTvExecuteState.setTextColor(Color.parseColor("#555555"));
            }

            // The click behaviour follows item.isStart as captured here. The label set just below
            // may be replaced by the state block further down.
            final boolean isStart = item.isStart;
            mTvSwitch.setTextColor(mSwitchTextColors);
            if (isStart) {
                mTvSwitch.setText("开始");
                mTvSwitch.setBackgroundResource(R.drawable.bg_button_main);
            } else {
                mTvSwitch.setText("停止");
                mTvSwitch.setBackgroundResource(R.drawable.bg_button_main_stop);
            }
            mTvSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copied into a local so the nested dialog listeners can pass it to
                    // getPosition.
                    int mPosition = position;
                    if (isStart) { //点击开始按钮
                        String currentTime = TimeUtil.getNowTime(); //当前时间
                        long accreditEndTime  = TimeUtil.getTimeDifference(currentTime, bookDay + " " + bookStartTime);
                        if (accreditEndTime > 15 * 60) {  //如果当前时间与预约开始时间大于15分钟
                            String message = "还有 " + (accreditEndTime)/60 +"分钟才到预约开始时间，确定要提前开始吗？";

                            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.custom_confirm_dialog_start, null);

                            ImageView iv_close = inflate.findViewById(R.id.iv_close);
                            Button btn_yes = inflate.findViewById(R.id.btn_yes);
                            TextView title = inflate.findViewById(R.id.title);
                            TextView tv_message = inflate.findViewById(R.id.message);

                            title.setText("开始任务");
                            tv_message.setText(message);
                            // The custom layout is set after show(), so it replaces the layout the
                            // dialog builds when shown.
                            alertDialog = new AlertDialog.Builder(getContext()).create();
                            alertDialog.show();
                            alertDialog.setContentView(inflate);

                            Window window = alertDialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            window.setGravity(Gravity.CENTER);
                            // The dialog takes 74% of the screen width and 60% of its height. For
                            // example, a 1080 px width gives (int) 799.2 = 799 px.
                            attributes.width = (int) (screenWidth * 0.74);
                            attributes.height = (int) (screenHeight * 0.6);
                            window.setAttributes(attributes);

                            btn_yes.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming asks the appointment manager to start the
                                    // booking, reports the row position through getPosition, then
                                    // closes the dialog. Without a listener the dialog stays open.
                                    if (mSureStartListener != null){
                                        MyEngine.singleton().getAppointMgr().requestBookingServiceStart(bookingInfo);
                                        if (mSureStartListener != null){
                                            mSureStartListener.getPosition(mPosition);
                                        }
                                        alertDialog.dismiss();
                                    }
                                }
                            });

                            iv_close.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                        } else {
                            // Reached when the start is at most 15 minutes away or already past
                            // (zero or negative difference). The prompt is a plain confirmation
                            // with no minute count.
                            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.custom_confirm_dialog_start, null);

                            ImageView iv_close = inflate.findViewById(R.id.iv_close);
                            Button btn_yes = inflate.findViewById(R.id.btn_yes);
                            TextView title = inflate.findViewById(R.id.title);
                            TextView tv_message = inflate.findViewById(R.id.message);
                            String mMessage = "确定要开始吗？";
                            title.setText("开始任务");
                            tv_message.setText(mMessage);
                            alertDialog = new AlertDialog.Builder(getContext()).create();
                            alertDialog.show();
                            alertDialog.setContentView(inflate);

                            Window window = alertDialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            window.setGravity(Gravity.CENTER);
                            attributes.width = (int) (screenWidth * 0.74);
                            attributes.height = (int) (screenHeight * 0.6);
                            window.setAttributes(attributes);

                            btn_yes.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same confirm action as the early-start dialog: request the
                                    // start, report the position, dismiss.
                                    if (mSureStartListener != null){
                                        MyEngine.singleton().getAppointMgr().requestBookingServiceStart(bookingInfo);
                                        if (mSureStartListener != null){
                                            mSureStartListener.getPosition(mPosition);
                                        }
                                        alertDialog.dismiss();
                                    }
                                }
                            });

                            iv_close.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                        }
                    } else {                //点击停止按钮
                        // Stop path. Without booking info no dialog is shown at all.
                        String nowTime = TimeUtil.getNowTime();
                        if (bookingInfo == null) {
                            return;
                        }
                        // Seconds from the actual start until now, turned into whole minutes
                        // served. A null booked duration counts as 0. For example, 45 booked
                        // minutes with 1820 s served gives 45 - 30 = 15, so the shortfall dialog
                        // appears.
                        long bookingTime = TimeUtil.getTimeDifference(actualStartTime, nowTime); //服务时长
                        long serverTime = bookingTime / 60;
                        long effectiveTime = (bookingInfo.getBookDuration() != null ? bookingInfo.getBookDuration() : 0) - serverTime;
                        if (effectiveTime > 0) {  //如果服务时长不够
                            String message = "服务时长不够,离预约时长还差 " + (effectiveTime) + "分钟,确定要提前结束吗？";

                            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.custom_confirm_dialog_stop, null);

                            ImageView iv_close = inflate.findViewById(R.id.iv_close);
                            Button btn_yes = inflate.findViewById(R.id.btn_yes);
                            TextView title = inflate.findViewById(R.id.title);
                            TextView tv_message = inflate.findViewById(R.id.message);

                            title.setText("结束任务");
                            tv_message.setText(message);
                            alertDialog = new AlertDialog.Builder(getContext()).create();
                            alertDialog.show();
                            alertDialog.setContentView(inflate);

                            Window window = alertDialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            window.setGravity(Gravity.CENTER);
                            attributes.width = (int) (screenWidth * 0.74);
                            attributes.height = (int) (screenHeight * 0.6);
                            window.setAttributes(attributes);

                            btn_yes.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mSureStartListener != null){
                                        if (mSureStartListener != null){
                                            // One TaskItemInfo per booking item, copying duration,
                                            // id, category and regimen, so every booked item is
                                            // reported as done.
                                            List<TaskItemInfo> taskItemList = new ArrayList<>(); //每一项全部完成
                                            List<BookingItemInfo> bookingItemList = bookingInfo.getBookingItemList();
                                            if (bookingItemList != null && bookingItemList.size() > 0) {
                                                for (int i = 0; i < bookingItemList.size(); i++) {
                                                    BookingItemInfo bookingItemInfo = bookingItemList.get(i);
                                                    TaskItemInfo taskItemInfo = new TaskItemInfo();
                                                    taskItemInfo.setServiceDuration(bookingItemInfo.getServiceDuration());
                                                    taskItemInfo.setId(bookingItemInfo.getId());
                                                    taskItemInfo.setCategoryId(bookingItemInfo.getCategoryId());
                                                    taskItemInfo.setRegimenId(bookingItemInfo.getRegimenId());
                                                    taskItemList.add(taskItemInfo);
                                                }
                                            }

                                            // Marks the plan's own TaskInfo object complete and
                                            // attaches the item list before the object is handed
                                            // to RemedyServiceActivity.
                                            int finishFlag = BizConsts.TaskFinishFlagEnum.COMPLETE.getValue();  // 正常完成
                                            mRehabPlanTaskInfo.setFinishFlag(finishFlag);
                                            mRehabPlanTaskInfo.setTaskItemList(taskItemList);
                                            // Saves the row position through SPUtils under the key
                                            // "position". This path does not call getPosition.
                                            SPUtils.put(mContext, "position", mPosition);

                                            //在结束的时候补充服务
                                            Intent intent = new Intent(mContext, RemedyServiceActivity.class);
                                            // Both objects travel as intent extras, and
                                            // show_start_time is passed as false to the remedy
                                            // screen.
                                            intent.putExtra("booking_info", bookingInfo);
                                            intent.putExtra("task_info", mRehabPlanTaskInfo);
                                            intent.putExtra("show_start_time", false);
                                            intent.putExtra("false", true);
                                            mContext.startActivity(intent);
                                            alertDialog.dismiss();
                                        }
                                    }
                                }
                            });

                            iv_close.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                        } else {  //如果服务时长足够
                            // Enough time has been served (zero or negative shortfall). The
                            // confirmation runs the same completion steps with a plain prompt.
                            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.custom_confirm_dialog_stop, null);

                            ImageView iv_close = inflate.findViewById(R.id.iv_close);
                            Button btn_yes = inflate.findViewById(R.id.btn_yes);
                            TextView title = inflate.findViewById(R.id.title);
                            TextView tv_message = inflate.findViewById(R.id.message);
                            String mMessage = "确定要结束吗？";
                            title.setText("结束任务");
                            tv_message.setText(mMessage);
                            alertDialog = new AlertDialog.Builder(getContext()).create();
                            alertDialog.show();
                            alertDialog.setContentView(inflate);

                            Window window = alertDialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            window.setGravity(Gravity.CENTER);
                            attributes.width = (int) (screenWidth * 0.74);
                            attributes.height = (int) (screenHeight * 0.6);
                            window.setAttributes(attributes);

                            btn_yes.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mSureStartListener != null){
                                        // Same completion steps as the shortfall dialog: every
                                        // booking item becomes a finished task item, the task is
                                        // flagged complete, and RemedyServiceActivity opens.
                                        List<TaskItemInfo> taskItemList = new ArrayList<>(); //每一项全部完成
                                        List<BookingItemInfo> bookingItemList = bookingInfo.getBookingItemList();
                                        if (bookingItemList != null && bookingItemList.size() > 0) {
                                            for (int i = 0; i < bookingItemList.size(); i++) {
                                                BookingItemInfo bookingItemInfo = bookingItemList.get(i);
                                                TaskItemInfo taskItemInfo = new TaskItemInfo();
                                                taskItemInfo.setServiceDuration(bookingItemInfo.getServiceDuration());
                                                taskItemInfo.setId(bookingItemInfo.getId());
                                                taskItemInfo.setCategoryId(bookingItemInfo.getCategoryId());
                                                taskItemInfo.setRegimenId(bookingItemInfo.getRegimenId());
                                                taskItemList.add(taskItemInfo);
                                            }
                                        }

                                        int finishFlag = BizConsts.TaskFinishFlagEnum.COMPLETE.getValue();  // 正常完成
                                        mRehabPlanTaskInfo.setFinishFlag(finishFlag);
                                        mRehabPlanTaskInfo.setTaskItemList(taskItemList);
                                        SPUtils.put(mContext, "position", mPosition);

                                        //在结束的时候补充服务
                                        Intent intent = new Intent(mContext, RemedyServiceActivity.class);
                                        intent.putExtra("booking_info", bookingInfo);
                                        intent.putExtra("task_info", mRehabPlanTaskInfo);
                                        intent.putExtra("show_start_time", false);
                                        intent.putExtra("false", true);
                                        mContext.startActivity(intent);
                                        alertDialog.dismiss();
                                    }
                                }
                            });

                            iv_close.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                        }
                    }
                }
            });

            // A positive number is formatted by TimeUtil.updateWallTime into the running-time
            // label. Zero or a negative number clears the label.
            final long number = item.number;
            if (number > 0) {
                String currentTime = TimeUtil.updateWallTime(number);
                mTvKeepTime.setText(currentTime);

                // One-shot signal: the flag is cleared before the listener check, so toStart fires
                // once per item. If no listener is set at that moment, the signal is lost.
                if (item.shouldDoing){
                    item.shouldDoing = false;
                    if (mSureStartListener != null){
                        mSureStartListener.toStart(position, number);
                    }
                }
            } else {
                mTvKeepTime.setText("");
            }
            // Start empty so the fallback strings below apply when the first booking item has no
            // name or site.
            String serviceName = "";
            String serviceAddress = ""; //服务地址
            if (bookingInfo != null) {
                UserInfo userInfo = bookingInfo.getUserInfo();
                if (userInfo != null) {
                    String memberName = userInfo.getName();  //服务人

                    if (!TextUtils.isEmpty(memberName)) {
                        mTvMemberName.setText(memberName);
                    } else {
                        mTvMemberName.setText("");
                    }
                } else {
                    mTvMemberName.setText("");
                }

                if (mTvServiceName != null) {
                    List<BookingItemInfo> bookingItemList = bookingInfo.getBookingItemList();  //预约服务预约项数据结构
                    // Sorts the booking's own item list in place by ascending sequence, so the
                    // stop handlers later iterate it in that order. Only the first item's name and
                    // site are shown.
                    if (bookingItemList != null && bookingItemList.size() > 0) {
                        /**
                         * 进行组件排序
                         */
                        Collections.sort(bookingItemList, new Comparator<BookingItemInfo>() {
                            @Override
                            public int compare(BookingItemInfo o1, BookingItemInfo o2) {
                                // Sequence difference: negative when o1 comes first. For example,
                                // sequences 2 and 5 give -3.
                                int diff = o1.getSequence() - o2.getSequence();
                                if (diff == 0) {
                                    return o1.getSequence() - o2.getSequence();
                                }
                                return diff;
                            }
                        });
                        BookingItemInfo bookingItemInfo = bookingItemList.get(0);
                        if (bookingItemInfo != null) {

                            String tempName = bookingItemInfo.getName();  //服务项目名称
                            if (!TextUtils.isEmpty(tempName)) {
                                serviceName = tempName;
                            }

                            String tempAddress = bookingItemInfo.getSite();  //服务地址
                            if (!TextUtils.isEmpty(tempAddress)) {
                                serviceAddress = tempAddress;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(serviceName)) {
                        mTvServiceName.setText(serviceName);
                    } else {
                        // A missing name shows the unknown-type string resource instead of a
                        // blank.
                        mTvServiceName.setText(getResources().getString(R.string.unknow_type));
                    }
                    if (!TextUtils.isEmpty(serviceAddress)) {
                        mTvAddress.setText(serviceAddress);
                    } else {
                        // A missing site falls back to the generic unknown string.
                        mTvAddress.setText(getTextString(R.string.unknow));
                    }
                }
            }


            // Text for the time until the planned start. Any exception is logged and leaves the
            // label empty.
            if (mTvTime != null) {
                String dif = "";
                try {
                    dif = TimeUtil.getInterval(bookDay + " " + bookStartTime);  //距离计划开始时间
                } catch (Exception e) {
                    PTLog.e("获取时间间隔", e.getMessage().toString());
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(dif)) {
                    mTvTime.setText(dif);
                } else {
                    mTvTime.setText("");
                }
            }

            if (!TextUtils.isEmpty(bookStartTime)) {
                // DateUtil.getTime converts the booked start for display after the prefix.
                String expectStartTime = DateUtil.getTime(bookStartTime);
                mTvExpectStartTime.setText(strExpectStart + expectStartTime);
            } else {
                mTvExpectStartTime.setText("");
            }

            // Returning here leaves setInfo entirely, so the duration, state and row-click setup
            // below are skipped for a plan without booking info.
            if (bookingInfo == null){
                return;
            }
            Integer bookDuration = bookingInfo.getBookDuration();
            if (bookDuration != null &&bookDuration > 0) {
                String expectDuration = bookDuration+ getContext().getString(R.string.min_unit);
                mTvExpectDuration.setText(strExpectDuration + expectDuration);
            } else {
                mTvExpectDuration.setText("");
            }

            // The actual start is split on a space into date and time. The first five characters
            // of the time part are kept, so 09:30:15 shows as 09:30.
            if (!TextUtils.isEmpty(actualStartTime)) {
                String[] strs = actualStartTime.split(" ");
                Log.d("MainListItemView实际开始时间:", strs[0]);
                Log.d("MainListItemView实际开始时间:", strs[1]);

                String substring = strs[1].substring(0, 5);
                mTvRealStartTime.setText(strRealStart + substring);
            } else {
                mTvRealStartTime.setText(strRealStart);
            }

            // minutes stays null unless both actual times exist and parse in this format. A
            // ParseException also leaves it null, which the state logic reads as no real duration.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String minutes = null;
            try {
                if (actualStartTime == null || actualEndTime == null)
                    minutes = null;
                else {
                    Date actualStartTime1 = inputFormat.parse(actualStartTime);
                    Date actualEndTime1 = inputFormat.parse(actualEndTime);
                    minutes = String.valueOf(DateUtils.compareDateMin(actualStartTime1, actualEndTime1));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String realDuration = "";
            if (minutes == null) {
                realDuration = "";
            } else {
                realDuration = realDuration + minutes;
            }

            //执行时长
            if (actualStartTime != null && actualEndTime != null) {
                long timeDifference = TimeUtil.getTimeDifference(actualStartTime, actualEndTime);
                long minute = timeDifference / 60;
                Log.d("MainListItemView", "分钟:" + minute);
            }

            // State table. A start plus a duration means completed and hides the button and timer.
            // Neither means not started, with a start-styled button. A start without a duration
            // means running, with a stop-styled button and the timer visible. Any other case hides
            // the button, state and timer.
            if (!TextUtils.isEmpty(actualStartTime) && !TextUtils.isEmpty(realDuration)) {
                mTvRealDuration.setText(strRealDuration + realDuration + "min");
                mTvExecuteState.setText(R.string.completed);
                mTvExecuteState.setVisibility(VISIBLE);

                mTvSwitch.setVisibility(GONE);
                mTvKeepTime.setVisibility(GONE);
                mTvKeepTime.setText("");
                mTvExecuteState.setTextColor(Color.parseColor("#555555"));
            } else if (TextUtils.isEmpty(actualStartTime) && TextUtils.isEmpty(realDuration)) {
                mTvExecuteState.setVisibility(VISIBLE);
                mTvExecuteState.setText(R.string.hava_not_started);
                mTvExecuteState.setTextColor(Color.parseColor("#8ED388"));

                mTvSwitch.setVisibility(VISIBLE);
                mTvSwitch.setText(R.string.start);
                mTvSwitch.setBackgroundResource(R.drawable.bg_button_main);
            } else if (TextUtils.isEmpty(realDuration) && !TextUtils.isEmpty(actualStartTime)) {
                mTvExecuteState.setText(R.string.running);
                mTvExecuteState.setTextColor(Color.parseColor("#8ED388"));

                mTvSwitch.setVisibility(VISIBLE);
                mTvRealDuration.setText(strRealDuration);
                mTvSwitch.setText(R.string.stop);
                mTvSwitch.setBackgroundResource(R.drawable.bg_button_main_stop);
                mTvKeepTime.setVisibility(VISIBLE);

            } else {
                mTvSwitch.setVisibility(GONE);
                mTvExecuteState.setVisibility(GONE);

                mTvKeepTime.setVisibility(GONE);
                mTvKeepTime.setText("");
            }

            // Computed once and used by both the make-up override and the overdue check below.
            boolean compareNowTime = TimeUtil.compareNowTime(bookEndTime);
            // A not-started row for which compareNowTime is true is restyled as not executed in
            // red, with an orange make-up button. Its click listener is replaced, so the start
            // dialog set above no longer runs for this row.
            if (TextUtils.isEmpty(actualStartTime) && TextUtils.isEmpty(realDuration) && compareNowTime) {

                mTvExecuteState.setText("未执行");
                mTvExecuteState.setTextColor(Color.parseColor("#F97981"));
                mTvRealDuration.setText(strRealDuration);

                mTvSwitch.setVisibility(VISIBLE);
                mTvKeepTime.setVisibility(GONE);
                mTvKeepTime.setText("");
                mTvSwitch.setText("补签");
                mTvSwitch.setTextColor(Color.parseColor("#FFB857"));
                mTvSwitch.setBackgroundResource(R.drawable.bg_stroke_button);

                mTvSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Both lists are filled first because initOptionsPicker hands them to the
                        // picker. Indices 0,0 select the first slot and 1U.
                        updateTimeListData(); //更新时间段List
                        getServiceDuration();  //服务时长集合获取

                        initOptionsPicker(item, 0, 0);
                    }
                });
            }

            // Replaces the expected-duration text set above with the booked minutes and a literal
            // "min".
            if (bookDuration != null &&bookDuration > 0) {
                String strTaskDuration = bookDuration + "min";
                mTvExpectDuration.setText(strExpectDuration + strTaskDuration);
            }

            // Running row for which compareNowTime is true: the expected end is the actual start
            // plus the booked minutes plus 30 s. For example, a 09:00:00.000 start with 45 minutes
            // gives 09:45:30.000.
            if (!TextUtils.isEmpty(actualStartTime) && TextUtils.isEmpty(realDuration) && compareNowTime) {
                //预期结束时间 = 实际开始时间 + 预期时长 + 30秒
                String expectEndTime = DateUtils.timeStamp2Date(
                        DateUtils.date2TimeStamp(actualStartTime, "yyyy-MM-dd HH:mm:ss.SSS") + bookDuration * 60 * 1000L + 30 * 1000,
                        "yyyy-MM-dd HH:mm:ss.SSS");

                // Seconds from the expected end to now. It is positive once now is later, for
                // example 270 at 09:50:00 against the end above.
                String currentTime = TimeUtil.getNowTime(); //当前时间
                long timeDifference = 0;

                if (expectEndTime != null && currentTime != null) {
                    timeDifference = TimeUtil.getTimeDifference(expectEndTime, currentTime);
                }
                //判断当前时间在不在预期结束时间范围内
                boolean mIsBusy = timeDifference > 0;

                // When the expected end has passed, the row position is reported through
                // getPosition.
                if (mIsBusy) {
                    if (mSureStartListener != null){
                        String taskId = item.mSchedulePlan.getTaskId();
                        int finishFlag = BizConsts.TaskFinishFlagEnum.LOST_END.getValue();
                        TaskInfo taskInfo = new TaskInfo();
                        taskInfo.setId(taskId);
                        taskInfo.setFinishFlag(finishFlag);

                        mSureStartListener.getPosition(position);
                    }
                }
            }
        }

        // Opens the detail screen with the parsed plan, which is null when the JSON gave nothing.
        // Set on every bind that reaches this point.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("rehab_plan", mRehabPlan);
                v.getContext().startActivity(intent);
            }
        });
    }


    /**
     * 动态创建服务执行时间集合
     */
    public void updateTimeListData() {

        // Cleared first so that repeated make-up taps rebuild the list instead of appending to it.
        timeList.clear();
        timeFormat = new SimpleDateFormat("HH:mm");
        Calendar findTime = Calendar.getInstance();         //获取系统当前时间，精确到毫秒

        Calendar endTime = Calendar.getInstance();           //获取系统当前时间，精确到毫秒

        try {
            // Both bounds are parsed on the same base day. Stepping 15 minutes while before 18:00
            // yields 08:00 to 17:45, 40 slots with the end excluded. A failure leaves the list
            // empty or partial.
            Date start = timeFormat.parse("08:00");
            Date end = timeFormat.parse("18:00");
            findTime.setTime(start);
            endTime.setTime(end);

            while (findTime.before(endTime)) {
                String time = timeFormat.format(findTime.getTime());
                timeList.add(time);
                findTime.add(Calendar.MINUTE, 15);
            }

        } catch (Exception e) {

        }
    }

    /**
     * 服务时长集合获取
     */
    public void getServiceDuration() {
        // Rebuilt on each call: eight entries, where picker index i means i + 1 units, for example
        // index 2 is "3U".
        serviceDurationList.clear();

        for (int i = 1; i <= 8; i++) {
            serviceDurationList.add(i + "U");
        }
    }

    /**
     * 时间服务选择器
     */
    private void initOptionsPicker(final AppointPlanInfoItem appointPlanInfoItem, int svcCount, int svcArea) {//条件选择器初始化
        // The select callback receives column indices into timeList and serviceDurationList. The
        // third index is ignored because no third column is supplied.
        pvOptions = new OptionsPickerView.Builder(mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int time, int serviceDuration, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String timeStr = (String) timeList.get(time);
                String serviceDurationStr = serviceDurationList.get(serviceDuration);


                // The remedy request uses the schedule plan's id as the booking id and flags the
                // task complete.
                String bookingId = appointPlanInfoItem.mSchedulePlan.getId();

                int finishFlag = BizConsts.TaskFinishFlagEnum.COMPLETE.getValue();
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.setBookingId(bookingId);
                taskInfo.setFinishFlag(finishFlag);
                // Start time is the schedule day, a space, the slot and ":00". For example, slot
                // 09:15 becomes "<day> 09:15:00".
                taskInfo.setStartTime(appointPlanInfoItem.mSchedulePlan.getScheduleDay() + " " + timeStr + ":00");  //任务开始时间
                // Drops the trailing "U", so "3U" becomes the integer 3 for the service duration.
                serviceDurationStr = serviceDurationStr.substring(0, serviceDurationStr.length() - 1);
                taskInfo.setServiceDuration(Integer.valueOf(serviceDurationStr));


                // Posts the make-up request through the appointment manager, then closes the
                // picker.
                MyEngine.singleton().getAppointMgr().requestBookingServiceRemedy(taskInfo);

                pvOptions.dismiss();
            }
        })
                .setLayoutRes(R.layout.popwindow_appoint_remedy, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout's confirm calls returnData, which passes the current
                        // selections to the select listener above. Cancel only dismisses.
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        tvSubmit.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.returnData();
                            }
                        });

                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        ivCancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .build();

        // Initial positions come from svcCount and svcArea. The only caller passes 0 and 0.
        pvOptions.setSelectOptions(svcCount, svcArea);
        // Two unlinked columns: time slots and durations. The null third list leaves no third
        // column.
        pvOptions.setNPicker(timeList, serviceDurationList, null);//三级选择器
        pvOptions.show();
    }

    @NonNull
    private String getTextString(int stringId) {
        return getResources().getString(stringId);
    }

    /**
     * Callbacks to the list owner. toStart carries the row position and item.number when a bind
     * sees shouldDoing. getPosition is called after a start is confirmed and when a running row
     * passes its expected end.
     */
    public interface OnSureStartListener {
        void toStart(int position, long number);
        void getPosition(int position);

        void toStop(int position);
    }

    /**
     * Must be set before setInfo for toStart to fire and before any tap for the dialogs' confirm
     * buttons to act.
     */
    public void setSureStartListener(OnSureStartListener listener){
        mSureStartListener = listener;
    }
}
