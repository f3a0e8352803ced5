/*
 * Renders one booked rehab session as a list row and lets the user act on it. setInfo parses the
 * workspace's JSON content into a plan, fills in the booking name, site, member and times, and
 * then picks an execution state from the task's actual start and end times and from whether the
 * booked end has passed. onFinishInflate must run before setInfo, because setInfo writes to the
 * views it looks up. The state decides what the switch button does: it can open the remedy screen,
 * and it first stores the row position in shared preferences; tapping the count layout opens the
 * task detail. The row also has a wheel picker that submits a remedy task, and a popup list of
 * duration rows whose checked counts are totalled through the adapter callbacks.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.health.rehabair.doctor.activity.TaskDetailActivity;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.utils.SPUtils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.RemedyServiceActivity;
import com.health.rehabair.doctor.adapter.AllotDurationAdapter;
import com.health.rehabair.doctor.adapter.SelectDurationAdapter;
import com.health.rehabair.doctor.bean.AllotDurationBean;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.health.rehabair.doctor.window.CustomPopWindow;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MainListItemFinishView extends LinearLayout implements AllotDurationAdapter.CheckInterface, AllotDurationAdapter.ModifyCountInterface,SelectDurationAdapter.IModifyDurationInterface {
    /**
     * Context passed to the constructor, used to start activities, show toasts and inflate the
     * popup layout.
     */
    Context mContext;
    private LinearLayout content;
    private LinearLayout layout;
    private View mIvColor;
    private TextView mTvIntervalTime;
    private TextView mTvExpectStartTime;
    private TextView mTvExpectDuration;
    private TextView mTvServiceName;
    private TextView mTvMemberName;
    private TextView mTvAddress;
    private TextView mTvRealStartTime;
    private TextView mTvRealDuration;
    private View mTvKeepTime;
    private TextView mTvSwitch;
    /**
     * Captured once after inflation. setInfo restores it first, so a text colour set by the
     * overdue branch does not carry into a later call on the same view.
     */
    private ColorStateList mSwitchTextColors;
    private TextView mTvExecuteState;
    /**
     * Whole minutes between the actual start and end: the TimeUtil difference divided by 60 with
     * integer division, so a difference of 150 gives 2. It is reset to 0 on every setInfo call.
     */
    private long mActualDurationMin;
    private TextView mTvTotal;
    private AllotDurationAdapter mAllotDurationAdapter;
    private OnSureStartListener mSureStartListener;
    private OnTransmitDataListener mTransmitDataListener;
    private SimpleDateFormat timeFormat;


    /**
     * Label prefixes placed in front of the formatted times shown in the row.
     */
    String strExpectStart = "预期开始: ";
    String strExpectDuration = "预期时长: ";
    String strRealStart = "实际开始: ";
    String strRealDuration = "实际时长：";

    /**
     * Copied from the plan's task info, or set to null when the plan has no task, so a task shown
     * earlier cannot decide the state of this one.
     */
    private String actualStartTime;
    private String actualEndTime;


    private CustomPopWindow mListPopWindow;

    /**
     * Row position from the latest setInfo call, reported to mSureStartListener after the picker
     * is submitted.
     */
    private int selectPosition;
    /**
     * The three booking fields are overwritten only when the plan has booking info. Otherwise the
     * values from an earlier setInfo call remain and feed the interval text and the overdue check.
     */
    private String bookEndTime;
    private String bookDay;
    private String bookStartTime;

    /**
     * Booked duration in minutes. Like the booking fields, it is assigned only inside the
     * booking-info branch, so it can keep an earlier call's value.
     */
    Integer scheduleDuration;

    /**
     * Second picker column, filled by getServiceDuration. The trailing unit character is stripped
     * when a choice is submitted.
     */
    private ArrayList<String> serviceDurationList = new ArrayList<>();
    /**
     * First picker column of "HH:mm" slots, filled by updateTimeListData. Nothing here clears it,
     * so each fill appends to what is already there.
     */
    List timeList = new ArrayList<>();
    /**
     * Rows of the allot popup, read by list index in the check and count callbacks.
     */
    private List<AllotDurationBean> shoppingCartBeanList = new ArrayList<>();
    /**
     * Picker built by initOptionsPicker. Its listeners reach it through this field to return data
     * or dismiss.
     */
    private OptionsPickerView pvOptions;

    public MainListItemFinishView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Constructor used for XML inflation. The child views are not looked up until onFinishInflate.
     */
    public MainListItemFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIvColor = findViewById(R.id.iv_data_color);
        mTvIntervalTime = (TextView) findViewById(R.id.tv_interval_time);
        mTvServiceName = (TextView) findViewById(R.id.tv_service_name);
        mTvMemberName = (TextView) findViewById(R.id.tv_member_name);
        mTvExpectStartTime = (TextView) findViewById(R.id.tv_expect_start_time);
        mTvExpectDuration = (TextView) findViewById(R.id.tv_expect_duration);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvRealStartTime = (TextView) findViewById(R.id.tv_real_start_time);
        mTvRealDuration = (TextView) findViewById(R.id.tv_real_duration);
        mTvKeepTime = findViewById(R.id.tv_keep_time);
        mTvSwitch = (TextView) findViewById(R.id.btn_switch);
        // The button's inflated colours are saved here, before any state branch changes them.
        mSwitchTextColors = mTvSwitch.getTextColors();
        mTvExecuteState = (TextView) findViewById(R.id.tv_execute_state);
        layout = (LinearLayout) findViewById(R.id.layout_count);
    }

    /**
     * Binds one booking to the row. position is kept for the picker callback and is stored in
     * shared preferences when a switch-button click opens the remedy screen.
     */
    public void setInfo(AppointPlanInfoItem appointPlanInfoItem, int position) {

        selectPosition = position;

        WorkspaceInfo mWorkspaceInfo = appointPlanInfoItem.mWorkspaceInfo;
        Gson gson = new Gson();
        // Gson returns null for null or empty content, and then everything below is skipped,
        // including the click listener on the count layout.
        RehabPlan mRehabPlan = gson.fromJson(mWorkspaceInfo.getContent(), RehabPlan.class);
        if (mRehabPlan != null) {
            BookingInfo bookingInfo = mRehabPlan.getBookingInfo();
            if (bookingInfo != null) {
                bookDay = bookingInfo.getBookDay();
                bookStartTime = bookingInfo.getBookStartTime();
                bookEndTime = bookingInfo.getBookEndTime();
            }

            TaskInfo mRehabPlanTaskInfo = mRehabPlan.getTaskInfo();
            // Final copy so that the running-state click listener can capture the task info.
            final TaskInfo mRehabPlanTaskInfo1 = mRehabPlanTaskInfo;
            if (mRehabPlanTaskInfo != null) {
                actualStartTime = mRehabPlanTaskInfo.getStartTime();
                actualEndTime = mRehabPlanTaskInfo.getEndTime();
            } else {
                actualStartTime = null;
                actualEndTime = null;
            }
            if (mTvServiceName != null) {
                // The unknown-type text is the default; it is replaced only when a booking item
                // with a non-empty name is found.
                mTvServiceName.setText(getResources().getString(R.string.unknow_type));
                if (bookingInfo != null) {
                    List<BookingItemInfo> bookingItemList = bookingInfo.getBookingItemList();
                    String bookingItemName = null;
                    String siteStr = null;
                    if (bookingItemList != null && bookingItemList.size() > 0) {
                        // Sorts the booking's own item list in place by ascending sequence. With
                        // sequences 3, 1, 2 the item with sequence 1 is moved to the front and
                        // supplies the name and site.
                        Collections.sort(bookingItemList, new Comparator<BookingItemInfo>() {
                            @Override
                            public int compare(BookingItemInfo lhs, BookingItemInfo rhs) {
                                int result = lhs.getSequence() - rhs.getSequence();
                                if (result == 0) {
                                    result = lhs.getSequence() - rhs.getSequence();
                                }
                                return result;
                            }
                        });
                        BookingItemInfo bookingItemInfo = bookingItemList.get(0);
                        if (bookingItemInfo != null) {
                            bookingItemName = bookingItemInfo.getName();
                            siteStr = bookingItemInfo.getSite();
                        }
                    }

                    if (!TextUtils.isEmpty(bookingItemName)) {
                        mTvServiceName.setText(bookingItemName);
                    } else {
                        mTvServiceName.setText(getResources().getString(R.string.unknow_type));
                    }

                    if (!TextUtils.isEmpty(siteStr)) {
                        mTvAddress.setText(siteStr);
                    } else {
                        mTvAddress.setText(getResources().getString(R.string.unknow));
                    }

                    if (bookingInfo == null) {
                        return;
                    }
                    UserInfo userInfo = bookingInfo.getUserInfo();
                    if (userInfo != null) {
                        String name = userInfo.getName();
                        if (!TextUtils.isEmpty(name)) {
                            mTvMemberName.setText(name);
                        } else {
                            mTvMemberName.setText("");
                        }
                    } else {
                        mTvMemberName.setText("");
                    }
                    // The booked duration is read here, after the member name, and used below for
                    // the expected-duration text.
                    scheduleDuration = bookingInfo.getBookDuration();

                }

            }


            if (mTvIntervalTime != null) {
                String interval = null;
                // A failure in TimeUtil is logged, and the row then shows an empty interval rather
                // than stale text.
                try {
                    interval = TimeUtil.getInterval(bookDay + " " + bookStartTime);
                } catch (Exception e) {
                    PTLog.e("获取时间间隔", e.getMessage().toString());
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(interval)) {
                    mTvIntervalTime.setText(interval);
                } else {
                    mTvIntervalTime.setText("");
                }
            }
            if (!TextUtils.isEmpty(bookStartTime)) {
                // Only the expected start time is shown; the book day is not part of this text.
                String time = DateUtil.getTime(bookStartTime);

                mTvExpectStartTime.setText(strExpectStart + time);
            } else {
                mTvExpectStartTime.setText("");
            }

            // Only a positive duration is written. For zero or null the text is cleared.
            if (scheduleDuration != null && scheduleDuration > 0) {
                mTvExpectDuration.setText(strExpectDuration + scheduleDuration + getContext().getString(R.string.min_unit));
            } else {
                mTvExpectDuration.setText("");
            }

            // The actual start is expected as a day and a time separated by a space, and the first
            // five characters of the time part are shown. For example, "<day> 09:30:15" shows
            // "09:30".
            if (!TextUtils.isEmpty(actualStartTime)) {
                String[] split = actualStartTime.split(" ");
                Log.d("MainListItemView实际开始时间:", split[0]);
                Log.d("MainListItemView实际开始时间:", split[1]);

                String substring = split[1].substring(0, 5);
                mTvRealStartTime.setText(strRealStart + substring.trim());
            } else {
                mTvRealStartTime.setText(strRealStart);
            }

            // Reset before computing, so that a missing start or end leaves 0 instead of an
            // earlier row's minutes.
            mActualDurationMin = 0;
            if (!TextUtils.isEmpty(actualStartTime) && !TextUtils.isEmpty(actualEndTime)) {
                mActualDurationMin = TimeUtil.getTimeDifference(actualStartTime, actualEndTime) / 60;
                Log.d("MainListItemView", "分钟:" + mActualDurationMin);
            }
            // Compares the booked end moment with now through TimeUtil. The branches below treat a
            // true result as the overdue case: an unstarted task offers the make-up button, and a
            // running one hides its state labels.
            boolean compareNowTime = TimeUtil.compareNowTime(bookDay + " " + bookEndTime);
            // Restores the inflated colours before any branch runs; the overdue branch is the only
            // one that sets its own text colour.
            mTvSwitch.setTextColor(mSwitchTextColors);
            // The first branch that matches wins. A start time with a positive duration counts as
            // completed. So does a start and end less than a minute apart, which shows 0 minutes.
            if (!TextUtils.isEmpty(actualStartTime) && (mActualDurationMin > 0)) {
                mTvExecuteState.setVisibility(VISIBLE);
                mTvKeepTime.setVisibility(GONE);
                mTvExecuteState.setText(R.string.completed);
                mTvRealDuration.setText("实际时长: " + mActualDurationMin + "min");
                mTvSwitch.setVisibility(GONE);
                mTvExecuteState.setTextColor(Color.parseColor("#555555"));
            } else if (!TextUtils.isEmpty(actualStartTime) && !TextUtils.isEmpty(actualEndTime)) {
                mTvExecuteState.setVisibility(VISIBLE);
                mTvKeepTime.setVisibility(GONE);
                mTvExecuteState.setText(R.string.completed);
                mTvRealDuration.setText("实际时长: " + mActualDurationMin + "min");
                mTvSwitch.setVisibility(GONE);
                mTvExecuteState.setTextColor(Color.parseColor("#555555"));

            } else if (TextUtils.isEmpty(actualStartTime) && TextUtils.isEmpty(actualStartTime) && !compareNowTime) {
                mTvExecuteState.setVisibility(VISIBLE);
                mTvExecuteState.setText(R.string.hava_not_started);
                mTvExecuteState.setTextColor(Color.parseColor("#8ED388"));
                mTvSwitch.setVisibility(VISIBLE);
                mTvSwitch.setText(R.string.start);
                mTvSwitch.setBackgroundResource(R.drawable.bg_button_main);
                mTvSwitch.setOnClickListener(null);
            } else if (!TextUtils.isEmpty(actualStartTime) && TextUtils.isEmpty(actualEndTime)) {
                mTvExecuteState.setText(R.string.running);
                mTvExecuteState.setTextColor(Color.parseColor("#FFB857"));
                mTvSwitch.setVisibility(VISIBLE);
                mTvSwitch.setText(R.string.stop);
                mTvSwitch.setBackgroundResource(R.drawable.bg_button_main_stop);
                mTvKeepTime.setVisibility(VISIBLE);
                if (compareNowTime) {
                    mTvExecuteState.setVisibility(GONE);
                    mTvKeepTime.setVisibility(GONE);
                }
                mTvSwitch.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The running task is passed along with the booking, and show_start_time
                        // is false. The row position goes into shared preferences under "position"
                        // before the activity starts.
                        Intent intent = new Intent(mContext, RemedyServiceActivity.class);
                        intent.putExtra("booking_info", bookingInfo);
                        intent.putExtra("task_info", mRehabPlanTaskInfo1);
                        intent.putExtra("show_start_time", false);
                        SPUtils.put(mContext, "position", position);
                        mContext.startActivity(intent);
                    }
                });
            } else if (TextUtils.isEmpty(actualStartTime) && compareNowTime) {
                mTvRealDuration.setText("实际时长: ");
                mTvExecuteState.setVisibility(VISIBLE);
                mTvExecuteState.setText("未执行");
                mTvExecuteState.setTextColor(Color.parseColor("#F97981"));
                mTvSwitch.setVisibility(VISIBLE);
                mTvSwitch.setText("补签");
                mTvSwitch.setTextColor(Color.parseColor("#FFB857"));
                mTvSwitch.setBackgroundResource(R.drawable.bg_stroke_button);
                mTvSwitch.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(mContext, RemedyServiceActivity.class);
                        intent.putExtra("booking_info", bookingInfo);
                        SPUtils.put(mContext, "position", position);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                mTvSwitch.setVisibility(GONE);
                mTvExecuteState.setVisibility(GONE);
                mTvKeepTime.setVisibility(GONE);
            }

            // Tapping the count layout opens the detail screen with the whole parsed plan,
            // whatever the execution state.
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("rehab_plan", mRehabPlan);
                    mContext.startActivity(intent);

                }
            });

        }

    }

    /**
     * Builds 15-minute slots from 08:00 inclusive to 18:00 exclusive, which is 40 entries:
     * "08:00", "08:15" … "17:45". Parse errors are swallowed and leave timeList unchanged.
     */
    public void updateTimeListData() {
        timeFormat = new SimpleDateFormat("HH:mm");
        Calendar currentTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        String startTime = "08:00";
        String stopTime = "18:00";
        try {
            Date start = timeFormat.parse(startTime);
            Date end = timeFormat.parse(stopTime);

            currentTime.setTime(start);
            endTime.setTime(end);

            // before() stops the loop when the slot reaches 18:00, so that time itself is never
            // added.
            while (currentTime.before(endTime)) {
                String format = timeFormat.format(currentTime.getTime());
                timeList.add(format);
                currentTime.add(Calendar.MINUTE, 15);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Replaces the duration column with 8 labels, "1U" to "8U". Clearing first means repeated
     * calls do not duplicate entries.
     */
    public void getServiceDuration() {
        this.serviceDurationList.clear();
        for (int i = 0; i < 8; i++) {
            serviceDurationList.add((i + 1) + "U");

        }

    }

    /**
     * firstValue and second are the initially selected indices into timeList and
     * serviceDurationList. Both lists must be filled before this runs, because the picker reads
     * them as its columns.
     */
    private void initOptionsPicker(final AppointPlanInfoItem appointPlanInfoItem, int firstValue, int second) {//条件选择器初始化
        pvOptions = new OptionsPickerView.Builder(mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                // options1 indexes the time slots and option2 the durations. Picking "08:15" and
                // "3U" builds the start time "<scheduleDay> 08:15:00" with a service duration of
                // 3.
                String time = (String) timeList.get(options1);
                String serviceDuration = serviceDurationList.get(option2);
                String bookingId = appointPlanInfoItem.mSchedulePlan.getId();
                // The remedy task is sent with the lost-all finish flag, and the booking id comes
                // from the schedule plan rather than from the parsed booking info.
                int stopFlag = BizConsts.TaskFinishFlagEnum.LOST_ALL.getValue();
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.setBookingId(bookingId);
                taskInfo.setFinishFlag(stopFlag);
                taskInfo.setStartTime(appointPlanInfoItem.mSchedulePlan.getScheduleDay() + " " + time + ":00");
                taskInfo.setServiceDuration(Integer.valueOf(serviceDuration.substring(0, serviceDuration.length() - 1)));
                MyEngine.singleton().getAppointMgr().requestBookingServiceRemedy(taskInfo);

                // setSureStartListener must have been called first, because the listener is used
                // here without a null check. The picker is dismissed only after the request is
                // sent and the position is reported.
                mSureStartListener.getPosition(selectPosition);
                pvOptions.dismiss();

            }
        })
                .setLayoutRes(R.layout.popwindow_appoint_remedy, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout supplies its own confirm and cancel views in place of
                        // the picker's default buttons.
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        tvSubmit.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Asks the picker to deliver the current wheel positions to
                                // onOptionsSelect, which submits and then dismisses.
                                pvOptions.returnData();
                            }
                        });

                        ivCancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .build();

        // The initial selection and the two column lists are applied before show; the third column
        // is null, so the picker shows two wheels.
        pvOptions.setSelectOptions(firstValue, second);
        pvOptions.setNPicker(timeList, serviceDurationList, null);
        pvOptions.show();
    }

    /**
     * Sums counts over checked rows only. With counts 1, 1, 2, 2 and the first and third rows
     * checked, the total is 3. It writes to mTvTotal, which exists only after showListView has
     * inflated the popup.
     */
    public void statistics() {
        int count = 0;
        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
            AllotDurationBean allotDurationBean = shoppingCartBeanList.get(i);
            if (!allotDurationBean.isChoose())
                continue;
            count += allotDurationBean.getCount();
        }

        mTvTotal.setText("合计:" + count);
    }

    @Override
    public void checkGroup(int position, boolean isChecked) {
        AllotDurationBean allotDurationBean = shoppingCartBeanList.get(position);
        allotDurationBean.setChoose(isChecked);
        mAllotDurationAdapter.notifyDataSetChanged();
        statistics();
    }

    @Override
    public void doIncrease(int position, View showCountView, boolean isChecked) {
        AllotDurationBean allotDurationBean = shoppingCartBeanList.get(position);
        if (allotDurationBean.isChoose()) {
            int currentCount = allotDurationBean.getCount();
            if (currentCount >= 50) {
                Toast.makeText(mContext, "不能再增加了", Toast.LENGTH_SHORT).show();
                return;
            }
            currentCount++;
            allotDurationBean.setCount(currentCount);
            ((TextView) showCountView).setText(currentCount + "");
            mAllotDurationAdapter.notifyDataSetChanged();
            statistics();

        } else {
            Toast.makeText(mContext, "请先勾选", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void doDecrease(int position, View showCountView, boolean isChecked) {
        AllotDurationBean allotDurationBean = shoppingCartBeanList.get(position);
        if (allotDurationBean.isChoose()) {
            int currentCount = allotDurationBean.getCount();
            if (currentCount == 0) {
                Toast.makeText(mContext, "不能再减少了", Toast.LENGTH_SHORT).show();
                return;
            }
            currentCount--;
            allotDurationBean.setCount(currentCount);
            ((TextView) showCountView).setText(currentCount + "");
            mAllotDurationAdapter.notifyDataSetChanged();
            statistics();
        } else {
            Toast.makeText(mContext, "请先勾选", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Needed before a picker submission, which calls getPosition on this listener.
     */
    public void setSureStartListener(OnSureStartListener listener) {
        this.mSureStartListener = listener;
    }


    public void setOnTransmitDataListener(OnTransmitDataListener listener) {
        this.mTransmitDataListener = listener;
    }

    /**
     * Appends four sample rows: ids 0 and 1 with count 1, and ids 2 and 3 with count 2. Each call
     * adds four more to the same list. The popup fills the screen, dims the background to 0.7
     * alpha and is anchored below the switch button.
     */
    private void showListView() {

        for (int i = 0; i < 2; i++) {
            AllotDurationBean allotDurationBean = new AllotDurationBean();
            allotDurationBean.setServiceName("HUR器械力量训练");

            allotDurationBean.setId(i);
            allotDurationBean.setCount(1);
            shoppingCartBeanList.add(allotDurationBean);
        }
        for (int i = 0; i < 2; i++) {
            AllotDurationBean allotDurationBean = new AllotDurationBean();
            allotDurationBean.setServiceName("重力棒渐进式抗阻渐进式训练");
            allotDurationBean.setId((i + 2));
            allotDurationBean.setCount(2);
            shoppingCartBeanList.add(allotDurationBean);
        }

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_allot_service_duration, null);
        // The total view is looked up here, so statistics can only run after this popup is built.
        mTvTotal = (TextView) contentView.findViewById(R.id.tv_total);
        handleListView(contentView);
        mListPopWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(contentView)
                .size(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                .setBgDarkAlpha(0.7f)
                .create()
                .showAsDropDown(mTvSwitch);
    }

    /**
     * Wires the popup's RecyclerView to a new adapter that receives this view as both the check
     * and the count callback, which routes user taps back to checkGroup, doIncrease and
     * doDecrease.
     */
    private void handleListView(View contentView) {
        RecyclerView listShoppingCart = (RecyclerView) contentView.findViewById(R.id.list_shopping_cart);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listShoppingCart.setLayoutManager(layoutManager);
        mAllotDurationAdapter = new AllotDurationAdapter(mContext);
        mAllotDurationAdapter.setCheckInterface(this);
        mAllotDurationAdapter.setModifyCountInterface(this);
        mAllotDurationAdapter.setAllotDurationBeanList(shoppingCartBeanList);
        listShoppingCart.setAdapter(mAllotDurationAdapter);
        mAllotDurationAdapter.notifyDataSetChanged();
    }

    @Override
    public void doSelectDuration(int position, View selectCountView) {

    }

    @Override
    public void onItemDeleteServiceClick(View view, int position) {

    }


    /**
     * Callback for the host of the row. Of its methods, only getPosition is called in this class,
     * after a picker submission.
     */
    public interface OnSureStartListener {
        void toStart(int gpsCount, long duration);

        void toStop(int deportCount);

        void getPosition(int position);
    }

    /**
     * Callback that passes a workspace record to the host; it is registered through
     * setOnTransmitDataListener.
     */
    public interface OnTransmitDataListener {
        public void toTransmitData(WorkspaceInfo mWorkspaceInfo);
    }
}
