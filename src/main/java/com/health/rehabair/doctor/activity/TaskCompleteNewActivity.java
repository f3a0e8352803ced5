/*
 * Lets a doctor record how a booked appointment's scheduled task was actually carried out: the
 * real start time, and the service items with their durations, parameters and remarks. onCreate
 * builds the widgets in initView, then initData reads the appointment from the intent and asks for
 * the task detail. The reply, through the receivers registered in onRegisterMsgReceiver, fills
 * taskItemList and the adapter rows in updateServiceItemList. Adding, deleting or editing items
 * goes through picker dialogs, child activities and further server requests, and each result
 * rebuilds the rows from the shared lists. The "下一步" button checks the items and forwards the
 * edited appointment to TaskAfterWebActivity.
 */
package com.health.rehabair.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.client.common.engine.dao.RehabItemDosageRangeDao;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.ServiceItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.view.BaseDialog;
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

/**
 * 作业完成情况填写
 */
public class TaskCompleteNewActivity extends BaseListActivity implements View.OnClickListener {

    private static final String TAG = "TaskCompleteNewActivity";
    /**
     * Static, so it is shared by the static keyboard helpers. It is assigned each time
     * showSoftInput or hideSoftInput runs, and onBackPressed reads the last value.
     */
    private static InputMethodManager inputMethodManager;
    private TextView tvServiceActualStartTime;
    private OptionsPickerView mPvTimeOptions;
    /**
     * Start time as "HH:mm". It comes first from the appointment's start time and later from the
     * time picker. It is joined with bookDay into "day HH:mm:00" wherever the task's start time is
     * set.
     */
    private String timeStr;
    private TextView tvTotalDuration;
    private TextView tvServiceCount;
    private TextView tv_tips;
    private TextView tv_appoint_duration;
    /**
     * Appointment passed in as the "booking_info" extra; the Next button replaces its task with
     * infoResInfo before sending it on.
     */
    private AppointInfo appointInfo;
    /**
     * Id returned by the most recent engine request that records one. The detail, by-appointment
     * and parameter replies are dropped when their "requestId" differs, so only the latest such
     * request is answered.
     */
    private int requestId;
    private String bookDay;
    private String userId;
    private String doctorId;
    /**
     * Together with patientType, picks how a service is added: a value of 2 in either opens the
     * service catalogue, and any other combination loads the patient's plan items. When this is
     * null the add button does nothing.
     */
    private Integer doctorInfoTaskFlag;
    private Integer patientType;
    private LinearLayout addService;
    /**
     * Recreated on each add-service click and passed to the catalogue screen as "selectDataList".
     */
    private List<TaskItemInfo> checkedTaskItemList;
    private RecyclerView mRecyclerView;
    private LinearLayout layout_edit;
    private Button btn_send;
    private EditText editText_message;
    private LinearLayout ll_input_layout;
    private TextView tvSave;
    /**
     * Result code for the single-select service catalogue; handled first in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 0x7D0;
    /**
     * Result code for TaskParamEditActivity, which returns the edited parameter list under "data".
     */
    private final int REQUEST_CODE_EDIT_PARAM = 0x7D2;
    /**
     * Result code for a remark editor whose text arrives as "remark_content".
     */
    private final int REQUEST_CODE_EDIT_REMARK = 0x7D4;
    /**
     * Result code for SelectPrescriptionServiceActivity, which returns ServiceItem objects under
     * "selectDataList".
     */
    public static final int REQUEST_CODE_SELECT_PRESCRIPTION_ITEM = 0x7D6;
    /**
     * Last parameter list returned by the parameter editor; only the row at viewExpendPosition
     * receives it.
     */
    private List<PrescriptionItemParam> prescriptionItemParamList;
    /**
     * Wheel position preselected by showServiceDurationMin; it keeps its previous value when no
     * entry matches the label.
     */
    private int checkedIndex = -1;
    private TaskCompleteDetailAdapter workDetailAdapter;
    /**
     * Rows shown by workDetailAdapter, each wrapping one TaskItemInfo with its index. The adapter
     * is built over this same list, and most edits clear and refill it from taskItemList, so both
     * lists must stay in the same order for row positions to match item positions.
     */
    private List<RehabPlanItem> mRehabPlanItems;
    private RehabItemInfo rehabItemInfo;
    /**
     * Working list of task items: taken from the task detail, replaced by the item-parameter reply
     * and rebuilt from the rows after a delete.
     */
    private List<TaskItemInfo> taskItemList;
    private PrescriptionEditAdapter prescriptionAdapter;
    private List<PrescriptionItemInfo> prescriptionInfoList;
    /**
     * Row last clicked for expanding or editing parameters; -1 until then. The parameter-edit
     * result and setServiceInfo return early while it is negative.
     */
    private int viewExpendPosition = -1;
    /**
     * Booked duration in minutes; amount shows the tip when the item total exceeds it.
     */
    private Integer appointInfoDuration;
    private UserInfo userInfo;
    /**
     * Dosage ranges read from the local DAO by getHzListData; only their descriptions are used,
     * through rangeList.
     */
    private List<RehabItemDosageRange> itemDosageRangeList = new ArrayList<>();
    /**
     * First column of the two-column picker in initOptionsPicker, one description per dosage
     * range.
     */
    private List<String> rangeList = new ArrayList<>();
    /**
     * Quarter-hour slots for the start-time picker, refilled by updateTimeListData each time the
     * picker opens.
     */
    private List<String> timeList = new ArrayList<>();
    /**
     * Set when a remark is sent; back() and onKeyDown then ask for confirmation before finishing.
     */
    private boolean isChange = false;
    private List<RehabItemInfo> tempRehabItemInfoList;
    /**
     * Once an item is added, deleted or has parameters set, the Next button takes its items from
     * the adapter rows instead of from the task detail's list.
     */
    private boolean isAddServiceItem = false;
    List<TaskItemInfo> tempTaskItemInfoList;
    /**
     * Items of the current list that are picked again in the plan selection, kept so their remarks
     * can be copied onto the fresh items in the item-parameter reply.
     */
    List<TaskItemInfo> tempTaskItemList = new ArrayList<>();
    private List<TaskItemInfo> serviceDurationTaskItemList;
    /**
     * Task detail from the server. The Next button does nothing while it is null, and the time
     * picker writes the start time into it.
     */
    private TaskInfo infoResInfo;
    /**
     * Row whose remark is being edited; read by the send button, the remark result and the delayed
     * scroll.
     */
    private int editRemarkPosition;
    /**
     * The TaskInfo last passed to updateServiceItemList; updateTaskInfoItem writes the merged item
     * list back into it.
     */
    private TaskInfo taskInfoDetail;
    /**
     * Duration choices built by getServiceDuration: 24 entries whose names run 5, 10, … 120.
     */
    private ArrayList<SelectBean> serviceDurationList = new ArrayList<>();
    private InfoRes<PrescriptionItemInfo> prescriptionItemInfo;
    /**
     * Task attached to the appointment; supplies the task id for the detail request and the
     * preparation list copied on Next.
     */
    private TaskInfo appointInfoTaskInfo;
    private PrescriptionInfo prescriptionInfo;
    private PrescriptionItemInfo prescriptionItemInfo1;
    private OptionsPickerView pvOptions;
    private List<PrescriptionItemInfo> prescriptionItemListByAppoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_complete);
        // initView must run first, because initData writes into text views that initView looks up.
        initView();
        initData();
    }

    /**
     * 数据
     */
    private void initData() {
        //请求记录时长类型
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemDosageRangeShow(null);
        // These calls warm the prescription manager's range data; their replies are not handled on
        // this screen.
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeShow(null);
        // The body-part tree of the parameter editor.
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeAllShow(null);

        // Without this extra nothing further is loaded, and the list stays empty.
        appointInfo = (AppointInfo) getIntent().getSerializableExtra("booking_info");
        if (appointInfo != null) {
            appointInfoDuration = appointInfo.getDuration();
            if (appointInfoDuration != null) {
                // Shows the booked length, e.g. a duration of 60 appears as "60min"; a null
                // duration clears the label.
                tv_appoint_duration.setText(appointInfoDuration + "min");
            } else {
                tv_appoint_duration.setText("");
            }
            // Keeps only hours and minutes: "09:30:00" splits into "09", "30", "00" and becomes
            // "09:30". The start time needs at least one colon.
            String[] split = appointInfo.getStartTime().split("[:]");
            timeStr = split[0] + ":" + split[1];
            tvServiceActualStartTime.setText(timeStr);

            bookDay = appointInfo.getDay();
            userId = appointInfo.getUserId();
            userInfo = appointInfo.getUserInfo();
            patientType = appointInfo.getType();
            doctorId = appointInfo.getDoctorId();
            // Looks up the appointment's doctor in the local doctor table first.
            DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(new String[]{doctorId});
            if (doctorInfo == null) {
                // The signed-in doctor's own info, when no doctor list has been stored yet.
                doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
            }
            // doctorInfo is expected to be non-null by this point, either from the table or from
            // the engine config.
            doctorInfoTaskFlag = doctorInfo.getTaskFlag();
            appointInfoTaskInfo = appointInfo.getTaskInfo();
            String taskId = appointInfoTaskInfo.getId();//已安排作业id
            // The id stored here is matched against the API_TASK_DETAIL_GET reply, which fills
            // infoResInfo and the list.
            requestId = BaseEngine.singleton().getTaskMgr().requestTaskInfoDetail(taskId);//加载已安排作业详情数据
            List<TaskItemInfo> taskItemList = appointInfoTaskInfo.getTaskItemList();
            // Shows totals from the appointment's own items straight away, before the detail reply
            // arrives.
            amount(taskItemList);
        }
    }

    /**
     * 合计
     */
    private void amount(List<TaskItemInfo> taskItemList) {
        // Sums the durations that are set and updates both labels. For example, durations 30, null
        // and 45 give "3个服务" and "合计 75min"; with a booked duration of 60 the tip becomes visible.
        if (taskItemList != null && taskItemList.size() > 0) {
            tvServiceCount.setText(taskItemList.size() + "个服务");
            int count = 0;
            for (int i = 0; i < taskItemList.size(); i++) {
                TaskItemInfo taskItemInfo = taskItemList.get(i);
                Integer serviceDuration = taskItemInfo.getServiceDuration();
                if (serviceDuration != null) {
                    count += serviceDuration;
                }
            }
            // When the total is zero the tip keeps whatever visibility it had.
            if (count > 0) {
                tvTotalDuration.setText("合计 " + count + "min");
                if (appointInfoDuration != null && count > appointInfoDuration) {
                    tv_tips.setVisibility(View.VISIBLE);
                } else {
                    tv_tips.setVisibility(View.GONE);
                }
            } else {
                tvTotalDuration.setText("合计 " + count + "min");
            }
        } else {
            // A null list and an empty list both show "0个服务" and "合计 0min".
            tvServiceCount.setText((taskItemList != null ? taskItemList.size() : 0) + "个服务");
            tvTotalDuration.setText("合计 0min");
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initTitle("作业执行");

        mRehabPlanItems = new ArrayList<>();

        // Right title tool TOOL_NEXT serves as the "下一步" button.
        tvSave = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        // Replaces the title of the right-hand tool with the Next label.
        tvSave.setText("下一步");
        tvSave.setTextColor(Color.parseColor("#FFB858"));
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until the detail reply has stored infoResInfo.
                if (infoResInfo != null) {
                    List<TaskItemInfo> taskItemList = infoResInfo.getTaskItemList();
                    // After an add, delete or parameter edit, the adapter rows are the source of
                    // truth. If the rows are empty, the detail's list is kept.
                    if (isAddServiceItem) {//如果新增项目
                        List<TaskItemInfo> taskItemInfos = new ArrayList<>();
                        if (mRehabPlanItems != null && mRehabPlanItems.size() > 0) {//新增项目新增到项目列表中
                            for (int i = 0; i < mRehabPlanItems.size(); i++) {
                                RehabPlanItem rehabPlanItem = mRehabPlanItems.get(i);
                                TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                                taskItemInfos.add(taskItemInfo);
                            }
                            taskItemList = taskItemInfos;
                        }
                    }
                    // The start time is set by the detail reply and again whenever the time picker
                    // is used, so this only blocks when neither produced one.
                    String startTime = infoResInfo.getStartTime();
                    if (TextUtils.isEmpty(startTime)) {
                        Toast.makeText(TaskCompleteNewActivity.this, "请选择开始实际时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Checks each item in order; the first failure shows its toast and stops the
                    // whole click.
                    if (taskItemList != null && taskItemList.size() > 0) {
                        for (int i = 0; i < taskItemList.size(); i++) {
                            TaskItemInfo taskItemInfo = taskItemList.get(i);
                            List<RehabDeviceInfo> deviceList = taskItemInfo.getDeviceList();
                            List<RehabItemParam> paramList = taskItemInfo.getParamList();
                            String prescriptionItemId = taskItemInfo.getTaskId();
                            // Items with a task id must have a duration. If they have parameters,
                            // every record must be filled in. If the parameter list is empty but
                            // the item has devices or treatment parameters, editing is required. A
                            // null parameter list skips the parameter check.
                            if (!TextUtils.isEmpty(prescriptionItemId)) {//已安排的项目
                                Integer serviceDuration = taskItemInfo.getServiceDuration();
                                if (serviceDuration != null) {
                                    List<TaskItemParam> taskItemParamList = taskItemInfo.getTaskItemParamList();
                                    if (taskItemParamList != null) {
                                        if (taskItemParamList.size() > 0) {
                                            for (int j = 0; j < taskItemParamList.size(); j++) {
                                                TaskItemParam taskItemParam = taskItemParamList.get(j);
                                                String record = taskItemParam.getRecord();
                                                if (!TextUtils.isEmpty(record)) {
                                                } else {
                                                    Toast.makeText(TaskCompleteNewActivity.this, "请编辑参数", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                        } else if (taskItemParamList.size() == 0) {
                                            if ((deviceList != null && deviceList.size() > 0) || (paramList != null && paramList.size() > 0)) {
                                                Toast.makeText(TaskCompleteNewActivity.this, "请编辑参数", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }
                                    }

                                    // For items with a task id but no prescription item id, the
                                    // same record check runs again with the "请填写服务项参数" message.
                                    String prescriptionItemId1 = taskItemInfo.getPrescriptionItemId();
                                    if (TextUtils.isEmpty(prescriptionItemId1)) {//新增的项目或项目列表的项目
                                        List<TaskItemParam> taskItemParamList1 = taskItemInfo.getTaskItemParamList();
                                        if (taskItemParamList1 != null && taskItemParamList1.size() > 0) {
                                            for (int j = 0; j < taskItemParamList1.size(); j++) {
                                                TaskItemParam taskItemParam = taskItemParamList1.get(j);
                                                String record = taskItemParam.getRecord();
                                                if (TextUtils.isEmpty(record)) {
                                                    Toast.makeText(TaskCompleteNewActivity.this, "请填写服务项参数", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                        } else if ((deviceList != null && deviceList.size() > 0) || (paramList != null && paramList.size() > 0)) {
                                            Toast.makeText(TaskCompleteNewActivity.this, "请填写服务项参数", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                } else {
                                    Toast.makeText(TaskCompleteNewActivity.this, "请设置服务时长", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else {//新增的项目或项目列表的项目
                                // Items without a task id are only checked when they also lack a
                                // prescription item id; items from a plan skip this block.
                                String prescriptionItemId1 = taskItemInfo.getPrescriptionItemId();
                                if (TextUtils.isEmpty(prescriptionItemId1)) {
                                    List<TaskItemParam> taskItemParamList = taskItemInfo.getTaskItemParamList();
                                    // count adds the number of device entries to the number of
                                    // treatment parameters. For example, one device and two
                                    // treatment parameters give 3; a parameter list of 3 then
                                    // skips the id comparison below.
                                    int count = 0;
                                    if (deviceList != null && deviceList.size() > 0) {
                                        count += deviceList.size();
                                    }
                                    if (paramList != null && paramList.size() > 0) {
                                        count += paramList.size();
                                    }
                                    if (taskItemParamList != null && taskItemParamList.size() > 0) {
                                        for (int j = 0; j < taskItemParamList.size(); j++) {
                                            TaskItemParam taskItemParam = taskItemParamList.get(j);
                                            // When the sizes differ, each parameter's id, as text,
                                            // is compared with every parameter of the first device
                                            // and with every treatment parameter. Any unequal pair
                                            // shows a toast and stops.
                                            if (count == taskItemParamList.size()) {
                                            } else {
                                                for (int k = 0; k < taskItemParamList.size(); k++) {
                                                    Integer paramId = taskItemParamList.get(k).getParamId();//项目参数id
                                                    if (deviceList != null && deviceList.size() > 0) {
                                                        RehabDeviceInfo rehabDeviceInfo = deviceList.get(0);
                                                        if (rehabDeviceInfo != null) {
                                                            List<RehabItemParam> rehabItemParamList = rehabDeviceInfo.getParamList();
                                                            if (!rehabItemParamList.isEmpty()) {//非空判断
                                                                for (int l = 0; l < rehabItemParamList.size(); l++) {
                                                                    String paramItemInfoId = rehabItemParamList.get(l).getId();//设备项目参数id
                                                                    if (!("" + paramId).equals(paramItemInfoId)) {//不相等
                                                                        Toast.makeText(TaskCompleteNewActivity.this, "请填写服务项设备参数", Toast.LENGTH_SHORT).show();
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (paramList != null && !paramList.isEmpty()) {
                                                        for (int l = 0; l < paramList.size(); l++) {
                                                            String paramItemInfoId = paramList.get(l).getId();//本服务项目参数id
                                                            if (!("" + paramId).equals(paramItemInfoId)) {//不相等
                                                                Toast.makeText(TaskCompleteNewActivity.this, "请填写服务项治疗参数", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // A parameter with an empty record runs the same id
                                            // comparison. If that passes, it still shows
                                            // "请填写服务项参数" and stops.
                                            String record = taskItemParam.getRecord();
                                            if (TextUtils.isEmpty(record)) {
                                                for (int k = 0; k < taskItemParamList.size(); k++) {
                                                    Integer paramId = taskItemParamList.get(k).getParamId();//项目参数id
                                                    if (deviceList != null && deviceList.size() > 0) {
                                                        RehabDeviceInfo rehabDeviceInfo = deviceList.get(0);
                                                        if (rehabDeviceInfo != null) {
                                                            List<RehabItemParam> rehabItemParamList = rehabDeviceInfo.getParamList();
                                                            if (!rehabItemParamList.isEmpty()) {//非空判断
                                                                for (int l = 0; l < rehabItemParamList.size(); l++) {
                                                                    String paramItemInfoId = rehabItemParamList.get(l).getId();//设备项目参数id
                                                                    if (!("" + paramId).equals(paramItemInfoId)) {//不相等
                                                                        Toast.makeText(TaskCompleteNewActivity.this, "请填写服务项设备参数", Toast.LENGTH_SHORT).show();
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (paramList != null && !paramList.isEmpty()) {
                                                        for (int l = 0; l < paramList.size(); l++) {
                                                            String paramItemInfoId = paramList.get(l).getId();//本服务项目参数id
                                                            if (!("" + paramId).equals(paramItemInfoId)) {//不相等
                                                                Toast.makeText(TaskCompleteNewActivity.this, "请填写服务项治疗参数", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                                Toast.makeText(TaskCompleteNewActivity.this, "请填写服务项参数", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }
                                    } else if ((deviceList != null && deviceList.size() > 0) || (paramList != null && paramList.size() > 0)) {
                                        Toast.makeText(TaskCompleteNewActivity.this, "请填写服务项参数", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }
                        // Second pass: every item needs a duration, and their sum is compared with
                        // the booked length.
                        int serviceDuration = 0;
                        for (int i = 0; i < taskItemList.size(); i++) {
                            TaskItemInfo taskItemInfo = taskItemList.get(i);
                            Integer duration = taskItemInfo.getServiceDuration();
                            if (duration == null) {
                                Toast.makeText(TaskCompleteNewActivity.this, "请设置服务时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            serviceDuration += duration;
                        }
                        // Equal totals are allowed. For example, 30 + 45 = 75 against a booked 60
                        // is rejected, while 30 + 30 is accepted. A null booked duration skips the
                        // check.
                        if (appointInfo.getDuration() != null && serviceDuration > appointInfo.getDuration()) {
                            Toast.makeText(TaskCompleteNewActivity.this, "选取服务时长总和应小于等于预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The preparation list is not part of the detail reply, so it is copied over
                    // from the appointment's original task.
                    List<TaskPrepareParam> taskPrepareList = appointInfoTaskInfo.getTaskPrepareList();
                    infoResInfo.setTaskPrepareList(taskPrepareList);
                    // The items just checked are the ones sent.
                    infoResInfo.setTaskItemList(taskItemList);
                    // The appointment now carries the edited task and is the only data sent to the
                    // next screen.
                    appointInfo.setTaskInfo(infoResInfo);

                    Intent intent = new Intent(TaskCompleteNewActivity.this, TaskAfterWebActivity.class);
                    intent.putExtra("isRead", false);
                    GsonUtil.createGson();
                    // The page address gets the appointment type as its "type" query parameter.
                    intent.putExtra("web_url", BaseConstant.TYPE_TASK_AFTER_EDIT_URL + "?type=" + appointInfo.getType());
                    intent.putExtra("data", appointInfo);
                    intent.putExtra("web_type", 3);
                    startActivity(intent);
                }
            }
        });

        editText_message = (EditText) findViewById(R.id.editText_message);
        btn_send = (Button) findViewById(R.id.btn_send);
        layout_edit = (LinearLayout) findViewById(R.id.layout_edit);
        ll_input_layout = (LinearLayout) findViewById(R.id.ll_input_layout);
        tvTotalDuration = (TextView) findViewById(R.id.tv_total_duration);
        tvServiceCount = (TextView) findViewById(R.id.tv_service_count);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_appoint_duration = (TextView) findViewById(R.id.tv_appoint_duration);
        tvServiceActualStartTime = (TextView) findViewById(R.id.tv_service_actual_start_time);
        // Clicks on the start time go to the activity's own onClick, which opens the quarter-hour
        // picker.
        tvServiceActualStartTime.setOnClickListener(TaskCompleteNewActivity.this);
        addService = (LinearLayout) findViewById(R.id.ll_add_service);
        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedTaskItemList = new ArrayList<>();
                if (doctorInfoTaskFlag != null) {
                    // Either the doctor flag or the patient type equal to 2 selects the catalogue;
                    // otherwise the plan items are requested.
                    if (doctorInfoTaskFlag == 2 || patientType == 2) {//选择服务目录
                        Intent intent = new Intent(TaskCompleteNewActivity.this, SingleSelectServiceActivity.class);
                        if (!TextUtils.isEmpty(doctorId)) {
                            intent.putExtra("key_doctor_id", doctorId);
                            if (mRehabPlanItems != null) {
                                for (int i = 0; i < mRehabPlanItems.size(); i++) {
                                    RehabPlanItem rehabPlanItem = mRehabPlanItems.get(i);
                                    TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                                    checkedTaskItemList.add(taskItemInfo);
                                }
                            }
                            checkedTaskItemList.clear();
                            intent.putExtra("selectDataList", (Serializable) checkedTaskItemList);
                            // The chosen items come back in onActivityResult under
                            // REQUEST_CODE_SELECT_TYPE.
                            startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                        }
                    } else {//选择方案
                        // Stores the request id so the API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT reply
                        // is accepted; that reply opens the plan selection screen.
                        requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionItemListByAppoint(doctorId, userId);
                    }
                }
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text, so input made only of spaces counts as empty and shows the toast.
                String content = editText_message.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    isChange = true;
                    editText_message.setText("");
                    if (!TextUtils.isEmpty(content)) {
                        // The remark goes into taskItemList at the remembered position, and then
                        // the rows are rebuilt from that list, so the two lists must share
                        // positions.
                        TaskItemInfo taskItemInfo = taskItemList.get(editRemarkPosition);
                        taskItemInfo.setDescr(content);

                        mRehabPlanItems.clear();
                        for (int i = 0; i < taskItemList.size(); i++) {
                            TaskItemInfo taskItemInfo1 = taskItemList.get(i);
                            RehabPlanItem rehabPlanItem = new RehabPlanItem(appointInfo, taskItemInfo1, i);
                            mRehabPlanItems.add(rehabPlanItem);
                        }
                        workDetailAdapter.updateData(mRehabPlanItems);
                        workDetailAdapter.notifyItemChanged(editRemarkPosition);
                    }
                    //隐藏软键盘
                    hideSoftInput(TaskCompleteNewActivity.this, editText_message);
                    ll_input_layout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(TaskCompleteNewActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //项目列表
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        // The list's size does not follow its content, so changes only rebind rows.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        workDetailAdapter = new TaskCompleteDetailAdapter(this, mRehabPlanItems);
        mRecyclerView.setAdapter(workDetailAdapter);
        //多选
        getHzListData();
        //服务时长
        getServiceDuration();
        //列表触摸事件
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏软键盘
                hideSoftInput(TaskCompleteNewActivity.this, editText_message);
                ll_input_layout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * 多选数据源
     */
    private void getHzListData() {
        // The DAO result replaces the list. If it returns null, rangeList keeps its previous
        // descriptions.
        itemDosageRangeList.clear();
        itemDosageRangeList = RehabItemDosageRangeDao.getInstance().queryList();
        if (itemDosageRangeList != null) {
            rangeList.clear();
            for (int i = 0; i < itemDosageRangeList.size(); i++) {
                RehabItemDosageRange rehabItemDosageRange = itemDosageRangeList.get(i);
                rangeList.add(rehabItemDosageRange.getDescr());
            }
        }
    }

    private void initLoadTimeOptionsPicker() {//条件选择器初始化时间
        // Fills timeList from 08:00 up to, but not including, 18:00 in 15-minute steps: 40 slots,
        // 08:00 to 17:45.
        updateTimeListData("08:00", "18:00", "HH:mm");
        // Stays -1 when the current time is not on the grid, e.g. "09:10". The loop has no break,
        // so the last match wins.
        int tempIndex = -1;
        for (int i = 0; i < timeList.size(); i++) {
            String pickerViewText = timeList.get(i);
            if (timeStr.equals(pickerViewText)) {
                tempIndex = i;
            }
        }
        mPvTimeOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                timeStr = timeList.get(options1);
                tvServiceActualStartTime.setText(timeStr);
                String startTime = bookDay + " " + timeStr + ":00";
                infoResInfo.setStartTime(startTime);
            }
        }).setTextColorCenter(Color.parseColor("#555555"))
                .setSubmitColor(Color.parseColor("#555555"))//确定字体颜色
                .setCancelColor(Color.parseColor("#555555"))//取消字体颜色
                .setContentTextSize(18)
                .setTextColorCenter(Color.DKGRAY)
                .setLineSpacingMultiplier(1.8f)
                .build();
        mPvTimeOptions.setSelectOptions(tempIndex, 0);
        mPvTimeOptions.setNPicker(timeList, null, null);
        mPvTimeOptions.show();
    }

    /**
     * content is the row's label, e.g. "30min". It matches the entry whose name plus "min" equals
     * it, here index 5, since index i holds (i + 1) * 5.
     */
    private void initLoadDurationOptionsPicker(View view, String content, final int pos) {//条件选择器初始化服务时间
        int tempIndex = -1;
        for (int i = 0; i < serviceDurationList.size(); i++) {
            String durationValue = serviceDurationList.get(i).getName() + "min";
            if (content.equals(durationValue)) {
                tempIndex = i;
                break;
            }
        }
        // Reuses the same field as the start-time picker; only one of these pickers is kept at a
        // time.
        mPvTimeOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                SelectBean selectBean = serviceDurationList.get(options1);
                String tex = selectBean.getName();
                ((TextView) view).setText(tex + "min");
                RehabPlanItem rehabPlanItem = mRehabPlanItems.get(pos);
                TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                taskItemInfo.setServiceDuration(Integer.valueOf(tex));
                // Rebuilds a list from every row so the totals and the over-booking tip match the
                // new duration.
                if (mRehabPlanItems != null && mRehabPlanItems.size() > 0) {
                    serviceDurationTaskItemList = new ArrayList<>();
                    for (int i = 0; i < mRehabPlanItems.size(); i++) {
                        RehabPlanItem rehabPlanItem1 = mRehabPlanItems.get(i);
                        TaskItemInfo taskItemInfo1 = rehabPlanItem1.taskItemInfo;
                        serviceDurationTaskItemList.add(taskItemInfo1);
                    }
                    amount(serviceDurationTaskItemList);
                }
            }
        }).setTextColorCenter(Color.parseColor("#555555"))
                .setSubmitColor(Color.parseColor("#555555"))//确定字体颜色
                .setCancelColor(Color.parseColor("#555555"))//取消字体颜色
                .setContentTextSize(18)
                .setTextColorCenter(Color.DKGRAY)
                .setLineSpacingMultiplier(1.8f)
                .isCenterLabel(false)
                .setLabels("min", "", "")
                .build();
        mPvTimeOptions.setSelectOptions(tempIndex, 0);
        mPvTimeOptions.setNPicker(serviceDurationList, null, null);
        mPvTimeOptions.show();
    }

    /**
     * Fills timeList with formatted times from startTime up to, but not including, endDate. A
     * parse error is swallowed and leaves the list empty.
     */
    private void updateTimeListData(String startTime, String endDate, String timeFormart) {
        timeList.clear();
        SimpleDateFormat sf = new SimpleDateFormat(timeFormart); // 设置时间格式
        Calendar startTimeCal = Calendar.getInstance();
        Calendar endTimeCal = Calendar.getInstance();
        try {
            Date start_date = sf.parse(startTime);
            Date endTimeDate = sf.parse(endDate);
            startTimeCal.setTime(start_date);
            endTimeCal.setTime(endTimeDate);
            // The end time is exclusive. For example, "08:00" to "09:00" gives 08:00, 08:15, 08:30
            // and 08:45.
            while (startTimeCal.before(endTimeCal)) {
                //循环每次加15分钟
                String string = sf.format(startTimeCal.getTime());
                timeList.add(string);
                startTimeCal.add(Calendar.MINUTE, 15);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Always opens the two-column picker at the first entry of each column.
     */
    private void showSelectList(View v, final int pos) {
        int defaultSelectItemIndex = 0;
        initOptionsPicker(defaultSelectItemIndex, defaultSelectItemIndex, v, pos);
    }

    /**
     * Two linked wheels: dosage descriptions and durations. Confirming writes the chosen duration,
     * followed by "min  ", into the given view and dismisses the picker.
     */
    private void initOptionsPicker(int defaultSelectItemIndex, int defaultSelectItemIndex1, View view, final int pos) {//条件选择器初始化，自定义布局
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String option = "";
                // Guards against an empty range list, where the first wheel has no entries.
                if (rangeList != null && rangeList.size() > 0) {
                    option = rangeList.get(options1);
                }
                SelectBean selectBean = serviceDurationList.get(options2);
                String name = selectBean.getName();
                ((TextView) view).setText(name + "min  ");
                pvOptions.dismiss();
            }
        }).setLayoutRes(R.layout.popwindow_select_item_range, new CustomListener() {

            @Override
            public void customLayout(View v) {
                // The custom layout brings its own buttons. Confirm calls returnData, which fires
                // the select listener above; cancel just dismisses.
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvOptions.returnData();
                    }
                });
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvOptions.dismiss();
                    }
                });
            }
        }).isCenterLabel(false)
                .setLabels("", "min", "")
                .setTitleText(getString(R.string.select_appoint_time))
                .build();

        pvOptions.setSelectOptions(defaultSelectItemIndex, defaultSelectItemIndex1);
        pvOptions.setNPicker(rangeList, serviceDurationList, null);
        pvOptions.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Catalogue result: runs only when data came back and the detail list exists.
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {//选择服务目录标准项目
            if (data != null && taskItemList != null) {
                List<RehabItemInfo> resultList = (List<RehabItemInfo>) data.getSerializableExtra("selectDataList");
                tempRehabItemInfoList = resultList;
                isAddServiceItem = true;
                // Selected items whose id matches a current item take over that item's remark.
                if (!resultList.isEmpty() && !taskItemList.isEmpty()) {
                    for (int i = 0; i < taskItemList.size(); i++) {
                        TaskItemInfo taskItemInfo = taskItemList.get(i);
                        for (int j = 0; j < resultList.size(); j++) {
                            RehabItemInfo rehabItemInfo = resultList.get(j);
                            if (rehabItemInfo.getId().equals(taskItemInfo.getId())) {
                                rehabItemInfo.setDescr(taskItemInfo.getDescr());
                            }
                        }
                    }
                }
                // Only the first selected item is turned into a new task item and appended. No
                // task id or prescription item id is set on it, so the Next button checks it as a
                // new item.
                if (resultList != null && resultList.size() > 0) {
                    RehabItemInfo rehabItemInfo = resultList.get(0);
                    if (rehabItemInfo != null) {
                        String rehabItemInfoId = rehabItemInfo.getId();
                        TaskItemInfo taskItemInfo = new TaskItemInfo();
                        taskItemInfo.setUserId(userId);
                        taskItemInfo.setId(rehabItemInfo.getId());
                        taskItemInfo.setTaskItemId(rehabItemInfo.getId());
                        taskItemInfo.setCategoryId(rehabItemInfo.getCategoryId());
                        taskItemInfo.setCategoryName(rehabItemInfo.getCategoryName());
                        taskItemInfo.setRegimenId(rehabItemInfo.getRegimenId());
                        taskItemInfo.setRegimenName(rehabItemInfo.getRegimenName());
                        taskItemInfo.setName(rehabItemInfo.getName());
                        taskItemInfo.setDescr(rehabItemInfo.getDescr());
                        taskItemList.add(taskItemInfo);
                        if (mRehabPlanItems != null) {
                            mRehabPlanItems.clear();
                        }
                        // Rows are rebuilt from the grown list. The display is refreshed once the
                        // item detail requested next comes back through updateTaskInfoItem.
                        for (int i = 0; i < taskItemList.size(); i++) {
                            TaskItemInfo taskItemInfo1 = taskItemList.get(i);
                            RehabPlanItem rehabPlanItem = new RehabPlanItem(appointInfo, taskItemInfo1, i);
                            mRehabPlanItems.add(rehabPlanItem);
                        }
                        amount(taskItemList);
                        // The reply to this request, API_REHAB_ITEM_INFO_GET, does not compare
                        // request ids; it fills in the new item's devices and treatment
                        // parameters.
                        requestId = BaseEngine.singleton().getPrescriptionMgr().requestRehabItemInfoDetail(rehabItemInfoId);//请求项目详情
                    }
                }

            }
        } else if (requestCode == REQUEST_CODE_EDIT_PARAM) { //参数编辑

            if (data != null) {
                // The parameter editor returns PrescriptionItemParam objects under "data".
                prescriptionItemParamList = (List<PrescriptionItemParam>) data.getSerializableExtra("data");

                Log.d("PrescriptionListActivit", "itemParams.size():" + prescriptionItemParamList.size());

                // Marks the list as edited, so Next reads the rows.
                isAddServiceItem = true;

                // Without an earlier row click there is no target row, and the result is dropped.
                if (viewExpendPosition < 0) {
                    return;
                }

                RehabPlanItem rehabPlanItem = mRehabPlanItems.get(viewExpendPosition);
                TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                List<TaskItemParam> arrayList = new ArrayList<>();
                // Copies id, parameter id, record, type and sequence into TaskItemParam objects.
                // An empty result leaves the row's old parameters in place.
                if (prescriptionItemParamList != null) {//重新赋值
                    if (prescriptionItemParamList.size() > 0) {
                        for (int i = 0; i < prescriptionItemParamList.size(); i++) {
                            TaskItemParam taskItemParam = new TaskItemParam();
                            PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(i);
                            taskItemParam.setId(prescriptionItemParam.getId());
                            taskItemParam.setParamId(prescriptionItemParam.getParamId());
                            taskItemParam.setRecord(prescriptionItemParam.getRecord());
                            taskItemParam.setType(prescriptionItemParam.getType());
                            taskItemParam.setSequence(prescriptionItemParam.getSequence());
                            arrayList.add(taskItemParam);
                        }
                        taskItemInfo.setTaskItemParamList(arrayList);
                    }
                }
                // Rebuilds the rows from taskItemList and redraws them. When taskItemList is
                // empty, only the single row is notified.
                if (taskItemList != null && taskItemList.size() > 0) {
                    mRehabPlanItems.clear();
                    for (int i = 0; i < taskItemList.size(); i++) {
                        TaskItemInfo taskItemInfo1 = taskItemList.get(i);
                        RehabPlanItem rehabPlanItem1 = new RehabPlanItem(appointInfo, taskItemInfo1, i);
                        mRehabPlanItems.add(rehabPlanItem1);
                    }
                    if (workDetailAdapter != null) {
                        workDetailAdapter.updateData(mRehabPlanItems);
                        workDetailAdapter.notifyDataSetChanged();
                    }
                }
                workDetailAdapter.notifyItemChanged(viewExpendPosition);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_REMARK) {//备注
            // An empty remark is ignored. Otherwise it is written to the detail's item at
            // editRemarkPosition.
            if (data != null) {
                String remark = data.getStringExtra("remark_content");
                if (!TextUtils.isEmpty(remark)) {
                    TaskItemInfo taskItemInfo = taskInfoDetail.getTaskItemList().get(editRemarkPosition);
                    taskItemInfo.setDescr(remark);
                    workDetailAdapter.notifyItemChanged(editRemarkPosition);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PRESCRIPTION_ITEM) {//选择原已安排的方案
            if (data != null) {
                // Plan selection returns ServiceItem wrappers holding PrescriptionItemInfo.
                List<ServiceItem> selectDatas = (List<ServiceItem>) data.getSerializableExtra("selectDataList");
                if (selectDatas != null) {
                    Log.d("AddAppointInfoLatestAct", "selectDatas.size():" + selectDatas.size());
                    tempTaskItemList = new ArrayList<>();
                }
                // Selected items whose id matches a current item inherit its duration and remark.
                // The old item is remembered in tempTaskItemList for the reply below.
                if (!selectDatas.isEmpty() && !taskItemList.isEmpty()) {
                    for (int i = 0; i < taskItemList.size(); i++) {
                        TaskItemInfo taskItemInfo = taskItemList.get(i);
                        for (int j = 0; j < selectDatas.size(); j++) {
                            ServiceItem serviceItem = selectDatas.get(j);
                            PrescriptionItemInfo prescriptionItemInfo = serviceItem.prescriptionItemInfo;
                            if (prescriptionItemInfo.getId().equals(taskItemInfo.getId())) {
                                prescriptionItemInfo.setServiceDuration(taskItemInfo.getServiceDuration());
                                prescriptionItemInfo.setDescr(taskItemInfo.getDescr());
                                tempTaskItemList.add(taskItemInfo);
                            }
                        }
                    }
                }
                if (selectDatas != null && selectDatas.size() > 0) {

                    // The selection replaces the whole list. The rows are cleared here and
                    // refilled by the API_TASK_ITEM_SHOW_BY_ITEMS reply.
                    taskItemList.clear();
                    mRehabPlanItems.clear();
                    isAddServiceItem = true;

                    for (int i = 0; i < selectDatas.size(); i++) {
                        ServiceItem serviceItem = selectDatas.get(i);
                        PrescriptionItemInfo prescriptionItemInfo = serviceItem.prescriptionItemInfo;
                        TaskItemInfo taskItemInfo = new TaskItemInfo();
                        taskItemInfo.setUserId(userId);
                        // Each plan item becomes a task item that keeps its prescription item id,
                        // devices, treatment parameters and remark.
                        taskItemInfo.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                        taskItemInfo.setId(prescriptionItemInfo.getId());
                        taskItemInfo.setCategoryId(prescriptionItemInfo.getCategoryId());
                        taskItemInfo.setRegimenId(prescriptionItemInfo.getRegimenId());
                        taskItemInfo.setName(prescriptionItemInfo.getName());
                        taskItemInfo.setCategoryName(prescriptionItemInfo.getCategoryName());
                        taskItemInfo.setRegimenName(prescriptionItemInfo.getRegimenName());
                        taskItemInfo.setPrescriptionItemId(prescriptionItemInfo.getPrescriptionItemId());
                        taskItemInfo.setDeviceList(prescriptionItemInfo.getDeviceList());
                        taskItemInfo.setParamList(prescriptionItemInfo.getParamList());
                        taskItemInfo.setDescr(prescriptionItemInfo.getDescr());
                        List<PrescriptionItemParam> prescriptionItemParamList = prescriptionItemInfo.getPrescriptionItemParamList();
                        List<TaskItemParam> arrayList = new ArrayList<>();
                        // Parameters are converted field by field. A null or empty source gives an
                        // empty list, never null.
                        if (prescriptionItemParamList != null) {//重新赋值
                            if (prescriptionItemParamList.size() > 0) {
                                for (int j = 0; j < prescriptionItemParamList.size(); j++) {
                                    PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(j);
                                    TaskItemParam taskItemParam = new TaskItemParam();
                                    taskItemParam.setId(prescriptionItemParam.getId());
                                    taskItemParam.setParamId(prescriptionItemParam.getParamId());
                                    taskItemParam.setRecord(prescriptionItemParam.getRecord());
                                    taskItemParam.setType(prescriptionItemParam.getType());
                                    taskItemParam.setSequence(prescriptionItemParam.getSequence());
                                    arrayList.add(taskItemParam);
                                }
                            }
                        }
                        taskItemInfo.setTaskItemParamList(arrayList);

                        taskItemList.add(taskItemInfo);
                    }

                    if (!tempTaskItemList.isEmpty()) {
                        taskItemList.removeAll(tempTaskItemList);
                    }

                    // Asks the server for the items with their parameters. The reply replaces
                    // taskItemList and appends the rows.
                    BaseEngine.singleton().getTaskMgr().requestTaskItemParamByTaskItemInfos(taskItemList);
                }

            }
        }

    }

    /**
     * Duration wheel for prescriptionInfoList rather than for taskItemList; the view's current
     * label picks the starting position.
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, final View view, final int position) {

        for (int i = 0; i < dataBeanList.size(); i++) {
            String trim = ((TextView) view).getText().toString();
            // Labels are compared as name plus the min_unit string, so the label must use that
            // exact unit text to match.
            String compareValue = dataBeanList.get(i).getName() + getString(R.string.min_unit);
            if (compareValue.equals(trim)) {
                checkedIndex = i;
                break;
            }
        }

        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String trim = dataBeanList.get(options1).getPickerViewText();
                // The picker text is a bare number such as "25", so parseInt gives minutes
                // directly.
                int duration = Integer.parseInt(trim);

                ((TextView) view).setText(duration + "min");

                PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                prescriptionItemInfo.setServiceDuration(duration);
            }
        };
        //option1、option2、option3为三个关联选项的值
        pvOptions = new OptionsPickerView.Builder(TaskCompleteNewActivity.this, listener)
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
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("min", "", "")//设置选择的三级单位
                .setOutSideCancelable(true)//点击外部dismiss default true
                .setLineSpacingMultiplier(5.0f)
                .setDividerColor(0xFF24AD9D)
                .build();

        // checkedIndex is preselected, keeping its previous value when the label matched nothing.
        pvOptions.setSelectOptions(checkedIndex);
        pvOptions.setPicker(dataBeanList);
        pvOptions.show();
    }

    public void getServiceDuration() {
        // Cleared first so repeated calls do not duplicate entries.
        serviceDurationList.clear();
        for (int i = 0; i < 24; i++) {
            // Index i carries the name (i + 1) * 5: i = 0 gives "5" and i = 23 gives "120".
            SelectBean selectBean = new SelectBean(i, (i + 1) * 5 + "");
            serviceDurationList.add(selectBean);
        }
    }

    /**
     * 刷新列表数据
     */
    private void updateServiceItemList(TaskInfo trainPlanItemInfo) {
        // A null detail changes nothing. Otherwise it becomes taskInfoDetail, and its list becomes
        // taskItemList.
        if (trainPlanItemInfo != null) {
            taskInfoDetail = trainPlanItemInfo;
            taskItemList = trainPlanItemInfo.getTaskItemList();
            tempTaskItemInfoList = taskItemList;
            // An empty item list leaves the previous rows, and no click listener is attached.
            if (taskItemList != null && taskItemList.size() > 0) {
                mRehabPlanItems.clear();
                for (int i = 0; i < taskItemList.size(); i++) {
                    TaskItemInfo taskItemInfo = taskItemList.get(i);
                    // Each item is stamped with the appointment's user id before being wrapped in
                    // a row.
                    taskItemInfo.setUserId(userId);
                    RehabPlanItem rehabPlanItem = new RehabPlanItem(appointInfo, taskItemInfo, i);
                    mRehabPlanItems.add(rehabPlanItem);
                }
                if (workDetailAdapter != null) {
                    workDetailAdapter.updateData(mRehabPlanItems);
                    workDetailAdapter.notifyDataSetChanged();
                }
                // The listener is set again on every refresh and replaces the previous one.
                workDetailAdapter.setOnItemClickListener(new TaskCompleteDetailAdapter.OnItemClickListener() {
                    @Override
                    public void onItemEditDeviceParamClick(View view, int pos, int positionB) {
                        Log.d(TAG, "onItemEditDeviceParamClick() called with: view = [" + view + "], position = [" + pos + "], index = [" + positionB + "]");
                        RehabPlanItem rehabPlanItem = mRehabPlanItems.get(pos);
                        TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                        List<RehabDeviceInfo> deviceList = taskItemInfo.getDeviceList();
                        List<TaskItemParam> taskItemParamList = taskItemInfo.getTaskItemParamList();
                    }

                    @Override
                    public void onItemEditTherapyParamClick(View view, int pos, int positionB) {
                        Log.d(TAG, "onItemEditTherapyParamClick() called with: view = [" + view + "], position = [" + pos + "], index = [" + positionB + "]");
                    }

                    @Override
                    public void onItemDeleteServiceClick(View view, int pos) {

                        // The rows are now the source for Next, because taskItemList is rebuilt
                        // from them below.
                        isAddServiceItem = true;

                        // The row is removed first. Then taskItemList is rebuilt from the
                        // remaining rows, so both lists keep the same positions.
                        mRehabPlanItems.remove(pos);
                        workDetailAdapter.notifyItemRemoved(pos);
                        workDetailAdapter.updateData(mRehabPlanItems);

                        if (mRehabPlanItems != null && mRehabPlanItems.size() > 0) {
                            taskItemList.clear();
                            for (int i = 0; i < mRehabPlanItems.size(); i++) {
                                RehabPlanItem rehabPlanItem = mRehabPlanItems.get(i);
                                TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                                taskItemList.add(taskItemInfo);
                            }
                            amount(taskItemList);
                        } else {
                            taskItemList.clear();
                            amount(taskItemList);
                        }
                        workDetailAdapter.notifyDataSetChanged();

                        // Sets 500 ms change and move animations on the list's item animator.
                        mRecyclerView.getItemAnimator().setChangeDuration(500L);
                        mRecyclerView.getItemAnimator().setMoveDuration(500L);

                    }

                    @Override
                    public void onItemEditParamClick(View view, int pos) {
                        PrescriptionItemInfo prescriptionItemInfo = new PrescriptionItemInfo();
                        viewExpendPosition = pos;
                        RehabPlanItem rehabPlanItem = mRehabPlanItems.get(pos);
                        TaskItemInfo taskItem = rehabPlanItem.taskItemInfo;
                        prescriptionItemInfo.setPeriod(taskItem.getPeriod());
                        prescriptionItemInfo.setPrescriptionItemId(taskItem.getPrescriptionItemId() + "");
                        Integer sequence = taskItem.getSequence();
                        if (sequence != null) {
                            prescriptionItemInfo.setSequence(sequence);
                        }
                        prescriptionItemInfo.setServiceDuration(taskItem.getServiceDuration());
                        prescriptionItemInfo.setId(taskItem.getId() + "");
                        // The task item id is also sent as the prescription id.
                        prescriptionItemInfo.setPrescriptionId(taskItem.getId() + "");
                        prescriptionItemInfo.setPrescriptionItemId(taskItem.getPrescriptionItemId() + "");
                        prescriptionItemInfo.setCategoryId(taskItem.getCategoryId() + "");
                        prescriptionItemInfo.setCategoryName(taskItem.getCategoryName() + "");
                        prescriptionItemInfo.setRegimenName(taskItem.getRegimenName());
                        prescriptionItemInfo.setRegimenId(taskItem.getRegimenId());
                        prescriptionItemInfo.setDeviceList(taskItem.getDeviceList());//设备
                        prescriptionItemInfo.setParamList(taskItem.getParamList());//治疗
                        List<PrescriptionItemParam> arrayList = new ArrayList<>();//功能参数  服务项目
                        List<TaskItemParam> taskItemParamList = taskItem.getTaskItemParamList();
                        // Parameters are converted only when present; otherwise the editor gets no
                        // parameter list.
                        if (taskItemParamList != null && taskItemParamList.size() > 0) {
                            for (int i = 0; i < taskItemParamList.size(); i++) {
                                PrescriptionItemParam prescriptionItemParam = new PrescriptionItemParam();
                                TaskItemParam taskItemParam = taskItemParamList.get(i);
                                prescriptionItemParam.setId(taskItemParam.getId());
                                prescriptionItemParam.setParamId(taskItemParam.getParamId());
                                prescriptionItemParam.setRecord(taskItemParam.getRecord());
                                prescriptionItemParam.setType(taskItemParam.getType());
                                prescriptionItemParam.setSequence(taskItemParam.getSequence());
                                arrayList.add(prescriptionItemParam);
                            }
                            prescriptionItemInfo.setPrescriptionItemParamList(arrayList);
                        }
                        // viewExpendPosition, set above, tells the result handler which row to
                        // update.
                        Intent intent = new Intent(TaskCompleteNewActivity.this, TaskParamEditActivity.class);
                        intent.putExtra("service_param_info", prescriptionItemInfo);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_PARAM);

                    }

                    @Override
                    public void onItemEditRemarkClick(View view, int pos) {
                        // Remembered for the send button and for the delayed scroll.
                        editRemarkPosition = pos;
                        if (mRehabPlanItems != null && !mRehabPlanItems.isEmpty()) {
                            RehabPlanItem rehabPlanItem = mRehabPlanItems.get(pos);
                            if (rehabPlanItem != null) {
                                TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                                ll_input_layout.setVisibility(View.VISIBLE);
                                editText_message.requestFocus();
                                showSoftInput(TaskCompleteNewActivity.this, editText_message);
                                // 250 ms later the handler scrolls the list to this row, while the
                                // input bar and keyboard are opening.
                                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250L);

                                String taskItemInfoDescr = taskItemInfo.getDescr();
                                // An existing remark is loaded with the cursor placed after its
                                // last character.
                                if (!TextUtils.isEmpty(taskItemInfoDescr)) {
                                    editText_message.setText(taskItemInfoDescr);
                                    editText_message.setSelection(taskItemInfoDescr.length());
                                }

                            }
                        }
                    }

                    @Override
                    public void onItemSelectServiceDurationClick(View view, int pos) {
                        // The label's current text, e.g. "30min", picks the wheel's starting
                        // position.
                        String trim = ((TextView) view).getText().toString();
                        initLoadDurationOptionsPicker(view, trim, pos);
                    }

                    @Override
                    public void onItemExpendViewClick(View view, LinearLayout ll, int pos) {
                        // Records the row, then toggles its expandable section.
                        viewExpendPosition = pos;
                        if (ll.getVisibility() == View.VISIBLE) {
                            ll.setVisibility(View.GONE);
                        } else {
                            ll.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Context context, View view) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the given view even without a direct user request.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window holding the given view.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static final int MSG_WHAT_SCROLL_TO_POSITION = 0x3E8;
    /**
     * Runs on the thread that created the activity; it only handles the delayed scroll to the
     * remark row.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SCROLL_TO_POSITION://延时滑动到指定位置
                    mRecyclerView.scrollToPosition(editRemarkPosition);
                    break;
            }
        }
    };

    /**
     * 获取页面修改后项目数据
     */
    private void updateTaskInfoItem() {
        // Reads the item detail cached by the prescription manager, not the copy held in the
        // field.
        RehabItemInfo rehabItemInfo = BaseEngine.singleton().getPrescriptionMgr().getRehabItemInfo();
        if (rehabItemInfo != null) {
            List<TaskItemInfo> taskItemInfoList = new ArrayList<>();//本地列表项目数据更新
            List<RehabDeviceInfo> deviceList = rehabItemInfo.getDeviceList();
            List<RehabItemParam> paramList = rehabItemInfo.getParamList();
            // Every row whose id equals the fetched item's id gets its device and treatment lists.
            // All rows are then collected in order, stored in the detail and redrawn.
            if (mRehabPlanItems != null && mRehabPlanItems.size() > 0) {
                for (int i = 0; i < mRehabPlanItems.size(); i++) {
                    RehabPlanItem rehabPlanItem = mRehabPlanItems.get(i);
                    TaskItemInfo taskItemInfo = rehabPlanItem.taskItemInfo;
                    if (taskItemInfo.getId().equals(rehabItemInfo.getId())) {
                        taskItemInfo.setDeviceList(deviceList);
                        taskItemInfo.setParamList(paramList);
                    }
                    taskItemInfoList.add(taskItemInfo);
                }
                taskInfoDetail.setTaskItemList(taskItemInfoList);
                updateServiceItemList(taskInfoDetail);
            } else if (taskItemList != null && !taskItemList.isEmpty()) {
                TaskItemInfo taskItemInfo = taskItemList.get(taskItemList.size() - 1);
                taskItemInfo.setDeviceList(deviceList);
                taskItemInfo.setParamList(paramList);
                List<TaskItemInfo> taskItemList2 = new ArrayList<>();
                taskInfoDetail.setTaskItemList(taskItemList);
                updateServiceItemList(taskInfoDetail);
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        // No request id is checked here. Remarks of reselected items are copied by id onto the
        // fresh list, which then becomes taskItemList, and its rows are appended after the clear
        // done in the plan result.
        registerMsgReceiver(CommonAPI.API_TASK_ITEM_SHOW_BY_ITEMS, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    ListRes<TaskItemInfo> listRes = (ListRes<TaskItemInfo>) msg.obj;
                    if (listRes != null) {
                        List<TaskItemInfo> list = listRes.getList();
                        if (!tempTaskItemList.isEmpty()) {
                            for (int i = 0; i < tempTaskItemList.size(); i++) {
                                for (int j = 0; j < list.size(); j++) {
                                    if (list.get(j).getId().equals(tempTaskItemList.get(i).getId())) {
                                        list.get(j).setDescr(tempTaskItemList.get(i).getDescr());
                                    }
                                }
                            }
                        }
                        taskItemList = list;
                        for (int i = 0; i < list.size(); i++) {
                            TaskItemInfo taskItemInfo = list.get(i);
                            RehabPlanItem rehabPlanItem = new RehabPlanItem(appointInfo, taskItemInfo, i);
                            mRehabPlanItems.add(rehabPlanItem);
                        }
                        // Totals follow the fresh list. The adapter is set again so the list
                        // redraws from scratch.
                        amount(list);
                        workDetailAdapter.updateData(mRehabPlanItems);
                        mRecyclerView.setAdapter(workDetailAdapter);
                        workDetailAdapter.notifyDataSetChanged();
                    }
                } else {
                    isMsgError(msg);
                }
            }
        });
        // 提交任务返回
        registerMsgReceiver(CommonAPI.API_TASK_COMPLETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A successful completion closes the screen. Failures are reported only when the
                // reply holds a response object.
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                BaseRes baseRes = (BaseRes) msg.obj;
                String descr = null;
                String status = null;
                if (baseRes != null) {
                    descr = baseRes.getDescr();
                    status = baseRes.getStatus();
                }
                if (isMsgOK(msg)) {
                    finish();
                } else if (baseRes != null) {
                    // E31019 shows the server's description, and E00009 means no permission.
                    if ("E31019".equals(status)) {
                        Toast.makeText(TaskCompleteNewActivity.this, descr, Toast.LENGTH_LONG).show();
                    } else if ("E00009".equals(status)) {// 错误码:E00009 错误描述:没有权限
                        Toast.makeText(TaskCompleteNewActivity.this, "没有权限!", Toast.LENGTH_LONG).show();
                    } else {
                        // Other statuses go to the shared tip lookup.
                        BaseConstant.showTipInfo(TaskCompleteNewActivity.this, status);
                    }
                }
            }
        });
        //  查询已安排项目列表返回
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                int _requestId = data.getInt("requestId", 0);
                // Replies meant for an older request are ignored, and so is the wait dialog.
                if (requestId != _requestId) {
                    return;
                }
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    ListRes<PrescriptionItemInfo> listRes = (ListRes<PrescriptionItemInfo>) msg.obj;
                    if (listRes != null) {
                        List<PrescriptionItemInfo> list = listRes.getList();
                    }
                    // Uses the manager's cached plan items rather than the reply's list, and
                    // passes the current items as already checked.
                    prescriptionItemListByAppoint = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionItemListByAppoint();
                    Intent intent = new Intent(TaskCompleteNewActivity.this, SelectPrescriptionServiceActivity.class);
                    intent.putExtra("prescriptionItemListByAppoint", (Serializable) prescriptionItemListByAppoint);
                    intent.putExtra("checkedServiceItemList", (Serializable) taskItemList);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_PRESCRIPTION_ITEM);
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(TaskCompleteNewActivity.this, errorCode);
                }
            }
        });
        // 作业详情查询返回
        registerMsgReceiver(CommonAPI.API_TASK_DETAIL_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The wait dialog is hidden before the request id check, so even an ignored reply
                // closes it.
                hideWaitDialog();
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                int _requestId = data.getInt("requestId", 0);
                if (requestId != _requestId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    InfoRes<TaskInfo> infoRes = (InfoRes<TaskInfo>) msg.obj;
                    if (infoRes != null) {
                        infoResInfo = infoRes.getInfo();
                        // Builds the start time from the booked day and the shown time. For
                        // example, "09:30" gives bookDay + " 09:30:00".
                        String startTime = bookDay + " " + timeStr + ":00";
                        infoResInfo.setStartTime(startTime);
                        updateServiceItemList(infoResInfo);
                    }
                } else if (isMsgError(msg)) {
                    Toast.makeText(TaskCompleteNewActivity.this, errorCode + "", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 查询项目参数数据返回
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = (String) data.get("error_code");
                int _requestId = data.getInt("requestId", 0);
                if (requestId != _requestId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    // The reply's parameters, devices and treatment data are merged into the row
                    // at viewExpendPosition by setServiceInfo.
                    prescriptionItemInfo = (InfoRes<PrescriptionItemInfo>) msg.obj;
                    PrescriptionItemInfo info = prescriptionItemInfo.getInfo();
                    setServiceInfo(info);
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(TaskCompleteNewActivity.this, errorCode);
                }
            }
        });
        // 获取项目数据返回
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = (String) data.get("error_code");
                if (isMsgOK(msg)) {
                    InfoRes<RehabItemInfo> rehabItemInfoInfoRes = (InfoRes<RehabItemInfo>) msg.obj;
                    if (rehabItemInfoInfoRes != null) {
                        // Kept in the field, while updateTaskInfoItem reads the manager's copy.
                        rehabItemInfo = rehabItemInfoInfoRes.getInfo();
                    }
                    updateTaskInfoItem();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(TaskCompleteNewActivity.this, errorCode);
                }
            }
        });
    }

    /**
     * 获取服务
     */
    private void setServiceInfo(PrescriptionItemInfo prescriptionItemInfo) {
        // Does nothing until a row has been clicked for expanding or editing.
        if (viewExpendPosition < 0) {
            return;
        }
        List<TaskItemParam> taskItemParamList = new ArrayList<>();
        TaskItemInfo taskItemInfo = null;

        RehabPlanItem rehabPlanItem = mRehabPlanItems.get(viewExpendPosition);
        if (rehabPlanItem != null) {
            taskItemInfo = rehabPlanItem.taskItemInfo;
        }
        // Parameters are replaced only when the reply has some. Devices, treatment parameters and
        // the sport list are always overwritten from the reply.
        if (prescriptionItemInfo != null) {
            List<PrescriptionItemParam> prescriptionItemParamList = prescriptionItemInfo.getPrescriptionItemParamList();//项目参数数据
            if (prescriptionItemParamList != null && prescriptionItemParamList.size() > 0) {
                for (int i = 0; i < prescriptionItemParamList.size(); i++) {
                    TaskItemParam taskItemParam = new TaskItemParam();
                    PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(i);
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
        taskItemInfo.setDeviceList(prescriptionItemInfo.getDeviceList());
        taskItemInfo.setParamList(prescriptionItemInfo.getParamList());//服务项治疗数据
        taskItemInfo.setSportList(prescriptionItemInfo.getSportList());
        // Turning off change animations makes notifyItemChanged redraw the row in place without
        // DefaultItemAnimator's cross-fade.
        DefaultItemAnimator animator = (DefaultItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        workDetailAdapter.notifyItemChanged(viewExpendPosition);
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // 起始时间
        if (vid == R.id.tv_service_actual_start_time) {
            // Only the start time view is registered with this listener.
            initLoadTimeOptionsPicker();
        }
    }

    /**
     * Back key release closes the remark bar, and the event then goes on to normal handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键抬起时隐藏输入框
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)
                && (ll_input_layout != null)
                && (ll_input_layout.getVisibility() == View.VISIBLE)) {
            ll_input_layout.setVisibility(View.GONE);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with no repeats asks for confirmation when a remark was sent, and finishes
        // otherwise. true is returned for the back key, and other keys get default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            if (isChange) {
                BaseDialog.showCommonDialog(this, R.string.presentation, R.string.confirm_not_save, null,
                        true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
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
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void back() {
        // Same rule as the back key: once a remark was sent, leaving needs confirmation.
        if (isChange) {
            BaseDialog.showCommonDialog(this, R.string.presentation, R.string.confirm_not_save, null,
                    true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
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
    public void onBackPressed() {
        // Uses the manager stored by the keyboard helpers. The input bar is hidden only when the
        // input method is not active.
        if (!inputMethodManager.isActive()) {
            ll_input_layout.setVisibility(View.GONE);// 隐藏输入框
        }
        super.onBackPressed();
    }

    /**
     * Hooks required by the list base class; this screen neither loads images nor pages, and keeps
     * no cache directory.
     */
    @Override
    protected void onImageLoaded(View view, int index, String url, int state, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int index, String url, Bitmap bitmap) {

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }
}
