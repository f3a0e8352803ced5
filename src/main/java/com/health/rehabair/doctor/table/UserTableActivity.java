/*
 * Shows an appointment grid on SmartTable, with days as columns and time slots as rows, and turns
 * cell actions into appointment, occupancy and copy requests. Data flows through message
 * receivers. Work-rest hours give the row labels. A schedule list gives the day columns and marks
 * each cell open (status 4) or closed (status 5). Appointment and occupancy lists are then painted
 * into the shared Cell matrix infos, and entries longer than one slot are merged through
 * cellRangeList. The table is drawn once both paint passes have set their finish flags, or after
 * an edit reply has set isUpdate.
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
import com.health.client.common.appointment.bean.RowTitle;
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

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserTableActivity extends BaseActivity implements TitleAdapter.OnRecyclerViewItemClickListener {

    /**
     * Display text of each column header. Index 0 is the fixed left column: year and month in the
     * doctor tab, or an MM.dd date after a pick in the member tab. Index i >= 1 shows a weekday
     * and a day of month.
     */
    private String[] colShowTitles;
    private String[] colShowTitlesMe;
    /**
     * Parallel to colShowTitles. Each entry pairs the yyyy-MM-dd day key, used to match
     * appointments and occupancies, with its shown text. Column 0 is keyed to today or to the
     * scrolled-to or picked day, so searches that must skip it start at index 1.
     */
    private ColTitle[] colTitles;
    private ColTitle[] colTitlesHospital;
    /**
     * Slot start labels in HH:mm, one per table row. A position in this list is the second index
     * of infos. Stays null until the first work-rest or schedule reply builds it.
     */
    private List<String> rowTitles;
    /**
     * Built by updateTableList from colShowTitles and infos. Merged ranges, formats and listeners
     * are attached to it before table.setTableData draws it.
     */
    private ArrayTableData<Cell> tableData;
    /**
     * Cell size read from the table config in initTable, before any data exists, and handed to
     * TextImageDrawFormat each time the table data is rebuilt.
     */
    int contentWidth;
    int contentHeight;
    private WorkRestInfo mMyWorkRestInfo;
    private TextView tvSelectDoctorName;
    /**
     * Last list from the doctor-nearest appointment reply. cellItemClick searches it for entries
     * that share an overlap group id.
     */
    private List<MyAppointInfoNew> mMyAppointInfoNewList;
    private List<OccupancyInfo> mOccupancyInfoList;
    private List<DeptDoctorItem> mDepDoctorItems;
    private SmartTable<Cell> table;
    private List<MyAppointInfoNew> mMyBookingInfoList;
    private RadioGroup mTab;
    private RadioButton mRb1;
    private RadioButton mRb2;
    /**
     * Shared by the doctor picker, the overlap list and the single-day copy popup. Whichever was
     * built last is the one that isShow and dissmiss act on.
     */
    private CustomPopWindow mCustomPopWindow;
    private View topView;
    private RelativeLayout mCopyAppointTitleLayout;
    private TextView tvSwitchDoctor;
    private TextView tvCancelCopy;
    private TextView tvConfirmCopy;
    private WindowManager wManager;
    private WindowManager.LayoutParams mParams;
    /**
     * Doctor whose schedule fills the grid. It starts as the logged-in doctor and is replaced by
     * onTitleItemClick. The refresh requests sent after edits use it.
     */
    private String checkedDoctorId;
    private String checkedDoctorName;
    /**
     * Passed unchanged to the editor screens under key_doctor_flag.
     */
    private Integer checkedDoctorTaskFlag;
    private List<SchedulesInfo> mSchedulesInfoList;
    /**
     * Cell matrix indexed [column][row]. infos[0] holds the time labels (type -1), and infos[c][r]
     * for c >= 1 is slot rowTitles[r] on day colTitles[c]. updateTableList replaces the whole
     * matrix, so cells kept in lists such as targetCellList belong to the old matrix after a
     * rebuild.
     */
    private Cell[][] infos;
    private WorkRestInfo mWorkRestInfo;
    private List<MyAppointInfoNew> myAppointInfoList;

    //时间展示的格式
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Full date-time format. genAppointData builds "day startTime" strings with it to compare
     * appointment spans, and updateColTitle uses it to produce a start date for the 30-day
     * fallback.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    //时间展示的格式
    private SimpleDateFormat dayFormatDayMyUser = new SimpleDateFormat("MM.dd");

    private String userId;
    private List<SchedulesInfo> mTenInfoList;
    private String targetDoctorId;
    /**
     * Set when the tab switches to btn1. The click listener on mRb1 runs after that change, sees
     * the flag, skips opening the doctor picker for that one click, and then clears it.
     */
    private boolean isChange;
    private boolean isCheckedDoctor = true;
    private View masking;
    private TimePickerView pvTime;
    /**
     * Day shown in column 0 of the member tab, as MM.dd. myUserDateDay holds the same day as
     * yyyy-MM-dd for requests and for the date picker's start value.
     */
    private String myUserDate;
    private String myUserDateDay;
    /**
     * Copy source set by cellItemLongClick: the pressed appointment plus targetDoctorId. The
     * confirm button on the copy bar adds the queued copies as its target list and sends it.
     */
    private AppointTarget appointTarget = new AppointTarget();
    /**
     * Cells unmarked by one toggle-off in cellItemClick. The list is cleared at the start of each
     * such toggle.
     */
    List<Cell> targetCancelCellList = new ArrayList();
    List<Cell> copyCellDataList = new ArrayList();
    /**
     * Cells marked isPreparingCopy while copy mode queues copies. A failed batch copy walks this
     * list to unmark them.
     */
    List<Cell> targetCellList = new ArrayList();
    private UserInfo mUserInfo;
    /**
     * Request body for the single-day copy. showCopyAppointPopWindow recreates it, and
     * handleSelectLogic and handleDoctorItemLogic fill in target days, copy type and target
     * doctor.
     */
    AppointTarget dayAppointTarget = new AppointTarget();
    private CustomPopWindow mCustomPopWindow2;
    private boolean isMemberAppoint = false;
    /**
     * Cell last long-pressed. In copy mode, cellItemClick copies its appointment data into each
     * queued copy.
     */
    private Cell newCell;
    private final int TIPS_COPY_SUCCESS = 1000;
    private int bookDuration;
    /**
     * Slot length in minutes. It is 15 until updateRowTitle reads the work-rest interval.
     * Durations divided by it give row counts, e.g. 60 / 15 = 4 rows.
     */
    private int intervalTime = 15;
    /**
     * True from choosing copy in the long-press menu until cancel or confirm on the copy bar. It
     * switches cellItemClick to queueing and makes cellItemLongClick return early.
     */
    private boolean isCopyFlag = false;
    /**
     * Once the copy bar's doctor switch has been used, queued copies take checkedDoctorId instead
     * of the source cell's doctor.
     */
    private boolean isCopyToAnotherDoctor = false;
    /**
     * Appointments queued for the batch copy, one per tapped start slot.
     */
    private List<MyAppointInfoNew> myAppointInfoNews = new ArrayList<>();
    BookingParam bookingParam = new BookingParam();
    private Integer hospitalId;
    /**
     * Merged-cell ranges for appointments and occupancies longer than one slot, given as rows
     * first, then columns. Both paint passes hand it to tableData. It survives grid rebuilds and
     * is emptied only by a tab switch to btn1 or a doctor pick.
     */
    private List<CellRange> cellRangeList;
    private List<MyAppointInfoNew> myNearestBookingList;
    /**
     * Measured height of the single-day copy popup. It is reused as the height of the doctor
     * picker opened from that popup.
     */
    private int bottomWindowHeight;
    boolean isShowSelectBottomWindow = false;
    private String selectDoctorId = "";
    private String selectDoctorName = "";
    /**
     * Set by genAppointData and genOccupancyData. When both are true, the receiving handler draws
     * the table, scrolls to today and clears both flags.
     */
    private boolean genAppointFinishFlag = false;
    private boolean genOccupyFinishFlag = false;
    /**
     * Set by the add, update, cancel and copy replies registered here, so the next paint pass
     * redraws even when the finish flags are not both set.
     */
    private boolean isUpdate = false;
    /**
     * Id of the booking or occupancy being edited. Before painting, both paint passes return cells
     * carrying this id to open and drop their merge, so a moved entry does not also stay at its
     * old slot.
     */
    private String updateBookingId;
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_table);

        // initViews runs first because updateTitle in initData writes to mRb1. initTable runs
        // before initData so that table and cellRangeList exist by the time the receivers handle
        // the replies to initData's requests.
        initViews();
        initTable();
        initData();

    }

    private void initViews() {
        // Without a stored user, userId stays null and the title is not set. The user-nearest
        // request in the work-rest receiver then sends that null id.
        mUserInfo = MyEngine.singleton().getConfig().getUserInfo();
        if (mUserInfo != null) {
            userId = mUserInfo.getUserId();
            initTitle(mUserInfo.getName() + "的预约");
        }
        mCopyAppointTitleLayout = (RelativeLayout) findViewById(R.id.rl_copy_appoint_title_layout);
        tvSwitchDoctor = (TextView) findViewById(R.id.tv_switch_doctor);
        tvCancelCopy = (TextView) findViewById(R.id.tv_cancel_copy);
        tvConfirmCopy = (TextView) findViewById(R.id.tv_confirm_copy);
        topView = LayoutInflater.from(this).inflate(R.layout.top_prompt_bar, null);
        masking = findViewById(R.id.masking);
        // An empty id makes both paint passes skip their reset of an edited entry.
        updateBookingId = "";
        mTab = (RadioGroup) findViewById(R.id.tab);
        mRb1 = (RadioButton) findViewById(R.id.btn1);
        mRb2 = (RadioButton) findViewById(R.id.btn2);
        // Checked before the listener below is attached, so start-up does not run the member-tab
        // branch.
        mRb2.setChecked(true);
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Doctor tab. Merges from the previous view are dropped, the pending click is
                // marked so mRb1's listener does not open the picker, the title-bar tool is
                // hidden, and the checked doctor's schedule is requested again.
                if (checkedId == R.id.btn1) {
                    cellRangeList.clear();
                    isChange = true;
                    isCheckedDoctor = true;
                    isMemberAppoint = false;
                    mRb1.setTextColor(Color.WHITE);
                    mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                    mRb2.setTextColor(getResources().getColor(R.color.main_bg));
                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, 0);
                    MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
                } else if (checkedId == R.id.btn2) {
                    // Member tab. The shown and requested day default to today, the grid is
                    // rebuilt on the current titles with every cell open, and that day's
                    // hospital-wide appointments are requested.
                    isCheckedDoctor = false;
                    isMemberAppoint = true;
                    mRb1.setTextColor(getResources().getColor(R.color.main_bg));
                    mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mRb2.setTextColor(Color.WHITE);

                    Date date = new Date();
                    myUserDateDay = dayFormatDay.format(date);
                    myUserDate = dayFormatDayMyUser.format(date);


                    try {

                      // An exception here, for example when rowTitles is still null, is dropped,
                      // and the previous tableData stays in place.
                      updateTableList(null);
                    } catch (Exception e) {

                    }
                    mRb2.setText(R.string.hospital_member);
                    BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_title_date);
                    // The date icon opens the picker that changes the member-tab day.
                    mTitleBar.setOnClickImageListener(new TitleBar.OnClickImageListener() {
                        @Override
                        public void onClickImage(View view) {
                            showDatePickerView();
                        }
                    });

                }


            }
        });

        mRb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click that merely switched to this tab is swallowed. A click on the tab that
                // is already checked toggles the doctor picker.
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
     * 初始化表格
     */
    private void initTable() {
        // Sets the library-wide default font size to 15 sp in pixels. This happens before the
        // table view is looked up.
        FontStyle.setDefaultTextSize(DensityUtils.sp2px(this, 15));
        table = (SmartTable<Cell>) findViewById(R.id.table);
        // Hides the table title and both sequence bars, so only the column titles and the fixed
        // time column frame the grid.
        table.getConfig().setShowTableTitle(false);
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        table.getConfig().setColumnTitleHorizontalPadding(0);
        table.getConfig().setColumnTitleVerticalPadding(0);
        table.getConfig().getColumnTitleStyle().setTextColor(Color.parseColor("#666666"));
        table.getConfig().getContentStyle().setTextSpSize(this, 11);

        // Read once here. Later size changes in the config do not reach the image draw format
        // built in updateTableList.
        contentWidth = table.getConfig().getContentWidth();
        contentHeight = table.getConfig().getContentHeight();
        // Created here, before initData sends requests, because the paint passes and the btn1
        // handler read and change it.
        cellRangeList = new ArrayList();
    }

    /**
     * 初始化当前医生信息并请求排班
     */
    private void initData() {
        // The dept-group reply fills the doctor picker list through updateDoctorList.
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
        checkedDoctorId = MyEngine.singleton().getConfig().getDoctorID();
        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        // updateTableList compares hospitalId with each schedule's hospital and closes slots at
        // another hospital.
        hospitalId = doctorInfo.getHospitalId();
        checkedDoctorName = doctorInfo.getName();
        checkedDoctorTaskFlag = doctorInfo.getTaskFlag();
        updateTitle();
        // Loads the logged-in doctor's schedule. targetDoctorId keeps this doctor's id as the copy
        // target for long presses, even after another doctor is picked.
        MyEngine.singleton().getDoctorMgr().requestMyDoctorSchedulesShow();
        targetDoctorId = checkedDoctorId;
    }


    //更新列表
    private void updateDoctorList() {
        // Flattens departments into one list for both pickers. Each department becomes a
        // TYPE_TITLE item with an empty doctor id, followed by one TYPE_VALUE item per doctor.
        // Pickers index this list by adapter position and give title items a full five-column row.
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();

        // Replaced before the empty check, so with no departments the pickers get an empty list
        // rather than an old one.
        mDepDoctorItems = new ArrayList<>();

        if (deptInfoList == null || deptInfoList.size() == 0) {

            return;
        }
        for (int i = 0; i < deptInfoList.size(); i++) {
            DeptInfo deptInfo = deptInfoList.get(i);
            if (deptInfo != null) {
                DeptDoctorItem deptItem = new DeptDoctorItem(deptInfo.getName(), "", TitleAdapter.TYPE_TITLE);
                mDepDoctorItems.add(deptItem);
                if (deptInfo != null && deptInfo.getDoctotList() != null && deptInfo.getDoctotList().size() > 0) {
                    for (int j = 0; j < deptInfo.getDoctotList().size(); j++) {
                        DoctorInfo doctorInfo = deptInfo.getDoctotList().get(j);
                        if (doctorInfo != null) {
                            DeptDoctorItem doctorItem = new DeptDoctorItem(doctorInfo.getName(), doctorInfo.getDoctorId(), TitleAdapter.TYPE_VALUE);
                            mDepDoctorItems.add(doctorItem);
                        }
                    }
                }
            }
        }


    }

    @Override
    public void onRegisterMsgReceiver() {

        // Replies are matched by path. isMsgOK and isMsgError pick the branch, and a message that
        // is neither changes nothing.
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateDoctorList();
                } else if (isMsgError(msg)) {
                    Constant.showError(UserTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        //第一步去拉取医生的工作休息时间的排班
        registerMsgReceiver("/schedule/work/rest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Without work-rest info nothing is built and the wait dialog closes.
                    mMyWorkRestInfo = MyEngine.singleton().getDoctorMgr().getMyWorkRestInfo();
                    if (mMyWorkRestInfo == null) {
                        hideWaitDialog();
                        return;
                    }
                    // Row labels come from this reply only when none exist yet, so rows already
                    // built by a schedule reply are kept.
                    if (rowTitles == null || rowTitles.size() == 0) {
                        rowTitles = new ArrayList<String>();
                        updateRowTitle(mMyWorkRestInfo);
                    }

                    // A null schedule gives 31 columns, the header plus 30 days from today, with
                    // every slot open.
                    updateColTitle(null);
                    try {
                        updateTableList(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Requests the current user's nearest bookings. The wait dialog stays up until
                    // that reply's receiver closes it.
                    BaseEngine.singleton().getAppointMgrNew().requestBookingUserNearestShow(userId);
                    showWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(UserTableActivity.this, msg);
                }
            }
        });

        //第二步去拉取出门诊的排班
        registerMsgReceiver("/schedule/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Unlike the work-rest receiver, this one rebuilds the row labels from the
                    // doctor's work-rest hours on every reply.
                    mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
                    mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();
                    // Appointment and occupancy lists for the same doctor are requested here.
                    // Their receivers paint into whatever infos holds when the replies are
                    // handled.
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                    rowTitles = new ArrayList<String>();
                    updateRowTitle(mWorkRestInfo);
                    updateColTitle(mSchedulesInfoList);
                    try {
                        updateTableList(mSchedulesInfoList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The grid is already rebuilt before this check, so a doctor without a
                    // schedule still gets an all-open grid (null list) or only the month column
                    // (empty list).
                    if (mWorkRestInfo == null || mSchedulesInfoList == null || mSchedulesInfoList.size() == 0) {
                        hideWaitDialog();
                        Toast.makeText(UserTableActivity.this, "暂未安排排班", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(UserTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        //第三步去拉取预约详情的信息
        registerMsgReceiver(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {

                if (isMsgOK(msg)) {

                    mMyAppointInfoNewList = BaseEngine.singleton().getAppointMgrNew().getMyAppointInfoList();
                    try {
                        // The last argument false selects matching by day rather than by member
                        // name.
                        genAppointData(mMyAppointInfoNewList, colTitles, infos, false);

                        // On first load the table is drawn only once occupancies are painted too,
                        // whichever reply arrives first; it then scrolls to today and clears both
                        // flags. After that, redraws come through isUpdate. An appointment flag
                        // left set by a later reply can also let a later occupancy reply take this
                        // branch again.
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
                        e.printStackTrace();
                    }

                } else if (isMsgError(msg)) {
                    Constant.showError(UserTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        //第四步去拉取占据的详情的信息
        registerMsgReceiver("/occupancy/doctor/nearest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {

                    try {
                        // Read from the occupancy manager. genOccupancyData reads the manager's
                        // list again itself before painting.
                        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
                        genOccupancyData(mOccupancyInfoList);
                        // Mirrors the appointment receiver: a combined first draw, otherwise a
                        // redraw after an edit.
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
                        // Unlike the appointment receiver, a failure while painting here closes
                        // the wait dialog.
                        Log.e("request_booking", e.toString());
                        hideWaitDialog();
                    }

                } else if (isMsgError(msg)) {
                    Constant.showError(UserTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        //添加占据信息
        registerMsgReceiver("/occupancy/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Both success and error set isUpdate, so the next paint pass redraws.
                isUpdate = true;
                String errorCode = null;
                String descr = null;
                Bundle data = msg.getData();
                errorCode = data.getString("error_code", null);
                BaseRes baseRes = (BaseRes) msg.obj;
                String status = null;
                if (baseRes != null) {
                    descr = baseRes.getDescr();
                    status = baseRes.getStatus();
                }
                if (isMsgOK(msg)) {
                    // Refreshes occupancies for the shown doctor. Their receiver then redraws
                    // because isUpdate is set.
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(UserTableActivity.this, descr);
                    hideWaitDialog();

                }
            }
        });
        //更新占据信息
        registerMsgReceiver("/occupancy/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                String errorCode = null;
                String descr = null;
                Bundle data = msg.getData();
                errorCode = data.getString("error_code", null);
                BaseRes baseRes = (BaseRes) msg.obj;
                String status = null;
                if (baseRes != null) {
                    descr = baseRes.getDescr();
                    status = baseRes.getStatus();
                }
                if (isMsgOK(msg)) {
                    // In the member tab, the chosen day's view is refreshed instead of the
                    // doctor's occupancies.
                    if (isMemberAppoint) {
                        MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateDay);
                    } else {
                        MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                    }
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(UserTableActivity.this, descr);
                    hideWaitDialog();
                }
            }
        });
        //取消占用信息
        registerMsgReceiver("/occupancy/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                String errorCode = null;
                Bundle data = msg.getData();
                errorCode = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(UserTableActivity.this, errorCode, 0);
                }
            }
        });

        //添加预约
        registerMsgReceiver(CommonAPI.API_APPOINT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                String errorCode = null;
                Bundle data = msg.getData();
                errorCode = data.getString("error_code", null);

                if (isMsgOK(msg)) {
                    // Closes the editor screens before refreshing. The instance AppManager returns
                    // is finished directly, and finishActivity is then called for both editor
                    // classes.
                    Activity addAppointInfoLatestActivity = AppManager.getInstance().getActivity(AddAppointInfoLatestActivity.class);
                    if (addAppointInfoLatestActivity != null) {
                        addAppointInfoLatestActivity.finish();
                    }
                    AppManager.getInstance().finishActivity(AddAppointInfoLatestActivity.class);
                    AppManager.getInstance().finishActivity(AppointAndOccupyActivity.class);
                    // The member tab refreshes the chosen day. The doctor tab refreshes the
                    // checked doctor's appointments, and their receiver redraws because isUpdate
                    // is set.
                    if (isMemberAppoint) {
                        BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }
                } else if (isMsgError(msg)) {
                    // Shows the server's description when the reply carries a BaseRes. Without
                    // one, no text is shown, but the dialog still closes.
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String descr = baseRes.getDescr();
                        String status = baseRes.getStatus();
                        if (isMemberAppoint) {
                            if (!TextUtils.isEmpty(descr)) {
                                PTLog.showToast(UserTableActivity.this, descr);
                            }
                        } else {
                            if (status.equals("E31012")) {
                                PTLog.showToast(UserTableActivity.this, descr);
                            } else if (status.equals("E31008")) {
                                PTLog.showToast(UserTableActivity.this, descr);
                            } else if (status.equals("E31017")) {
                                PTLog.showToast(UserTableActivity.this, descr);
                            } else {
                                if (!TextUtils.isEmpty(descr)) {
                                    PTLog.showToast(UserTableActivity.this, descr);
                                } else {
                                    PTLog.showToast(UserTableActivity.this, descr);
                                }
                            }
                        }
                    }
                    hideWaitDialog();
                }
            }
        });
        //更新预约信息
        registerMsgReceiver(CommonAPI.API_APPOINT_UPDATE, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                String errorCode = null;
                Bundle data = msg.getData();
                errorCode = data.getString("error_code", null);
                // Same refresh choice as for an added appointment. On error, the server's
                // description is shown for longer.
                if (isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }
                } else if (isMsgError(msg)) {
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String descr = baseRes.getDescr();
                        Toast.makeText(UserTableActivity.this, descr, Toast.LENGTH_LONG).show();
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
                    // Copy marks and overlap flags are cleared across the whole matrix, time
                    // column included, so no stale markers survive the repaint that follows the
                    // refresh.
                    if (isMemberAppoint) {
                        BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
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
                    Constant.showError(UserTableActivity.this, msg);
                }
            }
        });

        //多天复制
        registerMsgReceiver(CommonAPI.API_APPOINT_BATCH_COPY, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                String errorCode = null;
                Bundle data = msg.getData();
                errorCode = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                    // Success reloads the doctor's appointments so the copies appear as booked
                    // cells.
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    hideWaitDialog();

                    // On failure, the cells marked as copy targets are unmarked and the table is
                    // notified, which removes the copy preview.
                    if (targetCellList != null && targetCellList.size() > 0) {
                        for (int k = 0; k < targetCellList.size(); k++) {
                            Cell info = targetCellList.get(k);
                            info.isPreparingCopy = false;
                            table.notifyDataChanged();
                        }
                    }
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String descr = baseRes.getDescr();
                        Toast.makeText(UserTableActivity.this, descr, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //单日复制
        registerMsgReceiver(CommonAPI.API_APPOINT_DAY_COPY, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                isUpdate = true;
                String errorCode = null;
                Bundle data = msg.getData();
                errorCode = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    hideWaitDialog();
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showTipInfo(UserTableActivity.this, "复制单天预约 失败: " + errorCode);

                }
            }
        });
        //ID查询某个人的预约信息
        registerMsgReceiver(CommonAPI.API_APPOINT_USER_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Closes the dialog opened by the work-rest receiver, whatever the outcome.
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    mMyBookingInfoList = MyEngine.singleton().getAppointMgrNew().getMyNearestBookingList();
                    try {
                        // Paints this user's bookings and draws at once. The finish flag set by
                        // the paint pass is then cleared, so it does not count toward the combined
                        // first draw.
                        genAppointData(mMyBookingInfoList, colTitles, infos, false);

                        table.setTableData(tableData);
                        genAppointFinishFlag = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(UserTableActivity.this, msg);
                }
            }
        });
    }


    /**
     * 生成行标题
     */
    private void updateRowTitle(WorkRestInfo workRestInfo) {
        // Builds one label per slot, from the morning start up to but not including the afternoon
        // end, stepping by the work-rest interval, which is also stored in intervalTime. For 08:00
        // to 09:00 at 15 minutes the labels are 08:00, 08:15, 08:30 and 08:45. With null info both
        // times are empty, the first parse throws, and rowTitles is left as it was.
        String starTime = "";
        String endTime = "";
        if (workRestInfo != null) {
            starTime = workRestInfo.getAmStartTime(); //开始时间
            endTime = workRestInfo.getPmEndTime(); //结束时间
            intervalTime = workRestInfo.getIntervalTime(); //中间间隔的时间
        }
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        try {
            startDate.setTime(timeFormat.parse(starTime));
            endDate.setTime(timeFormat.parse(endTime));
            //生成;
            while (startDate.before(endDate)) {
                String displayTime = timeFormat.format(startDate.getTime());
                rowTitles.add(displayTime);
                //时间递增
                startDate.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 生成列标题
     */
    private void updateColTitle(List<SchedulesInfo> mSchedulesInfoList) {
        String nowDateTime; //显示dateTime
        Calendar nowDate; //封装日期
        String title; //

        // One column per schedule day plus the header column, or 31 columns when no schedule list
        // is given.
        if (mSchedulesInfoList != null) {
            colTitles = new ColTitle[mSchedulesInfoList.size() + 1];
            colShowTitles = new String[mSchedulesInfoList.size() + 1];
        } else {
            colTitles = new ColTitle[31];
            colShowTitles = new String[31];
        }


        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        String day = dayFormatDay.format(new Date());
        int year = cal.get(Calendar.YEAR);
        int month = (cal.get(Calendar.MONTH) + 1);
        // The header column shows the current year and month and is keyed to today. onScroll and
        // the date picker rewrite it later.
        colShowTitles[0] = year + "\n" + month + "月";
        colTitles[0] = new ColTitle(day, colShowTitles[0]);

        if (mSchedulesInfoList != null) {
            for (int i = 0; i < mSchedulesInfoList.size(); i++) {
                SchedulesInfo schedulesInfo = mSchedulesInfoList.get(i);

                try {
                    RowTitle rowTitle = new RowTitle();
                    // Columns follow the order of the schedule list. A day that fails to parse
                    // leaves its slot in both arrays null.
                    Date date = dayFormatDay.parse(schedulesInfo.getDay());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    title = new CalendarUtil().getWeekFromCalendar(calendar);
                    String weekInfo = title + "\n" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                    colShowTitles[i + 1] = weekInfo;
                    colTitles[i + 1] = new ColTitle(schedulesInfo.getDay(), colShowTitles[i + 1]);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } else {
            // Formats the current time and parses it back, which drops the milliseconds, then
            // emits 30 consecutive days starting today.
            nowDateTime = dateFormat.format(new Date());
            nowDate = Calendar.getInstance();
            try {
                nowDate.setTime(dateFormat.parse(nowDateTime));
                for (int i = 0; i < 30; i++) {
                    title = new CalendarUtil().getWeekFromCalendar(nowDate);
                    String weekInfo = title + "\n" + nowDate.get(Calendar.DAY_OF_MONTH) + "日";
                    String dayTime = dayFormatDay.format(nowDate.getTime());
                    colShowTitles[i + 1] = weekInfo;
                    colTitles[i + 1] = new ColTitle(dayTime, colShowTitles[i + 1]);
                    nowDate.add(Calendar.DAY_OF_MONTH, 1);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }


    /**
     * 生成表格内容Cell
     */
    private void updateTableList(List<SchedulesInfo> mSchedulesInfoList) throws Exception {
        // The matrix's first dimension is the table's columns (colTitles.length) and its second
        // the rows (rowTitles.size()).
        int[] defaultDimens = new int[]{colTitles.length, rowTitles.size()};
        infos = (Cell[][]) Array.newInstance(Cell.class, defaultDimens);

        //构建第一行
        for (int i = 0; i < infos[0].length; i++) {
            String rowTitle = rowTitles.get(i);
            Cell cell = new Cell();
            cell.setTime(rowTitle);
            cell.setType(-1);
            infos[0][i] = cell;
        }
        //构建后续行
        for (int i = 1; i < infos.length; i++) {
            // Column i uses schedule i - 1, so the list must line up with the columns
            // updateColTitle built from it. With no list, every slot is open.
            SchedulesInfo schedulesInfo = null;
            if (mSchedulesInfoList != null) {
                schedulesInfo = mSchedulesInfoList.get(i - 1);
            }
            for (int j = 0; j < infos[i].length; j++) {
                //对于已填充的数据进行比对
                Cell cell = new Cell();
                if (schedulesInfo != null) {
                    // A slot at another hospital is closed (5) and gets no day, time or doctor.
                    int workHospitalId = schedulesInfo.getHospitalId();
                    if (hospitalId != workHospitalId) {
                        cell.setStatus(5);
                    } else {
                        String rowTitle = rowTitles.get(j);
                        String[] rowTitleNow = rowTitle.split(":");
                        // Slot start in minutes since midnight, e.g. "09:15" gives 555.
                        int start = Integer.valueOf(rowTitleNow[0]) * 60 + Integer.valueOf(rowTitleNow[1]);
                        cell.setDay(schedulesInfo.getDay());
                        cell.setTime(rowTitle);
                        cell.setDoctorId(checkedDoctorId);
                        String amPeriod = schedulesInfo.getAmPeriodTime();
                        String pmPeriod = schedulesInfo.getPmPeriodTime();
                        String[] t = rowTitle.split(":");
                        int k = Integer.parseInt(t[0]);
                        int v = Integer.parseInt(t[1]);
                        //分界线
                        if (k >= 12 && (k != 12 || v != 0)) {
                            if (TextUtils.isEmpty(pmPeriod)) {
                                cell.setStatus(5);
                            } else {
                                String startAm = pmPeriod.split("-")[0];
                                String endAm = pmPeriod.split("-")[1];
                                String[] startTime = startAm.split(":");
                                String[] endTime = endAm.split(":");
                                int amStartTime = Integer.valueOf(startTime[0]) * 60 + Integer.valueOf(startTime[1]);
                                int amEndTime = Integer.valueOf(endTime[0]) * 60 + Integer.valueOf(endTime[1]);
                                if (amStartTime <= start && amEndTime > start) {
                                    cell.setStatus(4);
                                } else {
                                    cell.setStatus(5);
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(amPeriod)) {
                                cell.setStatus(5);
                            } else {
                                String startAm = amPeriod.split("-")[0];
                                String endAm = amPeriod.split("-")[1];
                                String[] startTime = startAm.split(":");
                                String[] endTime = endAm.split(":");
                                int amStartTime = Integer.valueOf(startTime[0]) * 60 + Integer.valueOf(startTime[1]);
                                int amEndTime = Integer.valueOf(endTime[0]) * 60 + Integer.valueOf(endTime[1]);
                                if (amStartTime <= start && amEndTime > start) {
                                    cell.setStatus(4);
                                } else {
                                    cell.setStatus(5);
                                }
                            }
                        }
                    }
                } else {
                    // Without a schedule entry the slot is open.
                    cell.setStatus(4);
                }
                infos[i][j] = cell;
            }
        }

        // Content cells are drawn by this format, with cell text from the IFormat set in
        // updateTableData.
        tableData = ArrayTableData.create("预约", colShowTitles, infos, new IDrawFormat<Cell>() {
            private TextImageDrawFormat<Cell> textImageDrawFormat =
                    new TextImageDrawFormat<Cell>(contentWidth, contentHeight, 4, 0) {
                        @Override
                        protected Context getContext() {
                            return UserTableActivity.this;
                        }

                        @Override
                        protected int[] getResourceID(Cell cell, String value, int position) {
                            // Images for each cell come from getResIdByCell: background, package
                            // flag and overlap flag.
                            return getResIdByCell(cell, value, position);
                        }
                    };

            @Override
            public int measureWidth(Column<Cell> column, int position, TableConfig config) {
                // The header column is recognised by the month character in its title and gets the
                // left column width. Other columns get the content width.
                return column.getColumnName().contains("月") ?
                        config.getLeftColumnWidth() : config.getContentWidth();
            }

            @Override
            public int measureHeight(Column<Cell> column, int position, TableConfig config) {
                return config.getContentHeight();
            }

            @Override
            public void draw(Canvas c, Rect rect, CellInfo<Cell> cellInfo, TableConfig tableConfig) {
                textImageDrawFormat.draw(c, rect, cellInfo, tableConfig);
            }
        });

        // Attaches text format, listeners, title format and the fixed first column to the new
        // tableData.
        updateTableData();

    }

    private void updateTableData() {
        IFormat<Cell> iFormat = new IFormat<Cell>() {
            @Override
            public String format(Cell cell) {
                // Time column cells show their slot label. Other cells show their content text, or
                // nothing when it is empty.
                String info = "";
                if (cell.getType() == -1) {
                    info = cell.getTime();
                } else {
                    if (!TextUtils.isEmpty(cell.getContentInfo())) {
                        info = cell.getContentInfo();
                    }
                }
                return info;
            }
        };

        table.setOnItemClickListener(new SmartTable.OnItemClickListener() {
            @Override
            public void onClick(int col, int row) {
            }
        });

        table.setOnItemLongClickListener(new SmartTable.OnItemLongClickListener() {
            @Override
            public void onLongClick(int col, int row) {
            }
        });

        table.setOnScrollListener(new SmartTable.OnScrollListener() {
            @Override
            public void onScroll(int row, int col) {
                // In the doctor tab, scrolling renames the header column to the year and month of
                // the column the scroll reports, so the header follows the visible month.
                if (mRb1.isChecked()) {
                    try {
                        ColTitle day = colTitles[col];
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTime(dayFormatDay.parse(day.getDay()));
                        int year = mCalendar.get(Calendar.YEAR);
                        int month = (mCalendar.get(Calendar.MONTH) + 1);
                        colShowTitles[0] = year + "\n" + month + "月";
                        colTitles[0] = new ColTitle(day.getDay(), colShowTitles[0]);
                        Column<Cell> cellColumn = tableData.getArrayColumns().get(0);
                        cellColumn.setColumnName(colShowTitles[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        tableData.setTitleDrawFormat(new CustomTitleDrawFormat(this, DrawUtils.showTitleWidth));
        tableData.setFormat(iFormat);
        // The time column stays in place while the day columns scroll horizontally.
        tableData.getColumns().get(0).setFixed(true);
        tableData.setShowCountU(true);
        table.getConfig().setCountBackground(new CustomCountBackgroundFormat(this));
    }


    /**
     * 显示切换框
     *
     * @param view
     */
    private void showSelectWindow(View view, boolean isBottom) {
        // Builds a new doctor picker on each call and stores it in mCustomPopWindow. While it is
        // open, the masking view shows and the arrows on mRb1 and the copy bar point up. Dismissal
        // hides the mask and points them down again.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);
        handleTitleLogic(contentView, isBottom);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                        if (tvSwitchDoctor != null) {
                            updateCopyAppointTitle(checkedDoctorName, R.mipmap.ic_arrow_down_black);
                        }
                    }
                })
                .setFocusable(true)
                .create()
                .showAsDropDown(view);
        masking.setVisibility(View.VISIBLE);
        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_up, 0);
        if (tvSwitchDoctor != null) {
            updateCopyAppointTitle(checkedDoctorName, R.mipmap.ic_arrow_up_black);
        }
    }

    private void handleTitleLogic(View contentView, boolean isShowBottom) {
        // Five doctors per row, with department titles spanning the full row. Clicks go to this
        // activity's onTitleItemClick. When isShowBottom is true the bottom view is hidden.
        RecyclerView rv_select = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        final View viewBottom = contentView.findViewById(R.id.view_pop_bottom);
        if (isShowBottom) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE ? 5 : 1;
            }
        });
        rv_select.setLayoutManager(layoutManager);
        TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);
        adapter.setOnTitleItemClickListener(this);
        rv_select.setAdapter(adapter);
    }

    private void showDatePickerView() {
        // Starts at the member-tab day. A day that is unset or unparsable falls back to today.
        Calendar selectedDate = Calendar.getInstance();
        try {
            selectedDate.setTime(dayFormatDay.parse(myUserDateDay));
        } catch (Exception e) {
            selectedDate.setTime(new Date());
        }
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Stores the pick in both formats, renames the header column to MM.dd, and
                // requests that day's hospital-wide appointments.
                myUserDate = dayFormatDayMyUser.format(date);
                myUserDateDay = dayFormatDay.format(date);
                pvTime.dismiss();
                //更新tableview 时间
                colShowTitles[0] = myUserDate;
                colTitles[0] = new ColTitle(myUserDateDay, colShowTitles[0]);
                Column<Cell> cellColumn = tableData.getArrayColumns().get(0);
                cellColumn.setColumnName(colShowTitles[0]);
                MyEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
            }
        })

                .setLayoutRes(R.layout.popwindow_date_select, new CustomListener() {
                    @Override
                    public void customLayout(View v) {

                        // The custom layout's confirm button calls returnData, which delivers the
                        // chosen date to onTimeSelect above.
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvTime.returnData();
                            }
                        });

                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(selectedDate)
                .setLabel("", "", "", "", "", "")
                .build();

        pvTime.show();
    }

    @Override

    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onTitleItemClick(int position) {
        // Switches the grid to the picked doctor: the name goes into the tab and title bar, the
        // schedule is requested, and a fresh merge list drops the previous doctor's ranges. A
        // department title item carries an empty doctor id, which is used as is.
        if (mDepDoctorItems != null && mDepDoctorItems.size() > 0) {
            mCustomPopWindow.dissmiss();
            masking.setVisibility(View.GONE);
            DeptDoctorItem item = mDepDoctorItems.get(position);
            String doctorId = item.doctorId;
            checkedDoctorId = doctorId;
            String value = item.value;
            checkedDoctorName = value;
            String doctorID = MyEngine.singleton().getConfig().getDoctorID();
            // Requests the patient list of the logged-in doctor, not of the picked one.
            MyEngine.singleton().getUserMgr().getPatientList(doctorID, 0L, true, "");
            updateTitle();
            mTitleBar.setTitle(getString(R.string.appointment) + value);
            updateCopyAppointTitle(value, R.mipmap.ic_arrow_down_black);
            MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(doctorId);
            cellRangeList = new ArrayList<CellRange>();
        }
    }

    private void updateTitle() {
        // Tab label: a fixed prefix followed by the checked doctor's name.
        mRb1.setText("预约" + checkedDoctorName);
    }

    private void updateCopyAppointTitle(String badge, int resId) {
        // Copy bar label, with the arrow icon on its left.
        tvSwitchDoctor.setText(badge);
        tvSwitchDoctor.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    private void genOccupancyData(List<OccupancyInfo> occupancyInfoList) {
        // Cells carrying the edited entry's id return to open with no text, and the merge that
        // starts at such a cell is removed. The break leaves the loop right after the removal,
        // which keeps the for-each from failing on the changed list. Rows covered by that merge
        // keep their own status.
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (int i = 1; i < infos.length; i++) {
                for (int j = 0; j < infos[i].length; j++) {
                    Cell info = infos[i][j];
                    String bId = info.getBookingId();
                    if (bId != null && bId.equals(updateBookingId)) {
                        info.setStatus(4);
                        info.setContentInfo("");
                        for (CellRange range : cellRangeList) {
                            if (range.getFirstCol() == i && range.getFirstRow() == j) {
                                cellRangeList.remove(range);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Checks the manager's current list, not the argument. A null list returns before the
        // finish flag is set, so the combined first draw waits for a later reply.
        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
        if (mOccupancyInfoList == null) {
            return;
        }
        String typeStr = null;
        for (OccupancyInfo occupancyInfo : occupancyInfoList) {
            String day = occupancyInfo.getOccupyDay();
            String startTime = occupancyInfo.getOccupyStartTime();
            String endTime = occupancyInfo.getOccupyEndTime();
            int duration = occupancyInfo.getOccupyDuration();
            int colStart = -1;
            // The last column with the same day wins. An occupancy whose day has no column
            // leaves colStart at -1 and is skipped.
            for (int i = 0; i < colTitles.length; i++) {
                if (colTitles[i].getDay().equals(day)) {
                    colStart = i;
                }
            }
            if (colStart == -1) {
                continue;
            }
            for (int i = 0; i < rowTitles.size(); i++) {
                // Matches the first five characters of the start time to a row label, so
                // "09:30:00" lands on row "09:30". A start that falls between labels places
                // nothing.
                if (rowTitles.get(i).equals(startTime.substring(0, 5))) {
                    // Rows covered are duration / intervalTime, rounded down, e.g. 60 / 15 = 4.
                    int durationCount = duration / intervalTime;
                    Cell cell = infos[colStart][i];
                    cell.setIntervalTime(duration);
                    cell.setBookingId(occupancyInfo.getId());
                    // Only the start cell gets status 3 and the text. The rows below keep their
                    // own status and are hidden under the merge.
                    cell.setStatus(3);
                    String descripe = occupancyInfo.getDescr();
                    cell.setDescr(descripe);
                    Integer type = occupancyInfo.getType();
                    cell.setOccupyType(type);
                    // Type 1 to 7 selects a label by index type - 1. A null or out-of-range type
                    // gives an empty label.
                    typeStr = "";
                    String[] occupyTypes = new String[]{"调休", "年假", "外出", "培训", "文案", "会议", "其他"};
                    for (int j = 0; j < occupyTypes.length; j++) {
                        if (type != null && (type - 1) == j) {
                            typeStr = occupyTypes[j];
                        }
                    }
                    if (TextUtils.isEmpty(descripe)) {
                        descripe = "";
                    }
                    // Two lines: the type label, then the description. For example, type 3 with no
                    // description gives the third label and an empty second line.
                    cell.setContentInfo(typeStr + "\n" + descripe);
                    if (durationCount > 1) {
                        // CellRange takes first row, last row, first column, last column. A
                        // four-row entry starting at row 2 of column 5 covers rows 2 to 5 in
                        // column 5.
                        CellRange cellRange = new CellRange(i, i + durationCount - 1, colStart, colStart);
                        boolean isRepeat = false;
                        // A range is added only if no stored range in the same column already
                        // spans it, so repeated replies do not stack duplicates.
                        for (CellRange range : cellRangeList) {
                            if (range.getFirstRow() <= cellRange.getFirstRow() &&
                                    range.getFirstCol() == cellRange.getFirstCol() &&
                                    range.getLastRow() >= cellRange.getLastRow() &&
                                    range.getLastCol() == cellRange.getLastCol()) {
                                isRepeat = true;
                                break;
                            }
                        }
                        if (!isRepeat) {
                            cellRangeList.add(cellRange);
                        }
                    }
                }
            }
        }
        // Hands over the shared list, which holds appointment merges as well.
        tableData.setUserCellRange(cellRangeList);
        genOccupyFinishFlag = true;
    }

    //处理生成预约信息
    private void genAppointData(List<MyAppointInfoNew> mMyAppointInfoNewList, ColTitle[] colTitles, Cell[][] infos, boolean isMemberAppoint) throws Exception {

        // Paints appointments into infos and groups overlapping ones. The parameters shadow the
        // fields of the same names, and both callers here pass the fields and false. First, as in
        // genOccupancyData, cells of the entry being edited go back to open.
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (int i = 1; i < infos.length; i++) {
                for (int j = 0; j < infos[i].length; j++) {
                    Cell info = infos[i][j];
                    String bId = info.getBookingId();
                    if (bId != null && bId.equals(updateBookingId)) {
                        info.setStatus(4);
                        info.setContentInfo("");
                        for (CellRange range : cellRangeList) {
                            if (range.getFirstCol() == i && range.getFirstRow() == j) {
                                cellRangeList.remove(range);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // A null list returns before genAppointFinishFlag is set.
        if (mMyAppointInfoNewList == null) {
            return;
        }
        // The span of the current overlap group, as "yyyy-MM-dd HH:mm:ss" text, empty before the
        // first entry. dayIndex and startIndex are not reset per entry, so an entry whose day or
        // start has no match reuses the previous values.
        String startTimeDateString = "";
        String endTimeDateString = "";
        int dayIndex = 0;
        int startIndex = 0;
        int startI = -1;
        //处理如果有预约列表存在
        for (int i = 0; i < mMyAppointInfoNewList.size(); i++) {
            MyAppointInfoNew mMyAppointInfoNew = mMyAppointInfoNewList.get(i);
            TaskInfo taskInfo = mMyAppointInfoNew.getTaskInfo();
            String day = mMyAppointInfoNew.getDay();
            String startTime = mMyAppointInfoNew.getStartTime();
            String endTime = mMyAppointInfoNew.getEndTime();
            Integer duration = mMyAppointInfoNew.getDuration();
            // Only the running span is compared, so the order of the list decides which entries
            // end up grouped.
            if (!isMemberAppoint) {
                if (!TextUtils.isEmpty(endTimeDateString) && !TextUtils.isEmpty(startTimeDateString)) {
                    Date startTimeDateNow = dateFormat.parse(startTimeDateString);
                    Date endTimeDateNow = dateFormat.parse(endTimeDateString);
                    Date startTimeDate = dateFormat.parse(day + " " + startTime);
                    Date endTimeDate = dateFormat.parse(day + " " + endTime);
                    // Example: A 09:00-09:45, then B 09:30-10:00 on the same day. B starts before
                    // 09:45 and ends after 09:00, so it joins A's group. The span end becomes
                    // 10:00, B takes A's group id, and the rows of both get isForceFlag.
                    if (endTimeDateNow.getTime() > startTimeDate.getTime() &&
                            startTimeDateNow.getTime() < endTimeDate.getTime()) {
                        //超时间预约,背景处标记，点击预约列表显示
                        if (endTimeDate.getTime() > endTimeDateNow.getTime()) {
                            endTimeDateString = day + " " + endTime;
                        }

                        // Reached only for i >= 1, because an earlier entry must have set the
                        // span. The group id passes down the chain from the first entry's own id.
                        mMyAppointInfoNew.setAppointInfoId(mMyAppointInfoNewList.get(i - 1).getAppointInfoId());
                        if (duration != null) {
                            for (int m = 0; m < colTitles.length; m++) {
                                if (colTitles[m].getDay().equals(day)) {
                                    dayIndex = m;
                                }
                            }
                            for (int k = 0; k < rowTitles.size(); k++) {

                                String rowTitle = rowTitles.get(k);
                                if (!TextUtils.isEmpty(rowTitle)) {
                                    if (rowTitle.equals(mMyAppointInfoNew.getStartTime().substring(0, 5))) {
                                        startIndex = k; //开始时间对应的index
                                    }
                                }
                            }
                            // Rows covered are duration / intervalTime, rounded down. For example,
                            // 45 / 15 = 3 rows and 40 / 15 = 2 rows. Rows past the end of the
                            // column are not flagged.
                            int durationCount = duration / intervalTime;
                            for (int j = 0; j < durationCount && startIndex + j < rowTitles.size(); j++) {
                                infos[dayIndex][startIndex + j].isForceFlag = true;
                            }

                            // The previous entry's rows are flagged as well, so both sides of the
                            // overlap show the marker. Its start row is looked up again; with no
                            // match, the current entry's start row is reused.
                            MyAppointInfoNew mMyAppointInfoNewOld = mMyAppointInfoNewList.get(i - 1);
                            for (int k = 0; k < rowTitles.size(); k++) {
                                String rowTitle = rowTitles.get(k);
                                if (!TextUtils.isEmpty(rowTitle)) {
                                    if (rowTitle.equals(mMyAppointInfoNewOld.getStartTime().substring(0, 5))) {
                                        startIndex = k; //开始时间对应的index
                                    }
                                }
                            }
                            if (mMyAppointInfoNewOld != null) {
                                Integer oldduration = mMyAppointInfoNewOld.getDuration();
                                if (oldduration != null) {
                                    int durationCountOld = oldduration / intervalTime;
                                    for (int j = 0; j < durationCountOld && startIndex + j < rowTitles.size(); j++) {
                                        infos[dayIndex][startIndex + j].isForceFlag = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // No overlap: a new group starts with this entry's span and its own id as
                        // group id, and its rows lose any overlap flag left from before.
                        startTimeDateString = day + " " + startTime;
                        endTimeDateString = day + " " + endTime;
                        mMyAppointInfoNew.setAppointInfoId(mMyAppointInfoNew.getId());
                        if (duration != null) {
                            for (int m = 0; m < colTitles.length; m++) {
                                if (colTitles[m].getDay().equals(day)) {
                                    dayIndex = m;
                                }
                            }
                            for (int k = 0; k < rowTitles.size(); k++) {

                                String rowTitle = rowTitles.get(k);
                                if (!TextUtils.isEmpty(rowTitle)) {
                                    if (rowTitle.equals(mMyAppointInfoNew.getStartTime().substring(0, 5))) {
                                        startIndex = k; //开始时间对应的index
                                    }
                                }
                            }
                            int durationCount = duration / intervalTime;
                            for (int j = 0; j < durationCount; j++) {
                                int now = startIndex + j;
                                // Running past the last row stops the flagging there.
                                if (now >= rowTitles.size()) {
                                    break;
                                }
                                infos[dayIndex][now].isForceFlag = false;
                            }
                        }
                    }
                } else {
                    // Branch for isMemberAppoint true: each entry starts its own group and its
                    // rows are unflagged.
                    startTimeDateString = day + " " + startTime;
                    endTimeDateString = day + " " + endTime;
                    mMyAppointInfoNew.setAppointInfoId(mMyAppointInfoNew.getId());
                    for (int m = 0; m < colTitles.length; m++) {
                        dayIndex = colTitles[m].getDay().equals(day) ? m : dayIndex;
                    }
                    for (int k = 0; k < rowTitles.size(); k++) {
                        startIndex = startTime.substring(0, 5).equals(rowTitles.get(k)) ? k : startIndex;
                    }
                    int durationCount = duration != null ? duration / intervalTime : 0;
                    for (int j = 0; j < durationCount && startIndex + j < rowTitles.size(); j++) {
                        infos[dayIndex][startIndex + j].isForceFlag = false;
                    }
                }
            }
            // In member mode the column is found by matching the member's name against the column
            // titles. Otherwise it is found by day. The last match wins. If nothing matches,
            // startI stays -1 and the entry is not drawn.
            startI = -1;
            if (isMemberAppoint) {
                UserInfo userInfo = mMyAppointInfoNew.getUserInfo();
                if (userInfo != null) {
                    String name = userInfo.getName();
                    for (int m = 0; m < colTitles.length; m++) {
                        if (colTitles[m].getShowValue().equals(name)) {
                            startI = m;
                        }
                    }
                }
            } else {
                for (int m = 0; m < colTitles.length; m++) {
                    if (colTitles[m].getDay().equals(day)) {
                        startI = m;
                    }
                }
            }
            Integer serviceDuration = null;
            // Runs only when a column was found and a duration is set. It looks for the row whose
            // label equals the start's HH:mm.
            for (int k = 0; startI > -1 && duration != null && k < rowTitles.size(); k++) {

                String rowTitle = rowTitles.get(k);
                if (!TextUtils.isEmpty(rowTitle)) {
                    if (rowTitle.equals(startTime.substring(0, 5))) {
                        int durationCount = (duration / intervalTime);
                        Cell cell = infos[startI][k];
                        // The start cell becomes an appointment (1). It carries the booking id,
                        // group id, task data and patient fields that the click handlers and
                        // editor screens read back.
                        cell.setStatus(1);
                        Integer firstFlag = mMyAppointInfoNew.getFirstFlag();
                        if (firstFlag != null) {
                            cell.setFirstFlag(firstFlag);
                        }
                        if (taskInfo != null) {
                            serviceDuration = taskInfo.getServiceDuration();
                            String rehabPackageId1 = taskInfo.getRehabPackageId();//标识为康复包
                            if (!TextUtils.isEmpty(rehabPackageId1)) {
                                cell.setRehabPackageId(rehabPackageId1);
                            }
                        }
                        cell.setStatus(1);
                        cell.setTaskInfo(mMyAppointInfoNew.getTaskInfo());
                        cell.setBookingOverlapId(mMyAppointInfoNew.getAppointInfoId());//关联ID
                        cell.setIntervalTime(duration);
                        cell.setBookingId(mMyAppointInfoNew.getId()); //可判断是否存在的信息
                        cell.setUserId(mMyAppointInfoNew.getUserId());
                        cell.setAppointStatus(mMyAppointInfoNew.getStatus());
                        cell.setDescr(mMyAppointInfoNew.getDescr());
                        cell.setDoctorName(mMyAppointInfoNew.getDoctorName());
                        cell.setDoctorId(mMyAppointInfoNew.getDoctorId());
                        UserInfo myAuserInfo = mMyAppointInfoNew.getUserInfo();

                        if (myAuserInfo != null) {
                            String memberName = myAuserInfo.getName();
                            cell.setMemberName(memberName);
                            Integer patientType = myAuserInfo.getType();
                            cell.setPatientType(patientType);
                            String patientUID = myAuserInfo.getUid(); //病人的UID
                            cell.setPatientUid(patientUID);
                            cell.setAppointDuration(mMyAppointInfoNew.getDuration() + "");
                            cell.setPatientType(mMyAppointInfoNew.getType());

                            if (serviceDuration != null) {
                                cell.setServiceDuration(serviceDuration);
                            }
                            if (isMemberAppoint) {
                                // Units are service minutes divided by a fixed 15, not by
                                // intervalTime, so 45 minutes shows "3U". The member-tab text
                                // names the doctor. The doctor-tab text gives member name, units
                                // and patient UID, with an empty UID when none is set.
                                cell.setContentInfo(mMyAppointInfoNew.getDoctorName() + "\n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U");
                            } else {
                                if (patientUID == null) {
                                    patientUID = "";
                                }
                                if (serviceDuration != null) {
                                    cell.setContentInfo(memberName + "\n " + serviceDuration / 15 + " U\n " + patientUID);
                                } else {
                                    cell.setContentInfo(memberName + "\n 0U\n " + patientUID);
                                }
                            }
                            if (taskInfo != null) {
                                cell.setBookingItemInfoList(taskInfo.getTaskItemList());//设置预约信息
                            }
                            if (isMemberAppoint) {
                                cell.setContentInfo(mMyAppointInfoNew.getDoctorName() + "\n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U");
                            } else {
                                if (TextUtils.isEmpty(patientUID)) {

                                }
                            }
                        }

                        // Bookings longer than one slot get a merged range, deduplicated the same
                        // way as occupancies.
                        if (durationCount > 1) {
                            CellRange cellRangeList1 = new CellRange(k, k + durationCount - 1, startI, startI);
                            boolean isRepeat = false;
                            for (CellRange cellRange : cellRangeList) {
                                if (cellRange.getFirstRow() <= cellRangeList1.getFirstRow() &&
                                        cellRange.getFirstCol() == cellRangeList1.getFirstCol() &&
                                        cellRange.getLastRow() >= cellRangeList1.getLastRow() &&
                                        cellRange.getLastCol() == cellRangeList1.getLastCol()) {
                                    isRepeat = true;
                                    break;
                                }
                            }
                            if (!isRepeat) {
                                cellRangeList.add(cellRangeList1);
                            }
                        }
                    }
                }
            }


        }
        tableData.setUserCellRange(cellRangeList);
        genAppointFinishFlag = true;
    }


    private int[] getResIdByCell(Cell cell, String value, int position) {
        // Returns three drawable ids for TextImageDrawFormat: [0] background, [1] rehab-package
        // flag, [2] overlap flag. 0 means no image.
        int[] resIds = new int[3];
        int type = cell.getType();
        String rehabPackageId = cell.getRehabPackageId();
        if (type == -1) {
            resIds[0] = 0;//不加载图片
        } else {
            int status = cell.getStatus();
            // Open slots are blank unless marked as a copy target.
            if (status == 4) {
                if (cell.isPreparingCopy) {
                    resIds[0] = R.drawable.bg_table_item_prepar_copy;
                } else {
                    resIds[0] = 0;
                }
            } else if (status == 5) {
                resIds[0] = R.mipmap.ic_table_have_do_new;
            } else if (status == 1) {
                // Appointments without a patient type get no image. Type 1 and other types use
                // different backgrounds. Only a not-started appointment gets a background and
                // flags; other statuses stay blank.
                Integer patientType = cell.getPatientType();
                if (patientType == null) {
                    resIds[0] = 0;
                    return resIds;
                }
                if (patientType == 1) {
                    Integer appointStatus = cell.getAppointStatus();
                    if (appointStatus == BizConsts.BookingStatusEnum.NOSTART.getValue()) {
                        resIds[0] = R.drawable.bg_table_item_appoint_not_arrived;
                        if (!TextUtils.isEmpty(rehabPackageId)) {
                            resIds[1] = R.mipmap.ic_flag_package;
                        }
                        if (cell.isForceFlag) {
                            resIds[2] = R.mipmap.ic_flag_overlap;
                        }
                    }
                } else {
                    Integer appointStatus = cell.getAppointStatus();
                    if (appointStatus == BizConsts.BookingStatusEnum.NOSTART.getValue()) {
                        resIds[0] = R.drawable.bg_table_item_appoint_outpatient_not_arrived;
                        if (!TextUtils.isEmpty(rehabPackageId)) {
                            resIds[1] = R.mipmap.ic_flag_package;
                        }
                        if (cell.isForceFlag) {
                            resIds[2] = R.mipmap.ic_flag_overlap;
                        }
                    }
                }
            } else if (cell.getStatus() == 3) {
                resIds[0] = R.drawable.bg_table_item_occupy;
            }
        }
        return resIds;
    }

    /**
     * 单个Cell的点击
     *
     * @param col 列
     * @param row 行
     */
    private void cellItemClick(final int col, final int row) {
        // In copy mode, the tapped slot becomes the start of one more queued copy of newCell, or a
        // marked slot is toggled off. Otherwise the tap opens the overlap list or an editor chosen
        // by the cell's status. Cells of patient type 1 are refused before either path.
        final Cell cell = infos[col][row];
        Integer cellPatientType = cell.getPatientType();
        if (cellPatientType != null && cellPatientType == 1) {
            Toast.makeText(UserTableActivity.this, "只能操作门诊会员", Toast.LENGTH_SHORT).show();
            return;
        }
        // Local reference to the long-pressed source. It stays null until a long press sets it,
        // and copy mode is entered only from a long-press menu.
        Cell newCell = this.newCell;
        MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
        TaskInfo taskInfo = new TaskInfo();
        Cell myCell = null;
        if (mRb1.isChecked()) {
            myCell = infos[col][row];
        } else {
            myCell = infos[col][row];
        }
        // Copy mode: the tapped slot must be open. An appointment, a marked slot that is not open,
        // an occupancy or a closed slot each gives a message and stops.
        if (isCopyFlag) {
            String appointDuration = newCell.getAppointDuration();
            if (cell.getStatus() != 4) {
                if (cell.getStatus() == 1) {
                    Toast.makeText(UserTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (myCell.isPreparingCopy) {
                        Toast.makeText(UserTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (cell.getStatus() == 3) {
                            Toast.makeText(UserTableActivity.this, "已占用", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Constant.showTipInfo(UserTableActivity.this, getString(R.string.cannot_be_booked));
                            return;
                        }
                    }
                }
            }
            List<Boolean> prepareCopyList = new ArrayList();
            // The copy spans appointment duration / intervalTime rows. For example, 45 minutes at
            // 15 gives 3 rows, starting at the tapped row. myCell ends at the last of them, or at
            // the first one that is not open.
            int num = Integer.parseInt(appointDuration) / intervalTime;
            if (mRb1.isChecked()) {
                for (int i = 0; i < num; i++) {
                    // Running past the column's last row refuses the copy.
                    if (row + i >= infos[col].length) {
                        Constant.showTipInfo(UserTableActivity.this, getString(R.string.cannot_be_booked));
                        return;
                    }
                    myCell = infos[col][row + i];
                    prepareCopyList.add(myCell.isPreparingCopy);
                    // Stops at the first slot that is not open. prepareCopyList keeps the marks
                    // seen up to and including that slot.
                    if (myCell.getStatus() != 4) break;
                }
            } else if (mRb2.isChecked()) {
                for (int i = 0; i < num; i++) {
                    if (row + i >= infos[col].length) {
                        Constant.showTipInfo(UserTableActivity.this, getString(R.string.cannot_be_booked));
                        return;
                    }
                    myCell = infos[col][row + i];
                    prepareCopyList.add(myCell.isPreparingCopy);
                    if (myCell.getStatus() != 4) break;
                }
            }

            Cell[] tableDataList = null;
            if (mRb1.isChecked()) {
                tableDataList = infos[col];
            } else if (mRb2.isChecked()) {
                tableDataList = infos[col];
            }
            // Finds the cell at myCell's day and time in the same column, skipping row 0, and
            // refuses if that slot is taken, marked or closed. For an open slot, a run that mixes
            // marked and unmarked slots is refused, so a new copy cannot half-overlap a queued
            // one.
            for (int m = 1; m < tableDataList.length; m++) {
                Cell maCell = tableDataList[m]; //第X列的数据，一个一个遍历一下line
                if (maCell.getDay().equals(myCell.getDay()) && maCell.getTime().equals(myCell.getTime())) {
                    if (maCell.getStatus() != 4) {
                        if (maCell.getStatus() == 1) {
                            Constant.showTipInfo(UserTableActivity.this, getString(R.string.cannot_be_booked));
                            return;
                        } else {
                            if (myCell.isPreparingCopy) {
                                Constant.showTipInfo(UserTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            } else {
                                if (maCell.getStatus() == 3) {
                                    Constant.showTipInfo(UserTableActivity.this, getString(R.string.already_booked));
                                    return;
                                } else {
                                    Constant.showTipInfo(UserTableActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                }
                            }
                        }
                    } else {
                        if (prepareCopyList.get(0)) {
                            if (prepareCopyList.contains(false) && prepareCopyList.contains(true)) {
                                Constant.showTipInfo(UserTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            }
                        } else {
                            if (myCell.isPreparingCopy) {
                                if (prepareCopyList.contains(false) && prepareCopyList.contains(true)) {
                                    Constant.showTipInfo(UserTableActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Same row count as num, recomputed from the source duration.
            int oldNum = 0;
            if (appointDuration != null) {
                int duration = Integer.parseInt(appointDuration);
                oldNum = duration / intervalTime;
            }
            // Toggle off: a marked slot unmarks oldNum rows from the tapped row. Each queued
            // appointment whose day and "HH:mm:00" start match one of those slots is removed;
            // searching from the end keeps indexes valid while removing.
            if (myCell.isPreparingCopy) {
                targetCancelCellList.clear();
                for (int m = 0; m < oldNum; m++) {
                    Cell maCell = infos[col][row + m];
                    maCell.isPreparingCopy = false;
                    maCell.isFirst = false;
                    targetCancelCellList.add(maCell);
                }

                if (targetCancelCellList != null && targetCancelCellList.size() > 0) {
                    for (int m = 0; m < targetCancelCellList.size(); m++) {
                        Cell targetCancelCell = targetCancelCellList.get(m);
                        for (int k = myAppointInfoNews.size() - 1; k >= 0; k--) {
                            MyAppointInfoNew myOldAppointInfo = myAppointInfoNews.get(k);
                            String oldDay = myOldAppointInfo.getDay();
                            String oldStartTime = myOldAppointInfo.getStartTime();
                            if (oldDay.equals(targetCancelCell.getDay()) && oldStartTime.equals(targetCancelCell.getTime() + ":00")) {
                                myAppointInfoNews.remove(myOldAppointInfo);
                            }

                        }
                    }
                }
                return;
            } else {
                // Toggle on: builds a copy of the source appointment placed at the tapped slot.
                String bookingDescr = newCell.getDescr();
                if (!TextUtils.isEmpty(bookingDescr)) {
                    myAppointInfoNew.setDescr(bookingDescr);
                }
                myAppointInfoNew.setAppointInfoId("");
                taskInfo.setTaskItemList(newCell.getBookingItemInfoList());
                taskInfo.setServiceDuration(Integer.valueOf(appointDuration));
                myAppointInfoNew.setUserId(newCell.getUserId());
                // After the copy bar's doctor switch has been used, copies go to the doctor now
                // shown.
                if (isCopyToAnotherDoctor == true) {
                    myAppointInfoNew.setDoctorId(checkedDoctorId);
                } else {
                    myAppointInfoNew.setDoctorId(newCell.getDoctorId());
                }
                String memberName = newCell.getMemberName();
                UserInfo userinfo = new UserInfo();
                userinfo.setName(memberName);
                userinfo.setUid(newCell.getPatientUid());
                myAppointInfoNew.setUserInfo(userinfo);
                String day = cell.getDay();
                if (!TextUtils.isEmpty(day)) {
                    // A day not in yyyy-MM-dd form is read as "MM.dd" and given the current year,
                    // e.g. "03.15" becomes year-03-15.
                    if (!checkDate(day, "yyyy-MM-dd")) {
                        String[] days = day.split("\\.");
                        myAppointInfoNew.setDay(DateUtil.getYear() + "-" + days[0] + "-" + days[1]);
                    } else {
                        myAppointInfoNew.setDay(cell.getDay());
                    }
                }
                // Start time is the slot label with seconds appended, e.g. "09:15:00", the same
                // form the toggle-off search compares against.
                myAppointInfoNew.setStartTime(cell.getTime() + ":00");
                if (appointDuration != null) {
                    int duration = Integer.parseInt(appointDuration);
                    bookDuration = duration;
                }
                myAppointInfoNew.setTaskInfo(taskInfo);
                myAppointInfoNew.setDuration(bookDuration);
                myAppointInfoNew.setType(newCell.getPatientType());

                if (!TextUtils.isEmpty(bookingDescr)) {
                    newCell.setDescr(bookingDescr);
                }
                // myCell is the last slot walked above, which is not always the tapped one.
                myCell.setIntervalTime(bookDuration);
                myCell.setUserId(newCell.getUserId());
                myCell.setDoctorId(newCell.getDoctorId());
                myCell.setBookingItemInfoList(newCell.getBookingItemInfoList());
                myCell.setAppointDuration(appointDuration);
                myCell.setMemberName(newCell.getMemberName());
                myCell.setPatientUid(newCell.getPatientUid());
                // Marks oldNum rows from the tapped row as copy targets. targetCellList keeps them
                // so a failed batch copy can unmark them.
                for (int m = 0; m < oldNum; m++) {
                    if (mRb1.isChecked()) {
                        Cell maCell = infos[col][row + m];
                        maCell.isPreparingCopy = true;
                        targetCellList.add(maCell);
                    } else if (mRb2.isChecked()) {
                        Cell maCell = infos[col][row + m];
                        maCell.isPreparingCopy = true;
                        targetCellList.add(maCell);
                    }
                }
                // Adds the copy, or removes an equal one already queued.
                if (!myAppointInfoNews.contains(myAppointInfoNew)) {
                    myAppointInfoNews.add(myAppointInfoNew); //准备复制的时候！
                } else {
                    myAppointInfoNews.remove(myAppointInfoNew); //预约预约，不重复的复制
                }
            }
        } else {
            // A flagged cell lists the appointments from the last doctor-nearest list that share
            // its group id. With no match, nothing happens.
            if (cell.isForceFlag) {
                List<MyAppointInfoNew> myDataForceAppoinList = new ArrayList<>();
                Cell cellData = infos[col][row];
                String bId = cellData.getBookingOverlapId();
                for (int i = 0; i < mMyAppointInfoNewList.size(); i++) {
                    MyAppointInfoNew myAppointInfoNew1 = mMyAppointInfoNewList.get(i);
                    if (bId.equals(myAppointInfoNew1.getAppointInfoId())) {
                        myDataForceAppoinList.add(myAppointInfoNew1);
                    }
                }
                if (myDataForceAppoinList.size() > 0) {
                    showForceAppointList(table, myDataForceAppoinList);
                    return;
                }
            } else {
                //点击事件处理，新增预约，更新预约
                {
                    Intent intent = null;
                    if (cell != null) {
                        // Open slot: the member tab opens the appointment form in member mode, and
                        // the doctor tab opens the appointment-or-occupancy chooser.
                        if (cell.getStatus() == 4) {
                            if (mRb2.isChecked()) {
                                intent = new Intent(UserTableActivity.this, AddAppointInfoLatestActivity.class);
                                intent.putExtra("member_appoint", true);
                            } else {
                                intent = new Intent(UserTableActivity.this, AppointAndOccupyActivity.class);
                            }
                            intent.putExtra("key_cell_data", cell);           //返回所选的Cell信息
                            intent.putExtra("key_doctor_id", checkedDoctorId);
                            intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                        } else if (cell.getStatus() == 1) {
                            //在AddAppoint界面多增加了一个更新预约信息
                            intent = new Intent(UserTableActivity.this, AddAppointInfoLatestActivity.class);
                            if (mRb2.isChecked()) {
                                intent.putExtra("member_appoint", true);
                            }
                            intent.putExtra("key_update_appoint", true);
                            intent.putExtra("key_cell_data", cell);
                            intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                            intent.putExtra("key_doctor_id", checkedDoctorId);
                            updateBookingId = cell.getBookingId();
                        } else if (cell.getStatus() == 3) {
                            intent = new Intent(UserTableActivity.this, AddOccupyActivity.class);
                            intent.putExtra("key_update_appoint", true);
                            intent.putExtra("key_cell_data", cell);
                            intent.putExtra("key_doctor_id", checkedDoctorId);
                            intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                            updateBookingId = cell.getBookingId();
                        } else {
                            if (cell.getStatus() == 3) {
                                Constant.showTipInfo(UserTableActivity.this, getString(R.string.already_booked));
                            } else {
                                Constant.showTipInfo(UserTableActivity.this, getString(R.string.cannot_be_booked));
                            }
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * 单个Cell的长按
     *
     * @param row
     * @param col
     */
    private void cellItemLongClick(final int row, final int col) {
        // Parameters arrive as (row, col), the reverse of cellItemClick. newCell is replaced
        // before the checks, even when the press is then refused. Only appointment cells go on,
        // and only outside copy mode.
        newCell = infos[col][row];
        if (newCell.getStatus() == 4 || newCell.getStatus() == 5 || newCell.getStatus() == 3) {
            return;
        }
        if (isCopyFlag) {
            return;
        }
        // Copies the pressed appointment into the copy source held by appointTarget. Start time is
        // set twice, and the slot label with ":00" is the value kept. The doctor id also ends as
        // the cell's own doctor.
        MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
        myAppointInfoNew.setId(newCell.getBookingId());
        TaskInfo taskInfo = newCell.getTaskInfo();
        myAppointInfoNew.setTaskInfo(taskInfo);
        myAppointInfoNew.setAppointInfoId("");
        String descr = newCell.getDescr();
        if (!TextUtils.isEmpty(descr)) {
            myAppointInfoNew.setDescr(descr);
        }
        myAppointInfoNew.setAppointInfoId("");
        myAppointInfoNew.setUserId(newCell.getUserId());
        if (isCopyToAnotherDoctor == true) {
            myAppointInfoNew.setDoctorId(checkedDoctorId);
        } else {
            myAppointInfoNew.setDoctorId(newCell.getDoctorId());
        }
        myAppointInfoNew.setDoctorName(newCell.getDoctorName());
        myAppointInfoNew.setDuration(Integer.valueOf(newCell.getAppointDuration()));
        myAppointInfoNew.setEndTime(newCell.getEndTime());
        myAppointInfoNew.setStartTime(newCell.getBeginTime());
        myAppointInfoNew.setStatus(newCell.getStatus());
        String memberName = newCell.getMemberName();
        UserInfo user = new UserInfo();
        user.setName(memberName);
        user.setUid(newCell.getPatientUid());
        myAppointInfoNew.setUserInfo(user);
        myAppointInfoNew.setDay(newCell.getDay());
        myAppointInfoNew.setStartTime(newCell.getTime() + ":00");
        myAppointInfoNew.setType(newCell.getPatientType());
        myAppointInfoNew.setUserId(newCell.getUserId());
        myAppointInfoNew.setDoctorId(newCell.getDoctorId());
        myAppointInfoNew.setTaskInfo(taskInfo);
        appointTarget.setAppointInfo(myAppointInfoNew);
        appointTarget.setTargetDoctorId(targetDoctorId);
        // Menu entries are copy, delete and force-book. For an overlap-flagged cell the copy entry
        // is blank, and picking it does nothing.
        String[] items = {"拷贝", "删除", "强制预约"};
        if (newCell.isForceFlag) {
            items = new String[]{"", "删除", "强制预约"};
        }
        BaseDialog.OnDlgListItemClickListener listener = new BaseDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                if (which == 0) {
                    // Copy: clears the queue and any old targets, then enters copy mode.
                    if (newCell.isForceFlag == false) {
                        if (myAppointInfoNews != null) {
                            myAppointInfoNews.clear();
                        }
                        if (targetCellList != null) {
                            targetCellList.clear();
                        }
                        refreshTopTitle();
                    }
                } else if (which == 1) {
                    // Delete asks for a reason. Confirming with an empty or blank reason shows a
                    // message and sends nothing.
                    final MyAppointInfoNew myAppointInfo = new MyAppointInfoNew();
                    myAppointInfo.setId(newCell.getBookingId());
                    AlertDialog.Builder confirmDel = new AlertDialog.Builder(UserTableActivity.this);
                    View layout = LayoutInflater.from(UserTableActivity.this).inflate(R.layout.input_dialog, null);
                    confirmDel.setTitle(R.string.enter_the_reason).setIcon(android.R.drawable.ic_dialog_info).setView(layout);
                    final EditText etCancelDesc = (EditText) layout.findViewById(R.id.et_cancel_desc);
                    etCancelDesc.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            myAppointInfo.setReason(editable.toString());
                        }
                    });
                    confirmDel.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String cancelReason = etCancelDesc.getText().toString().trim();
                            if (!TextUtils.isEmpty(cancelReason)) {
                                myAppointInfo.setReason(cancelReason);
                                requestId = BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(myAppointInfo);
                            } else {
                                Toast.makeText(UserTableActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancel), null);
                    confirmDel.show();
                } else if (which == 2) {
                    // Force-book opens the chooser in force mode for the same day and time, using
                    // a fresh cell rather than the booked one.
                    Cell cell = new Cell();
                    cell.setDay(newCell.getDay());
                    cell.setDoctorId(newCell.getDoctorId());
                    cell.setBeginTime(newCell.getBeginTime());
                    cell.setTime(newCell.getTime());
                    Intent intent = new Intent(UserTableActivity.this, AppointAndOccupyActivity.class);
                    intent.putExtra("key_cell_data", cell);           //返回所选的Cell信息
                    intent.putExtra("force_appoint", true);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    startActivity(intent);

                }
            }
        };
        // The menu appears only for appointments. updateBookingId is set first, so an edit or
        // cancel made from it clears the old slot on the next paint.
        if (newCell.getStatus() == 1) {
            this.updateBookingId = newCell.getBookingId();
            BaseDialog.showListDialog(this, "", items, true, listener);
        }
    }

    private void showForceAppointList(View view, List<MyAppointInfoNew> myAppointInfoList) {
        // Centred popup of 300 x 420 dp listing the overlapping appointments. It replaces the
        // reference in mCustomPopWindow, and the close icon dismisses it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_appoint_select_list, null);
        handleForceAppointList(contentView, myAppointInfoList);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f) // 控制亮度
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .size(DisplayUtil.dip2px(this, 300), DisplayUtil.dip2px(this, 420))
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)
                .create()
                .showAtLocation(view, Gravity.CENTER, 0, 0);

        ImageView ivAddCancel = (ImageView) contentView.findViewById(R.id.iv_title_close);
        ivAddCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });

    }

    private void handleForceAppointList(View view, List<MyAppointInfoNew> myAppointInfoNewList) {
        final ForceAppointInfoAdapter adapter = new ForceAppointInfoAdapter(this, myAppointInfoNewList);
        RecyclerView rlAppoinList = (RecyclerView) view.findViewById(R.id.rl_appoint_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this); //默认是垂直列表
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlAppoinList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.dotted_line));
        rlAppoinList.addItemDecoration(dividerItemDecoration);
        rlAppoinList.setAdapter(adapter);
        adapter.setOnItemClickListener(new ForceAppointInfoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, MyAppointInfoNew myAppointInfoNew) {
                // Builds an editor cell from the chosen appointment. The loop repeats the same
                // assignments durationCount times on one Cell, so one pass decides the result. A
                // duration shorter than intervalTime skips the loop and leaves the cell blank.
                int durationCount = myAppointInfoNew.getDuration() / intervalTime;
                Cell cell = new Cell();
                for (int i = 0; i < durationCount; i++) {
                    Integer firstFlag = myAppointInfoNew.getFirstFlag();
                    if (firstFlag != null) {
                        cell.setFirstFlag(firstFlag);
                    }
                    TaskInfo taskInfo = myAppointInfoNew.getTaskInfo();
                    cell.isForceFlag = true;
                    cell.setTaskInfo(taskInfo);
                    cell.setStatus(1);
                    cell.setAppointDuration(myAppointInfoNew.getDuration() + "");      //设置时长
                    cell.setBookingOverlapId(myAppointInfoNew.getAppointInfoId());     //预约关联ID
                    cell.setDay(myAppointInfoNew.getDay());                            //预约日期
                    cell.setDoctorId(myAppointInfoNew.getDoctorId());
                    String startTime = myAppointInfoNew.getStartTime().substring(0, 5);
                    cell.setBeginTime(startTime);
                    cell.setTime(startTime);
                    cell.setEndTime(myAppointInfoNew.getEndTime());
                    cell.setFirstFlag(myAppointInfoNew.getFirstFlag());
                    cell.setIntervalTime(myAppointInfoNew.getDuration());
                    cell.setBookingId(myAppointInfoNew.getId()); //可判断是否存在的信息
                    cell.setUserId(myAppointInfoNew.getUserId());
                    cell.setDescr(myAppointInfoNew.getDescr()); //设置预约信息
                    cell.setAppointStatus(myAppointInfoNew.getStatus()); //预约状态
                    cell.setDoctorName(myAppointInfoNew.getDoctorName());
                    UserInfo myAuserInfo = myAppointInfoNew.getUserInfo();
                    if (myAuserInfo != null) {
                        String memberName = myAuserInfo.getName();
                        cell.setMemberName(memberName);
                        Integer patientType = myAuserInfo.getType();
                        cell.setPatientType(patientType);
                        String patientUID = myAuserInfo.getUid(); //病人的UID
                        cell.setPatientUid(patientUID);
                        cell.setAppointDuration(myAppointInfoNew.getDuration() + "");
                        cell.setPatientType(myAppointInfoNew.getType());

                        Integer serviceDuration = taskInfo != null ? taskInfo.getServiceDuration() : null;
                        if (serviceDuration != null) {
                            cell.setServiceDuration(serviceDuration);
                        }
                        if (patientUID == null) {
                            patientUID = "";
                        }
                        // For example, "Name \n 3 U \n UID" for a 45-minute service, with units
                        // from a fixed 15.
                        cell.setContentInfo(memberName + " \n " + (serviceDuration != null ? serviceDuration / 15 : 0) + " U \n " + patientUID);
                        if (taskInfo != null) {
                            cell.setBookingItemInfoList(taskInfo.getTaskItemList());//设置预约信息
                        }
                    }
                }
                Intent intent = new Intent(UserTableActivity.this, AddAppointInfoLatestActivity.class);
                if (mRb2.isChecked()) {
                    intent.putExtra("member_appoint", true);
                }
                intent.putExtra("key_update_appoint", true);
                intent.putExtra("key_cell_data", cell);
                intent.putExtra("key_doctor_id", checkedDoctorId);
                // Opens the form in update mode for the chosen appointment and marks its id for
                // clearing on the next paint.
                updateBookingId = cell.getBookingId();
                startActivity(intent);
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });
    }

    private void moveToToday() {
        String today = DateUtils.getTodayShort();
        // Starts at 1 because the header column is keyed to today as well. The offset is (column -
        // 1) content widths because the header column is fixed: today in column 3 scrolls to x = 2
        // * contentWidth. Nothing moves when today has no column.
        for (int i = 1; i < colTitles.length; i++) {
            if (today.equals(colTitles[i].getDay())) {
                int position = table.getConfig().getContentWidth() * (i - 1);
                int x = position;
                int y = 0;
                table.getMatrixHelper().moveTo(x, y);
                break;
            }
        }
    }

    public boolean checkDate(String date, String pattern) {
        // True when the string parses with the pattern. Any exception, a null date included, gives
        // false. Parsing may stop before the end of the text, so trailing text after a valid date
        // can still pass.
        boolean convertSuccess = true;
        DateFormat format = new SimpleDateFormat(pattern);
        try {
            format.parse(date);
        } catch (Exception e) {
            // 如果throw java.text.ParseException或者NullPointerException，就说明格式不对
            convertSuccess = false;
        }

        return convertSuccess;
    }

    private void refreshTopTitle() {
        // Enters copy mode and wires the copy bar. The three listeners are replaced on each call.
        isCopyFlag = true;
        mCopyAppointTitleLayout.setVisibility(View.VISIBLE);
        tvSwitchDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch doctor: later copies go to the doctor picked here. The pick runs
                // onTitleItemClick, which also reloads the grid for that doctor.
                isCopyToAnotherDoctor = true;

                if (mCustomPopWindow != null) {
                    if (mCustomPopWindow.isShow()) {
                        mCustomPopWindow.dissmiss();
                    } else {
                        showSelectWindow(v, true);
                    }
                } else {
                    showSelectWindow(v, true);
                }
            }
        });
        tvCancelCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(UserTableActivity.this, R.string.cancel_copy_appoint, Toast.LENGTH_SHORT).show();
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                // Cancel clears marks through the lists. When copies were queued, it also clears
                // marks across the whole matrix and sets the table data again.
                if (targetCellList != null) {
                    if (targetCellList.size() > 1) {
                        for (int i = 0; i < copyCellDataList.size(); i++) {
                            copyCellDataList.get(i).isPreparingCopy = false;
                            targetCellList.get(i).isPreparingCopy = false;
                        }
                    }
                }
                if (myAppointInfoNews != null && myAppointInfoNews.size() > 0) {
                    myAppointInfoNews.clear();
                    for (int i = 0; i < infos.length; i++) {
                        for (int j = 0; j < infos[i].length; j++) {
                            infos[i][j].isPreparingCopy = false;
                        }
                    }
                    table.setTableData(tableData);
                }
                isCopyFlag = false;
            }
        });
        tvConfirmCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                // Confirm sends a snapshot of the queue as the target list, together with the
                // long-pressed source. The reply handler refreshes the grid on success or unmarks
                // the targets on failure.
                List<MyAppointInfoNew> myAppointInfoCopy = new ArrayList<>();
                if (myAppointInfoNews != null) {
                    for (int k = 0; k < myAppointInfoNews.size(); k++) {
                        myAppointInfoCopy.add(myAppointInfoNews.get(k));
                    }
                }
                appointTarget.setTargetAppointlist(myAppointInfoCopy);
                BaseEngine.singleton().getAppointMgrNew().requestAppointInfoBatchCopy(appointTarget); //批量复制
                isCopyFlag = false;
            }
        });
    }


    private void showCopyAppointPopWindow(View view, String date, boolean isMulitiDay) {
        // Bottom popup for copying one day of the shown doctor's appointments to chosen days. The
        // doctor row appears only for the multi-day variant. dayAppointTarget starts fresh with
        // the source doctor and day.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow_copy_appoint_layout, null);
        LinearLayout llSelectCopyDoctor = (LinearLayout) contentView.findViewById(R.id.ll_select_copy_doctor);
        if (isMulitiDay) {
            llSelectCopyDoctor.setVisibility(View.VISIBLE);
        } else {
            llSelectCopyDoctor.setVisibility(View.GONE);
        }
        dayAppointTarget = new AppointTarget();
        AppointInfo appointInfo = new MyAppointInfoNew();
        appointInfo.setDoctorId(checkedDoctorId);
        appointInfo.setDay(date);
        dayAppointTarget.setAppointInfo(appointInfo); //单天复制Task
        handleSelectLogic(contentView, date);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Measured after showing, with unspecified specs. The height sizes the doctor picker
        // opened from this popup.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bottomWindowHeight = contentView.getMeasuredHeight();
    }

    private void handleSelectLogic(View contentView, String day) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.tv_confirm:
                        // Confirm needs at least one target day and a copy type before the day
                        // copy is sent and the popup closes.
                        String[] targetDays = dayAppointTarget.getTargetDays();
                        if (targetDays == null || targetDays.length == 0) {
                            Constant.showTipInfo(UserTableActivity.this, "请选择目标日期");   //务必要设置目标日期
                            return;
                        }
                        Integer copyType = dayAppointTarget.getCopyType();
                        if (copyType == null) {
                            Constant.showTipInfo(UserTableActivity.this, "请选择复制参数");   //请选择复制参数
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
                    case R.id.rl_select_doctor: {
                        showSelectBottomWindow(mTitleBar, true, true);
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);

        tvConfirm.setOnClickListener(listener);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(listener);
        tvSelectDoctorName = (TextView) contentView.findViewById(R.id.tv_select_doctor_name);
        RelativeLayout rlSelectDoctor = (RelativeLayout) contentView.findViewById(R.id.rl_select_doctor);
        rlSelectDoctor.setOnClickListener(listener);
        // The target doctor defaults to the shown doctor until handleDoctorItemLogic changes it.
        bookingParam.setCopyDay(day);
        bookingParam.setDoctorId(checkedDoctorId);
        dayAppointTarget.setTargetDoctorId(checkedDoctorId);
        tvSelectDoctorName.setText(checkedDoctorName); //设置选择的医生
        //复制参数选择处理
        RadioGroup rgParam = (RadioGroup) contentView.findViewById(R.id.rg_group_params);
        RadioButton rbParam1 = (RadioButton) contentView.findViewById(R.id.rb_left_param);
        RadioButton rbParam2 = (RadioButton) contentView.findViewById(R.id.rb_right_param);
        rgParam.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int resId) {
                switch (resId) {
                    case R.id.rb_left_param:
                        // The left button selects NOCONFLICT and the right one MERGE. No copy type
                        // is set until one of them is checked.
                        dayAppointTarget.setCopyType(BizConsts.BookingCopyTypeEnum.NOCONFLICT.getValue());
                        break;
                    case R.id.rb_right_param:
                        dayAppointTarget.setCopyType(BizConsts.BookingCopyTypeEnum.MERGE.getValue());
                        break;

                }
            }
        });
        //显示当期日期
        TextView tvCurrentDate = (TextView) contentView.findViewById(R.id.tv_current_date);
        // Expects day as yyyy-MM-dd and shows its "MM-dd" part.
        tvCurrentDate.setText("当前日期 " + day.substring(5, 10));
        //添加复制时间的选择
        final List<String> selectDataList = new ArrayList<>();
        Date dateSource = null;
        try {
            dateSource = DateUtils.stringToDate(day, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateUtils.getFutureDate();
        // Candidate days come from DateUtils, computed from the source day with a count of 10.
        // mTenInfoList keeps the schedules that fall on them for the adapter, and stays empty
        // without a schedule list.
        final List<String> futureDateList = DateUtils.getFutureFewDate(dateSource, 10);
        mTenInfoList = new ArrayList<>();
        for (int i = 0; i < futureDateList.size(); i++) {
            String showDay = futureDateList.get(i);
            Log.d("TableActivity", showDay);
            if (mSchedulesInfoList == null || mSchedulesInfoList.size() <= 0) {
                continue;
            }
            for (int j = 0; j < mSchedulesInfoList.size(); j++) {
                SchedulesInfo schedulesInfo = mSchedulesInfoList.get(j);
                if (showDay.equals(schedulesInfo.getDay())) {
                    mTenInfoList.add(schedulesInfo);
                }
            }
        }
        RecyclerView rlDate = (RecyclerView) contentView.findViewById(R.id.id_recycler_date_list);
        final CopyAppointAdapter copyAppointAdapter = new CopyAppointAdapter(UserTableActivity.this, futureDateList, mTenInfoList);
        GridLayoutManager layoutManager = new GridLayoutManager(UserTableActivity.this, 5);
        rlDate.setLayoutManager(layoutManager);
        rlDate.setAdapter(copyAppointAdapter);

        copyAppointAdapter.setOnDateItemClickListener(new CopyAppointAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDateItemClick(int position) {

                String day = null;
                // Toggles the tapped day in the adapter's selection and in selectDataList, then
                // replaces the target days with the current selection. Tapping two days and then
                // one of them again leaves one target day.
                if (!copyAppointAdapter.mSelectedPositions.get(position)) {
                    copyAppointAdapter.mSelectedPositions.put(position, true);
                    copyAppointAdapter.notifyItemChanged(position);
                    day = futureDateList.get(position);
                    selectDataList.add(day);
                } else {
                    copyAppointAdapter.mSelectedPositions.put(position, false);
                    copyAppointAdapter.notifyItemChanged(position);
                    day = futureDateList.get(position);
                    selectDataList.remove(day);
                }
                String[] targetDays = new String[selectDataList.size()];
                targetDays = selectDataList.toArray(targetDays);
                dayAppointTarget.setTargetDays(targetDays);
            }
        });
    }

    private void showSelectBottomWindow(View rooView, boolean isBottom, boolean isCopyAppoint) {
        // Doctor picker for the day copy, as tall as the copy popup. It has its own popup field,
        // so mCustomPopWindow still refers to the copy popup.
        isShowSelectBottomWindow = true;
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_doctor_item_select, null);
        ImageView ivBack = (ImageView) contentView.findViewById(R.id.iv_back);
        handleDoctorItemLogic(contentView, isBottom);
        mCustomPopWindow2 = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, bottomWindowHeight)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)
                .create()
                .showAtLocation(rooView, Gravity.BOTTOM, 0, 0);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow2 != null) {
                    mCustomPopWindow2.dissmiss();
                }
            }
        });

    }

    private void handleDoctorItemLogic(View viewItem, boolean isShowBottom) {
        RecyclerView rvList = (RecyclerView) viewItem.findViewById(R.id.rv_select);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        final View viewBottom = viewItem.findViewById(R.id.view_pop_bottom);
        if (isShowBottom) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE ? 5 : 1;
            }
        });
        rvList.setLayoutManager(layoutManager);
        TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);
        adapter.setOnTitleItemClickListener(new TitleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // Sets only the copy target doctor and its label. Unlike onTitleItemClick, the
                // grid and checkedDoctorId stay unchanged.
                DeptDoctorItem item = mDepDoctorItems.get(position);
                String doctorId = item.doctorId;
                String value = item.value;
                selectDoctorId = doctorId;
                selectDoctorName = value;
                dayAppointTarget.setTargetDoctorId(selectDoctorId);
                tvSelectDoctorName.setText(selectDoctorName); //设置下拉框
                if (mCustomPopWindow2 != null && mCustomPopWindow2.isShow()) {
                    mCustomPopWindow2.dissmiss();
                }

            }
        });
        rvList.setAdapter(adapter);
    }

}
