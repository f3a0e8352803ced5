/*
 * Lets a doctor build and confirm the list of timed service items for a booking's treatment task.
 * Intent extras decide the mode: a booking, an existing task, whether the start-time row is shown,
 * and a flag that chooses between a stop request and a remedy request. Items come from the
 * booking's task, from MultiSelectServiceActivity, or from a three-level category/regimen/item
 * popup. All of them land in bookingServiceItemList, which backs the duration list, the total
 * label and the confirm button. Confirming copies the items into a TaskInfo with start and end
 * times, saves it locally under "taskInfo", sends it through the AppointMgr singleton and closes
 * the screen.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.health.client.common.BaseActivity;
import com.health.client.common.engine.AppointMgr;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.ObjectSaveUtil;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.RehabAdapter;
import com.health.rehabair.doctor.adapter.RehabThreeAdapter;
import com.health.rehabair.doctor.adapter.RehabTwoAdapter;
import com.health.rehabair.doctor.adapter.SelectDurationAdapter;
import com.health.rehabair.doctor.bean.SelectBean;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.health.rehabair.doctor.window.CustomPopWindow;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabCategory;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabRegimen;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 执行服务 Activity
 */
public class RemedyServiceActivity extends BaseActivity implements SelectDurationAdapter.IModifyDurationInterface,
        View.OnClickListener {

    /**
     * Filled by getServiceDuration with three labels made from multiples of 15: j = 0, 1, 2 gives
     * "0U", "15U", "30U".
     */
    private ArrayList<String> serviceDurationList = new ArrayList<>();
    /**
     * Overlay made visible while the service-type popup is open and hidden again by the popup's
     * dismiss listener.
     */
    private View masking;
    private RecyclerView recyclerView;
    //选择框
    private OptionsPickerView pvOptions;
    /**
     * Adapters for the three grids inside the popup: categories, then regimens of the chosen
     * category, then items of the chosen regimen.
     */
    private RehabAdapter mRehabAdapter1;
    private RehabTwoAdapter mRehabTwoAdapter;
    private RehabThreeAdapter mRehabThreeAdapter;
    private RecyclerView mRvSelectOne;
    private RecyclerView mRvSelectTwo;
    private RecyclerView mRvSelectThree;
    private CustomPopWindow mCustomPopWindow;
    private ItemTouchHelper.Callback mItemTouchCallBack;
    /**
     * Third-level item last tapped in the popup; the popup's confirm button adds nothing and shows
     * a toast while this is null.
     */
    private RehabItemInfo mRehabItemInfo;
    /**
     * Non-null entries copied from the manager's item list by updateSubRehabList; tap positions in
     * the third grid index into this list.
     */
    private ArrayList<RehabItemInfo> mRehabInfoList;
    /**
     * Doctor id taken from the booking. The add-service button does nothing while it is empty, and
     * it is sent with every sub-item request.
     */
    private String selectDoctorId;
    private TextView mTvTotal;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Booking passed in as "booking_info". The confirm path that builds a new task reads its id
     * and day, and the time row reads its start time.
     */
    private AppointInfo bookingInfo;
    private LinearLayoutManager linearLayoutManager;
    private SelectDurationAdapter mAllotDurationAdapter;
    private TextView mTvAddService;
    /**
     * The one list of chosen items shared by the adapter, statistics() and the confirm handler. It
     * is replaced wholesale by the multi-select result, edited in place by add, delete and
     * duration picks, and stays null when no booking was passed.
     */
    private List<TaskItemInfo> bookingServiceItemList;
    /**
     * Request code that identifies the MultiSelectServiceActivity result in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    private TextView mTvActualStartTime;
    //是否显示实际开始时间
    private boolean isShowStartTime;

    /**
     * Updated each time a "/rehab/item/show" reply succeeds. Third-level adapters built right
     * after a request get whatever list this field holds at that moment.
     */
    private List<RehabItemInfo> mRehabItemInfoList;
    /**
     * Read from the intent extra named "false", defaulting to false. When the start-time row is
     * hidden, true sends a stop request and false sends a remedy request.
     */
    private boolean isStopFlag;
    /**
     * Existing task passed as "task_info". Both confirm paths used when the start-time row is
     * hidden fill in and send this object instead of a new one.
     */
    private TaskInfo taskInfoStop;
    private String selecStartTime;

    /**
     * Start time as "HH:mm". It starts from the booking's start time and is changed by the time
     * picker. Confirm joins it with the booking day to form the new task's start.
     */
    private String timeStr;
    private SimpleDateFormat timeFormat;
    /**
     * 15-minute slots from 08:00 up to but not including 18:00, which makes 40 entries ending at
     * "17:45".
     */
    private List<String> timeList = new ArrayList<>();
    //选择时长
    private ArrayList<SelectBean> options2Items = new ArrayList<>();
    private List<RehabCategory> categoryInfoList;
    private List<RehabCategory> categoryInfoSubList;
    private List<RehabRegimen> rehabRegimenList;
    /**
     * Index of the selected first-level category. It starts at 0, so the first category is
     * preselected when the popup grids are built.
     */
    private int onePosition = 0;
    private String oneCategoryId;
    /**
     * Second-level selection index handed to the regimen adapter; it starts at -1.
     */
    private int twoPosition = -1;
    private String twoRehabRegimenId;
    private OptionsPickerView mPvTimeOptions;
    /**
     * Shared handler for the popup's cancel and confirm buttons, created in initServiceView.
     */
    View.OnClickListener onClickListener;

    /**
     * initView must run first: it reads the intent, fills bookingServiceItemList and finds
     * recyclerView and mTvTotal, all of which handleListView needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remedy_service);

        initView();

        showListView();
    }

    /**
     * Both handlers hide the wait dialog on every reply. Only the item reply stores data; the
     * category reply only reports errors.
     */
    @Override
    public void onRegisterMsgReceiver() {
        //获取左边的数据
        registerMsgReceiver("/rehab/item/category/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // Success does nothing here. An error is shown only when the message is not OK and
                // is also marked as an error.
                if (!isMsgOK(msg) && isMsgError(msg)) {
                    Constant.showError(RemedyServiceActivity.this, msg);
                }
            }
        });
        //获取中间的数据
        registerMsgReceiver("/rehab/item/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    // Takes the manager's cached item list as the new source for third-level
                    // adapters built afterwards.
                    List<RehabItemInfo> updateList = MyEngine.singleton().getAppointMgr().getRehabItemInfoList();
                    mRehabItemInfoList = updateList;
                } else if (isMsgError(msg)) {
                    Constant.showError(RemedyServiceActivity.this, msg);
                }
            }
        });
    }

    private void initView() {
        initTitle("执行");

        mTitleBar = findViewById(R.id.title_bar);
        // The title bar's next-tool slot becomes the "confirm" button that submits the task.
        Button rightTool = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        rightTool.setTextColor(Color.parseColor("#FFB858"));
        rightTool.setText("确认");
        rightTool.setPadding(40, 0, 40, 0);

        // Checks every item has a non-null, non-zero duration, copies the items, then takes one of
        // three paths. If the start-time row is shown, it builds a new task. If not, it either
        // extends the passed task's end time and sends a remedy request, or marks the task
        // complete and sends a stop request.
        rightTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //统计时长
                int totalServiceDuration = 0;
                if (bookingServiceItemList != null && bookingServiceItemList.size() > 0) {
                    for (int i = 0; i < bookingServiceItemList.size(); i++) {
                        Integer serviceDuration = bookingServiceItemList.get(i).getServiceDuration();
                        if (serviceDuration == null) {
                            Toast.makeText(RemedyServiceActivity.this, "请输入服务时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        totalServiceDuration += serviceDuration;
                    }
                }

                // Each outgoing item carries only duration, id, category id and regimen id. Names
                // and other fields of the shown items are left out.
                ArrayList<TaskItemInfo> serviceTemList = new ArrayList<>();
                if (bookingServiceItemList != null && bookingServiceItemList.size() > 0) {
                    for (int m = 0; m < bookingServiceItemList.size(); m++) {
                        TaskItemInfo model = bookingServiceItemList.get(m);
                        TaskItemInfo bean = new TaskItemInfo();
                        bean.setServiceDuration(model.getServiceDuration());
                        bean.setId(model.getId());
                        bean.setCategoryId(model.getCategoryId());
                        bean.setRegimenId(model.getRegimenId());
                        serviceTemList.add(bean);
                    }

                    // Zero durations are rejected separately. Adding or deleting an item resets
                    // every duration to 0, so after such an edit every row needs a new pick.
                    if (bookingServiceItemList != null && bookingServiceItemList.size() > 0) {
                        for (int i = 0; i < bookingServiceItemList.size(); i++) {
                            Integer serviceDuration = bookingServiceItemList.get(i).getServiceDuration();
                            if (serviceDuration != null) {
                                if (serviceDuration == 0) {
                                    Toast.makeText(RemedyServiceActivity.this, "请选择服务时长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }


                    //现在是有选择时长的
                    if (isShowStartTime) {
                        // New task tied to the booking id and sent with the LOST_ALL finish flag.
                        // Its start is the chosen slot on the booking's day.
                        TaskInfo newTaskInfo = new TaskInfo();
                        newTaskInfo.setBookingId(bookingInfo.getId());
                        int finishFlag = BizConsts.TaskFinishFlagEnum.LOST_ALL.getValue();
                        // A timeStr of "09:30" gives "<booking day> 09:30:00", which must match
                        // the "yyyy-MM-dd HH:mm:ss" pattern parsed below.
                        String stateTime = bookingInfo.getDay() + " " + timeStr + ":00";
                        newTaskInfo.setStartTime(stateTime);
                        newTaskInfo.setTaskItemList(serviceTemList);
                        newTaskInfo.setFinishFlag(finishFlag);

                        long dateTemp = DateUtils.date2TimeStamp(newTaskInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                        // Minutes to milliseconds: 30 minutes gives 1,800,000. The product is
                        // computed in int before widening to long, so it stays exact up to 35,791
                        // minutes.
                        long totalTemp = totalServiceDuration * 60 * 1000;
                        long startTime = dateTemp + totalTemp;
                        String endTime = TimeUtil.getDateToString(startTime);
                        newTaskInfo.setEndTime(endTime);
                        // The task is stored under "taskInfo" before the request is sent. The
                        // screen then closes without waiting for a reply.
                        ObjectSaveUtil.saveObject(RemedyServiceActivity.this, "taskInfo", newTaskInfo);
                        //执行
                        MyEngine.singleton().getAppointMgr().requestBookingServiceRemedy(newTaskInfo);
                        finish();
                    } else {
                        //中间点开始

                        if (!isStopFlag) {
                            // This path keeps the start time the passed task already has. It sets
                            // LOST_END, the new item list, and an end time equal to that start
                            // plus the total minutes.
                            int finishFlag = BizConsts.TaskFinishFlagEnum.LOST_END.getValue();
                            taskInfoStop.setTaskItemList(serviceTemList);
                            taskInfoStop.setFinishFlag(finishFlag);

                            //之前的时间
                            long startTime = DateUtils.date2TimeStamp(taskInfoStop.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                            long totalTemp = totalServiceDuration * 60 * 1000;
                            startTime += totalTemp;
                            String endTime = TimeUtil.getDateToString(startTime);
                            taskInfoStop.setEndTime(endTime);
                            ObjectSaveUtil.saveObject(RemedyServiceActivity.this, "taskInfo", taskInfoStop);

                            MyEngine.singleton().getAppointMgr().requestBookingServiceRemedy(taskInfoStop);
                            finish();

                        } else {
                            // Stop path: the task gets COMPLETE and the new items, but its start
                            // and end times are left as passed in. It is then saved and sent as a
                            // stop request.
                            int finishFlag = BizConsts.TaskFinishFlagEnum.COMPLETE.getValue();
                            taskInfoStop.setTaskItemList(serviceTemList);
                            taskInfoStop.setFinishFlag(finishFlag);
                            ObjectSaveUtil.saveObject(RemedyServiceActivity.this, "taskInfo", taskInfoStop);
                            //停止
                            MyEngine.singleton().getAppointMgr().requestBookingServiceStop(taskInfoStop);
                            finish();
                        }
                    }
                } else {
                    // Reached when the list is null or empty; nothing is saved or sent.
                    Toast.makeText(RemedyServiceActivity.this, "请补充服务列表", Toast.LENGTH_SHORT).show();
                }


            }
        });


        // If an extra is missing, the start-time row is shown and the stop flag is false.
        Intent bookingIntent = getIntent();
        isShowStartTime = bookingIntent.getBooleanExtra("show_start_time", true);
        isStopFlag = bookingIntent.getBooleanExtra("false", false);
        bookingInfo = (AppointInfo) bookingIntent.getSerializableExtra("booking_info");
        taskInfoStop = (TaskInfo) bookingIntent.getSerializableExtra("task_info");
        // With a booking, its task's non-empty item list is used as the working list, otherwise a
        // new empty one; this requires getTaskInfo() to be non-null. Without a booking the working
        // list stays null.
        if (bookingInfo != null) {
            selectDoctorId = bookingInfo.getDoctorId();
            List<TaskItemInfo> taskItemList = bookingInfo.getTaskInfo().getTaskItemList();
            if (taskItemList != null && taskItemList.size() > 0) {
                bookingServiceItemList = taskItemList;
            } else {
                bookingServiceItemList = new ArrayList<>();
            }
        }
        masking = findViewById(R.id.masking);
        recyclerView = findViewById(R.id.list_shopping_cart);
        mTvTotal = findViewById(R.id.tv_total_time);
        mTvAddService = findViewById(R.id.tv_add_service_btn);
        mTvAddService.setOnClickListener(this);

        RelativeLayout rlActualStartTime = (RelativeLayout) findViewById(R.id.rl_actual_start_time);
        //显示时间段
        if (!isShowStartTime) {
            rlActualStartTime.setVisibility(View.GONE);
        } else {
            rlActualStartTime.setVisibility(View.VISIBLE);
        }

        mTvActualStartTime = (TextView) findViewById(R.id.tv_service_actual_start_time);
        // Keeps only hours and minutes of the booking start time, e.g. "09:30:00" becomes "09:30".
        // The string must contain at least one colon. Without a booking the row stays empty.
        if (bookingInfo != null) {
            String[] split = bookingInfo.getStartTime().split("[:]");
            timeStr = split[0] + ":" + split[1];
            mTvActualStartTime.setText(timeStr);
            // Tapping the start time opens the 15-minute slot picker, which writes back into
            // timeStr.
            mTvActualStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initLoadTimeOptionsPicker();
                }
            });
        }

    }

    /**
     * The only button routed here is add-service. It opens the multi-select screen with the
     * current items, but only once a doctor id is known.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_service_btn:
                Intent intent = new Intent(this, MultiSelectServiceActivity.class);
                if (!TextUtils.isEmpty(selectDoctorId)) {
                    intent.putExtra("key_doctor_id", selectDoctorId);
                    intent.putExtra("selectDataList", (Serializable) bookingServiceItemList);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                }
                break;
        }
    }

    /**
     * Any result code is accepted as long as data is present. The returned list replaces the
     * working list outright and the adapter is rebound to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            if (data != null) {
                List<TaskItemInfo> selectDataList = (List<TaskItemInfo>) data.getSerializableExtra("selectDataList");

                bookingServiceItemList = selectDataList;
                mAllotDurationAdapter.setAllotDurationBeanList(bookingServiceItemList);
                recyclerView.setAdapter(mAllotDurationAdapter);
                mAllotDurationAdapter.notifyDataSetChanged();

            }

        }
    }

    private void showListView() {
        //显示数据
        handleListView();

    }

    /**
     * Prepares the duration options and time slots, sets up drag reordering, binds the working
     * list to the adapter, then shows the starting total.
     */
    private void handleListView() {

        getServiceDuration();

        updateTimeListData("08:00", "18:00", "HH:mm");

        // Rows can be dragged in all four directions by long press; the swipe flags are 0 and
        // swiping is disabled.
        mItemTouchCallBack = new ItemTouchHelper.Callback() {
            //得到当前方向
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            //拖动时交换位置
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                // The adapter moves the row between the two adapter positions; returning true
                // tells ItemTouchHelper the move was accepted.
                mAllotDurationAdapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            // 侧滑回调（未启用侧滑）
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            //当长按选中时的回调
            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                // In any non-idle state the dragged row's view holder is present, so its
                // background can be set to the highlight.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {//判断是否为空闲模式，非空闲模式:选中模式、拖动模式、侧滑删除模式3个状态
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_gray_corner);//改变被选中的item的背景
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            //当交互结束的时候调用
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Runs when the drag ends and puts back the transparent background set during
                // selection.
                viewHolder.itemView.setBackgroundResource(R.color.transparent);//结束时恢复拖动item的背景
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                        @Nullable RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            //是否允许拖动
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            //是否允许侧滑
            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

        };
        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallBack);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the working list both through its constructor and through the setter.
        // It also reports duration taps and deletes back to this activity.
        mAllotDurationAdapter = new SelectDurationAdapter(RemedyServiceActivity.this, bookingServiceItemList);
        mAllotDurationAdapter.setModifyCountInterface(RemedyServiceActivity.this);
        mAllotDurationAdapter.setAllotDurationBeanList(bookingServiceItemList);
        recyclerView.setAdapter(mAllotDurationAdapter);
        mAllotDurationAdapter.notifyDataSetChanged();
        // The touch helper is attached after the adapter is set, so drags act on the bound list.
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        statistics();
    }

    /**
     * 统计时间
     */
    private int statistics() {
        // Unlike the confirm check, null durations are skipped here rather than rejected.
        // Durations 10, null and 15 show "25 min"; a null or empty list shows "0 min".
        int totalServiceDuration = 0;
        if (bookingServiceItemList != null&&bookingServiceItemList.size()>0) {
            for (int i = 0; i < bookingServiceItemList.size(); i++) {
                Integer serviceDuration = bookingServiceItemList.get(i).getServiceDuration();
                if (serviceDuration != null) {
                    totalServiceDuration += serviceDuration;
                }
            }

        }
        mTvTotal.setText(totalServiceDuration + " min");
        return totalServiceDuration;
    }

    /**
     * 选择服务项时长
     *
     * @param position
     * @param view
     */
    @Override
    public void doSelectDuration(int position, View view) {
        // Called by the adapter with the row position and the row's duration view; the picker's
        // choice is written to that item and that view.
        showServiceDurationMin(options2Items, view, position);
    }

    /**
     * 删除服务
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemDeleteServiceClick(View view, int position) {
        // Removes the row, then resets every remaining duration to 0, so the total drops to 0 min
        // and each row must be picked again. The position must be a valid index.
        if (bookingServiceItemList != null && bookingServiceItemList.size() > 0) {
            bookingServiceItemList.remove(position);
            mAllotDurationAdapter.notifyItemRemoved(position);
            for (int k = 0; k < bookingServiceItemList.size(); k++) {
                TaskItemInfo bean = bookingServiceItemList.get(k);
                bean.setServiceDuration(0);
            }
            mAllotDurationAdapter.setAllotDurationBeanList(bookingServiceItemList);
            recyclerView.setAdapter(mAllotDurationAdapter);
            mAllotDurationAdapter.notifyDataSetChanged();
            statistics();
        }
    }

    /**
     * 生成可选的开始时间列表，间隔15分钟
     */
    private void updateTimeListData(String startTimeStr, String endTimeStr, String fmt) {
        // Both bounds are parsed with the same pattern, and the end is exclusive. "08:00" to
        // "18:00" yields "08:00", "08:15" and so on up to "17:45". If parsing throws, the list
        // stays empty.
        timeList.clear();
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        Date startDate;
        Date endDate;
        try {
            startDate = sdf.parse(startTimeStr);
            endDate = sdf.parse(endTimeStr);
            calendarStart.setTime(startDate);
            calendarEnd.setTime(endDate);
            while (calendarStart.before(calendarEnd)) {
                String time = sdf.format(calendarStart.getTime());
                timeList.add(time);
                calendarStart.add(Calendar.MINUTE, 15);
            }
        } catch (Exception e) {
        }
    }


    /**
     * 服务时长
     */
    public void getServiceDuration() {
        // Both lists are cleared first, so repeated calls do not pile up entries.
        serviceDurationList.clear();
        options2Items.clear();
        for (int j = 0; j < 3; j++) {
            serviceDurationList.add(j * 15 + "U");
        }
        for (int i = 0; i < 6; i++) {
            int j = i + 1;
            // i = 2 gives j = 3 and the entry (2, "15").
            options2Items.add(new SelectBean(i, "" + j * 5));
        }
    }

    /**
     * 选择 服务时长
     *
     * @param dataBeanList
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, View view, int position) {
        OptionsPickerView.OnOptionsSelectListener optionsSelectListener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The chosen index picks a label that is parsed as minutes, so index 3 gives 20.
                // That value is stored on the item at the row position, shown as "20min", and the
                // total is recounted.
                int parseInt = Integer.parseInt(dataBeanList.get(options1).getPickerViewText());
                TaskItemInfo bean = bookingServiceItemList.get(position);
                if (bean != null) {
                    bean.setServiceDuration(parseInt);
                }
                ((TextView) view).setText(parseInt + "min");
                bookingInfo.getDuration();
                statistics();
            }
        };
        // A new picker is built on each tap and opens on the first option, 5 minutes.
        pvOptions = new OptionsPickerView.Builder(this, optionsSelectListener).
                setTitleText("")
                .setContentTextSize(20)
                .setDividerColor(Color.GRAY)
                .setSelectOptions(0)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.parseColor("#FF555555"))
                .setSubmitColor(Color.parseColor("#FF555555"))
                .setTextColorCenter(Color.parseColor("#FF555555"))
                .isCenterLabel(false)
                .setLabels("min", "", "")
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(dataBeanList);
        pvOptions.show();
    }

    /**
     * Rebuilds the slot list and finds the index of the current timeStr. If timeStr is off the
     * 15-minute grid or outside 08:00 to 17:45, for example "09:10", the index stays -1.
     */
    private void initLoadTimeOptionsPicker() {
        updateTimeListData("08:00", "18:00", "HH:mm");
        //修改当前 时间选择项
        String startTime = bookingInfo.getStartTime();
        int currentSelectTimePosition = -1;
        for (int a = 0; a < timeList.size(); a++) {
            String time = timeList.get(a);
            if (timeStr.equals(time)) {
                currentSelectTimePosition = a;
            }
        }
        //条件选择器
        mPvTimeOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                // The chosen slot replaces timeStr, which confirm then uses as the new task's
                // start.
                timeStr = timeList.get(options1);
                mTvActualStartTime.setText(timeStr);
            }
        }).setTextColorCenter(Color.parseColor("#555555"))
                .setSubmitColor(Color.parseColor("#555555"))
                .setCancelColor(Color.parseColor("#555555"))
                .setContentTextSize(16)
                .setTextColorCenter(Color.DKGRAY)
                .setLineSpacingMultiplier(1.6f)
                .build();
        // Opens the picker on the slot that matches the current start time.
        mPvTimeOptions.setSelectOptions(currentSelectTimePosition, 0);//设置当前选中项
        mPvTimeOptions.setNPicker(timeList, null, null);
        mPvTimeOptions.show();
    }

    /**
     * 显示
     */
    private void showSelectServiceType() {
        // Inflates the service-type popup and shows it under the total label, raised by 100
        // pixels. The overlay is shown together with it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_select_service_type, null);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                    }
                })
                .setAnimationStyle(R.style.topAnimation)
                .setFocusable(true)
                .create()
                .showAsDropDown(mTvTotal, 0, -100);
        masking.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化服务选择逻辑
     */
    private void initServiceView(View contentView) {

        // Cancel closes the popup. Confirm appends the tapped item with the current category and
        // regimen ids, resets every duration to 0, rebinds the list, recounts and scrolls to the
        // top.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        }
                        break;
                    case R.id.tv_confirm:
                        //点击确认 添加选择的服务项

                        if (mRehabItemInfo != null) {
                            if (!TextUtils.isEmpty(mRehabItemInfo.getName())) {
                                TaskItemInfo bean = new TaskItemInfo();
                                String itemId = mRehabItemInfo.getId();
                                bean.setId(itemId);
                                bean.setName(mRehabItemInfo.getName());
                                bean.setCategoryId(oneCategoryId);
                                bean.setRegimenId(twoRehabRegimenId);
                                // The new item goes at the end of the list, so the working list
                                // must be non-null here.
                                bookingServiceItemList.add(bean);
                                for (int k = 0; k < bookingServiceItemList.size(); k++) {
                                    TaskItemInfo taskItemInfo = bookingServiceItemList.get(k);
                                    taskItemInfo.setServiceDuration(0);
                                }
                                mAllotDurationAdapter.setAllotDurationBeanList(bookingServiceItemList);
                                recyclerView.setAdapter(mAllotDurationAdapter);
                                mAllotDurationAdapter.notifyDataSetChanged();
                                statistics();
                                linearLayoutManager.scrollToPosition(0);
                            }
                            // The popup closes after a confirm whenever an item was tapped, even
                            // if its name was empty and nothing was added.
                            if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                                mCustomPopWindow.dissmiss();
                            }

                        } else {
                            // With no item tapped the popup stays open.
                            Toast.makeText(RemedyServiceActivity.this, "请选择具体服务项", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };

        ((TextView) contentView.findViewById(R.id.tv_confirm)).setOnClickListener(onClickListener);
        ((TextView) contentView.findViewById(R.id.tv_cancel)).setOnClickListener(onClickListener);

        // These grids are filled later by updateDataList and updateSubRehabList.
        mRvSelectOne = contentView.findViewById(R.id.rv_select_one);
        mRvSelectTwo = contentView.findViewById(R.id.rv_select_two);
        mRvSelectThree = contentView.findViewById(R.id.rv_select_three);

    }

    /**
     * 获取服务一级项
     */
    private void initServiceData() {
        // Uses the manager's cached categories if there are any; otherwise it asks the server for
        // them with an empty argument.
        AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
        categoryInfoList = appointMgr.getCategoryInfoList();
        if (categoryInfoList == null || categoryInfoList.size() <= 0) {
            //获取分类数据
            appointMgr.requestRehabCategoryShow("");
        } else {
            updateDataList();
        }
    }

    /**
     * 更新获取的数据
     */
    private void updateDataList() {
        // Builds the two-column category grid with onePosition selected. It then builds the
        // regimen grid from that category's regimens and wires both grids' taps. It returns early
        // on an empty list and needs the cached list to be non-null.
        AppointMgr appointMgr = MyEngine.singleton().getAppointMgr();
        List<RehabCategory> categoryList1 = appointMgr.getCategoryInfoList();
        final List<RehabCategory> categoryInfoList = categoryList1;
        if (categoryInfoList.isEmpty())
            return;
        //一级列表
        mRehabAdapter1 = new RehabAdapter(this, categoryInfoList);
        mRehabAdapter1.setSelectedPositionNoNotify(onePosition, categoryInfoList);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 2);
        mRvSelectOne.setLayoutManager(gridLayoutManager1);//将创建的布局管理器关联到recyclerView
        mRvSelectOne.setAdapter(mRehabAdapter1);//设置recyclerView的适配器
        RehabCategory rehabCategory = categoryInfoList.get(onePosition);
        oneCategoryId = rehabCategory.getId();
        //二级列表
        if (!categoryInfoList.isEmpty()) {
            RehabCategory classifyInfo = categoryInfoList.get(onePosition);
            //获取二级tab列表数据
            rehabRegimenList = classifyInfo.getRegimenList();

            // Until a regimen is tapped, the regimen id holds the selected category's id.
            twoRehabRegimenId = classifyInfo.getId();
            mRehabTwoAdapter = new RehabTwoAdapter(this, rehabRegimenList);
            mRehabTwoAdapter.setSelectedPositionNoNotify(twoPosition, rehabRegimenList);
            GridLayoutManager gridLayoutManagerTwo = new GridLayoutManager(this, 2);
            mRvSelectTwo.setLayoutManager(gridLayoutManagerTwo);
            mRvSelectTwo.setAdapter(mRehabTwoAdapter);

        }

        // A regimen tap records its id, requests that regimen's items for the chosen category and
        // doctor, and shows a third grid built from the item list held at that moment.
        mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (rehabRegimenList == null || rehabRegimenList.isEmpty())
                    return;

                final RehabRegimen rehabRegimen = rehabRegimenList.get(position);
                twoRehabRegimenId = rehabRegimen.getId();
                mRehabTwoAdapter.setSelectedPositionNoNotify(position, rehabRegimenList);
                //请求三级服务项
                MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(oneCategoryId, twoRehabRegimenId, selectDoctorId);
                mRehabThreeAdapter = new RehabThreeAdapter(RemedyServiceActivity.this, mRehabItemInfoList);
                GridLayoutManager gridLayoutManagerThree = new GridLayoutManager(RemedyServiceActivity.this, 2);
                mRvSelectThree.setLayoutManager(gridLayoutManagerThree);
                mRvSelectThree.setAdapter(mRehabThreeAdapter);
                mRehabTwoAdapter.notifyDataSetChanged();
                mRehabThreeAdapter.notifyDataSetChanged();


            }
        });


        // Runs only when the second-level sub-list holds entries. It requests items for the entry
        // at twoPosition and builds the third grid from the manager's current list.
        if (categoryInfoSubList != null && !categoryInfoSubList.isEmpty()) {
            String rehabCategoryId = categoryInfoSubList.get(twoPosition).getId();

            MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(rehabCategoryId, twoRehabRegimenId, selectDoctorId);
            MyEngine.singleton().getAppointMgr().getRehabItemInfoList();
            mRehabThreeAdapter = new RehabThreeAdapter(this, mRehabItemInfoList);
            updateSubRehabList();
        }
        //一级
        mRehabAdapter1.setOnItemClickListener(new RehabAdapter.OnItemClickListener() {
            private List<RehabRegimen> rehabRegimenList2;

            @Override
            public void onItemClick(View view, int position1) {
                if (!categoryInfoList.isEmpty()) {
                    RehabCategory classifyInfo = categoryInfoList.get(position1);

                    //一级id
                    oneCategoryId = classifyInfo.getId();
                    //获取二级数据
                    rehabRegimenList2 = classifyInfo.getRegimenList();
                    mRehabTwoAdapter = new RehabTwoAdapter(RemedyServiceActivity.this, rehabRegimenList2);
                    GridLayoutManager gridLayoutManagerTwo = new GridLayoutManager(RemedyServiceActivity.this, 2);
                    mRvSelectTwo.setLayoutManager(gridLayoutManagerTwo);
                    mRvSelectTwo.setAdapter(mRehabTwoAdapter);

                    mRehabTwoAdapter.setOnItemClickListener(new RehabTwoAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (rehabRegimenList2 == null || rehabRegimenList2.isEmpty())
                                return;
                            String twoCategoryId = rehabRegimenList2.get(position).getId();

                            //请求三级服务项
                            MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(oneCategoryId, twoCategoryId, selectDoctorId);
                            mRehabThreeAdapter = new RehabThreeAdapter(RemedyServiceActivity.this, mRehabItemInfoList);
                            mRehabTwoAdapter.setSelectedPositionNoNotify(position, rehabRegimenList2);
                            GridLayoutManager gridLayoutManagerThree = new GridLayoutManager(RemedyServiceActivity.this, 2);
                            mRvSelectThree.setLayoutManager(gridLayoutManagerThree);
                            mRvSelectThree.setAdapter(mRehabThreeAdapter);
                            mRehabTwoAdapter.notifyDataSetChanged();
                            mRehabThreeAdapter.notifyDataSetChanged();

                        }
                    });
                }


                // A category with no regimens ends the tap after the empty regimen grid is shown.
                if (rehabRegimenList2 == null || rehabRegimenList2.isEmpty())
                    return;
                String twoRegimenId = rehabRegimenList2.get(0).getId();
                //默认请求第一个二级项的三级服务项
                MyEngine.singleton().getAppointMgr().requestRehabSubItemShow(oneCategoryId, twoRegimenId, selectDoctorId);
                mRehabThreeAdapter = new RehabThreeAdapter(RemedyServiceActivity.this, mRehabItemInfoList);
                GridLayoutManager gridLayoutManagerTwo = new GridLayoutManager(RemedyServiceActivity.this, 2);
                mRvSelectThree.setLayoutManager(gridLayoutManagerTwo);
                mRvSelectThree.setAdapter(mRehabThreeAdapter);
                mRehabThreeAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Copies the manager's non-null items into mRehabInfoList and shows them in a new two-column
     * third grid. A tap in that grid sets the item that the popup's confirm will add.
     */
    private void updateSubRehabList() {
        List<RehabItemInfo> rehabItemInfoList = MyEngine.singleton().getAppointMgr().getRehabItemInfoList();
        mRehabInfoList = new ArrayList<RehabItemInfo>();
        if (rehabItemInfoList != null && rehabItemInfoList.size() > 0) {
            for (int k = 0; k < rehabItemInfoList.size(); k++) {
                RehabItemInfo rehabItemInfo = rehabItemInfoList.get(k);
                if (rehabItemInfo != null) {
                    mRehabInfoList.add(rehabItemInfo);
                }
            }
        }

        GridLayoutManager gridLayoutManagerTwo = new GridLayoutManager(RemedyServiceActivity.this, 2);
        mRvSelectThree.setLayoutManager(gridLayoutManagerTwo);
        mRehabThreeAdapter = new RehabThreeAdapter(RemedyServiceActivity.this, mRehabInfoList);
        mRvSelectThree.setAdapter(mRehabThreeAdapter);
        mRehabThreeAdapter.notifyDataSetChanged();

        mRehabThreeAdapter.setOnItemClickListener(new RehabThreeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // Records the tapped item for the confirm button and highlights its position in
                // the grid.
                mRehabItemInfo = mRehabInfoList.get(position);
                mRehabThreeAdapter.setPosition(position);
                mRehabThreeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void handleSelectLogic(View contentView) {
    }

}
