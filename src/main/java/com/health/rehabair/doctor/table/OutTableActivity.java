/*
 * Shows a doctor's appointment grid in a SmartTable. The outer index of each cell array is a
 * column: a scheduled day on the doctor tab, or a hospital member on the member tab. The inner
 * index is a time row, spaced by intervalTime. The schedule reply builds the rows and blank cells.
 * The appointment and occupancy replies then fill cells and add merged CellRanges to the shared
 * cellRangeList, and once both have run the data is attached and scrolled to today. Taps open add
 * or edit screens by cell status. Long presses offer copy, delete and force booking, and copy mode
 * collects marked target cells before sending one batch copy request.
 */
package com.health.rehabair.doctor.table;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bin.david.form.core.SmartTable;
import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.CellRange;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.format.draw.TextImageDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.ArrayTableData;
import com.bin.david.form.utils.DensityUtils;
import com.bin.david.form.utils.DrawUtils;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.CalendarUtil;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.client.common.window.CustomPopWindow;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.AddAppointInfoLatestActivity;
import com.health.rehabair.doctor.activity.AddOccupyActivity;
import com.health.rehabair.doctor.activity.AddOutPatientAppointInfoActivity;
import com.health.rehabair.doctor.activity.AppointAndOccupyActivity;
import com.health.rehabair.doctor.adapter.CopyAppointAdapter;
import com.health.rehabair.doctor.adapter.ForceAppointInfoAdapter;
import com.health.rehabair.doctor.appointment.adapter.TitleAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.PTLog;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.appoint.AppointTarget;
import com.jalvofen.health.core.domain.booking.BookingParam;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.doctor.DeptInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.schedule.SchedulesInfo;
import com.jalvofen.health.core.domain.schedule.WorkRestInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约
 *
 */
public class OutTableActivity extends BaseActivity implements TitleAdapter.OnRecyclerViewItemClickListener {

    private SmartTable<Cell> table;
    /**
     * Row titles are made and parsed with this pattern, so row titles and cell times are compared
     * everywhere as five-character HH:mm strings.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Full date-time pattern used by genAppointData to compare appointment windows, which are
     * built as the day, a space, then a start or end time such as 09:30:00.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day key format. ColTitle days, schedule days and the member tab's request date all use it,
     * and every column lookup compares these strings for plain equality.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Short month.day label for the member tab's first column. Its dot is what the member table's
     * measureWidth checks to give that column the narrow left width.
     */
    private SimpleDateFormat dayFormatDayMyUser = new SimpleDateFormat("MM.dd");
    /**
     * The table's current data, replaced by whichever of updateTableList or
     * updateTableListHospital ran last. genAppointData and genOccupancyData attach their merged
     * ranges to this object.
     */
    private ArrayTableData<Cell> tableData;

    /**
     * Schedule days from the last schedule reply. Besides building the day grid, they are read to
     * find which of the day-copy target dates have a schedule.
     */
    private List<SchedulesInfo> mSchedulesInfoList;
    /**
     * Doctor appointments from the last nearest-appointment reply. A tap on a force-flagged cell
     * searches this list for entries that share the cell's overlap group id.
     */
    private List<MyAppointInfoNew> mMyAppointInfoNewList;
    private List<OccupancyInfo> mOccupancyInfoList;
    /**
     * Schedules whose day falls in the day-copy date list; handed to the copy adapter together
     * with the dates themselves.
     */
    private List<SchedulesInfo> mTenInfoList;
    private TextView tvSwitchDoctor, tvCancelCopy, tvConfirmCopy;
    private View topView;
    private RelativeLayout mCopyAppointTitleLayout;
    /**
     * Work-rest hours from the schedule reply; its morning start, afternoon end and interval
     * define the row titles.
     */
    private WorkRestInfo mWorkRestInfo;
    /**
     * Column header texts shown in the doctor grid, index-aligned with colTitles and with the
     * outer index of infos.
     */
    private String[] colShowTitles;
    /**
     * Day key plus shown text per doctor-grid column. Column 0 carries the month label, and the
     * other columns carry one schedule day each.
     */
    private ColTitle[] colTitles;
    /**
     * Time labels for every row, e.g. 08:00, 08:15 and so on. Both grids take their row count from
     * this list, so it must be filled before either grid is built.
     */
    private List<String> rowTitles;
    /**
     * Doctor-grid cells indexed [column][row]. Column 0 holds time-label cells of type -1.
     */
    private Cell[][] infos;

    /**
     * Member-grid counterparts of colShowTitles, colTitles and infos. Here column 0 is the time
     * column and each further column is one hospital user.
     */
    private String[] colShowTitlesHospital;
    private ColTitle[] colTitlesHospital;
    private Cell[][] infosHospital;
    //头部弹出窗口dialog
    private CustomPopWindow mCustomPopWindow;
    /**
     * Second popup field for the bottom doctor picker, so that picker can open while the day-copy
     * sheet is still held in mCustomPopWindow.
     */
    private CustomPopWindow mCustomPopWindow2;
    /**
     * Dimming overlay shown while the doctor picker is open and hidden again by its dismiss
     * listener.
     */
    private View masking;
    private WindowManager.LayoutParams mParams;
    private WindowManager wManager;
    private List<DeptDoctorItem> mDepDoctorItems;
    private TimePickerView pvTime;
    private RadioGroup mTab;
    private RadioButton mRb1;
    private RadioButton mRb2;
    /**
     * The doctor whose schedule, appointments and occupancies are loaded. It starts as the
     * logged-in doctor and changes on a pick in the top picker.
     */
    private String checkedDoctorId;
    private String checkedDoctorName;
    private String targetDoctorId;
    /**
     * Passed as key_doctor_flag to the add and edit screens opened from a cell tap.
     */
    private Integer checkedDoctorTaskFlag;
    /**
     * Hospital of the logged-in doctor. Schedule days at any other hospital are drawn unavailable.
     */
    private Integer hospitalId;
    /**
     * The member tab's selected day in two forms: myUserDate as MM.dd for the column title and
     * myUserDateDay as yyyy-MM-dd for requests.
     */
    private String myUserDate, myUserDateDay;
    /**
     * Set when the first tab becomes checked, so the click that caused the switch does not also
     * open the doctor picker.
     */
    private boolean isChange;
    private boolean isCheckedDoctor = true;

    /**
     * Batch-copy source filled on a long press; its target list is added only when the copy is
     * confirmed.
     */
    private AppointTarget appointTarget = new AppointTarget();
    /**
     * Cells unmarked by the last tap on a marked copy target, used to drop their pending copy
     * requests.
     */
    List<Cell> targetCancelCellList = new ArrayList<>();
    List<Cell> copyCellDataList = new ArrayList<>();
    /**
     * Cells marked as copy targets in the current copy session. The batch-copy error handler
     * clears their marks.
     */
    List<Cell> targetCellList = new ArrayList<>();
    /**
     * Request for copying one whole day, rebuilt each time the day-copy sheet opens.
     */
    AppointTarget dayAppointTarget = new AppointTarget();
    /**
     * True on the member tab. After an add, update or cancel, it decides whether the member day
     * list or the doctor's appointment list is reloaded.
     */
    private boolean isMemberAppoint = false;
    private final int TIPS_COPY_SUCCESS = 1000;
    private int requestId;

    /**
     * The order matters. initViews finds the tabs and the overlay, initTable sets contentWidth,
     * contentHeight and an empty cellRangeList, and only then initData sends the first requests,
     * whose handlers read all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_table);
        initViews();
        initTable();
        initData();
    }

    /**
     * Finds the tab, copy-bar and overlay views and wires the tab switching. The first tab starts
     * checked, so the doctor grid is the first view.
     */
    private void initViews() {
        initTitle(getString(R.string.out_patient_appoint));
        mTab = (RadioGroup) findViewById(R.id.tab);
        mRb1 = (RadioButton) findViewById(R.id.btn1);
        mRb2 = (RadioButton) findViewById(R.id.btn2);
        mRb1.setChecked(true);
        mCopyAppointTitleLayout = (RelativeLayout) findViewById(R.id.rl_copy_appoint_title_layout);
        tvSwitchDoctor = (TextView) findViewById(R.id.tv_switch_doctor);
        tvCancelCopy = (TextView) findViewById(R.id.tv_cancel_copy);
        tvConfirmCopy = (TextView) findViewById(R.id.tv_confirm_copy);
        topView = LayoutInflater.from(this).inflate(R.layout.top_prompt_bar, null);
        masking = findViewById(R.id.masking);
        // An empty id means no cell is being edited, so the reset pass at the start of
        // genAppointData and genOccupancyData is skipped.
        updateBookingId = "";
        // Switches between the doctor day grid and the member grid. Each branch sets
        // isCheckedDoctor and isMemberAppoint, then requests the data for the new grid.
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.btn1) {
                    // Merged ranges of the member grid must not be applied to the day grid, so
                    // they are dropped before the doctor schedule is reloaded.
                    cellRangeList.clear();
                    isChange = true;
                    isCheckedDoctor = true;
                    isMemberAppoint = false;
                    mRb1.setTextColor(Color.WHITE);
                    mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                    mRb2.setTextColor(getResources().getColor(R.color.main_bg));
                    // The title-bar image tool is set with resource 0 here, and with the calendar
                    // icon on the member tab.
                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, 0);
                    MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
                } else if (i == R.id.btn2) {
                    isCheckedDoctor = false;
                    isMemberAppoint = true;
                    mRb1.setTextColor(getResources().getColor(R.color.main_bg));
                    mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mRb2.setTextColor(Color.WHITE);
                    // The member tab always opens on today; both date forms are taken from the
                    // same Date.
                    Date date = new Date();
                    myUserDateDay = dayFormatDay.format(date);
                    myUserDate = dayFormatDayMyUser.format(date);
                    // The member grid is rebuilt before the day request, so the reply has cells to
                    // fill. It reads rowTitles, which exist only after a schedule reply has
                    // arrived.
                    updateTableListHospital();
                    mRb2.setText(R.string.hospital_member);
                    BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_title_date);
                    mTitleBar.setOnClickImageListener(new TitleBar.OnClickImageListener() {
                        @Override
                        public void onClickImage(View view) {
                            showDatePickerView();
                        }
                    });
                }
            }
        });
        // A tap on the already-checked first tab toggles the doctor picker. When the tap also
        // switched tabs, the check listener has already set isChange, because a RadioButton
        // reports its check change before running its click listener, so this call only clears the
        // flag.
        mRb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isChange) {
                    if (mCustomPopWindow != null) {
                        if (mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        } else {
                            showSelectWindow(view, true);
                        }
                    } else {
                        showSelectWindow(view, true);
                    }
                }
                isChange = false;
            }
        });
        masking = findViewById(R.id.masking);
    }

    /**
     * Configures the shared SmartTable once: no table title, no sequence bars, and no padding on
     * column titles.
     */
    private void initTable() {
        // This sets the library-wide default text size, converted from 15 sp to pixels, for every
        // table created afterwards.
        FontStyle.setDefaultTextSize(DensityUtils.sp2px(this, 15));
        table = (SmartTable<Cell>) findViewById(R.id.table);
        TableConfig tableConfig = table.getConfig();
        tableConfig.setShowTableTitle(false);
        tableConfig.setShowXSequence(false);
        tableConfig.setShowYSequence(false);
        tableConfig.setColumnTitleHorizontalPadding(0);
        tableConfig.setColumnTitleVerticalPadding(0);
        tableConfig.getColumnTitleStyle().setTextColor(Color.parseColor("#666666"));
        tableConfig.getContentStyle().setTextSpSize(this, 11);
        // contentWidth and contentHeight are read here, before any data exists, and are given to
        // every TextImageDrawFormat built later.
        contentWidth = tableConfig.getContentWidth();
        contentHeight = tableConfig.getContentHeight();
        // The range list is created here so that the first appointment or occupancy reply always
        // has a list to add to.
        cellRangeList = new ArrayList<>();
    }

    /**
     * Starts the load. The department list feeds the doctor picker, and the schedule request for
     * the logged-in doctor drives the rest of the first load through the schedule receiver.
     */
    private void initData() {
        //请求科室列表
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
        // 默认请求一次自己的工作计划
        checkedDoctorId = MyEngine.singleton().getConfig().getDoctorID();
        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        // hospitalId is compared with each schedule day's hospital in updateTableList; days at
        // another hospital get only unavailable cells.
        hospitalId = doctorInfo.getHospitalId();
        checkedDoctorName = doctorInfo.getName();
        checkedDoctorTaskFlag = doctorInfo.getTaskFlag();
        updateTitle();
        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
        // Copies target the logged-in doctor. targetDoctorId is not reassigned anywhere in this
        // class.
        targetDoctorId = checkedDoctorId;
    }

    /**
     * Flattens the departments into one list for both picker grids: a title item per department,
     * followed by one value item per doctor. For example, two departments with 3 and 2 doctors
     * give 7 items.
     */
    private void updateDoctorList() {
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
        // The list is replaced before the empty check, so an empty reply leaves the picker empty
        // rather than showing the old departments.
        mDepDoctorItems = new ArrayList<>();
        if (deptInfoList == null || deptInfoList.size() == 0) {
            return;
        }
        for (int i = 0; i < deptInfoList.size(); i++) {
            DeptInfo deptInfo = deptInfoList.get(i);
            if (deptInfo != null) {
                // Title items carry an empty doctor id, so code that reads doctorId from a picked
                // item gets an empty string for a department row.
                mDepDoctorItems.add(
                        new DeptDoctorItem(
                                deptInfo.getName(),
                                "",
                                TitleAdapter.TYPE_TITLE));
                if (deptInfo.getDoctotList() != null
                        && deptInfo.getDoctotList().size() > 0) {

                    for (int j = 0; j < deptInfo.getDoctotList().size(); j++) {
                        DoctorInfo doctorInfo = deptInfo.getDoctotList().get(j);
                        if (doctorInfo != null) {
                            mDepDoctorItems
                                    .add(new DeptDoctorItem(doctorInfo.getName(),
                                            doctorInfo.getDoctorId(),
                                            TitleAdapter.TYPE_VALUE));
                        }
                    }
                }
            }
        }
    }


    /**
     * Registers one handler per API path, and each handler branches on isMsgOK or isMsgError. The
     * add, update, cancel and copy handlers set isUpdate, so the next appointment or occupancy
     * reply attaches the table data even when the first-load flag pair is incomplete.
     */
    @Override
    public void onRegisterMsgReceiver() {

        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // A successful department reply only rebuilds mDepDoctorItems; an open picker
                    // keeps the adapter list it was given.
                    updateDoctorList();
                } else if (isMsgError(msg)) {
                    Constant.showError(OutTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        registerMsgReceiver("/schedule/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Each doctor load starts here. The work-rest hours and schedule days are
                    // stored, then the two follow-up requests are sent, and the grid their
                    // handlers fill is rebuilt right below.
                    mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
                    mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();
                    // 获取医生最近预约
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    // 获取占用
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                    // rowTitles is replaced rather than cleared, then refilled from the work-rest
                    // hours, because the grid built next takes its row count from it.
                    rowTitles = new ArrayList<>();
                    updateRowTitle(mWorkRestInfo);
                    // If the build throws, for example on an unparsable period or day string, the
                    // exception is only printed and the old grid and tableData remain.
                    try {
                        updateTableList(mSchedulesInfoList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This check runs after the build and the follow-up requests, so for a doctor
                    // without a schedule it only adds the notice and hides the wait dialog.
                    if (mWorkRestInfo == null || mSchedulesInfoList == null || mSchedulesInfoList.size() == 0) {
                        hideWaitDialog();
                        Toast.makeText(OutTableActivity.this, "暂未安排排班", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(OutTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        //预约 我的预约
        registerMsgReceiver(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Appointments are laid over the day grid. On a first load, tableData is
                    // attached and scrolled to today only after both this reply and the occupancy
                    // reply have run. Both flags are then cleared, so later replies take the
                    // isUpdate path.
                    mMyAppointInfoNewList = BaseEngine.singleton().getAppointMgrNew().getMyAppointInfoList();
                    try {
                        genAppointData(mMyAppointInfoNewList, colTitles, infos, false);
                        if (genAppointFinishFlag && genOccupyFinishFlag) {
                            table.setTableData(tableData);
                            moveToToday();
                            genAppointFinishFlag = false;
                            genOccupyFinishFlag = false;
                        } else if (isUpdate) {
                            // After an add, update, cancel or copy, isUpdate makes this reply push
                            // the refreshed data once, without scrolling back to today.
                            table.setTableData(tableData);
                            isUpdate = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(OutTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        //占用cell填充
        registerMsgReceiver("/occupancy/doctor/nearest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    try {
                        // Same completion rule as the appointment reply. Whichever of the two
                        // replies runs second attaches the data and scrolls to today.
                        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
                        genOccupancyData(mOccupancyInfoList);
                        if (genAppointFinishFlag && genOccupyFinishFlag) {
                            table.setTableData(tableData);
                            moveToToday();
                            genAppointFinishFlag = false;
                            genOccupyFinishFlag = false;
                        } else if (isUpdate) {
                            table.setTableData(tableData);
                            isUpdate = false;
                        }
                    } catch (Exception e) {
                        // A failure while placing occupancies is logged and hides the wait dialog,
                        // leaving the flag pair as it was.
                        Log.e("request_booking", e.toString());
                        hideWaitDialog();

                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(OutTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        registerMsgReceiver("/occupancy/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // isUpdate is set before the outcome is known, so after an error it stays set
                // until the next appointment or occupancy reply.
                isUpdate = true;
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                String reason = null;
                String status = "";
                BaseRes baseRes = (BaseRes) msg.obj;
                // Only the description is shown on error. errorCode and status are read but not
                // used in this handler.
                if (baseRes != null) {
                    reason = baseRes.getDescr();
                    status = baseRes.getStatus();
                }
                if (isMsgOK(msg)) {
                    // Only occupancies are reloaded after adding one; appointments already in the
                    // cells stay as they are.
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(OutTableActivity.this, reason);
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/occupancy/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                String reason = null;
                String status = "";
                BaseRes baseRes = (BaseRes) msg.obj;
                if (baseRes != null) {
                    reason = baseRes.getDescr();
                    status = baseRes.getStatus();
                }
                if (isMsgOK(msg)) {
                    // On the member tab, the reload goes through getAppointMgr's hospital-user day
                    // request instead of the occupancy request.
                    if (isMemberAppoint) {
                        MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateDay);
                    } else {
                        MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                    }
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(OutTableActivity.this, reason);
                    hideWaitDialog();
                }
            }
        });

        registerMsgReceiver("/occupancy/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                // After a cancelled occupancy, the reset through updateBookingId frees the old
                // start cell when the occupancy list comes back.
                if (isMsgOK(msg)) {
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    // On error, the code from the message bundle is passed to Constant.showError,
                    // unlike the add and update handlers, which show the server description.
                    Constant.showError(OutTableActivity.this, errorCode, 0);
                }
            }
        });
        /*预约添加*/
        registerMsgReceiver(CommonAPI.API_APPOINT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    // The add screen is finished both through the instance that AppManager returns
                    // and through finishActivity. The appointment-and-occupancy screen is closed
                    // too, so the user comes back to this table.
                    Activity activity = AppManager.getInstance().getActivity(AddAppointInfoLatestActivity.class);
                    if (activity != null) {
                        activity.finish();
                    }
                    AppManager.getInstance().finishActivity(AddAppointInfoLatestActivity.class);
                    AppManager.getInstance().finishActivity(AppointAndOccupyActivity.class);
                    // The list that matches the open tab is reloaded. Its handler resets the
                    // edited cell through updateBookingId and lays out the new entry.
                    if (isMemberAppoint) {
                        BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }
                } else if (isMsgError(msg)) {
                    // On error, the server description is shown as a toast; on the member tab only
                    // when it is not empty. A missing BaseRes shows nothing, but the wait dialog
                    // is still hidden.
                    String reason = "";
                    String status = "";
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        reason = baseRes.getDescr();
                        status = baseRes.getStatus();
                        if (isMemberAppoint) {
                            if (!TextUtils.isEmpty(reason)) {
                                PTLog.showToast(OutTableActivity.this, reason);
                            }
                        } else {
                            if (status.equals("E31012") || status.equals("E31008")) {
                                PTLog.showToast(OutTableActivity.this, reason);
                            } else if (status.equals("E31017")) {
                                PTLog.showToast(OutTableActivity.this, reason);
                            } else {
                                if (!TextUtils.isEmpty(reason)) {
                                    PTLog.showToast(OutTableActivity.this, reason);
                                } else {
                                    PTLog.showToast(OutTableActivity.this, reason);
                                }
                            }
                        }
                    }
                    hideWaitDialog();
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_APPOINT_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // As with adding, a successful update reloads the tab's list, and the old position
                // of the booking is freed through updateBookingId.
                isUpdate = true;
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }
                } else if (isMsgError(msg)) {
                    // The error message comes from the server description and stays on screen for
                    // the long toast duration.
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String reason = baseRes.getDescr();
                        Toast.makeText(OutTableActivity.this, reason, Toast.LENGTH_LONG).show();
                    }
                    hideWaitDialog();
                }
            }
        });

        //取消预约
        registerMsgReceiver("/appoint/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                if (isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                        // Copy marks and force flags are cleared on every day-grid cell before the
                        // reload. genAppointData does not revisit a cancelled booking's rows, so
                        // their flags would otherwise remain. The cancelled start cell itself is
                        // freed through updateBookingId, which the long press set.
                        for (int i = 0; i < infos.length; i++) {
                            for (int j = 0; j < infos[i].length; j++) {
                                Cell cell = infos[i][j];
                                cell.isPreparingCopy = false;
                                cell.isForceFlag = false;
                            }
                        }
                    } else {
                        for (int i = 0; i < infos.length; i++) {
                            for (int j = 0; j < infos[i].length; j++) {
                                Cell cell = infos[i][j];
                                cell.isPreparingCopy = false;
                                cell.isForceFlag = false;
                            }
                        }
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(OutTableActivity.this, msg);
                }
            }
        });
        //预约批量复制
        registerMsgReceiver(CommonAPI.API_APPOINT_BATCH_COPY, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                // After a successful batch copy, the doctor's list is reloaded so the copied
                // bookings appear as booked cells.
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    // On failure, the copy marks of every target cell are removed and the table
                    // redrawn, so no cell is left looking selected.
                    if (targetCellList != null && targetCellList.size() > 0) {
                        for (int j = 0; j < targetCellList.size(); j++) {
                            Cell targetCell = targetCellList.get(j);
                            targetCell.isPreparingCopy = false;
                            table.notifyDataChanged();
                        }
                    }
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String reason = baseRes.getDescr();
                        Toast.makeText(OutTableActivity.this, reason, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //预约单天复制
        registerMsgReceiver(CommonAPI.API_APPOINT_DAY_COPY, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                // A successful day copy reloads the current doctor's list, even when the copy
                // targeted another doctor.
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    // The failure tip adds the bundle's error code after a fixed text.
                    Constant.showTipInfo(OutTableActivity.this, "复制单天预约 失败: " + errorCode);
                }
            }
        });

        //院内成员单天预约列表
        registerMsgReceiver(CommonAPI.API_APPOINT_HOSPITAL_USER_DAY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The wait dialog is hidden first, so it closes on every outcome, including an
                // error thrown while filling the grid.
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    List<MyAppointInfoNew> bookList = MyEngine.singleton().getAppointMgrNew().getHospitalUserBookingList();
                    try {
                        // Ranges from the previous day or from the day grid are dropped. Then this
                        // day's bookings are laid over the member grid and the data is set
                        // directly, without the flag pair the day grid uses.
                        cellRangeList.clear();
                        genAppointData(bookList, colTitlesHospital, infosHospital, true);
                        table.setTableData(tableData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    Constant.showError(OutTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });
    }

    /**
     * Fills rowTitles from the morning start to the afternoon end, one label per interval, with
     * the end itself excluded. For example, 08:00 to 17:30 at 15 minutes gives 38 labels, 08:00
     * through 17:15.
     */
    private void updateRowTitle(WorkRestInfo workRestInfo) {
        String amStartTime = "";
        String pmEndTime = "";
        if (workRestInfo != null) {
            amStartTime = workRestInfo.getAmStartTime();
            pmEndTime = workRestInfo.getPmEndTime();
            // intervalTime keeps its previous value, 15 at the start, when no work-rest info is
            // given. Every span calculation in the class divides by it.
            intervalTime = workRestInfo.getIntervalTime();
        }
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        try {
            // With no work-rest info both strings are empty, so parsing throws, the exception is
            // swallowed and rowTitles stays empty.
            Date startTimeDate = timeFormat.parse(amStartTime);
            Date endTimeDate = timeFormat.parse(pmEndTime);
            startTime.setTime(startTimeDate);
            endTime.setTime(endTimeDate);
            while (startTime.before(endTime)) {
                rowTitles.add(timeFormat.format(startTime.getTime()));
                startTime.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {
            String msg = e.getMessage();
        }
    }

    /**
     * 存入表格数据进行显示
     * @param schedulesInfoList
     */
    private void updateTableList(List<SchedulesInfo> schedulesInfoList) throws Exception {
        // Builds the day grid from the schedule list. Column 0 holds time-label cells, and column
        // i holds schedule day i-1. A cell gets status 4 when its slot falls inside that day's
        // morning or afternoon period at the doctor's own hospital, and status 5 otherwise.
        infos = new Cell[schedulesInfoList.size() + 1][rowTitles.size()];
        colShowTitles = new String[schedulesInfoList.size() + 1];
        colTitles = new ColTitle[schedulesInfoList.size() + 1];
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        String currentDate = dayFormatDay.format(date);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        // Column 0's title is the year, a newline, then the month followed by 月. measureWidth
        // checks for the 月, and the scroll listener rewrites the title to the month of the column
        // in view.
        colShowTitles[0] = currentYear + "\n" + currentMonth + "月";

        colTitles[0] = new ColTitle(currentDate, colShowTitles[0]);

        // Time-label cells have type -1. The text format shows their time, and getResIdByCell
        // gives them no image.
        for (int j = 0; j < infos[0].length; j++) {
            String title = rowTitles.get(j);
            Cell cell = new Cell();
            cell.setTime(title);
            cell.setType(-1);
            infos[0][j] = cell;
        }

        for (int i = 1; i < infos.length; i++) {
            SchedulesInfo schedulesInfo = schedulesInfoList.get(i - 1);
            // Schedule days must be yyyy-MM-dd. A parse error aborts the whole build, and the
            // caller catches it.
            calendar.setTime(dayFormatDay.parse(schedulesInfo.getDay()));
            CalendarUtil calendarUtil = new CalendarUtil();
            String weekCN = calendarUtil.getWeekFromCalendar(calendar);
            String dayDate = calendar.get(Calendar.DAY_OF_MONTH) + "日";
            colShowTitles[i] = weekCN + "\n" + dayDate;
            colTitles[i] = new ColTitle(schedulesInfo.getDay(), colShowTitles[i]);
            for (int j = 0; j < infos[i].length; j++) {
                Cell cell = new Cell();
                int hospital = schedulesInfo.getHospitalId();
                // A day at another hospital gets only status 5 cells, with no day, time or doctor
                // set.
                if (hospitalId.intValue() != hospital) {
                    cell.setStatus(5);
                } else {
                    String title = rowTitles.get(j);
                    String[] split = title.split(":");
                    // 把当前的cell对应时间转换成分钟
                    int curCellMinute = Integer.valueOf(split[0]) * 60 + Integer.valueOf(split[1]);
                    cell.setDay(schedulesInfo.getDay());
                    cell.setTime(title);
                    cell.setDoctorId(checkedDoctorId);
                    String amStartTime = schedulesInfo.getAmPeriodTime();
                    String pmStartTime = schedulesInfo.getPmPeriodTime();
                    String[] timeS = title.split(":");
                    int hours = Integer.parseInt(timeS[0]);//小时
                    int min = Integer.parseInt(timeS[1]);//分钟
                    //   判断开始时间是上午还是下午
                    /*填充下午时间段*/
                    if (hours >= 12 && !(hours == 12 && min == 0)) {
                        if (TextUtils.isEmpty(pmStartTime)) {
                            cell.setStatus(5);
                        }else{
                            // 下午的填充cell逻辑
                            String pmStart = pmStartTime.split("-")[0];
                            String pmEnd = pmStartTime.split("-")[1];
                            String[] split1 = pmStart.split(":");
                            String[] split2 = pmEnd.split(":");
                            //把当前时间字段对应的时间转换为分钟
                            int minutePmStart = Integer.valueOf(split1[0]) * 60 + Integer.valueOf(split1[1]);
                            int minutePmEnd = Integer.valueOf(split2[0]) * 60 + Integer.valueOf(split2[1]);
                            //如果工作时间段比当前时间小，且当前时间段比下班时间小的话，点亮工作计划
                            if (minutePmStart <= curCellMinute && minutePmEnd > curCellMinute) {
                                cell.setStatus(4);
                            } else {
                                cell.setStatus(5);
                            }
                        }
                    }else{
                        /*填充上午时间段*/
                        if (TextUtils.isEmpty(amStartTime)){
                            cell.setStatus(5);
                        }else{
                            String amStart = amStartTime.split("-")[0];
                            String amEnd = amStartTime.split("-")[1];
                            String[] split1 = amStart.split(":");
                            String[] split2 = amEnd.split(":");
                            //把当前时间字段对应的时间转换为分钟
                            int minuteAmStart = Integer.valueOf(split1[0]) * 60 + Integer.valueOf(split1[1]);
                            int minuteAmEnd = Integer.valueOf(split2[0]) * 60 + Integer.valueOf(split2[1]);
                            //如果工作时间段比当前时间小，且当前时间段比下班时间小的话，点亮工作计划
                            if (minuteAmStart <= curCellMinute && minuteAmEnd > curCellMinute) {
                                cell.setStatus(4);
                            } else {
                                cell.setStatus(5);
                            }
                        }
                    }
                }
                infos[i][j] = cell;
            }
        }
        // Column 0 is measured with the config's left-column width, found by the 月 in its name;
        // every day column gets the content width. Images for each cell come from getResIdByCell.
        tableData = ArrayTableData.create("预约", colShowTitles, infos, new IDrawFormat<Cell>() {

            //自定义资源drawFormat
            TextImageDrawFormat<Cell> textImageDrawFormat = new TextImageDrawFormat<Cell>(contentWidth, contentHeight, 4, 0) {
                @Override
                protected Context getContext() {
                    return OutTableActivity.this;
                }

                @Override
                protected int[] getResourceID(Cell cell, String s, int i) {
                    return getResIdByCell(cell, s, i);
                }
            };

            @Override
            public int measureWidth(Column<Cell> column, int position, TableConfig config) {
                return column.getColumnName().contains("月") ? config.getLeftColumnWidth() : config.getContentWidth();
            }

            @Override
            public int measureHeight(Column<Cell> column, int position, TableConfig config) {
                return config.getContentHeight();
            }

            @Override
            public void draw(Canvas c, Rect rect, CellInfo<Cell> cellInfo, TableConfig config) {
                textImageDrawFormat.draw(c, rect, cellInfo, config);
            }
        });

        // Listeners and formats are attached again after each build, because tableData is a new
        // object each time.
        updateTableData();
    }

    /**
     * 院内成员预约数据构造
     */
    private void updateTableListHospital() {
        // Builds the member grid for one day. Column 0 holds the time labels, titled with the
        // MM.dd label, and there is one column per hospital user, every cell status 4 with the
        // user id set and no day. It needs rowTitles from an earlier schedule reply.
        List<UserInfo> allHospitalUserList = MyEngine.singleton().getUserMgr().getAllHospitalUserList();
        infosHospital = new Cell[allHospitalUserList.size() + 1][rowTitles.size()];
        colShowTitlesHospital = new String[allHospitalUserList.size() + 1];
        colTitlesHospital = new ColTitle[allHospitalUserList.size() + 1];
        colShowTitlesHospital[0] = myUserDate;
        colTitlesHospital[0] = new ColTitle(myUserDate, colShowTitlesHospital[0]);
        for (int j = 0; j < infosHospital[0].length; j++) {
            String title = rowTitles.get(j);
            Cell cell = new Cell();
            cell.setTime(title);
            cell.setType(-1);
            infosHospital[0][j] = cell;
        }
        for (int i = 1; i < infosHospital.length; i++) {
            UserInfo userInfo = allHospitalUserList.get(i - 1);
            colShowTitlesHospital[i] = userInfo.getName();
            // Member columns are matched to bookings by this shown name in genAppointData, so when
            // two users share a name, their bookings land in the later column.
            colTitlesHospital[i] = new ColTitle(userInfo.getName(), colShowTitlesHospital[i]);
            for (int j = 0; j < infosHospital[i].length; j++) {
                Cell cell = new Cell();
                cell.setTime(rowTitles.get(j));
                cell.setDoctorId(checkedDoctorId);
                cell.setStatus(4);
                cell.setUserId(userInfo.getUserId());
                infosHospital[i][j] = cell;
            }
        }

        tableData = ArrayTableData.create("预约", colShowTitlesHospital, infosHospital, new IDrawFormat<Cell>() {

            //自定义资源drawFormat
            TextImageDrawFormat<Cell> textImageDrawFormat = new TextImageDrawFormat<Cell>(contentWidth, contentHeight, 4, 0) {
                @Override
                protected Context getContext() {
                    return OutTableActivity.this;
                }

                @Override
                protected int[] getResourceID(Cell cell, String s, int i) {
                    return getResIdByCell(cell, s, i);
                }
            };

            @Override
            public int measureWidth(Column<Cell> column, int position, TableConfig config) {
                // Only the first column's MM.dd title contains a dot, so it alone gets the narrow
                // left width, unless a member name itself contains a dot.
                return column.getColumnName().contains(".") ? config.getLeftColumnWidth() : config.getContentWidth();
            }

            @Override
            public int measureHeight(Column<Cell> column, int position, TableConfig config) {
                return config.getContentHeight();
            }

            @Override
            public void draw(Canvas c, Rect rect, CellInfo<Cell> cellInfo, TableConfig config) {
                textImageDrawFormat.draw(c, rect, cellInfo, config);
            }
        });

        updateTableData();
    }

    /**
     * Shared setup for both grids. The text of a cell is its time for type -1 cells and its
     * content info otherwise, so free and unavailable cells show no text.
     */
    private void updateTableData() {
        IFormat<Cell> format = new IFormat<Cell>() {
            @Override
            public String format(Cell cell) {
                if (cell.getType() == -1) {
                    return cell.getTime();
                } else if (!TextUtils.isEmpty(cell.getContentInfo())) {
                    return cell.getContentInfo();
                }
                return "";
            }
        };

        table.setOnItemClickListener(new SmartTable.OnItemClickListener() {
            @Override
            public void onClick(int col, int row) {
                cellItemClick(row, col);
            }
        });
        /*表格长按监听事件*/
        table.setOnItemLongClickListener(new SmartTable.OnItemLongClickListener() {
            @Override
            public void onLongClick(int col, int row) {
                cellItemLongClick(col, row);
            }
        });

        table.setOnScrollListener(new SmartTable.OnScrollListener() {
            @Override
            public void onScroll(int offset, int column) {
                // Only on the doctor tab, the first column's title follows the month of the column
                // the scroll reports. For example, scrolling into a column of the next month
                // raises the month number shown. A bad index or parse is only printed.
                if (mRb1.isChecked()) {
                    try {
                        ColTitle colTitle = colTitles[column];
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dayFormatDay.parse(colTitle.getDay()));
                        int currentYear = calendar.get(Calendar.YEAR);
                        int currentMonth = calendar.get(Calendar.MONTH) + 1;
                        colShowTitles[0] = currentYear + "\n" + currentMonth + "月";
                        colTitles[0] = new ColTitle(colTitle.getDay(), colShowTitles[0]);
                        tableData.getArrayColumns().get(0).setColumnName(colShowTitles[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Fixing column 0 keeps the time labels in view while the days scroll sideways.
        // moveToToday relies on the day columns starting right after it.
        tableData.setTitleDrawFormat(new CustomTitleDrawFormat(this, DrawUtils.showTitleWidth));
        tableData.setFormat(format);
        tableData.getColumns().get(0).setFixed(true);
        tableData.setShowCountU(true);
        table.getConfig().setCountBackground(new CustomCountBackgroundFormat(OutTableActivity.this));
    }

    /**
     * Opens the doctor picker under the given view, shows the overlay and flips the arrow icons;
     * the dismiss listener reverses all three. Each call stores a new popup in mCustomPopWindow,
     * which also holds the force list and the day-copy sheet, so the first tab's toggle check
     * looks at whichever popup opened last.
     */
    private void showSelectWindow(View v, boolean isFlag) {
        //popview设置
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);
        // isFlag true hides the picker's bottom view. Both callers in this class pass true.
        handleTitleLogic(contentView, isFlag);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)// 设置宽高
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                        // The copy bar's doctor label shows the same open or closed arrow as the
                        // tab while copy mode is on.
                        if (tvSwitchDoctor != null) {
                            updateCopyAppointTitle(checkedDoctorName, R.mipmap.ic_arrow_down_black);
                        }

                    }
                }).setFocusable(true)
                .create()
                .showAsDropDown(v);//显示PopupWindow
        masking.setVisibility(View.VISIBLE);
        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_up, 0);
        if (tvSwitchDoctor != null) {
            updateCopyAppointTitle(checkedDoctorName, R.mipmap.ic_arrow_up_black);
        }
    }


    /**
     * Lays the department and doctor items in a five-column grid. Picks go to this activity's
     * onTitleItemClick, which switches the loaded doctor.
     */
    private void handleTitleLogic(View v, boolean isFlag) {
        RecyclerView rv_selected_title = (RecyclerView) v.findViewById(R.id.rv_select);
        //每行5个，科室标题占满一行
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        View viewBottom = v.findViewById(R.id.view_pop_bottom);
        if (isFlag) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        // Department titles take all 5 spans and doctors take 1. For example, a department with 7
        // doctors shows a title row, then a row of 5 and a row of 2.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 5;
                } else {
                    return 1;
                }
            }
        });

        rv_selected_title.setLayoutManager(gridLayoutManager);
        //设置适配器
        TitleAdapter titleAdapter = new TitleAdapter(this, mDepDoctorItems);
        titleAdapter.setOnTitleItemClickListener(this);
        rv_selected_title.setAdapter(titleAdapter);
    }

    /**
     * Opens a year-month-day picker that starts on the member tab's day, or on today when that day
     * does not parse. The layout's own confirm view calls returnData, which delivers the picked
     * date to onTimeSelect.
     */
    private void showDatePickerView() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dayFormatDay.parse(myUserDateDay));
        } catch (Exception e) {
            calendar.setTime(new Date());
        }
        pvTime = new TimePickerView.Builder(this,
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Both date forms are updated together: MM.dd for the column title and
                        // yyyy-MM-dd for the request.
                        myUserDate = dayFormatDayMyUser.format(date);
                        myUserDateDay = dayFormatDay.format(date);
                        pvTime.dismiss();
                        // The time column is renamed to the picked "MM.dd" date, the member
                        // cells are rebuilt empty, and that day's member appointments are
                        // requested.
                        colShowTitles[0] = myUserDate;
                        colTitles[0] = new ColTitle(myUserDateDay, colShowTitles[0]);
                        tableData.getArrayColumns().get(0).setColumnName(colShowTitles[0]);
                        updateTableListHospital();
                        MyEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                    }
                })
                .setLayoutRes(R.layout.popwindow_date_select, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvTime.returnData();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(calendar)
                .setLabel("", "", "", "", "", "")
                .build();
        pvTime.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a pick in the top doctor picker. The popup and overlay close, the picked item
     * becomes the loaded doctor, and its schedule is requested, which rebuilds the day grid. A
     * department title item carries an empty id, so picking one requests an empty doctor id.
     */
    @Override
    public void onTitleItemClick(int position) {
        if (mDepDoctorItems != null && mDepDoctorItems.size() > 0) {
            mCustomPopWindow.dissmiss();
            masking.setVisibility(View.GONE);
            DeptDoctorItem deptDoctorItem = mDepDoctorItems.get(position);
            checkedDoctorId = deptDoctorItem.doctorId;
            checkedDoctorName = deptDoctorItem.value;
            String curDoctorId = MyEngine.singleton().getConfig().getDoctorID();
            // The patient list is requested for the logged-in doctor, not for the one just picked.
            MyEngine.singleton().getUserMgr().getPatientList(curDoctorId, 0L, true, "");
            updateTitle();
            String showText = deptDoctorItem.value;
            // The title bar shows the appointment label followed by the picked name, and the copy
            // bar's label shows the same name with a closed arrow.
            mTitleBar.setTitle(getString(R.string.appointment) + showText);
            updateCopyAppointTitle(showText, R.mipmap.ic_arrow_down_black);
            MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
            // A fresh range list keeps the previous doctor's merged spans off the new grid.
            cellRangeList = new ArrayList<>();
        }
    }

    private void updateTitle() {
        mRb1.setText("预约" + checkedDoctorName);
    }

    //更新主页面 头部标题
    private void updateCopyAppointTitle(String checkedDoctorName, int iconRight) {
        // Sets the copy bar's doctor label. The icon goes on the left and is swapped between up
        // and down arrows to show whether the picker is open.
        tvSwitchDoctor.setText(checkedDoctorName);
        tvSwitchDoctor.setCompoundDrawablesWithIntrinsicBounds(iconRight, 0, 0, 0);

    }

    /**
     * Id of the booking or occupancy last opened for editing, long-pressed, or picked from the
     * force list. The next genAppointData or genOccupancyData frees the start cell holding this
     * id, so a moved or removed entry leaves no old content. It is not cleared after use.
     */
    private String updateBookingId;
    /**
     * Merged spans of the current grid, shared by appointments, occupancies and copy-mode marks,
     * and passed to tableData as user cell ranges.
     */
    private List<CellRange> cellRangeList;
    /**
     * Set when each placement pass finishes. The first reply to find both set attaches the data
     * and scrolls to today, then clears both.
     */
    private boolean genAppointFinishFlag = false;
    private boolean genOccupyFinishFlag = false;
    /**
     * Set by the add, update, cancel and copy handlers so that the next placement reply attaches
     * the data once.
     */
    private boolean isUpdate = false;

    /**
     * 更新表格 占用逻辑
     * @param occupancyInfoList
     */
    private void genOccupancyData(List<OccupancyInfo> occupancyInfoList) {
        // Lays occupancies over the day grid. First, the start cell of the entry being edited is
        // freed and its merged range removed, then each occupancy is written into the cell at its
        // day and start row. Only that start cell carries status 3 and the data; the rest of the
        // span is covered by a merged range.
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (int i = 1; i < infos.length; i++) {
                for (int j = 0; j < infos[i].length; j++) {
                    Cell cell = infos[i][j];
                    if (cell.getBookingId() != null) {
                        if (cell.getBookingId().equals(updateBookingId)) {
                            cell.setStatus(4);
                            cell.setContentInfo("");
                            for (CellRange cellRange : cellRangeList) {
                                // Only a range that starts exactly at the freed cell is removed,
                                // and the loop stops after the first one because the list was just
                                // changed.
                                if (cellRange.getFirstCol() == i && cellRange.getFirstRow() == j) {
                                    cellRangeList.remove(cellRange);
                                    break;
                                }
                            }

                        }
                    }
                }
            }

        }
        String occupy = null;
        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
        // The manager's list is read again only for this null check; the loop below runs over the
        // argument.
        if (mOccupancyInfoList == null) {
            return;
        }
        for (OccupancyInfo occupancyInfo : occupancyInfoList) {
            occupy = "";
            String occupyDay = occupancyInfo.getOccupyDay();
            String occupyStartTime = occupancyInfo.getOccupyStartTime();
            String occupyEndTime = occupancyInfo.getOccupyEndTime();
            int occupyDuration = occupancyInfo.getOccupyDuration();
            int occupyDurationTemp = occupyDuration;
            int currentColumn = -1;
            // The last column with a matching day wins. An occupancy on a day outside the grid is
            // skipped.
            for (int i = 0; i < colTitles.length; i++) {
                ColTitle colTitle = colTitles[i];
                if (colTitle.getDay().equals(occupyDay)) {
                    currentColumn = i;
                }
            }
            if (currentColumn == -1) {
                continue;
            }
            for (int j = 0; j < rowTitles.size(); j++) {
                String lowStartTime = rowTitles.get(j);
                // Start times are compared by their first five characters, so 09:30:00 matches the
                // 09:30 row. A start that falls between rows matches no row, and the occupancy is
                // not shown.
                if (lowStartTime.equals(occupyStartTime.substring(0, 5))) {
                    // The span rounds down. For example, 60 minutes at a 15-minute interval gives
                    // 4 rows, 09:30 to 10:15, while 50 minutes gives 3.
                    int needRowSpan = occupyDurationTemp / intervalTime;
                    Cell cell = infos[currentColumn][j];
                    cell.setIntervalTime(occupyDuration);
                    cell.setBookingId(occupancyInfo.getId());
                    cell.setStatus(3);
                    String descr = occupancyInfo.getDescr();
                    cell.setDescr(descr);
                    Integer occupyType = occupancyInfo.getType();
                    cell.setOccupyType(occupyType);
                    // Type codes start at 1: type 1 picks the first label and type 7 the last. Any
                    // other value, or null, leaves the label empty.
                    String[] occupyTypeArray = {"调休",
                            "年假",
                            "外出",
                            "培训",
                            "文案",
                            "会议",
                            "其他"};
                    for (int k = 0; k < occupyTypeArray.length; k++) {
                        if (occupyType != null && occupyType.intValue() - 1 == k) {
                            occupy = occupyTypeArray[k];
                        }
                    }
                    if (TextUtils.isEmpty(descr)) {
                        descr = "";
                    }
                    // The content is the label, a newline, then the description, so an occupancy
                    // without a description shows the label over an empty line.
                    cell.setContentInfo(occupy + "\n" + descr);

                    if (needRowSpan > 1) {
                        CellRange cellRange = new CellRange(j, j + needRowSpan - 1, currentColumn, currentColumn);
                        boolean isExist = false;
                        // A new range is skipped when an existing range in the same column covers
                        // all its rows, so reloads do not stack duplicates. A range that overlaps
                        // only partly is still added.
                        for (CellRange preRange : cellRangeList) {
                            if (preRange.getFirstRow() <= cellRange.getFirstRow()
                                    && preRange.getFirstCol() == cellRange.getFirstCol()
                                    && preRange.getLastRow() >= cellRange.getLastRow()
                                    && preRange.getLastCol() == cellRange.getLastCol()) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            cellRangeList.add(cellRange);
                        }
                    }
                }
            }
        }
        // Appointments and occupancies share one range list, so this call and the one in
        // genAppointData both pass the full set.
        tableData.setUserCellRange(cellRangeList);
        genOccupyFinishFlag = true;
    }

    /**
     * 更新表格 预约逻辑
     * @param mMyAppointInfoNews  预约列表  List<MyAppointInfoNew>
     * @param colTitles           表格标题  ColTitle[]
     * @param infos                       Cell[][]
     * @param isMemberAppoint     是否院内成员预约  boolean
     * @throws Exception
     */
    private void genAppointData(List<MyAppointInfoNew> mMyAppointInfoNews, ColTitle[] colTitles, Cell[][] infos, boolean isMemberAppoint) throws Exception {
        // Lays appointments over the grid it is given, either the day grid or the member grid. On
        // the day grid it first groups overlapping entries: each entry is compared with a running
        // window built from earlier entries, and overlapping ones share one group id in
        // appointInfoId and get isForceFlag on their rows. Then each entry is written into its
        // start cell as status 1, with a merged range when it spans several rows.
        if (!TextUtils.isEmpty(updateBookingId)) {
            // The freed start cell is set back to status 4 with empty content, but its other
            // fields and force flag keep their old values.
            for (int i = 1; i < infos.length; i++) {
                for (int j = 0; j < infos[i].length; j++) {
                    Cell cell = infos[i][j];
                    if (cell.getBookingId() != null) {
                        if (cell.getBookingId().equals(updateBookingId)) {
                            cell.setStatus(4);
                            cell.setContentInfo("");
                            for (CellRange cellRange : cellRangeList) {
                                if (cellRange.getFirstCol() == i && cellRange.getFirstRow() == j) {
                                    cellRangeList.remove(cellRange);
                                    break;
                                }
                            }

                        }
                    }
                }
            }
        }

        // With no list, only the reset above runs. The finish flag stays unset, so the first-load
        // pair is not completed by this call.
        if (mMyAppointInfoNews == null) {
            return;
        }
        // column and row carry over from one entry to the next. When an entry's day or start
        // matches nothing, they keep the previous entry's values.
        int column = 0;
        int row = 0;
        int openColumn = -1;
        String preStartTime = "";
        String preEndTime = "";
        for (int i = 0; i < mMyAppointInfoNews.size(); i++) {
            MyAppointInfoNew myAppointInfoNew = mMyAppointInfoNews.get(i);
            TaskInfo taskInfo = myAppointInfoNew.getTaskInfo();
            String day = myAppointInfoNew.getDay();
            String startTime = myAppointInfoNew.getStartTime();
            String endTime = myAppointInfoNew.getEndTime();
            Integer duration = myAppointInfoNew.getDuration();

            if (!isMemberAppoint) {
                // The first entry opens the window, becomes its own group, and has the force flags
                // over its rows cleared, since a previous load may have set them.
                if (TextUtils.isEmpty(preEndTime) || TextUtils.isEmpty(preStartTime)) {
                    preStartTime = day + " " + startTime;
                    preEndTime = day + " " + endTime;
                    myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                    for (int k = 0; k < colTitles.length; k++) {
                        // As in the other lookups, the last column with a matching day wins.
                        column = colTitles[k].getDay().equals(day) ? k : column;
                    }
                    for (int k = 0; k < rowTitles.size(); k++) {
                        row = startTime.substring(0, 5).equals(rowTitles.get(k)) ? k : row;
                    }
                    // A null duration clears no rows. Otherwise the span is cut off at the last
                    // row, so a booking running past the grid stays inside the array.
                    int durationRowIndex = duration != null ? duration / intervalTime : 0;
                    for (int z = 0; z < durationRowIndex && row + z < rowTitles.size(); z++) {
                        infos[column][row + z].isForceFlag = false;
                    }
                } else {
                    // All four times are parsed with the full date-time pattern, so an entry whose
                    // day or times do not fit it throws, and the caller prints the exception.
                    Date preStart = dateFormat.parse(preStartTime);
                    Date preEnd = dateFormat.parse(preEndTime);
                    Date curStart = dateFormat.parse(day + " " + startTime);
                    Date curEnd = dateFormat.parse(day + " " + endTime);
                    // 与上一条预约时间重叠时标记为强制预约
                    if (preEnd.getTime() > curStart.getTime() && preStart.getTime() < curEnd.getTime()) {
                        if (curEnd.getTime() > preEnd.getTime()) {
                            preEndTime = day + " " + endTime;
                        }
                        // The group id comes from the previous entry, which already carries the
                        // group's first id, so every entry in a chain of overlaps shares one id.
                        myAppointInfoNew.setAppointInfoId(mMyAppointInfoNews.get(i - 1).getAppointInfoId());
                        if (duration != null) {
                            for (int k = 0; k < colTitles.length; k++) {
                                ColTitle colTitle = colTitles[k];
                                if (colTitle.getDay().equals(day)) {
                                    column = k;
                                }
                            }
                            for (int k = 0; k < rowTitles.size(); k++) {
                                String rowTime = rowTitles.get(k);
                                if (!TextUtils.isEmpty(rowTime) && rowTime.equals(myAppointInfoNew.getStartTime().substring(0, 5))) {
                                    row = k;
                                }
                            }
                            // The current entry's rows are flagged. For example, 45 minutes
                            // starting at 09:30 flags 09:30, 09:45 and 10:00.
                            int durationRowIndex = duration / intervalTime;
                            for (int z = 0; z < durationRowIndex && row + z < rowTitles.size(); z++) {
                                Cell cell = infos[column][row + z];
                                cell.isForceFlag = true;
                            }
                            // The previous entry's rows are flagged too. They are found by its
                            // start time, in the column located for the current entry.
                            MyAppointInfoNew pre = mMyAppointInfoNews.get(i - 1);
                            for (int k = 0; k < rowTitles.size(); k++) {
                                String rowTime = rowTitles.get(k);
                                if (!TextUtils.isEmpty(rowTime) && rowTime.equals(pre.getStartTime().substring(0, 5))) {
                                    row = k;
                                }
                            }
                            if (pre != null) {
                                Integer preDuration = pre.getDuration();
                                if (preDuration != null) {
                                    int appointNeedCellMerge = preDuration / intervalTime;
                                    for (int z = 0; z < appointNeedCellMerge && row + z < rowTitles.size(); z++) {
                                        Cell cell = infos[column][row + z];
                                        cell.isForceFlag = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // An entry that does not overlap starts a new window and a new group under
                        // its own id.
                        preStartTime = day + " " + startTime;
                        preEndTime = day + " " + endTime;
                        myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                        if (duration != null) {
                            for (int k = 0; k < colTitles.length; k++) {
                                ColTitle colTitle = colTitles[k];
                                if (colTitle.getDay().equals(day)) {
                                    column = k;
                                }
                            }
                            for (int k = 0; k < rowTitles.size(); k++) {
                                String rowTime = rowTitles.get(k);
                                if (!TextUtils.isEmpty(rowTime) && rowTime.equals(myAppointInfoNew.getStartTime().substring(0, 5))) {
                                    row = k;
                                }
                            }
                            // The same span is cleared of the force flag here, because a
                            // non-overlapping entry may sit on cells that were flagged by an
                            // earlier load. Stopping at the last row keeps row+z inside infos.
                            int durationRowIndex = duration / intervalTime;
                            for (int z = 0; z < durationRowIndex; z++) {
                                if (row + z >= rowTitles.size()) {
                                    break;
                                }
                                Cell cell = infos[column][row + z];
                                cell.isForceFlag = false;
                            }
                        }
                    }
                }
            }
            // Placement runs for every entry on both grids. The member grid finds its column by
            // the user's name, and the day grid finds it by the day.
            openColumn = -1;
            if (isMemberAppoint) {
                /*院内成员预约*/
                UserInfo userInfo = myAppointInfoNew.getUserInfo();
                if (userInfo != null) {
                    String memberName = userInfo.getName();
                    for (int k = 0; k < colTitles.length; k++) {
                        ColTitle colTitle = colTitles[k];
                        if (colTitle.getShowValue().equals(memberName)) {
                            openColumn = k;
                        }
                    }
                }
            } else {
                for (int k = 0; k < colTitles.length; k++) {
                    ColTitle colTitle = colTitles[k];
                    if (colTitle.getDay().equals(day)) {
                        openColumn = k;
                    }
                }
            }

            Integer serviceDuration = null;
            // The loop does nothing unless a column matched and a duration is given, so such
            // entries are grouped but not drawn.
            for (int k = 0; openColumn > -1 && duration != null && k < rowTitles.size(); k++) {
                String rowTime = rowTitles.get(k);
                String substring = startTime.substring(0, 5);
                if (!TextUtils.isEmpty(rowTime) && rowTime.equals(substring)) {
                    // The span is computed the same way as for occupancies, rounding down by
                    // intervalTime.
                    int needRowSpan = duration / intervalTime;
                    Cell cell = infos[openColumn][k];
                    cell.setStatus(1);
                    /*首诊状态标识*/
                    Integer firstFlag = myAppointInfoNew.getFirstFlag();
                    if (firstFlag != null) {
                        cell.setFirstFlag(firstFlag);
                    }
                    if (taskInfo != null) {
                        String rehabPackageId = taskInfo.getRehabPackageId();
                        if (!TextUtils.isEmpty(rehabPackageId)) {
                            cell.setRehabPackageId(rehabPackageId);
                        }
                        serviceDuration = taskInfo.getServiceDuration();
                    }
                    cell.setStatus(1);
                    cell.setTaskInfo(myAppointInfoNew.getTaskInfo());
                    // The cell stores the group id set in the first pass. Tapping a force-flagged
                    // cell uses it to list the whole group.
                    cell.setBookingOverlapId(myAppointInfoNew.getAppointInfoId());
                    cell.setIntervalTime(duration);
                    cell.setBookingId(myAppointInfoNew.getId());
                    cell.setUserId(myAppointInfoNew.getUserId());

                    cell.setAppointStatus(myAppointInfoNew.getStatus());
                    cell.setDescr(myAppointInfoNew.getDescr());
                    cell.setDoctorName(myAppointInfoNew.getDoctorName());
                    cell.setDoctorId(myAppointInfoNew.getDoctorId());
                    UserInfo userInfo = myAppointInfoNew.getUserInfo();
                    if (userInfo != null) {
                        String memberName = userInfo.getName();
                        cell.setMemberName(memberName);
                        cell.setPatientType(userInfo.getType());
                        String uid = userInfo.getUid();
                        cell.setPatientUid(uid);
                        cell.setAppointDuration(myAppointInfoNew.getDuration() + "");
                        // The appointment's type replaces the user's own type set just above.
                        // getResIdByCell and the tap check both read this value, where type 1
                        // cannot be edited from here.
                        Integer patientType = myAppointInfoNew.getType();
                        cell.setPatientType(patientType);
                        if (serviceDuration != null) {
                            cell.setServiceDuration(serviceDuration);
                        }
                        // Units are service minutes divided by 15, so 45 minutes shows 3 U.
                        // Member-grid cells show the doctor name and units; day-grid cells show
                        // the member name, units and uid, with the uid left empty when there is
                        // none.
                        if (isMemberAppoint) {
                            cell.setContentInfo(myAppointInfoNew.getDoctorName() + "\n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U");
                        } else if (uid == null) {
                            uid = "";
                            if (serviceDuration != null) {
                                cell.setContentInfo(memberName + "\n " + (serviceDuration / 15) + " U\n " + uid);
                            } else {
                                cell.setContentInfo(memberName + "\n 0U\n " + uid);
                            }
                        } else {
                            if (serviceDuration != null) {
                                cell.setContentInfo(memberName + "\n " + (serviceDuration / 15) + " U\n " + uid);
                            } else {
                                cell.setContentInfo(memberName + "\n 0U\n " + uid);
                            }
                        }
                        // Task items are stored only when user info is present, because this whole
                        // block depends on it.
                        if (taskInfo != null) {
                            cell.setBookingItemInfoList(taskInfo.getTaskItemList());
                        }
                        if (isMemberAppoint) {
                            cell.setContentInfo(myAppointInfoNew.getDoctorName() + "\n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U");
                        }
                    }

                    // Same containment check as for occupancies, so a reload does not add a second
                    // range for an unchanged booking.
                    if (needRowSpan > 1) {
                        CellRange cellRange = new CellRange(k, k + needRowSpan - 1, openColumn, openColumn);
                        boolean isExist = false;
                        for (CellRange preRange : cellRangeList) {
                            if (preRange.getFirstRow() <= cellRange.getFirstRow()
                                    && preRange.getFirstCol() == cellRange.getFirstCol()
                                    && preRange.getLastRow() >= cellRange.getLastRow()
                                    && preRange.getLastCol() == cellRange.getLastCol()) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            cellRangeList.add(cellRange);
                        }
                    }
                }
            }
        }
        // The flag is set even when no entry matched a cell, so a list of bookings outside the
        // grid still completes the first-load pair.
        tableData.setUserCellRange(cellRangeList);
        genAppointFinishFlag = true;
    }

    int contentWidth;
    int contentHeight;
    private int bottomWindowHeight;

    /**
     * Returns three drawable ids for the draw format: background, package marker and overlap
     * marker, where 0 means none. Status 4 shows a highlight only while the cell is marked for
     * copy, status 5 shows a fixed icon, status 3 shows the occupancy background, and status 1
     * shows images only while the booking is NOSTART.
     */
    private int[] getResIdByCell(Cell cell, String str, int target) {
        int resId = 0;
        int res = 0;
        int res2 = 0;
        int[] resArr = new int[3];
        int type = cell.getType();
        String rehabPackageId;
        rehabPackageId = cell.getRehabPackageId();
        if (type == -1) {
            resArr[0] = 0;
        } else {
            int status = cell.getStatus();
            if (status == 4) {
                if (cell.isPreparingCopy) {
                    resArr[0] = R.drawable.bg_table_item_prepar_copy;
                } else {
                    resArr[0] = 0;
                }
            } else if (status == 5) {
                resArr[0] = R.mipmap.ic_table_have_do_new;
            } else if (status == 1) {
                Integer patientType = cell.getPatientType();
                // A booked cell without a patient type is drawn blank.
                if (patientType == null) {
                    resArr[0] = 0;
                    return resArr;
                }
                // Patient type 1 and every other type get different not-arrived backgrounds. Both
                // add the package marker when a rehab package id is set, and the overlap marker
                // when the cell is force-flagged.
                if (patientType == 1) {
                    Integer appointStatus = cell.getAppointStatus();
                    if (appointStatus == BizConsts.BookingStatusEnum.NOSTART.getValue()) {
                        res = R.drawable.bg_table_item_appoint_not_arrived;
                        if (!TextUtils.isEmpty(rehabPackageId)) {
                            res2 = R.mipmap.ic_flag_package;
                        }
                        if (cell.isForceFlag) {
                            resId = R.mipmap.ic_flag_overlap;
                        }
                    }
                } else {
                    Integer appointStatus = cell.getAppointStatus();
                    if (appointStatus == BizConsts.BookingStatusEnum.NOSTART.getValue()) {
                        res = R.drawable.bg_table_item_appoint_outpatient_not_arrived;
                        if (!TextUtils.isEmpty(rehabPackageId)) {
                            res2 = R.mipmap.ic_flag_package;
                        }
                        if (cell.isForceFlag) {
                            resId = R.mipmap.ic_flag_overlap;
                        }
                    }
                }
                // Booked cells whose status is not NOSTART get zeros in all three slots, so only
                // their text is drawn.
                resArr[0] = res;
                resArr[1] = res2;
                resArr[2] = resId;
            } else if (cell.getStatus() == 3) {
                resArr[0] = R.drawable.bg_table_item_occupy;
            }
        }
        return resArr;
    }

    /**
     * Duration of the last copy target, parsed from the source cell's appointDuration and sent as
     * the request's duration.
     */
    private int bookDuration;
    /**
     * Copy mode flag. refreshTopTitle sets it, and the copy bar's cancel or confirm clears it.
     */
    private boolean isCopyFlag = false;
    /**
     * Set when a doctor is picked from the copy bar. Once set it stays true for the rest of the
     * activity, so later copies and long presses use checkedDoctorId as the doctor.
     */
    private boolean isCopyToAnotherDoctor = false;
    private int intervalTime = 15;
    /**
     * Copy requests waiting for confirmation, one per marked target span.
     */
    private List<MyAppointInfoNew> myAppointInfoNews = new ArrayList<>();
    /**
     * Cell from the last long press, used as the copy source while copy mode is on.
     */
    private Cell newCell;

    /**
     * Handles a tap. In copy mode, the newCell source is either copied onto the tapped free span,
     * which is marked, or an already marked span is unmarked when tapped again. Otherwise, a
     * force-flagged cell opens the list of its overlap group, and any other cell opens the add,
     * edit or occupancy screen by its status. The member tab reads infosHospital and the doctor
     * tab reads infos.
     */
    private void cellItemClick(int column, int row) {
        Cell cell = mRb1.isChecked() ? infos[column][row] : infosHospital[column][row];
        Integer patientType = cell.getPatientType();
        // Cells whose patient type is 1 are refused before any mode is checked.
        if (patientType != null && patientType == 1) {
            Toast.makeText(OutTableActivity.this, "只能操作门诊会员", Toast.LENGTH_SHORT).show();
            return;
        }
        Cell tempCellData = newCell;
        MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
        TaskInfo taskInfo = new TaskInfo();
        Cell targetCell;
        if (mRb1.isChecked()) {
            targetCell = infos[column][row];
        } else {
            targetCell = infosHospital[column][row];
        }
        if (isCopyFlag) {
            String appointDuration = tempCellData.getAppointDuration();
            // The tapped cell must be free (status 4). A booked, occupied or unavailable cell is
            // refused with a message; a marked cell on a free slot passes and is unmarked further
            // down.
            if (cell.getStatus() != 4) {
                if (cell.getStatus() == 1) {
                    Toast.makeText(OutTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                    return;
                } else if (targetCell.isPreparingCopy) {
                    Toast.makeText(OutTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                    return;
                } else if (cell.getStatus() == 3) {
                    Toast.makeText(OutTableActivity.this, "已占用", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Constant.showTipInfo(OutTableActivity.this, getString(R.string.cannot_be_booked));
                    return;
                }
            } else {
                List<Boolean> booleans = new ArrayList<>();
                // The target span uses the source's duration. Example: a source of "45" with a
                // 15-minute interval needs the clicked row and the next 2 rows. targetCell ends
                // at the last of them, or at the first one that is not free.
                int needRowSpan = Integer.parseInt(appointDuration) / intervalTime;
                Cell cell1;
                if (mRb1.isChecked()) {
                    for (int i = 0; i < needRowSpan; i++) {
                        // A span that runs past the last row is refused, for example a 60-minute
                        // source tapped on the second-to-last row.
                        if (row + i >= infos[column].length) {
                            Constant.showTipInfo(OutTableActivity.this, getString(R.string.cannot_be_booked));
                            return;
                        }
                        targetCell = infos[column][row + i];
                        boolean flag = targetCell.isPreparingCopy;
                        booleans.add(flag);
                        // booleans records the copy mark of each row checked. The loop stops after
                        // recording the first row that is not free, and targetCell is left on that
                        // row.
                        if (targetCell.getStatus() != 4) break;
                    }
                } else if (mRb2.isChecked()) {
                    for (int i = 0; i < needRowSpan; i++) {
                        if (row + i >= infosHospital[column].length) {
                            Constant.showTipInfo(OutTableActivity.this, getString(R.string.cannot_be_booked));
                            return;
                        }
                        targetCell = infosHospital[column][row + i];
                        boolean flag = targetCell.isPreparingCopy;
                        booleans.add(flag);
                        if (targetCell.getStatus() != 4) break;
                    }
                }
                Cell[] rowTitleDatas = null;
                if (mRb1.isChecked()) {
                    rowTitleDatas = infos[column];
                } else if (mRb2.isChecked()) {
                    rowTitleDatas = infosHospital[column];
                }
                // The column is scanned from row 1 for the cell with targetCell's day and time.
                // Member cells have no day, so TextUtils.equals matches them on time alone. A span
                // whose rows are partly marked and partly unmarked is refused, so a new mark
                // cannot half-cover an existing one.
                for (int j = 1; j < rowTitleDatas.length; j++) {
                    cell1 = rowTitleDatas[j];
                    if (TextUtils.equals(cell1.getDay(), targetCell.getDay()) && cell1.getTime().equals(targetCell.getTime())) {
                        if (cell1.getStatus() != 4) {
                            if (cell1.getStatus() == 1) {
                                Constant.showTipInfo(OutTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            }
                            if (targetCell.isPreparingCopy) {
                                Constant.showTipInfo(OutTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            } else if (cell1.getStatus() == 3) {
                                Constant.showTipInfo(OutTableActivity.this, getString(R.string.already_booked));
                                return;
                            } else {
                                Constant.showTipInfo(OutTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            }
                        } else {
                            if (booleans.get(0) && booleans.contains(false) && booleans.contains(true)) {
                                Constant.showTipInfo(OutTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            } else if (targetCell.isPreparingCopy && booleans.contains(false) && booleans.contains(true)) {
                                Constant.showTipInfo(OutTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            }
                            continue;
                        }
                    }
                }

                int rowSpan = 0;
                if (appointDuration != null) {
                    rowSpan = Integer.parseInt(appointDuration) / intervalTime;
                }
                // When targetCell is already marked, the tap unmarks it: the source span's rows
                // from the tapped row lose their marks, the range starting at this cell is
                // removed, and pending copies with this day and start time are dropped.
                if (targetCell.isPreparingCopy) {
                    targetCancelCellList.clear();
                    for (int k = 0; k < rowSpan; k++) {
                        Cell c = mRb1.isChecked() ? infos[column][row + k] : infosHospital[column][row + k];
                        c.isPreparingCopy = false;
                        c.isFirst = false;
                        targetCancelCellList.add(c);
                    }
                    for (int cell1RangeSize = 0; cell1RangeSize < cellRangeList.size(); cell1RangeSize++) {
                        CellRange cellRange = cellRangeList.get(cell1RangeSize);
                        if (cellRange.getFirstCol() == column && cellRange.getFirstRow() == row) {
                            cellRangeList.remove(cellRange);
                            break;
                        }
                    }
                    table.notifyDataChanged();
                    /*取消选中的格子从待复制列表中移除*/
                    if (targetCancelCellList != null && targetCancelCellList.size() > 0) {
                        for (int i = 0; i < targetCancelCellList.size(); i++) {
                            Cell cancelCell = targetCancelCellList.get(i);
                            // The pending list is walked backwards, so a removal does not shift
                            // entries that have not been read yet.
                            for (int j = myAppointInfoNews.size() - 1; j >= 0; j--) {
                                MyAppointInfoNew copyAppointInfo = myAppointInfoNews.get(j);
                                String day = copyAppointInfo.getDay();
                                String startTime = copyAppointInfo.getStartTime();
                                if (day.equals(cancelCell.getDay()) && startTime.equals(cancelCell.getTime() + ":00"))
                                    myAppointInfoNews.remove(copyAppointInfo);
                            }
                        }
                    }
                    return;
                }
                // From here a new copy request is built from the source cell, placed at the tapped
                // cell's day and row time.
                String descr = tempCellData.getDescr();
                if (!TextUtils.isEmpty(descr)) {
                    myAppointInfoNew.setDescr(descr);
                }
                // An empty group id is sent with every copied booking.
                myAppointInfoNew.setAppointInfoId("");
                taskInfo.setTaskItemList(tempCellData.getBookingItemInfoList());
                taskInfo.setServiceDuration(Integer.valueOf(appointDuration));
                myAppointInfoNew.setUserId(tempCellData.getUserId());
                // After a doctor is picked from the copy bar, the copy is booked for the loaded
                // doctor instead of the source's doctor.
                if (isCopyToAnotherDoctor) {//判断是否复制到其他医生
                    myAppointInfoNew.setDoctorId(checkedDoctorId);
                } else {
                    myAppointInfoNew.setDoctorId(tempCellData.getDoctorId());
                }
                String userName = tempCellData.getMemberName();
                UserInfo userInfo = new UserInfo();
                userInfo.setName(userName);
                userInfo.setUid(tempCellData.getPatientUid());
                myAppointInfoNew.setUserInfo(userInfo);
                // A day not in yyyy-MM-dd form is read as month.day and given the current year, so
                // MM.dd becomes yyyy-MM-dd. A cell without a day leaves the request's day unset.
                String day = cell.getDay();
                if (!TextUtils.isEmpty(day)) {
                    boolean isFormat = checkDate(day, "yyyy-MM-dd");
                    if (!isFormat) {
                        String[] dateArr = day.split("\\.");
                        myAppointInfoNew.setDay(DateUtil.getYear() + "-" + dateArr[0] + "-" + dateArr[1]);
                    } else {
                        myAppointInfoNew.setDay(cell.getDay());
                    }
                }
                // The start is the tapped row's title plus seconds, for example 09:30 becomes
                // 09:30:00, which is the form the unmark step matches.
                String beginTime = cell.getTime() + ":00";
                myAppointInfoNew.setStartTime(beginTime);
                if (appointDuration != null) {
                    bookDuration = Integer.parseInt(appointDuration);
                }

                myAppointInfoNew.setTaskInfo(taskInfo);
                myAppointInfoNew.setDuration(bookDuration);
                Integer patientType1 = tempCellData.getPatientType();
                myAppointInfoNew.setType(patientType1);
                if (!TextUtils.isEmpty(descr)) {
                    tempCellData.setDescr(descr);
                }
                // The source's details are copied onto targetCell, which the scan above left on
                // the last row it checked.
                targetCell.setIntervalTime(bookDuration);
                targetCell.setUserId(tempCellData.getUserId());
                targetCell.setDoctorId(tempCellData.getDoctorId());
                targetCell.setBookingItemInfoList(tempCellData.getBookingItemInfoList());
                targetCell.setAppointDuration(appointDuration);
                targetCell.setMemberName(tempCellData.getMemberName());
                targetCell.setPatientUid(tempCellData.getPatientUid());
                // Each row of the span is marked and collected, so the batch-copy error handler
                // can clear the marks.
                for (int s = 0; s < rowSpan; s++) {
                    if (mRb1.isChecked()) {
                        Cell target = infos[column][row + s];
                        target.isPreparingCopy = true;
                        targetCellList.add(target);
                    } else if (mRb2.isChecked()) {
                        Cell target = infosHospital[column][row + s];
                        target.isPreparingCopy = true;
                        targetCellList.add(target);
                    }
                }
                // For example, a 45-minute source tapped at row 4 merges rows 4 to 6 in this
                // column.
                CellRange cellRange = new CellRange(row, row + rowSpan - 1, column, column);
                cellRangeList.add(cellRange);
                table.notifyDataChanged();
                // The new request is added, or removed again if the list already holds an equal
                // one.
                if (!myAppointInfoNews.contains(myAppointInfoNew)) {
                    myAppointInfoNews.add(myAppointInfoNew);
                } else {
                    myAppointInfoNews.remove(myAppointInfoNew);
                }
            }
        } else {
            //显示强制预约的弹出编辑列表
            if (cell.isForceFlag) {
                List<MyAppointInfoNew> oldOverLapList = new ArrayList<>();
                // The overlap id is read from infos even on the member tab. Every appointment in
                // the last doctor list whose group id equals it is listed.
                String bookingOverlapId = infos[column][row].getBookingOverlapId();
                for (int i = 0; i < mMyAppointInfoNewList.size(); i++) {
                    MyAppointInfoNew appointInfo = mMyAppointInfoNewList.get(i);
                    String appointInfoId = appointInfo.getAppointInfoId();
                    if (bookingOverlapId.equals(appointInfoId)) {
                        oldOverLapList.add(appointInfo);
                    }
                }
                if (oldOverLapList.size() > 0) {
                    showForceAppointList(table, oldOverLapList);
                }
            } else if (cell != null) {
                Intent intent = null;
                // A free cell opens a new booking: on the member tab the appointment-and-occupancy
                // screen, otherwise the outpatient add screen. Booked and occupied cells open
                // their edit screens and record updateBookingId, so the reload after saving frees
                // the old position.
                if (cell.getStatus() == 4) {
                    if (mRb2.isChecked()) {
                        intent = new Intent(this, AppointAndOccupyActivity.class);
                    } else {
                        intent = new Intent(this, AddOutPatientAppointInfoActivity.class);
                        intent.putExtra("member_appoint", true);
                    }
                    intent.putExtra("key_cell_data", cell);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                } else if (cell.getStatus() == 1) {
                    intent = new Intent(this, AddAppointInfoLatestActivity.class);
                    if (mRb2.isChecked()) {
                        intent.putExtra("member_appoint", true);
                    }
                    intent.putExtra("member_appoint", true);
                    intent.putExtra("key_update_appoint", true);
                    intent.putExtra("key_cell_data", cell);
                    intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    updateBookingId = cell.getBookingId();
                } else if (cell.getStatus() == 3) {
                    intent = new Intent(this, AddOccupyActivity.class);
                    intent.putExtra("key_update_appoint", true);
                    intent.putExtra("key_cell_data", cell);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                    updateBookingId = cell.getBookingId();
                } else if (cell.getStatus() == 3) {
                    Constant.showTipInfo(OutTableActivity.this, getString(R.string.already_booked));
                } else {
                    Constant.showTipInfo(OutTableActivity.this, getString(R.string.cannot_be_booked));
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Only booked cells (status 1) offer the action list. A long-pressed booked cell becomes
     * newCell, which is the source for copy mode.
     */
    private void cellItemLongClick(int row, int col) {
        // Free, unavailable and occupied cells are ignored. The cell becomes newCell before the
        // copy-mode check, so a long press during copy mode changes the copy source for later
        // taps.
        Cell cell = infos[row][col];
        if (cell.getStatus() == 4 || cell.getStatus() == 5 || cell.getStatus() == 3) {
            return;
        }
        newCell = cell;
        if (!isCopyFlag) {
            // appointTarget is filled with this booking as the batch-copy source. A booking
            // without appointDuration would fail when it is parsed.
            MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
            myAppointInfoNew.setId(cell.getBookingId());
            TaskInfo taskInfo = cell.getTaskInfo();
            myAppointInfoNew.setTaskInfo(taskInfo);
            myAppointInfoNew.setAppointInfoId("");
            String descr = cell.getDescr();
            if (!TextUtils.isEmpty(descr)) {
                myAppointInfoNew.setDescr(descr);
            }
            myAppointInfoNew.setAppointInfoId("");
            myAppointInfoNew.setUserId(cell.getUserId());
            if (isCopyToAnotherDoctor) {
                myAppointInfoNew.setDoctorId(checkedDoctorId);
            } else {
                myAppointInfoNew.setDoctorId(cell.getDoctorId());
            }
            myAppointInfoNew.setDoctorName(cell.getDoctorName());
            myAppointInfoNew.setDuration(Integer.valueOf(cell.getAppointDuration()));
            myAppointInfoNew.setEndTime(cell.getEndTime());
            myAppointInfoNew.setStartTime(cell.getBeginTime());
            myAppointInfoNew.setStatus(cell.getStatus());
            String userName = cell.getMemberName();
            UserInfo userInfo = new UserInfo();
            userInfo.setName(userName);
            userInfo.setUid(cell.getPatientUid());
            myAppointInfoNew.setUserInfo(userInfo);
            myAppointInfoNew.setDay(cell.getDay());
            String beginTime = cell.getTime() + ":00";
            myAppointInfoNew.setStartTime(beginTime);
            myAppointInfoNew.setType(cell.getPatientType());
            myAppointInfoNew.setUserId(cell.getUserId());
            myAppointInfoNew.setDoctorId(cell.getDoctorId());
            myAppointInfoNew.setTaskInfo(taskInfo);
            appointTarget.setAppointInfo(myAppointInfoNew);
            appointTarget.setTargetDoctorId(targetDoctorId);
            // For a force-flagged booking the copy item has empty text, and choosing it does
            // nothing.
            String[] chooseItem = {"拷贝", "删除", "强制预约"};
            if (cell.isForceFlag) {
                chooseItem = new String[]{"", "删除", "强制预约"};
            }
            BaseDialog.OnDlgListItemClickListener itemListener = new BaseDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int index) {
                    if (index == 0) {
                        if (!cell.isForceFlag) {
                            /*进入复制模式*/
                            if (myAppointInfoNews != null)
                                myAppointInfoNews.clear();
                            if (targetCellList != null)
                                targetCellList.clear();
                            refreshTopTitle();
                        }
                    } else if (index == 1) {
                        // The reason is kept in cancelAppointInfo as it is typed. Confirm sends
                        // the cancel only when the trimmed text is not empty, and a successful
                        // cancel reloads through the /appoint/cancel handler.
                        final MyAppointInfoNew cancelAppointInfo = new MyAppointInfoNew();
                        cancelAppointInfo.setId(cell.getBookingId());
                        AlertDialog.Builder builder = new AlertDialog.Builder(OutTableActivity.this);
                        View dlgMainView = LayoutInflater.from(OutTableActivity.this).inflate(R.layout.input_dialog, null);
                        builder.setTitle(R.string.enter_the_reason)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(dlgMainView);
                        final EditText etCancelDesc = (EditText) dlgMainView.findViewById(R.id.et_cancel_desc);

                        etCancelDesc.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                cancelAppointInfo.setReason(editable.toString());
                            }
                        });

                        /**确认按钮 提交取消预约*/
                        builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String editText = etCancelDesc.getText().toString().trim();
                                if (!TextUtils.isEmpty(editText)) {
                                    cancelAppointInfo.setReason(editText);
                                    requestId = BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(cancelAppointInfo);
                                } else {
                                    Toast.makeText(OutTableActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton(getResources().getText(R.string.cancel), null);
                        builder.show();
                    } else if (index == 2) {
                        // A new cell with only the day, doctor, begin time and row time is passed
                        // to the appointment-and-occupancy screen, with force_appoint set.
                        Cell forceAppointCell = new Cell();
                        forceAppointCell.setDay(cell.getDay());
                        forceAppointCell.setDoctorId(cell.getDoctorId());
                        forceAppointCell.setBeginTime(cell.getBeginTime());
                        forceAppointCell.setTime(cell.getTime());
                        Intent intent = new Intent(OutTableActivity.this, AppointAndOccupyActivity.class);
                        intent.putExtra("key_cell_data", forceAppointCell);
                        intent.putExtra("force_appoint", true);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        startActivity(intent);
                    }
                }
            };
            if (cell.getStatus() == 1) {
                // updateBookingId is set before the dialog, so whichever action follows, the next
                // reload frees this booking's start cell.
                updateBookingId = cell.getBookingId();
                BaseDialog.showListDialog(OutTableActivity.this, "", chooseItem, true, itemListener);
            }
        }
    }

    /**
     * 强制预约列表弹窗
     * @param view
     * @param oldOverLapList
     */

    private void showForceAppointList(View view, List<MyAppointInfoNew> oldOverLapList) {
        //popview设置
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_appoint_select_list, null);
        // Shows the overlap group in a centred 300 by 420 dp popup stored in mCustomPopWindow. The
        // popup closes from its close icon or after an entry is picked.
        handleForceAppointList(contentView, oldOverLapList);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f)
                .enableBackgroundDark(true)
                .size(DisplayUtil.dip2px(this, 300f), DisplayUtil.dip2px(this, 420f))// 设置宽高
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true).create()
                .showAtLocation(view, Gravity.CENTER, 0, 0);//显示PopupWindow
        final ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_title_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });

    }

    /**
     * Lists the appointments of one overlap group. Picking one builds an edit cell from that
     * entry, opens the edit screen with it, and records its id in updateBookingId.
     */
    private void handleForceAppointList(View view, final List<MyAppointInfoNew> oldOverLapList) {
        ForceAppointInfoAdapter forceAppointInfoAdapter = new ForceAppointInfoAdapter(this, oldOverLapList);
        RecyclerView mRvAppointList = (RecyclerView) view.findViewById(R.id.rl_appoint_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvAppointList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(this.getResources().getDrawable(R.drawable.dotted_line));
        mRvAppointList.addItemDecoration(dividerItemDecoration);
        mRvAppointList.setAdapter(forceAppointInfoAdapter);
        forceAppointInfoAdapter.setOnItemClickListener(new ForceAppointInfoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, MyAppointInfoNew addAppointInfoItem) {
                // The loop count is duration divided by intervalTime; every pass writes the same
                // fields into the one cell.
                int needRowSpan = addAppointInfoItem.getDuration() / intervalTime;
                Cell cell = new Cell();
                for (int i = 0; i < needRowSpan; i++) {
                    Integer firstFlag = addAppointInfoItem.getFirstFlag();
                    if (firstFlag != null) {
                        cell.setFirstFlag(firstFlag);
                    }
                    TaskInfo taskInfo = addAppointInfoItem.getTaskInfo();
                    cell.isForceFlag = true;
                    cell.setTaskInfo(taskInfo);
                    cell.setStatus(1);
                    cell.setAppointDuration("" + addAppointInfoItem.getDuration());
                    cell.setBookingOverlapId(addAppointInfoItem.getAppointInfoId());
                    cell.setDay(addAppointInfoItem.getDay());
                    cell.setDoctorId(addAppointInfoItem.getDoctorId());

                    // The start is cut to HH:mm so that it matches the row-title form used by the
                    // edit screen and the reloads.
                    String beginTime = addAppointInfoItem.getStartTime().substring(0, 5);
                    cell.setBeginTime(beginTime);
                    cell.setTime(beginTime);
                    cell.setEndTime(addAppointInfoItem.getEndTime());
                    cell.setFirstFlag(addAppointInfoItem.getFirstFlag());
                    cell.setIntervalTime(addAppointInfoItem.getDuration());
                    cell.setBookingId(addAppointInfoItem.getId());
                    cell.setUserId(addAppointInfoItem.getUserId());
                    cell.setDescr(addAppointInfoItem.getDescr());
                    cell.setAppointStatus(addAppointInfoItem.getStatus());
                    cell.setDoctorName(addAppointInfoItem.getDoctorName());

                    UserInfo userInfo = addAppointInfoItem.getUserInfo();
                    if (userInfo != null) {
                        String userName = userInfo.getName();
                        cell.setMemberName(userName);
                        cell.setPatientType(userInfo.getType());
                        String uid = userInfo.getUid();
                        cell.setPatientUid(uid);
                        cell.setAppointDuration("" + addAppointInfoItem.getDuration());
                        cell.setPatientType(addAppointInfoItem.getType());
                        Integer serviceDuration = taskInfo != null ? taskInfo.getServiceDuration() : null;
                        if (serviceDuration != null) {
                            cell.setServiceDuration(serviceDuration);
                        }
                        if (uid == null) {
                            uid = "";
                            // The content follows the day grid's name, units and uid layout, with
                            // spaces around the line breaks and units computed as minutes over 15.
                            cell.setContentInfo(userName + " \n " + (serviceDuration != null ? serviceDuration / 15 : 0) + " U \n " + uid);
                        } else {
                            cell.setContentInfo(userName + " \n " + (serviceDuration != null ? serviceDuration / 15 : 0) + " U \n " + uid);
                        }
                        if (taskInfo != null) {
                            cell.setBookingItemInfoList(taskInfo.getTaskItemList());
                        }
                    }
                }
                Intent intent = new Intent(OutTableActivity.this, AddAppointInfoLatestActivity.class);
                if (mRb2.isChecked()) {
                    intent.putExtra("member_appoint", true);
                }
                intent.putExtra("member_appoint", true);
                intent.putExtra("key_update_appoint", true);
                intent.putExtra("key_cell_data", cell);
                intent.putExtra("key_doctor_id", checkedDoctorId);
                updateBookingId = cell.getBookingId();
                startActivity(intent);
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });
    }

    /**
     * Scrolls the day grid so today's column comes first after the fixed time column. For example,
     * today in column 3 with a 120-pixel content width moves to x = 240. If today is not among the
     * columns, nothing moves.
     */
    private void moveToToday() {
        String today = DateUtils.getTodayShort();
        boolean isContains = false;
        int column = -1;
        for (int i = 1; i < colTitles.length; i++) {
            if (today.equals(colTitles[i].getDay())) {
                isContains = true;
                column = i;
                break;
            }
        }
        if (isContains) {
            int columnWidth = table.getConfig().getContentWidth();
            int x = columnWidth * (column - 1);
            table.getMatrixHelper().moveTo(x, 0);
        }
    }

    //判断日期 格式是否正确
    public boolean checkDate(String time, String format) {
        // Returns whether the text parses with the given pattern. SimpleDateFormat parses only a
        // leading part and is lenient by default, so a month.day string fails on its dot, while
        // yyyy-MM-dd text followed by extra characters still passes.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            Date date = dateFormat.parse(time);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     *  刷新医生头
     */
    private void refreshTopTitle() {
        // Turns copy mode on and wires the copy bar. Switching the doctor sends later copies to
        // the picked doctor, cancel clears every mark and pending copy, and confirm sends the
        // pending copies as one batch.
        isCopyFlag = true;
        mCopyAppointTitleLayout.setVisibility(View.VISIBLE);
        tvSwitchDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the picker opens, so even closing the picker without a
                // pick switches the copy target to checkedDoctorId.
                isCopyToAnotherDoctor = true;
                if (mCustomPopWindow != null) {
                    if (mCustomPopWindow.isShow()) {
                        mCustomPopWindow.dissmiss();
                    } else {
                        showSelectWindow(view, true);
                    }
                } else {
                    showSelectWindow(view, true);
                }
            }
        });
        tvCancelCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(OutTableActivity.this, R.string.cancel_copy_appoint, Toast.LENGTH_SHORT).show();
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                if (targetCellList != null && targetCellList.size() > 1) {
                    for (int i = 0; i < copyCellDataList.size(); i++) {
                        Cell tempCell = copyCellDataList.get(i);
                        tempCell.isPreparingCopy = false;
                        Cell targetCell = targetCellList.get(i);
                        targetCell.isPreparingCopy = false;
                    }
                }
                // Cleanup runs only when pending copies exist. Ranges are removed while their
                // start cells are still marked, so only copy-mode ranges go, and the marks are
                // cleared afterwards. The loop runs backwards so removals do not skip entries.
                if (myAppointInfoNews != null && myAppointInfoNews.size() > 0) {
                    myAppointInfoNews.clear();
                    Cell[][] grid = mRb1.isChecked() ? infos : infosHospital;
                    for (int i = cellRangeList.size() - 1; i >= 0; i--) {
                        CellRange cellRange = cellRangeList.get(i);
                        if (grid[cellRange.getFirstCol()][cellRange.getFirstRow()].isPreparingCopy) {
                            cellRangeList.remove(i);
                        }
                    }
                    for (int i = 0; i < infos.length; i++) {
                        for (int j = 0; j < infos[i].length; j++) {
                            Cell cell = infos[i][j];
                            cell.isPreparingCopy = false;
                        }
                    }
                    // The data is set again rather than only redrawn, so the table reapplies the
                    // reduced range list.
                    table.setTableData(tableData);
                }
                isCopyFlag = false;
            }
        });
        tvConfirmCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                // The pending copies are moved into a new list, attached to the source set at the
                // long press, and sent as one batch. The batch-copy handler reloads on success or
                // clears the marks on failure.
                List<MyAppointInfoNew> myAppointInfoNewsLast = new ArrayList<>();
                if (myAppointInfoNews != null) {
                    for (int i = 0; i < myAppointInfoNews.size(); i++) {
                        MyAppointInfoNew myAppointInfoNew = myAppointInfoNews.get(i);
                        myAppointInfoNewsLast.add(myAppointInfoNew);
                    }
                }
                appointTarget.setTargetAppointlist(myAppointInfoNewsLast);
                BaseEngine.singleton().getAppointMgrNew().requestAppointInfoBatchCopy(appointTarget);
                isCopyFlag = false;
            }
        });
    }

    /**
     * Opens the single-day copy sheet at the bottom. dayAppointTarget is reset to copy the loaded
     * doctor's selectDay, the sheet's views are wired, and its measured height is kept for the
     * doctor picker opened from it.
     */
    private void showCopyAppointPopWindow(View view, String selectDay, boolean hasSwitchDoctor) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow_copy_appoint_layout, null);
        LinearLayout llSelected = (LinearLayout) contentView.findViewById(R.id.ll_select_copy_doctor);
        if (hasSwitchDoctor) {
            llSelected.setVisibility(View.VISIBLE);
        } else {
            llSelected.setVisibility(View.GONE);
        }
        dayAppointTarget = new AppointTarget();
        AppointInfo appointInfo = new MyAppointInfoNew();
        appointInfo.setDoctorId(checkedDoctorId);
        appointInfo.setDay(selectDay);
        dayAppointTarget.setAppointInfo(appointInfo);
        handleSelectLogic(contentView, selectDay);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView).enableBackgroundDark(true).setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)// 设置宽高
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create().showAtLocation(view, Gravity.BOTTOM, 0, 0);//显示PopupWindow


        // Measuring with UNSPECIFIED specs gives the sheet's natural height.
        // showSelectBottomWindow uses that height, so the doctor picker lines up with the sheet.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        bottomWindowHeight = contentView.getMeasuredHeight();
    }

    private TextView tvSelectDoctorName;
    private String selectDoctorId = "";
    private String selectDoctorName = "";
    BookingParam bookingParam = new BookingParam();
    boolean isShowSelectBottomWindow = false;

    /**
     * Wires the day-copy sheet. Confirm requires at least one target day and a chosen copy type,
     * then sends the day copy and closes the sheet; the doctor row opens the bottom doctor picker.
     */
    private void handleSelectLogic(View view, final String selectDay) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_confirm:
                        String[] targetDays = dayAppointTarget.getTargetDays();
                        if (targetDays == null || targetDays.length == 0) {
                            Constant.showTipInfo(OutTableActivity.this, "请选择目标日期");
                            return;
                        }
                        if (dayAppointTarget.getCopyType() == null) {
                            Constant.showTipInfo(OutTableActivity.this, "请选择复制参数");
                            return;
                        }
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoDayCopy(dayAppointTarget);
                        if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        }
                        break;
                    case R.id.tv_cancel:
                        if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        }
                        break;
                    case R.id.rl_select_doctor:
                        showSelectBottomWindow(mTitleBar, true, true);
                        break;
                }
            }
        };
        final TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(listener);
        final TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(listener);
        tvSelectDoctorName = (TextView) view.findViewById(R.id.tv_select_doctor_name);
        RelativeLayout rlSelectDoctor = (RelativeLayout) view.findViewById(R.id.rl_select_doctor);
        rlSelectDoctor.setOnClickListener(listener);
        // bookingParam is filled with the day and doctor, but the request sent is
        // dayAppointTarget.
        bookingParam.setCopyDay(selectDay);
        bookingParam.setDoctorId(checkedDoctorId);
        // The target doctor defaults to the loaded doctor until one is picked from the bottom
        // picker.
        dayAppointTarget.setTargetDoctorId(checkedDoctorId);
        tvSelectDoctorName.setText(checkedDoctorName);
        final RadioGroup rgGroupParams = (RadioGroup) view.findViewById(R.id.rg_group_params);
        final RadioButton rbLeftParam = (RadioButton) view.findViewById(R.id.rb_left_param);
        RadioButton rbRightParam = (RadioButton) view.findViewById(R.id.rb_right_param);
        // The left option copies without conflicts (NOCONFLICT) and the right option merges
        // (MERGE). With neither chosen, the copy type stays null and confirm is refused.
        rgGroupParams.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_left_param:
                        dayAppointTarget.setCopyType(BizConsts.BookingCopyTypeEnum.NOCONFLICT.getValue());
                        break;
                    case R.id.rb_right_param:
                        dayAppointTarget.setCopyType(BizConsts.BookingCopyTypeEnum.MERGE.getValue());
                        break;
                }
            }
        });

        TextView tvCurrentDate = (TextView) view.findViewById(R.id.tv_current_date);
        // Characters 5 to 10 of a yyyy-MM-dd day are its MM-dd part.
        tvCurrentDate.setText("当前日期 " + selectDay.substring(5, 10));
        final List<String> selectDataList = new ArrayList<>();
        Date date = null;
        try {
            date = DateUtils.stringToDate(selectDay, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateUtils.getFutureDate();
        // The ten dates offered as targets come from DateUtils, starting from the parsed
        // selectDay.
        final List<String> futureDateList = DateUtils.getFutureFewDate(date, 10);
        mTenInfoList = new ArrayList<>();
        // For each offered date, the matching schedule days are collected, so the adapter can tell
        // which dates have a schedule.
        for (int i = 0; i < futureDateList.size(); i++) {
            String day = futureDateList.get(i);
            Log.d("TableActivity", day);
            if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0) {
                for (int j = 0; j < mSchedulesInfoList.size(); j++) {
                    SchedulesInfo schedulesInfo = mSchedulesInfoList.get(j);
                    if (day.equals(schedulesInfo.getDay())) {
                        mTenInfoList.add(schedulesInfo);
                    }
                }
            }
        }
        RecyclerView rvDateList = (RecyclerView) view.findViewById(R.id.id_recycler_date_list);
        final CopyAppointAdapter copyAppointAdapter = new CopyAppointAdapter(this, futureDateList, mTenInfoList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        rvDateList.setLayoutManager(gridLayoutManager);
        rvDateList.setAdapter(copyAppointAdapter);
        // Selection is kept in CopyAppointAdapter's static mSelectedPositions, keyed by position,
        // so every adapter instance shares it. The target-day array is rebuilt from selectDataList
        // after each tap; for example, tapping positions 0 and 2 and then 0 again leaves only the
        // third date.
        copyAppointAdapter.setOnDateItemClickListener(new CopyAppointAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDateItemClick(int position) {
                if (!CopyAppointAdapter.mSelectedPositions.get(position)) {
                    CopyAppointAdapter.mSelectedPositions.put(position, true);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.add(futureDateList.get(position));
                } else {
                    CopyAppointAdapter.mSelectedPositions.put(position, false);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.remove(futureDateList.get(position));
                }
                String[] dataArr = new String[selectDataList.size()];
                String[] dataArray = selectDataList.toArray(dataArr);
                dayAppointTarget.setTargetDays(dataArray);
            }
        });

    }

    /**
     * Opens the doctor picker for the day copy at the bottom, at bottomWindowHeight, which stays 0
     * until showCopyAppointPopWindow has measured its sheet.
     */
    private void showSelectBottomWindow(View v, boolean isFlag, boolean isShowDoctorItem) {
        isShowSelectBottomWindow = true;
        //popview设置
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_doctor_item_select, null);
        ImageView back = (ImageView) contentView.findViewById(R.id.iv_back);
        handleDoctorItemLogic(contentView, isFlag);
        mCustomPopWindow2 = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, bottomWindowHeight)// 设置宽高
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                }).setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)
                .create()
                .showAtLocation(v, Gravity.BOTTOM, 0, 0);//显示PopupWindow
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow2 != null) {
                    mCustomPopWindow2.dissmiss();
                }
            }
        });
    }

    /**
     * Same five-column department and doctor grid as the top picker. A pick here only sets the day
     * copy's target doctor and its shown name, and leaves checkedDoctorId unchanged.
     */
    private void handleDoctorItemLogic(View view, boolean isFlag) {
        RecyclerView rv_selected_title = (RecyclerView) view.findViewById(R.id.rv_select);
        //每行5个，科室标题占满一行
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        View viewBottom = view.findViewById(R.id.view_pop_bottom);
        if (isFlag) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 5;
                } else {
                    return 1;
                }
            }
        });

        rv_selected_title.setLayoutManager(gridLayoutManager);
        //设置适配器
        TitleAdapter titleAdapter = new TitleAdapter(this, mDepDoctorItems);
        titleAdapter.setOnTitleItemClickListener(new TitleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // A department title item has an empty doctorId, so picking one sets an empty
                // target doctor.
                DeptDoctorItem item = mDepDoctorItems.get(position);
                String doctorId = item.doctorId;
                String showText = item.value;
                selectDoctorId = doctorId;
                selectDoctorName = showText;
                dayAppointTarget.setTargetDoctorId(selectDoctorId);
                tvSelectDoctorName.setText(selectDoctorName);
                if (mCustomPopWindow2 != null && mCustomPopWindow2.isShow()) {
                    mCustomPopWindow2.dissmiss();
                }

            }
        });
        rv_selected_title.setAdapter(titleAdapter);
    }


}
