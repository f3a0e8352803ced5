/*
 * Runs the task-execution step for one appointment. initData reads the AppointInfo passed in the
 * intent, takes the HH:mm part of its start time, and asks for the task detail. The detail
 * callback stores the task, stamps it with the booking day and time, and fills the list rows. The
 * user can then pick the actual start time in 15-minute slots, set a 5–120 minute duration per
 * row, edit each row's parameters in TaskParamEditActivity, and add services through one of two
 * selection screens. Network replies arrive through the receivers registered in
 * onRegisterMsgReceiver; three of them are matched against the shared requestId. The "next" button
 * checks the task and passes the appointment, now carrying the updated task, to
 * TaskAfterWebActivity.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseListActivity;
import com.health.client.common.adapter.PrescriptionEditAdapter;
import com.health.client.common.adapter.TaskCompleteDetailAdapter;
import com.health.client.common.appointment.bean.SelectBean;
import com.health.client.common.archive.SelectPrescriptionServiceActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.client.common.engine.dao.RehabItemDosageRangeDao;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.ServiceItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.task.TaskAfterWebActivity;
import com.health.rehabair.doctor.utils.Constant;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.task.TaskItemParam;
import com.jalvofen.health.core.domain.task.TaskPrepareParam;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** 创建作业完成页面 */
public class TaskCompleteActivity extends BaseListActivity implements View.OnClickListener{

    private static final String TAG = "TaskCompleteActivity";

    /**
     * List of service rows. Its adapter is built on mRehabPlanItems, so a row's position equals
     * its index in that list.
     */
    private RecyclerView mRecyclerView;
    /**
     * Adapter over mRehabPlanItems. It is created in initView and replaced with a new instance by
     * updateServiceItemList once the task detail arrives.
     */
    private TaskCompleteDetailAdapter workDetailAdapter;
    private LinearLayout addService;
    /**
     * Task items already chosen. The list is rebuilt on every add-service click and sent to the
     * self-select screen as its preselection.
     */
    private List<TaskItemInfo> checkedTaskItemList;
    /**
     * Result code for TaskParamEditActivity. The returned parameters are applied to the row at
     * viewExpendPosition.
     */
    private final int REQUEST_CODE_EDIT_PARAM = 2002;
    /**
     * Result code for SingleSelectServiceActivity, the self-select flow.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;

    /**
     * Index in showServiceDurationMin's list that matches the view's current text. If no entry
     * matches, it keeps its value from an earlier call.
     */
    private int checkedIndex = -1;
    /**
     * Row index last expanded or opened for parameter editing, or -1 if none. Parameter-edit
     * results and the parameter and rehab-item callbacks all write to this row and return early
     * while it is negative.
     */
    private int viewExpendPosition = -1;
    /**
     * pvOptions serves the two-column range/duration picker and showServiceDurationMin.
     * mPvTimeOptions is reused by both the start-time picker and the per-row duration picker, so
     * only the most recently built one is held.
     */
    private OptionsPickerView pvOptions,mPvTimeOptions;
    /**
     * Dosage ranges read from the local RehabItemDosageRangeDao by getHzListData. It becomes null
     * if the query returns null.
     */
    private List<RehabItemDosageRange> itemDosageRangeList = new ArrayList<>();
    /**
     * Descriptions of itemDosageRangeList, in the same order, so picker index i maps to range i.
     */
    private List<String> rangeList = new ArrayList<>();
    /**
     * List indexed by the position that showServiceDurationMin receives; the duration chosen there
     * is written into the entry at that index.
     */
    private List<PrescriptionItemInfo> prescriptionInfoList;
    /**
     * When true, leaving through back() or the back key first asks for confirmation; when false,
     * the screen simply finishes.
     */
    private boolean isChange = false;
    /**
     * Shows timeStr. Tapping it goes through onClick to the start-time picker.
     */
    private TextView tvServiceActualStartTime;
    /**
     * Start-time choices in HH:mm, rebuilt by updateTimeListData every time the start-time picker
     * opens.
     */
    private List<String> timeList = new ArrayList<String>();
    /**
     * Task items behind the rows. It is taken from the task detail, rebuilt by both selection
     * results, and shrunk by row deletions.
     */
    private List<TaskItemInfo> taskItemList;
    /**
     * Set once services are added, removed or edited. From then on the next-step handler submits
     * the items read from mRehabPlanItems instead of the detail's own list.
     */
    private boolean isAddServiceItem = false;
    /**
     * The 24 duration choices built by getServiceDuration. Each name is a number of minutes and is
     * shown with a "min" suffix.
     */
    private ArrayList<SelectBean> serviceDurationList = new ArrayList<>();
    /**
     * Actual start time as HH:mm. It starts from the appointment's start time and is replaced by
     * the start-time picker; the detail callback and the picker join it with bookDay.
     */
    private String timeStr;
    private TextView tvSave;
    /**
     * Result code for SelectPrescriptionServiceActivity, the prescription-item flow.
     */
    public static final int REQUEST_CODE_SELECT_PRESCRIPTION_ITEM = 2006;
    /**
     * Parameters most recently returned by TaskParamEditActivity.
     */
    private List<PrescriptionItemParam> prescriptionItemParamList;
    private PrescriptionEditAdapter prescriptionAdapter;
    private PrescriptionInfo prescriptionInfo;
    private PrescriptionItemInfo prescriptionItemInfo1;

    /**
     * initView runs before initData because initData writes into tvServiceActualStartTime, which
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_complete);
        initView();
        initData();
    }

    /**
     * Starts the two range requests, copies the appointment fields into this activity, and asks
     * for the task detail. The detail request's id goes into requestId so that the
     * API_TASK_DETAIL_GET receiver accepts only that reply. If the intent carries no appointment,
     * no detail is requested and infoResInfo stays null, so the next button does nothing.
     */
    private void initData() {
        // Both requests pass null and ignore the id they return.
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemDosageRangeShow(null);
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeShow(null);
        Intent intent = getIntent();
        appointInfo = (AppointInfo) intent.getSerializableExtra("booking_info");
        if (appointInfo != null) {
            String startTime = appointInfo.getStartTime();
            // The pattern "[:]" splits on every colon, so "09:30:00" gives ["09","30","00"] and
            // timeStr becomes "09:30". The start time must contain at least one colon.
            String[] split = startTime.split("[:]");
            timeStr = split[0] + ":" + split[1];
            tvServiceActualStartTime.setText(timeStr);
            // bookDay is later joined with timeStr to form the task's full start time.
            bookDay = appointInfo.getDay();
            userId = appointInfo.getUserId();
            userInfo = appointInfo.getUserInfo();
            // patientType 2 sends the add-service click to the self-select screen, whatever the
            // doctor's flag is.
            patientType = appointInfo.getType();
            doctorId = appointInfo.getDoctorId();
            // The doctor's task flag comes from the local DoctorDao record. The add-service
            // handler sends flag 2 to self-selection and any other non-null value to the
            // prescription-item flow.
            doctorInfoTaskFlag = DoctorDao.getInstance().queryByDid(doctorId).getTaskFlag();
            // The appointment's own task provides the id for the detail request and, later, the
            // prepare list that the next step copies across.
            appointInfoTaskInfo = appointInfo.getTaskInfo();
            String taskId = appointInfoTaskInfo.getId();
            // requestId is shared with the prescription-item request in the add-service handler,
            // so whichever request was made last is the only one whose reply is accepted.
            requestId = BaseEngine.singleton().getTaskMgr().requestTaskInfoDetail(taskId);
        }

    }

    /**
     * Builds the title bar with its "next" action, the start-time view, the add-service row and
     * the list. It then loads the dosage descriptions and duration choices. mRehabPlanItems is
     * created here, before the adapter that wraps it.
     */
    private void initView() {
        initTitle("作业执行");
        mRehabPlanItems = new ArrayList<RehabPlanItem>();
        tvSave = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        tvSave.setText("下一步");
        tvSave.setTextColor(Color.parseColor("#FFB858"));
        // Next step: checks the task, then puts the current items and prepare list into the task
        // detail and opens the after-task web page with the appointment.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // infoResInfo is set only by the task-detail callback, so nothing happens until
                // that reply has arrived.
                if (infoResInfo != null) {
                    List<TaskItemInfo> taskItemInfoList = null;
                    taskItemInfoList = infoResInfo.getTaskItemList();
                    // After any change to the services, the submitted list is rebuilt from the
                    // rows in display order. If no rows remain, the detail's list is kept.
                    if (isAddServiceItem) {//修改服务项
                        List<TaskItemInfo> addTaskItemList = new ArrayList<>();
                        if (mRehabPlanItems != null && mRehabPlanItems.size() > 0) {
                            for (int i = 0; i < mRehabPlanItems.size(); i++) {
                                addTaskItemList.add(mRehabPlanItems.get(i).taskItemInfo);
                            }
                            taskItemInfoList = addTaskItemList;
                        }
                    }
                    // The detail callback and the start-time picker both fill this field, so it is
                    // empty only if neither has produced a value.
                    String startTime = infoResInfo.getStartTime();
                    if (TextUtils.isEmpty(startTime)) {
                        Toast.makeText(TaskCompleteActivity.this, "请选择开始实际时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only items that carry a task id are checked in this pass. Each checked item
                    // needs a duration, and every parameter it has needs a non-empty record.
                    if (taskItemInfoList != null && taskItemInfoList.size() > 0) {
                        for (int i = 0; i < taskItemInfoList.size(); i++) {
                            TaskItemInfo taskItemInfo = taskItemInfoList.get(i);
                            String taskId = taskItemInfo.getTaskId();
                            if (!TextUtils.isEmpty(taskId)) {
                                Integer serviceDuration = taskItemInfo.getServiceDuration();
                                if (serviceDuration == null) {
                                    Toast.makeText(TaskCompleteActivity.this, "请设置服务时长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                List<TaskItemParam> taskItemParamList = taskItemInfo.getTaskItemParamList();
                                if (taskItemParamList != null && taskItemParamList.size() > 0) {
                                    for (int j = 0; j < taskItemParamList.size(); j++) {
                                        TaskItemParam taskItemParam = taskItemParamList.get(j);
                                        String record = taskItemParam.getRecord();
                                        if (TextUtils.isEmpty(record)) {
                                            Toast.makeText(TaskCompleteActivity.this, "请编辑参数", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                }
                                // An item without a prescription item id must have at least one
                                // parameter, and each of those parameters needs a record.
                                String prescriptionItemId = taskItemInfo.getPrescriptionItemId();
                                if (TextUtils.isEmpty(prescriptionItemId)) {//未选择处方
                                    List<TaskItemParam> taskItemParamLists = taskItemInfo.getTaskItemParamList();
                                    if (taskItemParamLists != null && taskItemParamLists.size() > 0) {
                                        for (int j = 0; j < taskItemParamLists.size(); j++) {
                                            TaskItemParam taskItemParam = taskItemParamLists.get(j);
                                            String record = taskItemParam.getRecord();
                                            if (TextUtils.isEmpty(record)) {
                                                Toast.makeText(TaskCompleteActivity.this, "请填写服务项参数", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }
                                    } else {
                                        Toast.makeText(TaskCompleteActivity.this, "请填写服务项参数", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }
                        // Second pass over all items: any missing duration stops the step, and the
                        // sum is compared with the booked duration. For example, 30 + 45 = 75
                        // against a 60-minute appointment shows the toast. A null appointment
                        // duration skips the limit.
                        if (taskItemInfoList != null && taskItemInfoList.size() > 0) {//设置总服务时长不得大于预约时长
                            int sum = 0;
                            for (int i = 0; i < taskItemInfoList.size(); i++) {
                                TaskItemInfo taskItemInfo = taskItemInfoList.get(i);
                                Integer serviceDuration = taskItemInfo.getServiceDuration();
                                if (serviceDuration == null) {
                                    Toast.makeText(TaskCompleteActivity.this, "请设置服务时长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                sum += serviceDuration;
                            }
                            if (appointInfo.getDuration() != null && sum > appointInfo.getDuration()) {
                                Toast.makeText(TaskCompleteActivity.this, "选取服务时长总和应小于等于预约时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // The prepare list comes from the appointment's original task, not from the
                    // fetched detail. It is copied into the detail before the detail replaces the
                    // appointment's task.
                    TaskInfo appointInfoTaskInfo1 = appointInfoTaskInfo;
                    List<TaskPrepareParam> taskPrepareList = appointInfoTaskInfo1.getTaskPrepareList();//获取准备环境数据
                    infoResInfo.setTaskPrepareList(taskPrepareList);
                    infoResInfo.setTaskItemList(taskItemInfoList);
                    appointInfo.setTaskInfo(infoResInfo);
                    Intent intent = new Intent(TaskCompleteActivity.this, TaskAfterWebActivity.class);
                    intent.putExtra("isRead", false);
                    GsonUtil.createGson();
                    // The web page gets the appointment type as a query parameter, and the whole
                    // updated appointment travels as the "data" extra.
                    intent.putExtra("web_url", BaseConstant.TYPE_TASK_AFTER_EDIT_URL + "?type=" + appointInfo.getType());
                    intent.putExtra("data", appointInfo);
                    intent.putExtra("web_type", 3);
                    startActivity(intent);
                }
            }
        });
        // Clicks on this view go to this activity's onClick, which opens the start-time picker.
        tvServiceActualStartTime = (TextView) this.findViewById(R.id.tv_service_actual_start_time);
        tvServiceActualStartTime.setOnClickListener(this);
        /** 添加服务点击事件 */
        addService = (LinearLayout) this.findViewById(R.id.ll_add_service);
        // Adding services follows one of two flows. Self-selection opens a screen at once. The
        // prescription flow first requests the items tied to this doctor and user, and its
        // receiver opens the selection screen when the list arrives.
        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**首先依据医生中的作业配置信息，来决定展示选择处方，还是自己选择列表*/
                checkedTaskItemList = new ArrayList<>();
                // With a null flag nothing happens; the flag is read in initData from the
                // appointment's doctor.
                if (doctorInfoTaskFlag != null) {
                    if (doctorInfoTaskFlag == 2 ||patientType==2) {//自选
                        Intent intent = new Intent(TaskCompleteActivity.this, SingleSelectServiceActivity.class);
                        // Self-selection needs a doctor id; if it is empty, the click does
                        // nothing.
                        if (!TextUtils.isEmpty(doctorId)) {
                            intent.putExtra("key_doctor_id", doctorId);
                            // Every current row's task item is sent as already selected, so the
                            // selection screen opens with them checked.
                            if (mRehabPlanItems != null) {
                                for (int i = 0; i < mRehabPlanItems.size(); i++) {
                                    TaskItemInfo taskItemInfo = mRehabPlanItems.get(i).taskItemInfo;
                                    checkedTaskItemList.add(taskItemInfo);
                                }
                            }
                            intent.putExtra("selectDataList", (Serializable) checkedTaskItemList);
                            startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                        }
                    } else {//选择计划中的处方项
                        // The id overwrites requestId, so a task-detail reply that arrives after
                        // this point is ignored.
                        requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionItemListByAppoint(doctorId, userId);
                    }
                }
            }
        });
        mRecyclerView = (RecyclerView) this.findViewById(R.id.recycle_view_list);
        // Row count changes do not resize the RecyclerView itself; the adapter is told about
        // changes through its notify calls.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        /**初始化服务项列表  */
        workDetailAdapter = new TaskCompleteDetailAdapter(this, mRehabPlanItems);
        // This first adapter has no click listener. Listeners are installed by
        // updateServiceItemList and by the self-select result branch.
        mRecyclerView.setAdapter(workDetailAdapter);
        getHzListData();
        getServiceDuration();//获取任务服务项时长
    }

    /**
     * 获取kz剂量数据
     */
    private void getHzListData() {
        // Reads every stored dosage range and collects its description into rangeList. If the
        // query returns null, rangeList keeps its previous contents.
        itemDosageRangeList.clear();
        itemDosageRangeList = RehabItemDosageRangeDao.getInstance().queryList();
        if (itemDosageRangeList != null) {
            rangeList.clear();
            for (int i = 0; i < itemDosageRangeList.size(); i++) {
                rangeList.add(itemDosageRangeList.get(i).getDescr());
            }
        }
    }


    /**加载服务时间 */
    private void initLoadTimeOptionsPicker() {
        // Fills timeList with 40 slots, 08:00 to 17:45, and preselects the slot equal to timeStr.
        // For example, "09:15" is index 5. A time that is not on a 15-minute slot leaves position
        // at -1.
        int position = -1;
        updateTimeListData("08:00", "18:00", "HH:mm");
        for (int i = 0; i < timeList.size(); i++) {
            String time = timeList.get(i);
            if (timeStr.equals(time)) {
                position = i;
            }
        }
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Picker index options1 maps straight back to timeList, so the view and timeStr
                // always hold an entry from the list.
                timeStr = timeList.get(options1);
                tvServiceActualStartTime.setText(timeStr);
                String date = bookDay;
                // The chosen slot is joined to the booking day with seconds added, so "09:15"
                // becomes the day followed by " 09:15:00". It is written into the task detail once
                // that has arrived; the detail response rebuilds it from the same time otherwise.
                String startTime = date + " " + timeStr + ":00";
                // Before the detail arrives, the choice stays only in timeStr; the detail callback
                // then uses it to build the start time.
                if (infoResInfo != null) {
                    infoResInfo.setStartTime(startTime);
                }
            }
        };
        // The builder's listener receives the chosen indexes; the picker data is attached by
        // setNPicker below.
        mPvTimeOptions = new OptionsPickerView.Builder(this, listener)
                .setTextColorCenter(Color.parseColor("#555555"))
                .setSubmitColor(Color.parseColor("#555555"))
                .setCancelColor(Color.parseColor("#555555"))
                .setContentTextSize(18)
                .setTextColorCenter(Color.DKGRAY)
                .setLineSpacingMultiplier(1.8F)
                .build();
        mPvTimeOptions.setSelectOptions(position, 0);
        mPvTimeOptions.setNPicker(timeList, null, null);
        mPvTimeOptions.show();
    }

    /**
     * 加载单位时间
     */
    private void initLoadDurationOptionsPicker(final View view, String durationText, final int position) {
        // Picks a duration for the row at position. The current text, such as "30min", selects
        // index 5 (5, 10, 15, 20, 25, 30). Choosing index 8 writes "45min" to the view and 45 into
        // that row's task item.
        int checkIndex = -1;
        /**获取默认选择 */
        for (int i = 0; i < serviceDurationList.size(); i++) {
            if (durationText.equals(serviceDurationList.get(i).getName() + "min")) {
                checkIndex = i;
                break;
            }
        }
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String serviceDurationSelect = serviceDurationList.get(options1).getName();
                ((TextView) view).setText(serviceDurationSelect + "min");
                // position must still be a valid index into mRehabPlanItems when the user
                // confirms, because the row is looked up only at that point.
                RehabPlanItem taskCompleteDetailAdapter = mRehabPlanItems.get(position);
                TaskItemInfo taskItemInfo = taskCompleteDetailAdapter.taskItemInfo;
                // The name is the plain number built by getServiceDuration, so Integer.valueOf
                // parses it.
                taskItemInfo.setServiceDuration(Integer.valueOf(serviceDurationSelect));
            }
        };
        // This overwrites the mPvTimeOptions field that the start-time picker also uses.
        mPvTimeOptions = new OptionsPickerView.Builder(this, listener)
                .setTextColorCenter(Color.parseColor("#555555"))
                .setSubmitColor(Color.parseColor("#555555"))
                .setCancelColor(Color.parseColor("#555555"))
                .setContentTextSize(18)
                .setTextColorCenter(Color.DKGRAY)
                .setLineSpacingMultiplier(1.8F)
                .isCenterLabel(false)
                .setLabels("min", "", "")
                .build();
        mPvTimeOptions.setSelectOptions(checkIndex, 0);
        mPvTimeOptions.setNPicker(serviceDurationList, null, null);
        mPvTimeOptions.show();
    }

    /**
     * 更新时间列表数据
     *
     * @param startTime
     * @param endTime
     * @param formatStr
     */
    private void updateTimeListData(String startTime, String endTime, String formatStr) {
        // Parses both bounds with formatStr and adds one formatted entry every 15 minutes while
        // the current time is strictly before the end. "08:00" to "18:00" therefore gives 40
        // entries, the last being "17:45". If parsing fails, the list stays empty because it is
        // cleared first.
        timeList.clear();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr);
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        try {
            Date startTimeDate = simpleDateFormat.parse(startTime);
            Date endTimeDate = simpleDateFormat.parse(endTime);
            startCalendar.setTime(startTimeDate); // your start time
            endCalendar.setTime(endTimeDate);    // your end time

            // The end bound itself is never added, because before() is strict.
            while (startCalendar.before(endCalendar)) {
                //循环进行时间计算
                String time = simpleDateFormat.format(startCalendar.getTime());//通过日历对象调用getTime方法返回一个date,再通过格式转换对象把date转换位指定格式的字符串
                timeList.add(time);
                startCalendar.add(Calendar.MINUTE, 15);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 显示选择列表 type 类型
     *
     * @param position
     */
    private void showSelectList(View view, int position) {
        // Opens the two-column range/duration picker with both columns at their first entry.
        int firstIndex = 0;//默认选中第一个
        int secondIndex = 0;
        initOptionsPicker(firstIndex, secondIndex, view, position);
    }

    /**
     * The first column lists the dosage descriptions and the second the durations. On confirm,
     * only the second column's choice is written to the view, for example option2 = 2 gives
     * "15min" followed by two spaces.
     */
    private void initOptionsPicker(int firstIndex, int secondIndex, final View view, int position) {
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                TextView tvConferenceSite = (TextView) view;
                String hzText = "";
                // Guards the first column's lookup when no dosage ranges were loaded.
                if (rangeList != null && rangeList.size() > 0) {
                    hzText = rangeList.get(options1);
                }
                String serviceDuration = serviceDurationList.get(option2).getName();
                tvConferenceSite.setText("" + serviceDuration + "min" + "  ");
                pvOptions.dismiss();
            }
        };
        pvOptions = new OptionsPickerView.Builder(this, listener)
                .setLayoutRes(R.layout.popwindow_select_item_range, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvOptions.returnData();
                            }
                        });
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvOptions.dismiss();
                            }
                        });
                    }
                }).isCenterLabel(false).setLabels("", "min", "")
                .setTitleText(getString(R.string.select_appoint_time))
                .build();
        pvOptions.setSelectOptions(firstIndex, secondIndex);
        pvOptions.setNPicker(rangeList, serviceDurationList, null);
        pvOptions.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from three screens: parameter edits for one row, a self-selected
        // service, and chosen prescription items. Each branch ignores a null data intent.
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the edited parameters into a new TaskItemParam list on the row at
        // viewExpendPosition. An empty result leaves the row's parameters unchanged.
        if (requestCode == REQUEST_CODE_EDIT_PARAM) {
            if (data != null) {
                prescriptionItemParamList = (List<PrescriptionItemParam>) data.getSerializableExtra("data");
                Log.d("PrescriptionListActivit", "itemParams.size():" + prescriptionItemParamList.size());
                // The flag is set before the position check, so the next step uses the row list
                // even if no row is targeted.
                isAddServiceItem = true;
                if (viewExpendPosition < 0) {
                    return;
                }
                RehabPlanItem rehabPlanItem = mRehabPlanItems.get(viewExpendPosition);
                TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                /**设置处方项参数（构建新的列表，                                                                    后续参数会发生变化） */
                List<TaskItemParam> taskItemParamList = new ArrayList<>();
                // A new list is built so the row does not share parameter objects with the list
                // returned from the editor.
                if (prescriptionItemParamList != null && prescriptionItemParamList.size() > 0) {
                    for (int i = 0; i < prescriptionItemParamList.size(); i++) {
                        TaskItemParam taskItemParam = new TaskItemParam();
                        PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(i);
                        /**设置处方参数 */
                        taskItemParam.setId(prescriptionItemParam.getId());
                        taskItemParam.setParamId(prescriptionItemParam.getParamId());
                        taskItemParam.setRecord(prescriptionItemParam.getRecord());
                        taskItemParam.setType(prescriptionItemParam.getType());
                        taskItemParam.setSequence(prescriptionItemParam.getSequence());
                        taskItemParamList.add(taskItemParam);
                    }
                    taskItemInfo.setTaskItemParamList(taskItemParamList);
                }
                // Only the edited row is rebound.
                workDetailAdapter.notifyItemChanged(viewExpendPosition);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            // Self-select result: both lists are cleared and exactly one row is rebuilt. It comes
            // from the last element of the returned list, cast to RehabItemInfo. For example, a
            // returned [A, B] shows only B.
            if (data != null) {
                List taskItemInfoList = (List) data.getSerializableExtra("selectDataList");
                isAddServiceItem = true;
                if (taskItemInfoList != null && taskItemInfoList.size() > 0) {
                    // Both lists are rebuilt from scratch. The task item list is created here
                    // if the task detail brought none.
                    if (taskItemList == null) {
                        taskItemList = new ArrayList<>();
                    }
                    taskItemList.clear();
                    mRehabPlanItems.clear();
                    int size = taskItemInfoList.size();
                    RehabItemInfo rehabItemInfo = (RehabItemInfo) taskItemInfoList.get(size - 1);
                    if (rehabItemInfo != null) {
                        String prescriptionItemId = rehabItemInfo.getId();
                        TaskItemInfo taskItemInfo1 = new TaskItemInfo();
                        taskItemInfo1.setCategoryId(rehabItemInfo.getCategoryId());
                        taskItemInfo1.setCategoryName(rehabItemInfo.getCategoryName());
                        taskItemInfo1.setRegimenId(rehabItemInfo.getRegimenId());
                        // The new task item takes the rehab item's id, and no task id or
                        // prescription item id is set here.
                        taskItemInfo1.setId(rehabItemInfo.getId());
                        taskItemInfo1.setRegimenName(rehabItemInfo.getRegimenName());
                        taskItemInfo1.setName(rehabItemInfo.getName());
                        taskItemList.add(taskItemInfo1);
                    }
                    // Each row wraps the appointment, its task item and its index.
                    for (int i = 0; i < taskItemList.size(); i++) {
                        TaskItemInfo taskItemInfo = taskItemList.get(i);
                        mRehabPlanItems.add(new RehabPlanItem(appointInfo, taskItemInfo, i));
                    }
                    workDetailAdapter.updateData(mRehabPlanItems);
                    mRecyclerView.setAdapter(workDetailAdapter);
                    workDetailAdapter.notifyDataSetChanged();
                    // Installs a listener on the adapter each time this branch runs. Its delete,
                    // edit, duration and expand handlers act on mRehabPlanItems and taskItemList.
                    workDetailAdapter.setOnItemClickListener(new TaskCompleteDetailAdapter.OnItemClickListener() {

                        @Override
                        public void onItemEditTherapyParamClick(View view, int paramType, int position) {

                        }

                        /** 点击删除服务  */
                        @Override
                        public void onItemDeleteServiceClick(View view, int position) {
                            // Removes the row and its task item together.
                            // taskItemList.remove(Object) matches through equals. The 500 ms
                            // durations are set on the shared item animator, so they apply to
                            // animations from then on.
                            isAddServiceItem = true;//修改服务项
                            taskItemList.remove(mRehabPlanItems.remove(position).taskItemInfo);
                            workDetailAdapter.notifyItemRemoved(position);
                            mRecyclerView.getItemAnimator().setChangeDuration(500);
                            mRecyclerView.getItemAnimator().setMoveDuration(500);
                        }

                        /** 服务参数编辑  */
                        @Override
                        public void onItemEditParamClick(View view, int position) {
                            PrescriptionItemInfo prescriptionItemInfo = new PrescriptionItemInfo();
                            viewExpendPosition = position;
                            /** 获取服务参数 */
                            RehabPlanItem rehabPlanItem = mRehabPlanItems.get(position);
                            // Converts the row's task item into a PrescriptionItemInfo for the
                            // editor. Ids and category fields are turned into strings by
                            // concatenating with "".
                            TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;

                            /**构建处方项数据去赋值 */
                            prescriptionItemInfo.setPeriod(taskItemInfo.getPeriod());
                            prescriptionItemInfo.setPrescriptionItemId(taskItemInfo.getPrescriptionItemId() + "");
                            Integer sequence = taskItemInfo.getSequence();
                            if (sequence != null) {
                                prescriptionItemInfo.setSequence(sequence);
                            }
                            Integer serviceDuration = taskItemInfo.getServiceDuration();
                            prescriptionItemInfo.setServiceDuration(serviceDuration);
                            String id = taskItemInfo.getId();
                            prescriptionItemInfo.setId(id + "");
                            prescriptionItemInfo.setPrescriptionId(taskItemInfo.getId() + "");
                            prescriptionItemInfo.setPrescriptionItemId(taskItemInfo.getPrescriptionItemId() + "");
                            prescriptionItemInfo.setCategoryId(taskItemInfo.getCategoryId() + "");
                            prescriptionItemInfo.setCategoryName(taskItemInfo.getCategoryName() + "");
                            prescriptionItemInfo.setRegimenName(taskItemInfo.getRegimenName());
                            prescriptionItemInfo.setRegimenId(taskItemInfo.getRegimenId());
                            prescriptionItemInfo.setDeviceList(taskItemInfo.getDeviceList());
                            prescriptionItemInfo.setParamList(taskItemInfo.getParamList());
                            /**设置处方项参数 */
                            List<PrescriptionItemParam> prescriptionItemParamList = new ArrayList<>();
                            // Parameters are copied into editor form only when the row has some;
                            // otherwise the editor gets no parameter list.
                            List<TaskItemParam> taskItemParamList = taskItemInfo.getTaskItemParamList();
                            if (taskItemParamList != null && taskItemParamList.size() > 0) {
                                for (int i = 0; i < taskItemParamList.size(); i++) {
                                    PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
                                    TaskItemParam taskItemParam = taskItemParamList.get(i);
                                    prescriptionItemParam.setId(taskItemParam.getId());
                                    prescriptionItemParam.setParamId(taskItemParam.getParamId());
                                    prescriptionItemParam.setRecord(taskItemParam.getRecord());
                                    prescriptionItemParam.setType(taskItemParam.getType());
                                    prescriptionItemParam.setSequence(taskItemParam.getSequence());
                                    prescriptionItemParamList.add(prescriptionItemParam);
                                }
                                prescriptionItemInfo.setPrescriptionItemParamList(prescriptionItemParamList);//处方项参数
                            }
                            Intent intent = new Intent(TaskCompleteActivity.this, TaskParamEditActivity.class);
                            intent.putExtra("service_param_info", prescriptionItemInfo);
                            // The result comes back through REQUEST_CODE_EDIT_PARAM and is applied
                            // to the viewExpendPosition set above.
                            startActivityForResult(intent, REQUEST_CODE_EDIT_PARAM);
                        }

                        @Override
                        public void onItemEditDeviceParamClick(View view, int paramType, int position) {

                        }

                        @Override
                        public void onItemEditRemarkClick(View view, int position) {

                        }

                        /** 选择服务时长  */
                        @Override
                        public void onItemSelectServiceDurationClick(View view, int position) {
                            // The tapped view's current text, such as "20min", sets the picker's
                            // starting choice.
                            String durationText = ((TextView) view).getText().toString();
                            initLoadDurationOptionsPicker(view, durationText, position);
                        }

                        @Override
                        public void onItemExpendViewClick(View view, LinearLayout viewGroup, int position) {
                            // Recording the position here is what lets later parameter results
                            // find this row.
                            viewExpendPosition = position;
                            if (viewGroup.getVisibility() == View.VISIBLE) {
                                viewGroup.setVisibility(View.GONE);
                            } else {
                                viewGroup.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

        } else if (requestCode == REQUEST_CODE_SELECT_PRESCRIPTION_ITEM) {//选择处方项返回
            /**更新服务项 */
            if (data != null) {
                // Prescription-item result: every returned ServiceItem becomes a new task item
                // carrying the prescription item's duration, ids, names and prescription item id.
                // taskItemList and the rows are then rebuilt. An empty result leaves the rows as
                // they are.
                List<ServiceItem> serviceItems = (List<ServiceItem>) data.getSerializableExtra("selectDataList");
                if (serviceItems != null) {
                    Log.d("AddAppointInfoLatestAct", "selectDatas.size():" + serviceItems.size());
                }
                if (serviceItems != null && serviceItems.size() > 0) {
                    if (taskItemList == null) {
                        taskItemList = new ArrayList<>();
                    }
                    taskItemList.clear();
                    mRehabPlanItems.clear();
                    for (int i = 0; i < serviceItems.size(); i++) {//赋值处方项
                        ServiceItem serviceItem = serviceItems.get(i);
                        PrescriptionItemInfo prescriptionItemInfo = serviceItem.prescriptionItemInfo;
                        TaskItemInfo taskItemInfo = new TaskItemInfo();
                        taskItemInfo.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                        taskItemInfo.setId(prescriptionItemInfo.getId());
                        taskItemInfo.setCategoryId(prescriptionItemInfo.getCategoryId());
                        taskItemInfo.setRegimenId(prescriptionItemInfo.getRegimenId());
                        taskItemInfo.setName(prescriptionItemInfo.getName());
                        taskItemInfo.setCategoryName(prescriptionItemInfo.getCategoryName());
                        taskItemInfo.setRegimenName(prescriptionItemInfo.getRegimenName());
                        taskItemInfo.setPrescriptionItemId(prescriptionItemInfo.getPrescriptionItemId());
                        taskItemList.add(taskItemInfo);
                    }
                    for (int i = 0; i < taskItemList.size(); i++) {
                        TaskItemInfo taskItemInfo = taskItemList.get(i);
                        mRehabPlanItems.add(new RehabPlanItem(appointInfo, taskItemInfo, i));
                    }
                    /**选择处方项返回 */
                    workDetailAdapter.updateData(mRehabPlanItems);
                    // No new click listener is set here; the adapter keeps whichever listener it
                    // already had.
                    mRecyclerView.setAdapter(workDetailAdapter);
                    workDetailAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 选择服务时长
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, final View view, final int position) {
        // Preselects the entry whose name plus the min_unit string equals the view's text. On
        // confirm, the picker text is parsed as an int, shown as "<n>min", and stored as the
        // service duration of prescriptionInfoList at position.
        for (int i = 0; i < dataBeanList.size(); i++) {
            TextView durationTextView = (TextView) view;
            String duration = durationTextView.getText().toString();
            String durationValue = dataBeanList.get(i).getName() + getString(R.string.min_unit);
            if (durationValue.equals(duration)) {
                checkedIndex = i;
                break;
            }
        }
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String text = dataBeanList.get(options1).getPickerViewText();
                // Integer.parseInt throws on text that is not a number; the list's names are
                // expected to be plain numbers.
                int serviceDuration = Integer.parseInt(text);
                ((TextView) view).setText(serviceDuration + "min");
                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                prescriptionItemInfo.setServiceDuration(serviceDuration);
            }
        };
        pvOptions = new OptionsPickerView.Builder(this, listener)
                .setTitleText("")
                .setContentTextSize(20)
                .setDividerColor(Color.DKGRAY)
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
                .setLineSpacingMultiplier(5.0f)
                .setDividerColor(0xFF24AD9D).build();
        // This call replaces the setSelectOptions(0) set in the builder, so the picker opens on
        // checkedIndex.
        pvOptions.setSelectOptions(checkedIndex);
        pvOptions.setPicker(dataBeanList);
        pvOptions.show();
    }

    /**
     * 获取任务服务项时长
     */
    public void getServiceDuration() {
        // Builds 24 choices as (i + 1) * 5 minutes, so i = 0 gives "5" and i = 23 gives "120".
        // Each SelectBean keeps its index.
        serviceDurationList.clear();
        for (int i = 0; i < 24; i++) {
            int time = (i + 1) * 5;
            serviceDurationList.add(new SelectBean(i, time + ""));
        }
    }

    /**
     * 更新服务项列表
     */
    private void updateServiceItemList(TaskInfo infoResInfo) {
        // Appends a row for each task item in the fetched detail, then replaces the adapter with a
        // new one and installs the click listener. If the detail has no items, the adapter from
        // initView stays and has no listener.
        if (infoResInfo != null) {
            taskItemList = infoResInfo.getTaskItemList();
            if (taskItemList != null && taskItemList.size() > 0) {
                for (int i = 0; i < taskItemList.size(); i++) {
                    TaskItemInfo taskItemInfo = taskItemList.get(i);
                    mRehabPlanItems.add(new RehabPlanItem(appointInfo, taskItemInfo, i));
                }
                workDetailAdapter = new TaskCompleteDetailAdapter(this, mRehabPlanItems);
                mRecyclerView.setAdapter(workDetailAdapter);
                workDetailAdapter.setOnItemClickListener(new TaskCompleteDetailAdapter.OnItemClickListener() {
                    /**点击要进行的参数编辑  */
                    @Override
                    public void onItemEditTherapyParamClick(View view, int paramType, int position) {
                    }

                    /** 服务参数编辑  */
                    @Override
                    public void onItemEditParamClick(View view, int position) {
                        // Builds the editor's PrescriptionItemInfo from the row's task item. In
                        // this listener the prescription id comes from the task id and the name is
                        // copied.
                        PrescriptionItemInfo prescriptionItemInfo = new PrescriptionItemInfo();
                        viewExpendPosition = position;
                        /** 获取服务参数 */
                        RehabPlanItem rehabPlanItem = mRehabPlanItems.get(position);
                        TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                        /**构建处方项数据去赋值 */
                        prescriptionItemInfo.setPeriod(taskItemInfo.getPeriod());
                        prescriptionItemInfo.setPrescriptionItemId(taskItemInfo.getPrescriptionItemId());
                        Integer sequence = taskItemInfo.getSequence();
                        if (sequence != null) {
                            prescriptionItemInfo.setSequence(sequence);
                        }
                        Integer serviceDuration = taskItemInfo.getServiceDuration();
                        prescriptionItemInfo.setServiceDuration(serviceDuration);
                        String id = taskItemInfo.getId();
                        prescriptionItemInfo.setId(id);
                        prescriptionItemInfo.setPrescriptionId(taskItemInfo.getTaskId());
                        prescriptionItemInfo.setCategoryId(taskItemInfo.getCategoryId());
                        prescriptionItemInfo.setCategoryName(taskItemInfo.getCategoryName());
                        prescriptionItemInfo.setName(taskItemInfo.getName());
                        prescriptionItemInfo.setDeviceList(taskItemInfo.getDeviceList());
                        prescriptionItemInfo.setParamList(taskItemInfo.getParamList());
                        /**设置处方项参数 */
                        List<PrescriptionItemParam> prescriptionItemParamList = new ArrayList<>();
                        // Only a non-empty parameter list is converted into editor form.
                        List<TaskItemParam> taskItemParamList = taskItemInfo.getTaskItemParamList();
                        if (taskItemParamList != null && taskItemParamList.size() > 0) {
                            for (int i = 0; i < taskItemParamList.size(); i++) {
                                PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
                                TaskItemParam taskItemParam = taskItemParamList.get(i);
                                prescriptionItemParam.setId(taskItemParam.getId());
                                prescriptionItemParam.setParamId(taskItemParam.getParamId());
                                prescriptionItemParam.setRecord(taskItemParam.getRecord());
                                prescriptionItemParam.setType(taskItemParam.getType());
                                prescriptionItemParam.setSequence(taskItemParam.getSequence());
                                prescriptionItemParamList.add(prescriptionItemParam);
                            }
                            prescriptionItemInfo.setPrescriptionItemParamList(prescriptionItemParamList);//处方项参数
                        }

                        Intent intent = new Intent(TaskCompleteActivity.this, TaskParamEditActivity.class);
                        intent.putExtra("service_param_info", prescriptionItemInfo);
                        // The result is applied to the row at viewExpendPosition in
                        // onActivityResult.
                        startActivityForResult(intent, REQUEST_CODE_EDIT_PARAM);
                    }

                    @Override
                    public void onItemEditDeviceParamClick(View view, int paramType, int position) {

                    }

                    /** 备注  */
                    @Override
                    public void onItemEditRemarkClick(View view, int position) {

                    }

                    /** 删除服务项  */
                    @Override
                    public void onItemDeleteServiceClick(View view, int position) {
                        // Removes the row and its task item by the same position, then rebinds the
                        // whole list after the removal notice.
                        isAddServiceItem = true;//修改服务项
                        taskItemList.remove(mRehabPlanItems.remove(position).taskItemInfo);
                        workDetailAdapter.notifyItemRemoved(position);
                        workDetailAdapter.notifyDataSetChanged();
                        mRecyclerView.getItemAnimator().setChangeDuration(500);
                        mRecyclerView.getItemAnimator().setMoveDuration(500);
                    }

                    /** 选择服务时长  */
                    @Override
                    public void onItemSelectServiceDurationClick(View view, int position) {
                        // Reads the current duration text so the picker opens on that value.
                        String durationText = ((TextView) view).getText().toString();
                        initLoadDurationOptionsPicker(view, durationText, position);
                    }

                    @Override
                    public void onItemExpendViewClick(View view, LinearLayout viewGroup, int position) {
                        // Toggles the detail area and records the row for later parameter results.
                        viewExpendPosition = position;
                        if (viewGroup.getVisibility() == View.VISIBLE) {
                            viewGroup.setVisibility(View.GONE);
                        } else {
                            viewGroup.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Registers five receivers. Task completion closes the screen on success. The
     * prescription-item list opens the selection screen. The task detail fills the rows. Parameter
     * info and rehab-item info refresh the row at viewExpendPosition. Only the list, detail and
     * parameter receivers compare the reply's id with requestId.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // No requestId check is made here, so any task-completion reply this activity receives
        // finishes it on success.
        registerMsgReceiver(CommonAPI.API_TASK_COMPLETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code", null);
                BaseRes baseRes = (BaseRes) msg.obj;
                String message = null;
                String status = null;
                if (baseRes != null) {
                    message = baseRes.getDescr();
                    status = baseRes.getStatus();
                }
                if (isMsgOK(msg)) {
                    finish();
                } else if (baseRes != null) {
                    // For this one status, the server's description is shown as a long toast; any
                    // other failure with a body goes through showTipInfo.
                    if ("E31019".equals(status)) {
                        Toast.makeText(TaskCompleteActivity.this, message, Toast.LENGTH_LONG).show();
                    } else {
                        BaseConstant.showTipInfo(TaskCompleteActivity.this, message);
                    }
                }
            }
        });
        /**服务项信息获取回调 */
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT, new BaseMsgLooper.OnMsgListener() {
            // Replies to other requests are dropped; a missing id reads as 0.
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code", null);
                int id = bundle.getInt("requestId", 0);
                if (requestId != id) {
                    return;
                }
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    ListRes<PrescriptionItemInfo> listRes = (ListRes<PrescriptionItemInfo>) msg.obj;
                    if (listRes != null) {
                        List<PrescriptionItemInfo> list = listRes.getList();
                    }
                    // The items are read from the prescription manager, not from the message, and
                    // sent to the selection screen with the current taskItemList as already
                    // checked.
                    prescriptionItemListByAppoint = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionItemListByAppoint();
                    Intent intent = new Intent(TaskCompleteActivity.this, SelectPrescriptionServiceActivity.class);
                    intent.putExtra("prescriptionItemListByAppoint", (Serializable) prescriptionItemListByAppoint);
                    intent.putExtra("checkedServiceItemList", (Serializable) taskItemList);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_PRESCRIPTION_ITEM);
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(TaskCompleteActivity.this, errorCode);
                }
            }
        });
        /**任务信息数据回调 */
        registerMsgReceiver(CommonAPI.API_TASK_DETAIL_GET, new BaseMsgLooper.OnMsgListener() {
            // The wait dialog is hidden before the id check, so replies to other requests also
            // close it.
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code", null);
                int requestIdStr = bundle.getInt("requestId", 0);
                if (requestId == requestIdStr) {
                    if (isMsgOK(msg)) {
                        InfoRes<TaskInfo> infoRes = (InfoRes<TaskInfo>) msg.obj;
                        if (infoRes != null) {
                            // timeStr is the appointment's time unless the start-time picker was
                            // used before this reply arrived, in which case the user's choice is
                            // kept.
                            infoResInfo = infoRes.getInfo();
                            String date = bookDay;
                            String startTime = date + " " + timeStr + ":00";
                            infoResInfo.setStartTime(startTime);
                            updateServiceItemList(infoResInfo);
                        }
                    } else if (isMsgError(msg)) {
                        Toast.makeText(TaskCompleteActivity.this, errorCode + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        /**处方项参数回调 */
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            // Stores the whole response in the prescriptionItemInfo field; the local variable of
            // the same name below is its inner info, and setServiceInfo applies that to the row at
            // viewExpendPosition.
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = (String) bundle.get("error_code");
                int id = bundle.getInt("requestId", 0);
                if (requestId != id) {
                    return;
                }

                if (isMsgOK(msg)) {
                    prescriptionItemInfo = (InfoRes<PrescriptionItemInfo>) msg.obj;
                    PrescriptionItemInfo prescriptionItemInfo = TaskCompleteActivity.this.prescriptionItemInfo.getInfo();
                    setServiceInfo(prescriptionItemInfo);

                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(TaskCompleteActivity.this, errorCode);
                }
            }
        });
        //处方服务项回调信息
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            // This receiver does not check requestId. A null body keeps the previously stored
            // rehabItemInfo, which setRehabItemInfo then applies.
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = (String) bundle.get("error_code");
                if (isMsgOK(msg)) {
                    InfoRes<RehabItemInfo> infoRes = (InfoRes<RehabItemInfo>) msg.obj;
                    if (infoRes != null) {
                        rehabItemInfo = infoRes.getInfo();
                    }
                    setRehabItemInfo();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(TaskCompleteActivity.this, errorCode);
                }
            }
        });

    }

    /**
     * Last parameter-info response; it shares its name with the PrescriptionItemInfo parameters
     * and locals it feeds.
     */
    private InfoRes<PrescriptionItemInfo> prescriptionItemInfo;
    private RehabItemInfo rehabItemInfo;

    /**
     * Copies a prescription item's parameters, device list, parameter list and sport list onto the
     * row at viewExpendPosition, then rebinds that row. The task-item parameter list is replaced
     * only when the incoming parameter list is non-empty.
     */
    private void setServiceInfo(PrescriptionItemInfo prescriptionItemInfo) {
        if (viewExpendPosition < 0) {
            return;
        }
        TaskItemInfo taskItemInfo = null;
        /**设置处方项参数（构建新的列表，                                                                    后续参数会发生变化） */
        List<TaskItemParam> taskItemParamList = new ArrayList<>();
        // The row must exist at viewExpendPosition; the early return above covers only the -1
        // case.
        RehabPlanItem rehabPlanItem = mRehabPlanItems.get(viewExpendPosition);
        if (rehabPlanItem != null) {
            taskItemInfo = rehabPlanItem.taskItemInfo;
        }
        if (prescriptionItemInfo != null) {//刷新服务参数和设备参数，运动参数等
            List<PrescriptionItemParam> paramList = prescriptionItemInfo.getPrescriptionItemParamList();
            if (paramList != null && paramList.size() > 0) {
                for (int i = 0; i < paramList.size(); i++) {
                    TaskItemParam taskItemParam = new TaskItemParam();
                    PrescriptionItemParam prescriptionItemParam = paramList.get(i);
                    /**设置处方参数 */
                    taskItemParam.setId(prescriptionItemParam.getId());
                    taskItemParam.setParamId(prescriptionItemParam.getParamId());
                    taskItemParam.setRecord(prescriptionItemParam.getRecord());
                    taskItemParam.setType(prescriptionItemParam.getType());
                    taskItemParam.setSequence(prescriptionItemParam.getSequence());
                    taskItemParamList.add(taskItemParam);
                }
                taskItemInfo.setTaskItemParamList(taskItemParamList);
            }
        }
        /**设置相应的参数内容并刷新绑定 */
        taskItemInfo.setDeviceList(prescriptionItemInfo.getDeviceList());
        // The device, parameter and sport lists are replaced even when they are empty or null.
        taskItemInfo.setParamList(prescriptionItemInfo.getParamList());
        taskItemInfo.setSportList(prescriptionItemInfo.getSportList());

        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off around the rebind so the row is redrawn in place rather
        // than cross-faded.
        workDetailAdapter.notifyItemChanged(viewExpendPosition);
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    /**
     * Applies the stored rehabItemInfo to the row at viewExpendPosition. The parameter list and
     * device list each replace the row's list as a whole, then the row is rebound without a change
     * animation.
     */
    private void setRehabItemInfo() {
        if (viewExpendPosition < 0) {
            return;
        }
        TaskItemInfo taskItemInfo = null;
        RehabPlanItem rehabPlanItem = mRehabPlanItems.get(viewExpendPosition);
        if (rehabPlanItem != null) {
            taskItemInfo = rehabPlanItem.taskItemInfo;
        }
        /** 服务参数 */
        List<RehabItemParam> paramList = rehabItemInfo.getParamList();
        // The whole parameter list is assigned as soon as one entry is non-null; later iterations
        // repeat the same assignment.
        if (paramList != null && paramList.size() > 0) {
            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam rehabItemParam = paramList.get(i);
                if (rehabItemParam != null) {
                    taskItemInfo.setParamList(paramList);
                }
            }
        }
        /**设备参数 */
        List<RehabDeviceInfo> deviceList = rehabItemInfo.getDeviceList();
        // The whole device list is assigned if at least one non-null device has a non-null
        // parameter list.
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                if (rehabDeviceInfo != null) {
                    List<RehabItemParam> list = rehabDeviceInfo.getParamList();
                    if (list != null) {
                        taskItemInfo.setDeviceList(deviceList);
                    }
                }
            }
        }
        /**运动参数 */
        List<RehabSportInfo> sportList = rehabItemInfo.getSportList();
        if (sportList != null && sportList.size() > 0) {
            for (int i = 0; i < sportList.size(); i++) {
                RehabSportInfo rehabSportInfo = sportList.get(i);
                if (rehabSportInfo != null) {
                    List<RehabItemParam> paramList1 = rehabSportInfo.getParamList();
                }
            }
        }
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Only the targeted row is rebound.
        workDetailAdapter.notifyItemChanged(viewExpendPosition);
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    /**
     * Id of the most recent detail or prescription-item request. Their receivers compare replies
     * against it.
     */
    private int requestId;
    /**
     * Appointment from the "booking_info" extra. Its task is replaced by infoResInfo before it is
     * sent on.
     */
    private AppointInfo appointInfo;

    /**
     * Rows shown by the adapter. Both selection results clear and refill it, and deletions remove
     * from it by position.
     */
    private List<RehabPlanItem> mRehabPlanItems;
    private String doctorId;
    private String userId;
    private UserInfo userInfo;
    /**
     * Appointment type; 2 selects the self-select flow and it is also passed to the web page.
     */
    private Integer patientType;
    /**
     * Fetched task detail, null until the detail reply arrives. The next step fills and submits
     * it.
     */
    private TaskInfo infoResInfo;
    /**
     * Booking day from the appointment; the start time is this value, a space, timeStr and ":00".
     */
    private String bookDay;
    private List<PrescriptionItemInfo> prescriptionItemListByAppoint;
    /**
     * Task setting from the doctor's local record; 2 means the doctor picks services directly.
     */
    private Integer doctorInfoTaskFlag;
    /**
     * Task attached to the appointment; it supplies the detail request id and the prepare list.
     */
    private TaskInfo appointInfoTaskInfo;
    /**
     * Required by the base class; this screen does nothing when an avatar loads.
     */
    @Override
    protected void onAvatarLoaded(View container, int position, String avatar, Bitmap bitmap) {

    }

    /**
     * Required by the base class; this screen does nothing when an image loads.
     */
    @Override
    protected void onImageLoaded(View container, int position, String url, int index, Bitmap bitmap) {

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * Title-bar back: asks for confirmation only when isChange is set. Confirming finishes the
     * screen; cancelling keeps it open.
     */
    @Override
    protected void back() {
        if (isChange) {
            BaseDialog.showCommonDialog(this,
                    R.string.presentation, R.string.confirm_not_save, null, true,
                    R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first press of the back key (ACTION_DOWN, no repeats), using the same
        // confirmation rule as back().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (isChange) {

                BaseDialog.showCommonDialog(TaskCompleteActivity.this,
                        R.string.presentation, R.string.confirm_not_save, null, true,
                        R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });

            } else {
                finish();
            }
        }

        // Back-key events are reported as handled; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true keeps the default back handling from finishing the activity a second
            // time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Required by the base class; null means this screen has no local cache directory.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    /**
     * Only the start-time view is routed here; each tap builds a new time picker.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_service_actual_start_time) {//服务开始真实时间
            initLoadTimeOptionsPicker();
        }
    }


}
