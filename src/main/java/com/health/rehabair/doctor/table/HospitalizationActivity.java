/*
 * Shows a booking grid for one doctor, with time slots as rows and schedule days as columns, and a
 * second grid with hospital members as columns for one chosen day. onCreate sets up the views and
 * the table, then requests departments and the doctor's schedule. The schedule reply builds
 * rowTitles and infos and asks for appointments and occupancies, whose replies fill cells and
 * merged ranges in cellRangeList before the table is shown. Taps open add or edit screens. A copy
 * mode started from the long-press menu marks target slots in myAppointInfoNews and sends them as
 * one batch. Edits record updateBookingId so the next reload clears the old slot.
 */
package com.health.rehabair.doctor.table;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.health.rehabair.doctor.activity.AppointAndOccupyActivity;
import com.health.rehabair.doctor.adapter.CopyAppointAdapter;
import com.health.rehabair.doctor.adapter.ForceAppointInfoAdapter;
import com.health.rehabair.doctor.appointment.adapter.TitleAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.Utils;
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
 * Implements the TitleAdapter click listener, so a doctor picked in the title drop-down built by
 * handleTitleLogic arrives in onTitleItemClick.
 */
public class HospitalizationActivity extends BaseActivity implements TitleAdapter.OnRecyclerViewItemClickListener {

    /**
     * Tab for the selected doctor's multi-day grid. Its label carries the doctor name, and tapping
     * it while it is already checked toggles the doctor picker.
     */
    private RadioButton mRb1;
    private RadioGroup mTab;
    /**
     * Tab for the hospital member grid of a single day. Selecting it switches the title bar to a
     * date icon that opens showDatePickerView.
     */
    private RadioButton mRb2;
    /**
     * Flat list that feeds both doctor pickers: each department title followed by its doctors. It
     * stays null until the department reply arrives, and the span lookups in handleTitleLogic and
     * handleDoctorItemLogic index into it directly.
     */
    private List<DeptDoctorItem> mDepDoctorItems;
    /**
     * Holds whichever top popup was built last (doctor picker, overlap list or day-copy sheet).
     * Every isShow and dissmiss check acts on that latest one.
     */
    private CustomPopWindow mCustomPopWindow;
    /**
     * Separate holder for the target-doctor picker that opens over the day-copy sheet, so closing
     * it does not touch mCustomPopWindow.
     */
    private CustomPopWindow mCustomPopWindow2;

    /**
     * Supplies the morning start, the afternoon end and the slot interval that updateRowTitle
     * turns into row titles.
     */
    private WorkRestInfo mWorkRestInfo;
    private List<SchedulesInfo> mSchedulesInfoList;

    /**
     * Slot length in minutes, replaced by the WorkRestInfo value on each schedule load. Durations
     * are divided by it to get row counts, e.g. a 60-minute booking with 15-minute slots covers 60
     * / 15 = 4 rows.
     */
    private int intervalTime = 15;
    /**
     * Table view that draws whichever grid tableData currently holds; the click, long-click and
     * scroll listeners are attached in updateTableData.
     */
    private SmartTable<Cell> table;

    /**
     * Data of the grid on screen. It is recreated by updateTableList or updateTableListHospital,
     * and genAppointData and genOccupancyData write their merged ranges into whichever instance is
     * current.
     */
    private ArrayTableData<Cell> tableData;

    /**
     * Row titles are formatted and matched with this pattern, so every start time is compared only
     * by its first five characters, e.g. "08:30".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Parses "day startTime" strings in genAppointData's overlap check; a start time without
     * seconds would fail to parse here.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day keys for columns, requests and date comparisons all use this form.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Short label shown in the top-left cell of the member grid.
     */
    private SimpleDateFormat dayFormatDayMyUser = new SimpleDateFormat("MM.dd");
    /**
     * Latest doctor appointment list. cellItemClick searches it for every entry sharing an overlap
     * group id when a flagged cell is tapped.
     */
    private List<MyAppointInfoNew> mMyAppointInfoNewList;
    private List<OccupancyInfo> mOccupancyInfoList;
    /**
     * 左侧行标题要显示的数据
     */
    private List<String> rowTitles;
    /**
     * 顶部列标题要显示的数据String[]
     */
    private String[] colShowTitles;
    /**
     * 顶部列标题要显示的数据String[]
     */
    private String[] colShowTitlesHospital;

    /**
     * 顶部列标题对应的 ColTitle 对象
     */
    private ColTitle[] colTitles;

    /**
     * Column keys for the member grid: index 0 holds the date label, every other index holds the
     * member name in both of its slots.
     */
    private ColTitle[] colTitlesHospital;
    private boolean isCheckedDoctor = true;

    /**
     * 具体排班信息Cell[][]
     */
    private Cell[][] infos;
    /**
     * Same [column][row] layout as infos, but each column after the first is one hospital member.
     */
    private Cell[][] infosHospital;

    /**
     * 单元格内容的宽度
     */
    int contentWidth;
    /**
     * 单元格内容的高度
     */
    int contentHeight;
    /**
     * 合并单元格区域list
     */
    private List<CellRange> cellRangeList;
    /**
     * Set when the doctor tab is selected. The radio button's check-change runs before its click
     * listener, so this flag keeps the tap that switched tabs from also opening the doctor picker.
     */
    private boolean isChange;
    /**
     * Doctor whose schedule, appointments and occupancies are requested; changed by
     * onTitleItemClick.
     */
    private String checkedDoctorId;
    private String checkedDoctorName;
    /**
     * Bar with switch-doctor, cancel and confirm actions, shown only while copy mode is on.
     */
    private RelativeLayout mCopyAppointTitleLayout;
    private TextView tvSwitchDoctor;
    private TextView tvCancelCopy;
    private TextView tvConfirmCopy;
    /**
     * 时间选择器
     */
    private TimePickerView pvTime;
    /**
     * Batch-copy request: its source appointment is filled on long press, and its target list is
     * filled when the copy is confirmed.
     */
    private AppointTarget appointTarget = new AppointTarget();
    /**
     * Slots cleared by the latest cancel tap in copy mode; used to drop the matching pending
     * entries from myAppointInfoNews.
     */
    List<Cell> targetCancelCellList = new ArrayList<>();
    List<Cell> copyCellDataList = new ArrayList<>();
    /**
     * Every slot marked as a copy target; the batch-copy error handler clears their marks.
     */
    List<Cell> targetCellList = new ArrayList<>();

    /**
     * Day-copy request, rebuilt each time the sheet opens; it gets its target days, copy type and
     * target doctor from the sheet.
     */
    AppointTarget dayAppointTarget = new AppointTarget();
    private TextView tvSelectDoctorName;
    /**
     * The long-pressed appointment cell. Copy-mode taps read its duration, member, items and
     * doctor from here. Copy mode is entered only from the long-press menu, so it is set before
     * any copy tap.
     */
    private Cell newCell;
    /**
     * Decides which list is reloaded after an appointment or occupancy change: the member day or
     * the doctor's range.
     */
    private boolean isMemberAppoint = false;
    private final int TIPS_COPY_SUCCESS = 0x03e8;
    /**
     * Day chosen for the member grid in short form; myUserDateDay below holds the same day in full
     * form for requests.
     */
    private String myUserDate;
    private String myUserDateDay;
    private WindowManager wManager;
    private WindowManager.LayoutParams mParams;
    private View topView;
    private List<SchedulesInfo> mTenInfoList;
    private View masking;
    private int requestId;
    /**
     * Passed on to the add and edit screens together with the doctor id.
     */
    private Integer checkedDoctorTaskFlag;
    /**
     * Clinic of the logged-in doctor. Schedule days at a different hospital are drawn as outside
     * service time.
     */
    private Integer hospitalId;
    /**
     * Duration of the copied appointment, parsed from the source cell's duration text in copy
     * mode.
     */
    private int bookDuration;
    /**
     * Measured height of the day-copy sheet, reused as the height of the target-doctor picker so
     * the two match.
     */
    private int bottomWindowHeight;
    /**
     * True between picking "copy" in the long-press menu and the confirm or cancel tap; it changes
     * what a table tap does and blocks the long-press menu.
     */
    private boolean isCopyFlag = false;
    /**
     * Once the copy bar's doctor switch is used, copied appointments take checkedDoctorId instead
     * of the source cell's doctor.
     */
    private boolean isCopyToAnotherDoctor = false;
    /**
     * Pending copy targets, one per marked slot block. Confirm sends a copy of this list; cancel
     * and copy errors clear it.
     */
    private List<MyAppointInfoNew> myAppointInfoNews = new ArrayList<>();

    /**
     * The order matters: initViews must come first because initData calls updateTitle on mRb1, and
     * initTable creates cellRangeList and the table that the schedule reply uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization);

        initViews();//初始化title以及点击事件

        initTable();//初始化table

        initData();//首次，初始化数据
    }

    private void initViews() {
        initTitle(getString(R.string.my_appoint));//添加Title

        mTab = (RadioGroup) findViewById(R.id.tab);
        mRb1 = (RadioButton) findViewById(R.id.btn1);
        mRb2 = (RadioButton) findViewById(R.id.btn2);
        // Checked before the group listener is attached, so this does not trigger a tab switch;
        // initData loads the doctor grid instead.
        mRb1.setChecked(true);

        mCopyAppointTitleLayout = (RelativeLayout) findViewById(R.id.rl_copy_appoint_title_layout);
        tvSwitchDoctor = (TextView) findViewById(R.id.tv_switch_doctor);
        tvCancelCopy = (TextView) findViewById(R.id.tv_cancel_copy);
        tvConfirmCopy = (TextView) findViewById(R.id.tv_confirm_copy);
        topView = LayoutInflater.from(this).inflate(R.layout.top_prompt_bar, null);
        masking = findViewById(R.id.masking);
        // Starts empty so genAppointData and genOccupancyData clear no cell on the first load.
        updateBookingId = "";
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The switch value is the id of the newly checked radio button.
                switch (i) {

                    case R.id.btn1:
                        //选择的是 预约Radio
                        cellRangeList.clear();
                        isChange = true;
                        isCheckedDoctor = true;
                        isMemberAppoint = false;
                        mRb1.setTextColor(Color.WHITE);

                        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                        mRb2.setTextColor(getResources().getColor(R.color.main_bg));
                        mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, 0);
                        // Reloads the schedule; its reply rebuilds infos and then requests
                        // appointments and occupancies again.
                        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);

                        break;
                    case R.id.btn2:
                        isCheckedDoctor = false;
                        isMemberAppoint = true;

                        mRb1.setTextColor(getResources().getColor(R.color.main_bg));
                        mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mRb2.setTextColor(Color.WHITE);

                        // Each time the member tab is selected, its day resets to today in both
                        // formats.
                        Date date = new Date();
                        myUserDateDay = dayFormatDay.format(date);
                        myUserDate = dayFormatDayMyUser.format(date);
                        // The member grid takes its rows from rowTitles, so the doctor schedule
                        // must have been loaded first. The member columns come from the hospital
                        // members, loaded here and rebuilt when they arrive.
                        MyEngine.singleton().getUserMgr().requestHospitalUserList();
                        updateTableListHospital();
                        mRb2.setText(R.string.hospital_member);
                        // Requests bookings for myUserDateDay; the reply fills infosHospital
                        // through genAppointData with flag true.
                        BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                        mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_title_date);

                        // On the member tab the title image opens the date picker, which rebuilds
                        // the member grid for the picked day.
                        mTitleBar.setOnClickImageListener(new TitleBar.OnClickImageListener() {
                            @Override
                            public void onClickImage(View v) {
                                showDatePickerView();
                            }
                        });
                        break;

                }
            }
        });

        mRb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens or closes the doctor picker only when this tap did not just switch tabs;
                // the flag is then reset so the next tap toggles the picker.
                if (!isChange) {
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
                isChange = false;
            }
        });

        mTitleBar.setTitleImg(0, 0, R.mipmap.ic_titlebar_open, 0, Utils.dp2px(1, this));
        // The title itself also toggles the doctor picker, on either tab.
        mTitleBar.setOnClickTitleListener(new TitleBar.OnClickTitleListener() {
            @Override
            public void onClickTitle(View v) {
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                } else {
                    showSelectWindow(v, true);
                }
            }
        });
        masking = findViewById(R.id.masking);
    }

    /**
     * Configures the table before any data exists and caches the content size, because
     * TextImageDrawFormat needs the width and height when each tableData is created.
     */
    private void initTable() {
        FontStyle.setDefaultTextSize(DensityUtils.sp2px(this, 15));
        table = (SmartTable<Cell>) findViewById(R.id.table);
        table.getConfig().setShowTableTitle(false);
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        table.getConfig().setColumnTitleHorizontalPadding(0);
        table.getConfig().setColumnTitleVerticalPadding(0);
        table.getConfig().getColumnTitleStyle().setTextColor(Color.parseColor("#666666"));
        table.getConfig().getContentStyle().setTextSpSize(this, 11);

        // Read once here; moveToToday reads the config again for its scroll offset.
        contentWidth = table.getConfig().getContentWidth();
        contentHeight = table.getConfig().getContentHeight();

        cellRangeList = new ArrayList<>();
    }

    /**
     * The doctor info from the engine config is used without a null check, so a logged-in doctor
     * must be present when this screen opens.
     */
    private void initData() {
        // Its reply calls updateDoctorList, which builds the items for both doctor pickers.
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();//生成AppBar的下拉框数据
        checkedDoctorId = MyEngine.singleton().getConfig().getDoctorID();//医生的id
        DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
        //医生的机构id
        hospitalId = doctorInfo.getHospitalId();
        checkedDoctorName = doctorInfo.getName();
        checkedDoctorTaskFlag = doctorInfo.getTaskFlag();
        updateTitle();
        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);//生成table数据，发起排班请求
        // Batch copies made from long press target this doctor, not the one later picked in the
        // title.
        targetDoctorId = checkedDoctorId;
    }

    private void updateTitle() {
        mRb1.setText("预约" + checkedDoctorName);
    }

    /**
     * Example: department A with doctors X and Y, then department B with none, gives [A title, X,
     * Y, B title]. Title items carry an empty doctor id, and departments without doctors still get
     * their title row.
     */
    private void updateDoctorList() {//生成AppBar的下拉框内容
        // 生成Title数据
        mDepDoctorItems = new ArrayList<>();
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
        // With no departments the list stays empty rather than null.
        if (deptInfoList == null || deptInfoList.size() == 0) return;
        for (int i = 0; i < deptInfoList.size(); i++) {//遍历科室
            DeptInfo deptInfo = deptInfoList.get(i);//获取科室数据
            if (deptInfo == null) continue;
            mDepDoctorItems.add(new DeptDoctorItem(deptInfo.getName(), "", TitleAdapter.TYPE_TITLE));//一:将科室添加到集合中去
            if (deptInfo.getDoctotList() == null || deptInfo.getDoctotList().size() <= 0) continue;
            for (int j = 0; j < deptInfo.getDoctotList().size(); j++) {//遍历一组科室里对应的doctorList里的值
                DoctorInfo doctorInfo = deptInfo.getDoctotList().get(j);
                if (doctorInfo == null) continue;
                mDepDoctorItems.add(new DeptDoctorItem(doctorInfo.getName(), doctorInfo.getDoctorId(), TitleAdapter.TYPE_VALUE));//一:将doctorList里的值添加到集合中去
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            //1,初始化数据时，向网络请求下拉框的数据
            @Override
            public void onMsg(Message msg) {
                // Only the OK case rebuilds the picker data; on error the old list, or null,
                // remains.
                if (BaseActivity.isMsgOK(msg)) {
                    updateDoctorList();//生成下拉框的数据
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(HospitalizationActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });


        //2,初始化数据时，向网络请求生成table的day数据
        registerMsgReceiver("/schedule/doctor/show", //先请求day数据
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        // Rebuilds the whole doctor grid. rowTitles must be filled first because
                        // updateTableList sizes each column by it; a null schedule list throws
                        // inside updateTableList and is caught.
                        if (BaseActivity.isMsgOK(msg)) {
                            mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();//Day数据
                            mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();

                            rowTitles = new ArrayList<>();
                            updateRowTitle(mWorkRestInfo);

                            try {
                                updateTableList(mSchedulesInfoList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The grid is built before this check, so even with no schedule the
                            // table data already has its time column; the appointment and
                            // occupancy requests are skipped.
                            if (mWorkRestInfo == null || mSchedulesInfoList == null
                                    || mSchedulesInfoList.size() == 0) {
                                hideWaitDialog();
                                Toast.makeText(HospitalizationActivity.this, "暂未安排排班", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Both requests run in parallel. Each reply fills its cells, and
                            // whichever arrives second finds both finish flags true and puts the
                            // data on screen.
                            BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);//后请求常规预约

                            MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);//后请求占用时间

                        } else if (BaseActivity.isMsgError(msg)) {
                            Constant.showError(HospitalizationActivity.this, msg);
                            hideWaitDialog();
                        }
                    }
                });


        registerMsgReceiver(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW,//3,请求数据之后的回调方法，预约
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        if (BaseActivity.isMsgOK(msg)) {
                            mMyAppointInfoNewList = BaseEngine.singleton().getAppointMgrNew().getMyAppointInfoList();//存储全部预约的数据
                            try {
                                // flag false places entries by day column and runs the overlap
                                // check that sets isForceFlag.
                                genAppointData(mMyAppointInfoNewList, colTitles, infos, false);//预约的数据Cell[][]预约
                                // First load: once both parts are built, the table is set,
                                // scrolled to today, and both flags reset for the next full load.
                                // After an edit, isUpdate makes the reply redraw without
                                // scrolling.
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

                        } else if (BaseActivity.isMsgError(msg)) {
                            Constant.showError(HospitalizationActivity.this, msg);
                            hideWaitDialog();
                        }
                    }
                });

        registerMsgReceiver("/occupancy/doctor/nearest/show",//3,请求数据之后的回调方法，占用
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        if (BaseActivity.isMsgOK(msg)) {
                            try {
                                mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
                                // The occupancy reply follows the same rule as the appointment
                                // reply: the later of the two sets the table and scrolls to today.
                                genOccupancyData(mOccupancyInfoList);//生成占用数据Cell[][]占用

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
                                // A failure while building occupancy cells is logged and closes
                                // the wait dialog, unlike the appointment path, which only prints
                                // the trace.
                                Log.e("request_booking", e.toString());
                                hideWaitDialog();
                            }
                        } else if (BaseActivity.isMsgError(msg)) {
                            Constant.showError(HospitalizationActivity.this, msg);
                            hideWaitDialog();
                        }
                    }
                });

        //4，添加占用的回调方法
        registerMsgReceiver("/occupancy/add",
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        // Set before the reload so the following occupancy reply pushes the new
                        // data to the table.
                        isUpdate = true;
                        Bundle returnData = msg.getData();
                        String errorCode = returnData.getString("error_code", null);
                        String tips = null;
                        BaseRes obj = (BaseRes) msg.obj;
                        if (obj != null) {
                            // The server description becomes the tip text shown on error.
                            tips = obj.getDescr();
                            String status = obj.getStatus();
                        }
                        if (BaseActivity.isMsgOK(msg)) {
                            MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);//添加占用之后，重新请求占用数据
                        } else if (BaseActivity.isMsgError(msg)) {
                            Constant.showTipInfo(HospitalizationActivity.this, tips);
                            hideWaitDialog();
                        }
                    }
                });

        //5，修改占用的回调方法
        registerMsgReceiver("/occupancy/update",
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        isUpdate = true;
                        String tips = null;
                        Bundle returnData = msg.getData();
                        String errorCode = returnData.getString("error_code", null);
                        BaseRes obj = (BaseRes) msg.obj;
                        if (obj != null) {
                            tips = obj.getDescr();
                            String status = obj.getStatus();
                        }
                        if (BaseActivity.isMsgOK(msg)) {
                            // On the member tab the day's member bookings are reloaded; otherwise
                            // the doctor's occupancies.
                            if (isMemberAppoint) {
                                MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateDay);
                            } else {
                                MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                            }
                        } else if (BaseActivity.isMsgError(msg)) {
                            Constant.showTipInfo(HospitalizationActivity.this, tips);
                            hideWaitDialog();
                        }
                    }
                });

        //6,删除占用的回调方法
        registerMsgReceiver("/occupancy/cancel",
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        isUpdate = true;
                        Bundle returnData = msg.getData();
                        String errorCode = returnData.getString("error_code", null);
                        if (BaseActivity.isMsgOK(msg)) {
                            // A cancelled occupancy is reloaded rather than removed locally;
                            // genOccupancyData clears the old slot through updateBookingId.
                            MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                        } else if (BaseActivity.isMsgError(msg)) {
                            hideWaitDialog();
                            Constant.showError(HospitalizationActivity.this, errorCode, Toast.LENGTH_SHORT);
                        }
                    }
                });

        //7,添加预约
        registerMsgReceiver(CommonAPI.API_APPOINT_ADD,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        isUpdate = true;
                        Bundle returnData = msg.getData();
                        String errorCode = returnData.getString("error_code", null);
                        String tips;
                        String status;

                        if (BaseActivity.isMsgOK(msg)) {
                            // Closes the add-appointment screen through its Activity reference and
                            // through AppManager, and also closes the chooser screen, so the user
                            // lands back on this grid.
                            AppManager instance = AppManager.getInstance();
                            Activity activity = instance.getActivity(AddAppointInfoLatestActivity.class);
                            if (activity != null) {
                                activity.finish();
                            }
                            instance.finishActivity(AddAppointInfoLatestActivity.class);
                            instance.finishActivity(AppointAndOccupyActivity.class);
                            // Reload follows the active tab so the new booking appears on the grid
                            // being viewed.
                            if (isMemberAppoint) {
                                BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                            } else {
                                BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                            }
                        } else if (BaseActivity.isMsgError(msg)) {
                            // On failure the server's description is shown as a toast; on the
                            // doctor tab the listed status codes and the fallback all show that
                            // same text.
                            BaseRes obj = (BaseRes) msg.obj;
                            if (obj != null) {
                                tips = obj.getDescr();
                                status = obj.getStatus();
                                if (isMemberAppoint) {
                                    if (!TextUtils.isEmpty(tips)) {
                                        PTLog.showToast(HospitalizationActivity.this, tips);
                                    }
                                } else {
                                    if (status.equals("E31012") || status.equals("E31008")) {
                                        PTLog.showToast(HospitalizationActivity.this, tips);
                                    } else if (status.equals("E31017")) {
                                        PTLog.showToast(HospitalizationActivity.this, tips);
                                    } else {
                                        if (!TextUtils.isEmpty(tips)) {
                                            PTLog.showToast(HospitalizationActivity.this, tips);
                                        } else {
                                            PTLog.showToast(HospitalizationActivity.this, tips);
                                        }
                                    }
                                }
                            }
                            hideWaitDialog();
                        }
                    }
                });

        registerMsgReceiver(CommonAPI.API_APPOINT_UPDATE,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        isUpdate = true;
                        Bundle returnData = msg.getData();
                        String errorCode = returnData.getString("error_code", null);
                        if (BaseActivity.isMsgOK(msg)) {

                            // Same reload rule as after adding an appointment.
                            if (isMemberAppoint) {
                                BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                            } else {
                                BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                            }
                        } else if (BaseActivity.isMsgError(msg)) {
                            BaseRes obj = (BaseRes) msg.obj;
                            if (obj != null) {
                                String tips = obj.getDescr();
                                Toast.makeText(HospitalizationActivity.this, tips, Toast.LENGTH_LONG).show();
                            }
                            hideWaitDialog();
                        }
                    }
                });

        registerMsgReceiver("/appoint/cancel",
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        isUpdate = true;
                        if (BaseActivity.isMsgOK(msg)) {
                            // Copy and overlap marks are cleared on every cell of infos before the
                            // reload, so genAppointData recomputes the overlap marks from the
                            // fresh list.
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
                        } else if (BaseActivity.isMsgError(msg)) {
                            hideWaitDialog();
                            Constant.showError(HospitalizationActivity.this, msg);
                        }
                    }
                });

        registerMsgReceiver(CommonAPI.API_APPOINT_BATCH_COPY,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        isUpdate = true;
                        Bundle returnData = msg.getData();
                        String errorCode = returnData.getString("error_code", null);
                        if (BaseActivity.isMsgOK(msg)) {
                            // On success the doctor's list is reloaded, and the new copies replace
                            // the copy-target marks.
                            hideWaitDialog();
                            BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                        } else if (BaseActivity.isMsgError(msg)) {
                            hideWaitDialog();
                            // On failure every slot marked as a copy target is reset so it draws
                            // as a plain bookable slot again.
                            if (targetCellList != null && targetCellList.size() > 0) {
                                for (int i = 0; i < targetCellList.size(); i++) {
                                    Cell cell = targetCellList.get(i);
                                    cell.isPreparingCopy = false;
                                }
                            }
                            if (targetCellList != null && targetCellList.size() > 1) {
                                for (int i = 0; i < copyCellDataList.size(); i++) {
                                    Cell cell = targetCellList.get(i);
                                    cell.isPreparingCopy = false;
                                }
                            }
                            // Clears the pending targets and every copy mark in the doctor grid,
                            // then resets the table data so the redraw drops the marked
                            // background.
                            if (myAppointInfoNews != null && myAppointInfoNews.size() > 0) {
                                myAppointInfoNews.clear();
                                for (int i = 0; i < infos.length; i++) {
                                    for (int j = 0; j < infos[i].length; j++) {
                                        Cell cell = infos[i][j];
                                        cell.isPreparingCopy = false;
                                    }
                                }
                                table.setTableData(tableData);
                            }

                            BaseRes obj = (BaseRes) msg.obj;
                            if (obj != null) {
                                String tips = obj.getDescr();
                                Toast.makeText(HospitalizationActivity.this, tips, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

        registerMsgReceiver(CommonAPI.API_APPOINT_DAY_COPY,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        isUpdate = true;
                        Bundle returnData = msg.getData();
                        String errorCode = returnData.getString("error_code", null);
                        if (BaseActivity.isMsgOK(msg)) {
                            hideWaitDialog();
                            // Successful day copy reloads the doctor's range, so copied entries
                            // show up in their day columns.
                            BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                        } else if (BaseActivity.isMsgError(msg)) {
                            hideWaitDialog();
                            Constant.showTipInfo(HospitalizationActivity.this, "复制单天预约 失败: " + errorCode);
                        }
                    }
                });

        registerMsgReceiver("/user/hospital/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Member data is rebuilt only if the member tab is still checked; the booking
                // request then fills the newly created member cells.
                if (BaseActivity.isMsgOK(msg) && mRb2.isChecked()) {
                    updateTableListHospital();
                    BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_APPOINT_HOSPITAL_USER_DAY_SHOW,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        hideWaitDialog();
                        if (BaseActivity.isMsgOK(msg)) {
                            List<MyAppointInfoNew> userBookingList = MyEngine.singleton().getAppointMgrNew().getHospitalUserBookingList();
                            try {
                                // Ranges are rebuilt from the bookings, and flag true matches
                                // columns by member name.
                                cellRangeList.clear();
                                genAppointData(userBookingList, colTitlesHospital, infosHospital, true);
                                table.setTableData(tableData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hideWaitDialog();
                        } else if (BaseActivity.isMsgError(msg)) {
                            Constant.showError(HospitalizationActivity.this, msg);
                            hideWaitDialog();
                        }
                    }
                });
    }

    /**
     * Example: morning start 08:00, afternoon end 17:30, interval 15 gives rows 08:00, 08:15 …
     * 17:15, which is 38 rows; the end time itself is not a row.
     */
    private void updateRowTitle(WorkRestInfo info) {
        String amTime = "";
        String pmTime = "";

        // With a null info both times stay empty, parsing throws, and rowTitles stays empty, which
        // leaves the grid with no rows.
        if (info != null) {
            amTime = info.getAmStartTime();
            pmTime = info.getPmEndTime();
            intervalTime = info.getIntervalTime();
        }

        Calendar ca = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        Date d1;
        Date d2;
        try {

            d1 = timeFormat.parse(amTime);
            d2 = timeFormat.parse(pmTime);

            ca.setTime(d1);
            endCal.setTime(d2);

            // Only times strictly before the end are added, and each step adds intervalTime
            // minutes.
            while (ca.before(endCal)) {
                rowTitles.add(timeFormat.format(ca.getTime()));
                ca.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Builds infos as (days + 1) columns by rowTitles.size() rows; column 0 holds the time labels
     * and each later column one schedule day in list order.
     */
    private void updateTableList(List<SchedulesInfo> schedulesInfoList) throws Exception {
        infos = new Cell[schedulesInfoList.size() + 1][rowTitles.size()];
        colShowTitles = new String[schedulesInfoList.size() + 1];
        colTitles = new ColTitle[schedulesInfoList.size() + 1];

        // 第一列 每行右侧时间段
        SimpleDateFormat simpleDateFormat = dayFormatDay;
        Calendar todayCal = Calendar.getInstance();
        Date todayTime = new Date();
        todayCal.setTime(todayTime);

        String todayString = simpleDateFormat.format(todayTime);//这里是系统当前的时间字符串
        int yearInt = todayCal.get(Calendar.YEAR);
        int monthInt = todayCal.get(Calendar.MONTH) + 1;
        // Example: month 3 shows the year, a newline and "3月". The "月" is what measureWidth uses
        // to give this column the left-column width.
        colShowTitles[0] = yearInt + "\n" + monthInt + "月";
        // Column 0 is keyed with today's day, so occupancy and appointment lookups by day can also
        // land on this time column when today's day matches.
        colTitles[0] = new ColTitle(todayString, colShowTitles[0]);//存入时间和显示的title

        // 初始化Cell对象

        for (int i = 0; i < infos[0].length; i++) {
            String row = rowTitles.get(i);
            Cell info = new Cell();
            info.setTime(row);
            // Type -1 makes the formatter show the time and getResIdByCell draw no background.
            info.setType(-1);//为-1的时候，Cell负责左侧的行标题
            infos[0][i] = info;//左列，右侧时段数据
        }

        // Column i takes schedule entry i - 1, because column 0 is the time column.
        for (int i = 1; i < infos.length; i++) {//i从1开始，是为左侧留出空间
            SchedulesInfo schedulesInfo = schedulesInfoList.get(i - 1);//获取day数据

            Calendar cal = Calendar.getInstance();

            // The day string must parse as yyyy-MM-dd; a ParseException stops the whole build and
            // reaches the caller's catch.
            final String dayStr = schedulesInfo.getDay();

            Date date = dayFormatDay.parse(dayStr);

            cal.setTime(date);

            // The title is the weekday over the day of month; it has no "月", so these columns use
            // the normal content width.
            String day = new CalendarUtil().getWeekFromCalendar(cal);//星期几
            String dayOfMonth = cal.get(Calendar.DAY_OF_MONTH) + "日";//几号
            String title = day + "\n" + dayOfMonth;

            colShowTitles[i] = title;
            colTitles[i] = new ColTitle(schedulesInfo.getDay(), colShowTitles[i]);

            //第一排（一周的日期）
            for (int j = 0; j < infos[i].length; j++) {//j,行标题，Cell表示每一个格子的 时刻表
                Cell info = new Cell();

                // A day at another hospital gets status 5 in every slot and no day or time, so
                // later lookups by day and time do not match these cells.
                int hospitalId = schedulesInfo.getHospitalId();
                if (this.hospitalId != hospitalId) {
                    info.setStatus(5);//状态，是5代表服务时间外，表格是灰色的
                } else {
                    String row = rowTitles.get(j);
                    String[] spTime = row.split(":");
                    // Row start in minutes since midnight, e.g. "09:45" gives 9 × 60 + 45 = 585.
                    int rowTime = Integer.valueOf(spTime[0]) * 60 + Integer.valueOf(spTime[1]);
                    info.setDay(schedulesInfo.getDay());
                    info.setTime(row);
                    info.setDoctorId(checkedDoctorId);
                    //第二排（判断每一个格子的状态,使用j,行）
                    //上午和下午的时间段，用-隔开
                    String amStr = schedulesInfo.getAmPeriodTime();
                    String pmStr = schedulesInfo.getPmPeriodTime();

                    String[] rows = row.split(":");
                    int rowHour = Integer.parseInt(rows[0]);
                    int rowMin = Integer.parseInt(rows[1]);

                    // 12:00 and earlier use the morning period, 12:15 and later the afternoon one;
                    // a missing period makes the slot status 5.
                    if (rowHour < 12 || (rowHour == 12 && rowMin == 0)) {
                        if (TextUtils.isEmpty(amStr)) {
                            info.setStatus(5);
                        } else {
                            // The period is "start-end". Example: "08:30-11:30" gives 510 and 690,
                            // so row 11:15 (675) is bookable, status 4, while row 11:30 (690) is
                            // not, because the end is exclusive.
                            String amSplit = amStr.split("-")[0];//一:存储的时间段"上午和下午的时间段，用-隔开"
                            String pmSplit = amStr.split("-")[1];
                            String[] split1 = amSplit.split(":");
                            String[] split2 = pmSplit.split(":");
                            int startTime = Integer.valueOf(split1[0]) * 60 + Integer.valueOf(split1[1]);
                            int endTime = Integer.valueOf(split2[0]) * 60 + Integer.valueOf(split2[1]);
                            if (startTime <= rowTime && endTime > rowTime) {
                                info.setStatus(4);
                            } else {
                                info.setStatus(5);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(pmStr)) {
                            info.setStatus(5);
                        } else {
                            String amSplit = pmStr.split("-")[0];
                            String pmSplit = pmStr.split("-")[1];
                            String[] split1 = amSplit.split(":");
                            String[] split2 = pmSplit.split(":");
                            int startTime = Integer.valueOf(split1[0]) * 60 + Integer.valueOf(split1[1]);
                            int endTime = Integer.valueOf(split2[0]) * 60 + Integer.valueOf(split2[1]);
                            if (startTime <= rowTime && endTime > rowTime) {
                                info.setStatus(4);
                            } else {
                                info.setStatus(5);
                            }
                        }
                    }
                }
                infos[i][j] = info;
            }
        }

        // Each cell is drawn by a TextImageDrawFormat whose images come from getResIdByCell, so
        // backgrounds follow the cell status and flags.
        tableData = ArrayTableData.create("预约", colShowTitles, infos, new IDrawFormat<Cell>() {
            private TextImageDrawFormat<Cell> textImageDrawFormat = new TextImageDrawFormat<Cell>(contentWidth, contentHeight, 4, 0) {
                @Override
                protected Context getContext() {
                    return HospitalizationActivity.this;
                }

                @Override
                protected int[] getResourceID(Cell t, String value, int position) {
                    return getResIdByCell(t, value, position);
                }
            };

            @Override
            public int measureWidth(Column<Cell> column, int position, TableConfig config) {
                // Only the time column carries "月" in its title, so it gets the left-column width
                // and every day column the content width.
                return column.getColumnName().contains("月") ? config.getLeftColumnWidth() : config.getContentWidth();
            }

            @Override
            public int measureHeight(Column<Cell> column, int position, TableConfig config) {
                return config.getContentHeight();
            }

            @Override
            public void draw(Canvas canvas, Rect rect, CellInfo<Cell> cellInfo, TableConfig config) {
                textImageDrawFormat.draw(canvas, rect, cellInfo, config);
            }

        });
        // Must run after tableData is created, because it attaches the formatter, title format and
        // fixed column to this new instance.
        updateTableData();
    }

    /**
     * 按住院会员生成表格数据源，通知表格更新
     * 设置监听
     */
    private void updateTableListHospital() {
        // Returns without building when the member list has not loaded yet; the
        // /user/hospital/show reply calls this again.
        List<UserInfo> allHospitalUserList = MyEngine.singleton().getUserMgr().getAllHospitalUserList();
        if (allHospitalUserList == null) return;
        // Rows come from the doctor grid's rowTitles, so the doctor schedule must be loaded first
        // or the member grid has no rows.
        infosHospital = new Cell[allHospitalUserList.size() + 1][rowTitles.size()];
        colShowTitlesHospital = new String[allHospitalUserList.size() + 1];
        colTitlesHospital = new ColTitle[allHospitalUserList.size() + 1];
        //第一个格子
        colShowTitlesHospital[0] = myUserDate;
        colTitlesHospital[0] = new ColTitle(myUserDate, colShowTitlesHospital[0]);//存入时间和显示的title
        // 初始化Cell对象

        for (int i = 0; i < infosHospital[0].length; i++) {
            String row = rowTitles.get(i);
            Cell info = new Cell();
            info.setTime(row);
            info.setType(-1);//为-1的时候，Cell负责左侧的行标题
            infosHospital[0][i] = info;//左列，右侧时段数据
        }

        //每一列对应一位住院会员
        for (int i = 1; i < infosHospital.length; i++) {
            final UserInfo user = allHospitalUserList.get(i - 1);
            colShowTitlesHospital[i] = user.getName();
            // The key slot also holds the member's name; genAppointData with flag true matches
            // columns by the shown name.
            colTitlesHospital[i] = new ColTitle(user.getName(), colShowTitlesHospital[i]);
            for (int j = 0; j < infosHospital[i].length; j++) {
                Cell info = new Cell();

                info.setTime(rowTitles.get(j));
                info.setDoctorId(checkedDoctorId);
                // Every member slot starts bookable, with no check against a schedule, unlike the
                // doctor grid.
                info.setStatus(4);
                info.setUserId(user.getUserId());

                infosHospital[i][j] = info;
            }
        }
        tableData = ArrayTableData.create("预约", colShowTitlesHospital, infosHospital,
                new IDrawFormat<Cell>() {
                    private TextImageDrawFormat<Cell> textImageDrawFormat = new TextImageDrawFormat<Cell>(contentWidth, contentHeight, 4, 0) {
                        @Override
                        protected Context getContext() {
                            return HospitalizationActivity.this;
                        }

                        @Override
                        protected int[] getResourceID(Cell t, String value, int position) {
                            return getResIdByCell(t, value, position);
                        }
                    };
                    @Override
                    public int measureWidth(Column<Cell> column, int position, TableConfig config) {
                        // The short date in column 0 contains a dot, so that column gets the
                        // left-column width and each member column the content width.
                        return column.getColumnName().contains(".") ? config.getLeftColumnWidth() : config.getContentWidth();
                    }

                    @Override
                    public int measureHeight(Column<Cell> column, int position, TableConfig config) {
                        return config.getContentHeight();
                    }

                    @Override
                    public void draw(Canvas canvas, Rect rect, CellInfo<Cell> cellInfo, TableConfig config) {
                        textImageDrawFormat.draw(canvas, rect, cellInfo, config);
                    }
                });
        updateTableData();
    }

    /**
     * Attaches the formatter, the listeners and the title format to the current tableData; it is
     * called again for every rebuilt grid.
     */
    private void updateTableData() {
        IFormat<Cell> iFormat = new IFormat<Cell>() {
            @Override
            public String format(Cell t) {
                String value = "";
                // Time-column cells show their time, other cells their content text, or nothing
                // when it is empty.
                if (t.getType() == -1) {
                    value = t.getTime();
                } else {
                    if (!TextUtils.isEmpty(t.getContentInfo())) {
                        value = t.getContentInfo();
                    }
                }
                return value;
            }
        };

        table.setOnItemClickListener(new SmartTable.OnItemClickListener() {

            @Override
            public void onClick(int col, int row) {
                // col -1 is handled as a column-title tap, and row is used as the column index
                // into colTitles; only the doctor tab opens the day-copy sheet for that day.
                if (col == -1) {//col，点中的列
                    if (mRb1.isChecked()) {
                        ColTitle colTitle2 = colTitles[row];
                        showCopyAppointPopWindow(table, colTitle2.getDay(), true);
                    }
                } else {
                    // The arguments are passed swapped, because infos is indexed [column][row]:
                    // cellItemClick's first parameter is the column index.
                    cellItemClick(row, col);//用户点击事件：预约，占用
                }
            }
        });
        table.setOnItemLongClickListener(new SmartTable.OnItemLongClickListener() {
            @Override
            public void onLongClick(int col, int row) {
                // The long-press target grid follows the checked tab.
                if (mRb1.isChecked()) {
                    cellItemLongClick(infos, row, col);
                } else if (mRb2.isChecked()) {
                    cellItemLongClick(infosHospital, row, col);
                }

            }
        });

        table.setOnScrollListener(new SmartTable.OnScrollListener() {
            @Override
            public void onScroll(int col, int row) {
                // The scrolled-to column's day replaces the top-left label, so the year and month
                // shown follow the visible days; row is used as the column index.
                if (mRb1.isChecked()) {
                    try {
                        ColTitle colTitle = colTitles[row];

                        Calendar todayCal = Calendar.getInstance();
                        Date parse = dayFormatDay.parse(colTitle.getDay());
                        todayCal.setTime(parse);

                        int yearInt = todayCal.get(Calendar.YEAR);
                        int monthInt = todayCal.get(Calendar.MONTH) + 1;
                        colShowTitles[0] = yearInt + "\n" + monthInt + "月";
                        colTitles[0] = new ColTitle(colTitle.getDay(), colShowTitles[0]);//存入时间和显示的title

                        // Renames the live column so the next draw shows the new label without
                        // rebuilding the table.
                        tableData.getArrayColumns().get(0).setColumnName(colShowTitles[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        tableData.setTitleDrawFormat(new CustomTitleDrawFormat(this, DrawUtils.showTitleWidth));
        tableData.setFormat(iFormat);
        // Pins the time column so it stays visible while the day columns scroll sideways.
        tableData.getColumns().get(0).setFixed(true);

        tableData.setShowCountU(true);
        table.getConfig().setCountBackground(new CustomCountBackgroundFormat(this));
    }

    /**
     * Builds a fresh doctor picker each time and stores it in mCustomPopWindow, so the toggle
     * checks elsewhere see this one.
     */
    private void showSelectWindow(View parent, boolean flag) {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);

        handleTitleLogic(view, flag);
        //处理弹窗内点击事件
        //限制PopWindow内容高宽
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(view)//显示的布局，还可以通过设置一个View
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(-1, -2)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // On close, the mask and the arrows go back to their closed state; the
                        // copy bar's arrow is updated as well.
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
                .showAsDropDown(parent);//显示PopupWindow
        // The mask and the up-arrow show only while the picker is open.
        masking.setVisibility(View.VISIBLE);
        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_up, 0);
        if (tvSwitchDoctor != null) {
            updateCopyAppointTitle(checkedDoctorName, R.mipmap.ic_arrow_up_black);
        }

    }

    /**
     * Lays the picker out as a five-column grid in which department titles take a full row.
     */
    private void handleTitleLogic(View contentView, boolean hideBottomBar) {
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        View viewBottom = contentView.findViewById(R.id.view_pop_bottom);
        if (hideBottomBar) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A title spans all 5 columns, so each department starts on its own row and its
                // doctors fill five per row.
                if (mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 5;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);//设置管理器
        TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);
        adapter.setOnTitleItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens a year-month-day picker preset to the member grid's day, or to today when that day
     * cannot be parsed.
     */
    private void showDatePickerView() {
        final Calendar todayCal = Calendar.getInstance();
        try {
            // myUserDateDay is null until the member tab has been selected; the parse then throws
            // and the catch falls back to today.
            Date parse = dayFormatDay.parse(myUserDateDay);
            todayCal.setTime(parse);
        } catch (Exception e) {
            Date todayTime = new Date();
            todayCal.setTime(todayTime);//需要加载的日历日期
        }

        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked day is stored in both formats before rebuilding, because
                // updateTableListHospital uses the short form for its column 0 and the request
                // uses the full form.
                myUserDate = dayFormatDayMyUser.format(date);
                myUserDateDay = dayFormatDay.format(date);
                pvTime.dismiss();
                colShowTitles[0] = myUserDate;
                colTitles[0] = new ColTitle(myUserDateDay, colShowTitles[0]);
                tableData.getArrayColumns().get(0).setColumnName(colShowTitles[0]);
                updateTableListHospital();
                MyEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
            }
        }).setLayoutRes(R.layout.popwindow_date_select, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The custom confirm button calls returnData, which hands the current
                        // selection to onTimeSelect above.
                        pvTime.returnData();
                    }
                });
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setDate(todayCal)
                .setLabel("", "", "", "", "", "")
                .build();
        pvTime.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Switches the whole screen to another doctor: the tab label, the title and the copy bar take
     * the new name, and the schedule reload rebuilds the grid for the new id.
     */
    @Override
    public void onTitleItemClick(int position) {
        // Ignores taps while the picker list is empty.
        if (mDepDoctorItems == null || mDepDoctorItems.size() <= 0) return;
        mCustomPopWindow.dissmiss();
        masking.setVisibility(View.GONE);
        DeptDoctorItem depDoctorItem = mDepDoctorItems.get(position);
        checkedDoctorId = depDoctorItem.doctorId;
        checkedDoctorName = depDoctorItem.value;
        String doctorID = MyEngine.singleton().getConfig().getDoctorID();
        MyEngine.singleton().getUserMgr().getPatientList(doctorID, 0L, true, "");

        updateTitle();
        String value = depDoctorItem.value;
        mTitleBar.setTitle(getString(R.string.appointment) + value);
        updateCopyAppointTitle(value, R.mipmap.ic_arrow_down_black);
        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
        // A new empty ranges list, so ranges of the previous doctor's grid are not applied to the
        // new one.
        cellRangeList = new ArrayList<>();
    }

    /**
     * Changes both the name and the arrow on the copy bar's doctor switch.
     */
    private void updateCopyAppointTitle(String doctorName, int drawableLeft) {
        tvSwitchDoctor.setText(doctorName);
        tvSwitchDoctor.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
    }

    /**
     * Clears the slot of the last edited entry, then writes each occupancy into the first slot of
     * its block and merges the block's rows.
     */
    private void genOccupancyData(List<OccupancyInfo> occupyList) {
        // Example: after editing a booking that started at 09:00, the cell holding that booking id
        // returns to status 4 with no text, and the merged range starting at that cell is removed,
        // so a moved entry does not stay at its old place.
        if (!TextUtils.isEmpty(updateBookingId)) {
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

        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
        // Returns before setting the finish flag when the manager has no list, so the table is not
        // shown by this reply.
        if (mOccupancyInfoList == null) return;
        String typeName = null;
        // Iterates the list passed in; callers pass the same list they fetched from the manager.
        for (OccupancyInfo occupancyInfo : occupyList) {
            typeName = "";
            String day = occupancyInfo.getOccupyDay();
            String occupyStartTime = occupancyInfo.getOccupyStartTime();
            String occupyEndTime = occupancyInfo.getOccupyEndTime();
            int occupyDuration = occupancyInfo.getOccupyDuration();
            int firstCol = -1;
            // Last column whose day matches wins. If no column matches, firstCol stays -1 and the
            // occupancy is skipped.
            for (int i = 0; i < colTitles.length; i++) {//获取
                ColTitle colTitle = colTitles[i];
                firstCol = (colTitle.getDay().equals(day)) ? i : firstCol;//遍历得到具体数据的角标
            }
            if (firstCol == -1) {
                continue;
            }
            for (int j = 0; j < rowTitles.size(); j++) {
                String row = rowTitles.get(j);
                // Only occupancies whose start, cut to "HH:mm", equals a row title are placed,
                // e.g. "08:30:00" matches row "08:30".
                if (row.equals(occupyStartTime.substring(0, 5))) {//row:"08:30"
                    // Integer division, e.g. 60 / 15 = 4 rows, while 50 / 15 = 3 rows.
                    int timeDuration = occupyDuration / intervalTime;//服务时长/ 最小时长
                    Cell occupyCell = infos[firstCol][j];
                    occupyCell.setIntervalTime(occupyDuration);
                    occupyCell.setBookingId(occupancyInfo.getId());
                    // Only the first cell of the block gets status 3 and the text; the merged
                    // range makes it cover the following rows.
                    occupyCell.setStatus(3);

                    String descr = occupancyInfo.getDescr();
                    occupyCell.setDescr(descr);
                    Integer occupyType = occupancyInfo.getType();
                    occupyCell.setOccupyType(occupyType);
                    // The type selects a label by position, type 1 giving the first and type 7 the
                    // last; any other type, or null, leaves the label empty.
                    String[] occupys = {"调休", "年假", "外出", "培训", "文案", "会议", "其他"};
                    for (int i = 0; i < occupys.length; i++) {
                        String occupy = occupys[i];
                        if (occupyType != null) {
                            if (occupyType - 1 == i) {
                                typeName = occupy;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(descr)) {
                        descr = "";
                    }
                    occupyCell.setContentInfo(typeName + "\n" + descr);
                    if (timeDuration > 1) {
                        // Covers rows j to j + timeDuration − 1 of column firstCol, e.g. j = 2
                        // with 4 rows covers rows 2 to 5.
                        CellRange cellRange = new CellRange(j, timeDuration + j - 1, firstCol, firstCol);

                        boolean isConform = false;
                        // Skipped when an existing range in the same column already spans these
                        // rows, so repeated reloads do not add duplicates.
                        for (CellRange range : cellRangeList) {
                            if (range.getFirstRow() <= cellRange.getFirstRow() &&
                                    range.getFirstCol() == cellRange.getFirstCol() &&
                                    range.getLastRow() >= cellRange.getLastRow() &&
                                    range.getLastCol() == cellRange.getLastCol()) {
                                isConform = true;
                                break;
                            }
                        }

                        if (!isConform) {
                            cellRangeList.add(cellRange);
                        }
                    }
                }
            }
        }
        // Hands the updated list to the current table data, then marks occupancies as done for the
        // reply's display check.
        tableData.setUserCellRange(cellRangeList);//这一步是跨多个单元格填入占用数据
        genOccupyFinishFlag = true;
    }

    /**
     * Writes appointments into the given grid. flag false places entries by day on the doctor grid
     * and runs the overlap marking, flag true places them by member name on the member grid.
     */
    private void genAppointData(List<MyAppointInfoNew> myAppointInfoNewList,
                                ColTitle[] colTitles, Cell[][] infos, boolean flag) throws Exception {

        // Same clearing of the last edited entry as in genOccupancyData, applied to the grid
        // passed in.
        if (!TextUtils.isEmpty(updateBookingId)) {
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

        if (myAppointInfoNewList == null) return;
        //上一条预约的时段，用于判断时段重叠
        String overlapStartTime = "";
        // The pair holds the time window of the current overlap group, built from earlier entries
        // in list order.
        String overlapEndTime = "";
        int colIndex = 0;
        int rowIndex = 0;
        int col = -1;
        for (int m = 0; m < myAppointInfoNewList.size(); m++) {

            MyAppointInfoNew appointInfoNew = myAppointInfoNewList.get(m);
            TaskInfo taskInfo = appointInfoNew.getTaskInfo();
            String day = appointInfoNew.getDay();
            String startTime = appointInfoNew.getStartTime();
            String endTime = appointInfoNew.getEndTime();
            Integer duration = appointInfoNew.getDuration();
            // Overlap marking runs only on the doctor grid.
            if (!flag) {
                if (!TextUtils.isEmpty(overlapEndTime) && !TextUtils.isEmpty(overlapStartTime)) {
                    Date overlapStartDate = dateFormat.parse(overlapStartTime);
                    Date overlapEndDate = dateFormat.parse(overlapEndTime);
                    Date overlapStartTimeDay = dateFormat.parse(day + " " + startTime);
                    Date overlapEndTimeDay = dateFormat.parse(day + " " + endTime);
                    // Example: window 09:00–10:00 and entry 09:30–10:30 overlap, since 10:00 >
                    // 09:30 and 09:00 < 10:30. The window end then grows to 10:30, so a later
                    // entry at 10:15 also joins the group.
                    if (overlapEndDate.getTime() > overlapStartTimeDay.getTime() && overlapStartDate.getTime() < overlapEndTimeDay.getTime()) {
                        //与上一条预约时段重叠，两条预约都标记为强制预约
                        if (overlapEndTimeDay.getTime() > overlapEndDate.getTime()) {
                            overlapEndTime = day + " " + endTime;
                        }
                        // The entry takes the previous entry's group id. The previous entry
                        // already holds the group's id, so every entry of a chain ends up with the
                        // first entry's id.
                        appointInfoNew.setAppointInfoId(myAppointInfoNewList.get(m - 1).getAppointInfoId());
                        if (duration != null) {
                            for (int i = 0; i < colTitles.length; i++) {
                                ColTitle colTitle = colTitles[i];
                                colIndex = (colTitle.getDay().equals(day)) ? i : colIndex;//遍历得到具体数据的角标
                            }
                            for (int j = 0; j < rowTitles.size(); j++) {
                                String row = rowTitles.get(j);
                                if (!TextUtils.isEmpty(row)) {
                                    if (row.equals(appointInfoNew.getStartTime().substring(0, 5))) {
                                        rowIndex = j;
                                    }
                                }
                            }

                            // Marks this entry's slots as forced, stopping at the last row.
                            int timeDuration = duration / intervalTime;
                            for (int k = 0; k < timeDuration && rowIndex + k < rowTitles.size(); k++) {
                                Cell firstCell = infos[colIndex][(rowIndex) + k];
                                firstCell.isForceFlag = true;
                            }
                            // Also marks the previous entry's slots in the same day column.
                            MyAppointInfoNew myAppointInfoNew = myAppointInfoNewList.get(m - 1);
                            for (int j = 0; j < rowTitles.size(); j++) {
                                String row = rowTitles.get(j);
                                if (!TextUtils.isEmpty(row)) {
                                    if (row.equals(myAppointInfoNew.getStartTime().substring(0, 5))) {
                                        rowIndex = j;
                                    }
                                }
                            }
                            if (myAppointInfoNew != null) {
                                Integer previousDuration = myAppointInfoNew.getDuration();
                                if (previousDuration != null) {
                                    int timeDuration2 = previousDuration / intervalTime;
                                    for (int k = 0; k < timeDuration2 && rowIndex + k < rowTitles.size(); k++) {
                                        Cell secondCell = infos[colIndex][(rowIndex) + k];
                                        secondCell.isForceFlag = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // No overlap: a new window starts with this entry, its own id becomes its
                        // group id, and its slots are unmarked.
                        overlapStartTime = day + " " + startTime;
                        overlapEndTime = day + " " + endTime;
                        appointInfoNew.setAppointInfoId(appointInfoNew.getId());
                        if (duration != null) {
                            for (int i = 0; i < colTitles.length; i++) {
                                ColTitle colTitle = colTitles[i];
                                colIndex = (colTitle.getDay().equals(day)) ? i : colIndex;//遍历得到具体数据的角标
                            }
                            for (int j = 0; j < rowTitles.size(); j++) {
                                String row = rowTitles.get(j);
                                if (!TextUtils.isEmpty(row)) {
                                    if (row.equals(appointInfoNew.getStartTime().substring(0, 5))) {
                                        rowIndex = j;
                                    }
                                }
                            }
                            int timeDuration = duration / intervalTime;
                            for (int k = 0; k < timeDuration; k++) {
                                int rowPosition = rowIndex + k;
                                // A block running past the last row stops being flagged there.
                                if (rowPosition >= rowTitles.size()) {
                                    break;
                                }
                                infos[colIndex][rowPosition].isForceFlag = false;
                            }
                        }
                    }
                } else {
                    // First entry of the list: it opens the first window and unmarks its slots; a
                    // null duration marks nothing.
                    overlapStartTime = day + " " + startTime;
                    overlapEndTime = day + " " + endTime;
                    appointInfoNew.setAppointInfoId(appointInfoNew.getId());
                    for (int i = 0; i < colTitles.length; i++) {
                        colIndex = (colTitles[i].getDay().equals(day)) ? i : colIndex;
                    }
                    for (int j = 0; j < rowTitles.size(); j++) {
                        rowIndex = (startTime.substring(0, 5).equals(rowTitles.get(j))) ? j : rowIndex;
                    }
                    int timeDuration = duration != null ? duration / intervalTime : 0;//服务时长/ 最小时长
                    for (int k = 0; k < timeDuration && rowIndex + k < rowTitles.size(); k++) {
                        Cell firstCell = infos[colIndex][(rowIndex) + k];
                        firstCell.isForceFlag = false;
                    }
                }
            }
            //找到预约所在的列
            col = -1;
            // Member grid: the column whose shown name equals the booking member's name; the last
            // match wins, and col stays -1 when none matches.
            if (flag) {
                UserInfo userInfo1 = appointInfoNew.getUserInfo();
                if (userInfo1 != null) {
                    String userName2 = userInfo1.getName();
                    for (int i = 0; i < colTitles.length; i++) {
                        ColTitle colTitle = colTitles[i];
                        col = (colTitle.getShowValue().equals(userName2)) ? i : col;//遍历得到具体数据的角标
                    }
                }
            } else {
                // Last column whose day matches wins. col stays -1 when nothing matches, and the
                // entry is not drawn.
                for (int i = 0; i < colTitles.length; i++) {
                    ColTitle colTitle = colTitles[i];
                    col = (colTitle.getDay().equals(day)) ? i : col;//遍历得到具体数据的角标
                }
            }
            Integer serviceDuration = null;
            // Skips the entry when no column matched or the duration is missing; otherwise writes
            // into the slot whose time equals the start's "HH:mm".
            for (int i = 0; col > -1 && duration != null && i < rowTitles.size(); i++) {
                String row = rowTitles.get(i);
                if (!TextUtils.isEmpty(row)) {
                    if (row.equals(startTime.substring(0, 5))) {
                        int timeDuration = duration / intervalTime;//服务时长/ 最小时长
                        Cell cell = infos[col][i];
                        cell.setStatus(1);
                        Integer firstFlag = appointInfoNew.getFirstFlag();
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
                        cell.setTaskInfo(appointInfoNew.getTaskInfo());
                        // Stores the overlap group id, which cellItemClick uses to gather all
                        // entries of the group.
                        cell.setBookingOverlapId(appointInfoNew.getAppointInfoId());

                        cell.setIntervalTime(duration);
                        cell.setBookingId(appointInfoNew.getId());
                        cell.setUserId(appointInfoNew.getUserId());
                        cell.setAppointStatus(appointInfoNew.getStatus());
                        cell.setDescr(appointInfoNew.getDescr());
                        cell.setDoctorName(appointInfoNew.getDoctorName());

                        cell.setDoctorId(appointInfoNew.getDoctorId());
                        UserInfo userInfo = appointInfoNew.getUserInfo();
                        if (userInfo != null) {
                            String uname = userInfo.getName();
                            cell.setMemberName(uname);
                            cell.setPatientType(userInfo.getType());
                            String uid = userInfo.getUid();
                            cell.setPatientUid(uid);
                            cell.setAppointDuration("" + appointInfoNew.getDuration());
                            cell.setPatientType(appointInfoNew.getType());
                            if (serviceDuration != null) {
                                cell.setServiceDuration(serviceDuration);
                            }
                            String patientUid = uid;
                            if (flag) {
                                // Member grid text is the doctor name over the unit count, e.g. a
                                // 45-minute service gives "3U".
                                cell.setContentInfo(appointInfoNew.getDoctorName() + " \n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U");
                            } else {
                                if (patientUid == null) {
                                    patientUid = "";
                                }
                                if (serviceDuration != null) {
                                    // Doctor grid text is the member name, the unit count and the
                                    // member uid on three lines, e.g. 45 minutes gives "3U"; a
                                    // missing uid shows as empty.
                                    cell.setContentInfo(uname + "\n " + serviceDuration / 15 + "U" + "\n " + patientUid);
                                } else {
                                    cell.setContentInfo(uname + "\n 0U" + "\n " + patientUid);
                                }
                            }
                            if (taskInfo != null) {
                                cell.setBookingItemInfoList(taskInfo.getTaskItemList());
                            }
                            if (flag) {
                                cell.setContentInfo(appointInfoNew.getDoctorName() + "\n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U");
                            }
                        }

                        // Blocks longer than one slot are merged down the column, using the same
                        // duplicate check as occupancies.
                        if (timeDuration > 1) {
                            CellRange cellRange = new CellRange(i, timeDuration + i - 1, col, col);

                            boolean isConform = false;
                            for (CellRange range : cellRangeList) {
                                if (range.getFirstRow() <= cellRange.getFirstRow() &&
                                        range.getFirstCol() == cellRange.getFirstCol() &&
                                        range.getLastRow() >= cellRange.getLastRow() &&
                                        range.getLastCol() == cellRange.getLastCol()) {
                                    isConform = true;
                                    break;
                                }
                            }

                            if (!isConform) {
                                cellRangeList.add(cellRange);
                            }
                        }
                    }
                }
            }
        }
        tableData.setUserCellRange(cellRangeList);//这一步是跨多个单元格填入预约数据
        // Only the doctor tab counts this as a finished load, so member-grid replies never trigger
        // the doctor grid's first display.
        if (mRb1.isChecked()) {
            genAppointFinishFlag = true;
        }
    }


    /**
     * 设置Cell显示不同的背景图片
     */
    private int[] getResIdByCell(Cell cell, String value, int position) {
        // Slot 0 is the background, slot 1 the package badge and slot 2 the overlap badge; 0 in a
        // slot means nothing is drawn there.
        int[] ret = new int[3];
        ret[0] = 0;
        int type = cell.getType();
        String rehabPackageId = cell.getRehabPackageId();
        if (type == -1) {
            // 行标题
            ret[0] = 0;
        } else {
            // Cell单元标题
            int cellStatus = cell.getStatus();
            // A bookable slot is plain, or shows the copy-target background while marked in copy
            // mode.
            if (cellStatus == 4) {
                if (cell.isPreparingCopy) {
                    ret[0] = R.drawable.bg_table_item_prepar_copy;
                } else {
                    ret[0] = 0;
                }
            } else if (cellStatus == 5) {
                ret[0] = R.mipmap.ic_table_have_do_new;//排班时间外
            } else if (cell.getStatus() == 1) {//常规预约，不论有没有copy，都走这个分支
                Integer patientType = cell.getPatientType();
                // Without a patient type no image is set at all.
                if (patientType == null) return ret;
                if (patientType == 1) {
                    // Only not-started bookings get a background and badges; type 1 and other
                    // types use different backgrounds.
                    if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.NOSTART.getValue()) {
                        ret[0] = R.drawable.bg_table_item_appoint_not_arrived;
                        if (!TextUtils.isEmpty(rehabPackageId)) {
                            ret[1] = R.mipmap.ic_flag_package;
                        }
                        if (cell.isForceFlag) {
                            ret[2] = R.mipmap.ic_flag_overlap;
                        }
                    }
                } else {
                    if (cell.getAppointStatus() == BizConsts.BookingStatusEnum.NOSTART.getValue()) {
                        ret[0] = R.drawable.bg_table_item_appoint_outpatient_not_arrived;
                        if (!TextUtils.isEmpty(rehabPackageId)) {
                            ret[1] = R.mipmap.ic_flag_package;
                        }
                        if (cell.isForceFlag) {
                            ret[2] = R.mipmap.ic_flag_overlap;
                        }
                    }
                }

            } else if (cell.getStatus() == 3) {//占用预约
                // Occupancies draw only the background, without badges.
                ret[0] = R.drawable.bg_table_item_occupy;
            }
        }
        return ret;
    }


    /**
     * The first parameter is the column index into infos or infosHospital, the second the row.
     * Outside copy mode the tap opens a screen; in copy mode it marks or unmarks a target block.
     */
    private void cellItemClick(int row, int col) {//row,点中列；col，点中行
        Cell cellClicked;//点中的Cell对象
        if (mRb1.isChecked()) { // 预约
            cellClicked = infos[row][col];
        } else { // 住院会员
            cellClicked = infosHospital[row][col];
        }
        Integer patientType = cellClicked.getPatientType();

        Cell cellData;
        if (mRb2.isChecked()) {
            String currentDay = dayFormatDay.format(new Date());
            // On the member tab, when DateUtils.compareDay returns 1 for today against the chosen
            // day, the tap is refused with a toast.
            int compareDay = DateUtils.compareDay(currentDay, myUserDateDay);
            if (compareDay == 1) {
                Toast.makeText(this, "当天时间的以前不支持预约", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // On the doctor tab, cells whose patient type is 2 cannot be acted on.
            if (patientType != null && patientType == 2) {
                Toast.makeText(this, "只能查看住院会员", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Copy taps use the long-pressed cell as the source of duration, member and items.
        cellData = newCell;
        MyAppointInfoNew appointInfo = new MyAppointInfoNew();
        TaskInfo taskInfo = new TaskInfo();
        Cell preparingCell;//复制暂存的Cell对象
        if (mRb1.isChecked()) { // 预约
            preparingCell = infos[row][col];
        } else {
            preparingCell = infosHospital[row][col];
        }
        if (isCopyFlag) {//在复制预约的时候，点击Table
            String appointDuration = cellData.getAppointDuration();

            // The tapped slot must be bookable; a marked target keeps status 4, so it passes here
            // and is handled below.
            if (cellClicked.getStatus() != 4) {//不是可预约的格子
                if (cellClicked.getStatus() == 1) {//常规预约
                    Toast.makeText(this, "已预约", Toast.LENGTH_SHORT).show();
                    return;
                } else if (preparingCell.isPreparingCopy) {//已经是预备状态
                    Toast.makeText(this, "已预约", Toast.LENGTH_SHORT).show();
                    return;
                } else if (cellClicked.getStatus() == 3) {//占用
                    Toast.makeText(this, "已占用", Toast.LENGTH_SHORT).show();
                    return;
                } else {//排班时间外
                    Constant.showTipInfo(this, getString(R.string.cannot_be_booked));
                    return;
                }
            }

            List<Boolean> booleans = new ArrayList<>();
            // Number of slots the copy needs, e.g. a 45-minute source with 15-minute slots needs
            // 3.
            int timeDuration = Integer.parseInt(appointDuration) / intervalTime;
            if (mRb1.isChecked()) {//预约
                for (int k = 0; k < timeDuration; k++) {//验证带复制预约时段之间是否有预备好的时段
                    // A block that would run past the last row is refused.
                    if (col + k >= infos[row].length) {
                        Constant.showTipInfo(this, getString(R.string.cannot_be_booked));
                        return;
                    }
                    // After this loop, preparingCell is the last slot the copy would cover, or the
                    // first one in it that is not bookable. The checks and assignments below refer
                    // to that slot.
                    preparingCell = infos[row][(col) + k];
                    boolean preparingCopy = preparingCell.isPreparingCopy;
                    booleans.add(preparingCopy);
                    if (preparingCell.getStatus() != 4) break;
                }
            } else if (mRb2.isChecked()) {//住院会员
                for (int k = 0; k < timeDuration; k++) {
                    if (col + k >= infosHospital[row].length) {
                        Constant.showTipInfo(this, getString(R.string.cannot_be_booked));
                        return;
                    }
                    preparingCell = infosHospital[row][(col) + k];
                    boolean preparingCopy = preparingCell.isPreparingCopy;
                    booleans.add(preparingCopy);
                    if (preparingCell.getStatus() != 4) break;
                }
            }

            // The column array holding the tapped slot.
            Cell[] cells = null;
            if (mRb1.isChecked()) {
                cells = infos[row];
            } else if (mRb2.isChecked()) {
                cells = infosHospital[row];
            }

            // Finds the cell with preparingCell's day and time, which is the slot the scan stopped
            // at, and refuses unless it is bookable with a span that is not partly marked.
            for (int i = 1; i < cells.length; i++) {//infos[][],判断 带复制预约时段之间是否 有不可预约时段
                Cell cell = cells[i];
                if (TextUtils.equals(cell.getDay(), preparingCell.getDay()) && cell.getTime().equals(preparingCell.getTime())) {
                    if (cell.getStatus() == 4) {//可预约
                        // A span with both marked and unmarked slots overlaps another target, so
                        // it is refused.
                        if (booleans.get(0) && booleans.contains(false) && booleans.contains(true)) {
                            Constant.showTipInfo(this, getString(R.string.cannot_be_booked));
                            return;
                        }
                        if (preparingCell.isPreparingCopy && booleans.contains(false) && booleans.contains(true)) {
                            Constant.showTipInfo(this, getString(R.string.cannot_be_booked));
                            return;
                        }
                        continue;
                    } else if (cell.getStatus() == 1) {//常规预约
                        Constant.showTipInfo(this, getString(R.string.cannot_be_booked));
                        return;
                    } else if (preparingCell.isPreparingCopy) {//已经是预备状态
                        Constant.showTipInfo(this, getString(R.string.cannot_be_booked));
                        return;
                    } else if (cell.getStatus() == 3) {//占用
                        Constant.showTipInfo(this, getString(R.string.already_booked));
                        return;
                    } else {//排班时间外
                        Constant.showTipInfo(this, getString(R.string.cannot_be_booked));
                        return;
                    }
                }
            }

            int copyCount = 0;
            if (appointDuration != null) {
                copyCount = Integer.parseInt(appointDuration) / intervalTime;
            }
            // Tapping a marked block again, with all its slots marked, unmarks it, drops its
            // merged range and removes its pending entries.
            if (preparingCell.isPreparingCopy) {//点击初始Cell直接取消
                targetCancelCellList.clear();
                for (int i = 0; i < copyCount; i++) {
                    Cell cell = mRb1.isChecked() ? infos[row][(col) + i] : infosHospital[row][(col) + i];
                    cell.isPreparingCopy = false;
                    cell.isFirst = false;
                    targetCancelCellList.add(cell);
                }
                // The range is matched by column (first index) and start row, the same values used
                // when it was added below.
                for (int i = 0; i < cellRangeList.size(); i++) {
                    CellRange cellRange = cellRangeList.get(i);
                    if (cellRange.getFirstCol() == row && cellRange.getFirstRow() == col) {
                        cellRangeList.remove(cellRange);
                        break;
                    }
                }
                table.notifyDataChanged();


                if (targetCancelCellList != null && targetCancelCellList.size() > 0) {
                    for (int i = 0; i < targetCancelCellList.size(); i++) {
                        Cell cell = targetCancelCellList.get(i);
                        for (int j = myAppointInfoNews.size() - 1; j >= 0; j--) {
                            MyAppointInfoNew myAppointInfoNew = myAppointInfoNews.get(j);
                            String day = myAppointInfoNew.getDay();
                            String startTime = myAppointInfoNew.getStartTime();
                            String day1 = cell.getDay();
                            String time = cell.getTime();
                            // Pending entries store the start time with seconds, so the cell time
                            // gets ":00" added before comparing.
                            if (day.equals(day1) && startTime.equals(time + ":00")) {
                                myAppointInfoNews.remove(myAppointInfoNew);
                            }
                        }
                    }
                }

                return;
            }

            String descr = cellData.getDescr();
            if (!TextUtils.isEmpty(descr)) {
                appointInfo.setDescr(descr);
            }
            // Copies start with an empty group id.
            appointInfo.setAppointInfoId("");
            taskInfo.setTaskItemList(cellData.getBookingItemInfoList());
            taskInfo.setServiceDuration(Integer.valueOf(appointDuration));
            appointInfo.setUserId(cellData.getUserId());
            // After a doctor switch in copy mode, the copy goes to the checked doctor instead of
            // the source doctor.
            if (isCopyToAnotherDoctor) {
                appointInfo.setDoctorId(checkedDoctorId);
            } else {
                appointInfo.setDoctorId(cellData.getDoctorId());
            }
            String patientName = cellData.getMemberName();
            UserInfo userInfo = new UserInfo();
            userInfo.setName(patientName);
            userInfo.setUid(cellData.getPatientUid());

            appointInfo.setUserInfo(userInfo);
            // A day already in yyyy-MM-dd form is used as is; otherwise it is split on the dot as
            // month and day, and the current year is added.
            String day = cellClicked.getDay();
            if (!TextUtils.isEmpty(day)) {
                boolean date = checkDate(day, "yyyy-MM-dd");
                if (!date) {
                    String[] split = day.split("\\.");
                    appointInfo.setDay(DateUtil.getYear() + "-" + split[0] + "-" + split[1]);
                } else {
                    appointInfo.setDay(cellClicked.getDay());
                }
            }
            appointInfo.setStartTime(cellClicked.getTime() + ":00");
            if (appointDuration != null) {
                bookDuration = Integer.parseInt(appointDuration);
            }
            appointInfo.setTaskInfo(taskInfo);
            appointInfo.setDuration(bookDuration);
            appointInfo.setType(cellData.getPatientType());


            if (!TextUtils.isEmpty(descr)) {
                cellData.setDescr(descr);
            }
            // The scanned slot takes the source data, so a later tap on it finds a copy target.
            preparingCell.setIntervalTime(bookDuration);
            preparingCell.setUserId(cellData.getUserId());
            preparingCell.setDoctorId(cellData.getDoctorId());
            preparingCell.setBookingItemInfoList(cellData.getBookingItemInfoList());
            preparingCell.setAppointDuration(appointDuration);
            preparingCell.setMemberName(cellData.getMemberName());
            preparingCell.setPatientUid(cellData.getPatientUid());
            // Marks every slot of the block and records it in targetCellList, so errors and cancel
            // can clear the marks.
            for (int i = 0; i < copyCount; i++) {//一:从infos(所有数据Cell)里边拿数据Cell
                Cell cell = null;
                if (mRb1.isChecked()) {
                    cell = infos[row][(col) + i];
                    cell.isPreparingCopy = true;
                    targetCellList.add(cell);
                } else if (mRb2.isChecked()) {
                    cell = infosHospital[row][(col) + i];
                    cell.isPreparingCopy = true;
                    targetCellList.add(cell);
                }
            }
            // Merges the block down its column, starting at the tapped row.
            CellRange cellRange = new CellRange(col, col + copyCount - 1, row, row);
            cellRangeList.add(cellRange);
            table.notifyDataChanged();
            // Uses MyAppointInfoNew equality to add the entry or, if an equal one is already
            // pending, remove it.
            boolean contains = myAppointInfoNews.contains(appointInfo);
            if (!contains) {
                myAppointInfoNews.add(appointInfo);
            } else {
                myAppointInfoNews.remove(appointInfo);
            }
        } else {//非复制状态下点击Table
            // A forced cell opens a list of every appointment in its overlap group, gathered from
            // mMyAppointInfoNewList by group id.
            if (cellClicked.isForceFlag) {
                List<MyAppointInfoNew> myAppointInfoNews = new ArrayList<>();
                Cell cell = infos[row][col];
                String bookingOverlapId = cell.getBookingOverlapId();
                for (int i = 0; i < mMyAppointInfoNewList.size(); i++) {
                    MyAppointInfoNew myAppointInfoNew = mMyAppointInfoNewList.get(i);
                    if (bookingOverlapId.equals(myAppointInfoNew.getAppointInfoId())) {
                        myAppointInfoNews.add(myAppointInfoNew);
                    }
                }
                if (myAppointInfoNews.size() > 0) {
                    showForceAppointList(table, myAppointInfoNews);
                }
            } else if (cellClicked != null) {
                Intent intent = null;
                // A bookable slot opens the add-member-booking screen on the member tab, or the
                // booking/occupancy chooser on the doctor tab.
                if (cellClicked.getStatus() == 4) {
                    if (mRb2.isChecked()) {
                        intent = new Intent(this, AddAppointInfoLatestActivity.class);
                        intent.putExtra("member_appoint", true);
                    } else {
                        intent = new Intent(this, AppointAndOccupyActivity.class);
                    }
                    intent.putExtra("key_cell_data", cellClicked);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                } else if (cellClicked.getStatus() == 1) {
                    intent = new Intent(this, AddAppointInfoLatestActivity.class);
                    if (mRb2.isChecked()) {
                        intent.putExtra("member_appoint", true);
                    }
                    intent.putExtra("key_update_appoint", true);
                    intent.putExtra("key_cell_data", cellClicked);
                    intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    updateBookingId = cellClicked.getBookingId();
                } else if (cellClicked.getStatus() == 3) {
                    intent = new Intent(this, AddOccupyActivity.class);
                    intent.putExtra("key_update_appoint", true);
                    intent.putExtra("key_cell_data", cellClicked);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                    updateBookingId = cellClicked.getBookingId();
                } else if (cellClicked.getStatus() == 3) {
                    Constant.showTipInfo(this, getString(R.string.already_booked));
                } else {
                    Constant.showTipInfo(this, getString(R.string.cannot_be_booked));
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Only status-1 appointments go on: bookable, outside-hours and occupied slots return at once,
     * and the menu is shown only for status 1.
     */
    private void cellItemLongClick(Cell[][] infos, int row, /*(点中核心)*/ int col) {

        //点中的Cell，预约或占用，或可以跳转到添加预约页面，核心
        Cell cell = infos[row][col];
        if (cell.getStatus() == 4 || cell.getStatus() == 5 || cell.getStatus() == 3) {
            return;
        }
        // Stored before the tab checks, so copy-mode taps later use this cell as the source.
        newCell = cell;
        Integer patientType = cell.getPatientType();
        if (mRb2.isChecked()) {
            String currentDay = dayFormatDay.format(new Date());
            int compareDay = DateUtils.compareDay(currentDay, myUserDateDay);
            if (compareDay == 1) {
                Toast.makeText(this, "当天时间的以前不支持预约", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (patientType != null && patientType == 2) {
                Toast.makeText(this, "只能查看住院会员", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // While copy mode is on, a long press does nothing beyond updating the source cell.
        if (isCopyFlag) {
            return;
        }
        // Builds the source appointment for a batch copy from the cell fields; the start time is
        // set from the cell's row time with seconds added.
        MyAppointInfoNew appointInfo = new MyAppointInfoNew();
        appointInfo.setId(cell.getBookingId());
        TaskInfo taskInfo = cell.getTaskInfo();
        appointInfo.setTaskInfo(taskInfo);
        appointInfo.setAppointInfoId("");

        String descr = cell.getDescr();
        if (!TextUtils.isEmpty(descr)) {
            appointInfo.setDescr(descr);
        }
        appointInfo.setAppointInfoId("");
        appointInfo.setUserId(cell.getUserId());
        if (isCopyToAnotherDoctor) {
            appointInfo.setDoctorId(checkedDoctorId);
        } else {
            appointInfo.setDoctorId(cell.getDoctorId());
        }
        appointInfo.setDoctorName(cell.getDoctorName());
        appointInfo.setDuration(Integer.valueOf(cell.getAppointDuration()));
        appointInfo.setEndTime(cell.getEndTime());
        appointInfo.setStartTime(cell.getBeginTime());
        appointInfo.setStatus(cell.getStatus());
        String memberName = cell.getMemberName();
        UserInfo userInfo = new UserInfo();
        userInfo.setName(memberName);
        userInfo.setUid(cell.getPatientUid());

        appointInfo.setUserInfo(userInfo);
        appointInfo.setDay(cell.getDay());
        appointInfo.setStartTime(cell.getTime() + ":00");
        appointInfo.setType(cell.getPatientType());
        appointInfo.setUserId(cell.getUserId());
        appointInfo.setDoctorId(cell.getDoctorId());
        appointInfo.setTaskInfo(taskInfo);
        // The target doctor stays the one fixed in initData.
        appointTarget.setAppointInfo(appointInfo);
        appointTarget.setTargetDoctorId(targetDoctorId);

        // For a forced cell the copy label is blank, and choosing it does nothing.
        String[] names = new String[]{"拷贝", "删除", "强制预约"};
        if (cell.isForceFlag) {
            names = new String[]{"", "删除", "强制预约"};
        }
        BaseDialog.OnDlgListItemClickListener onDlgListItemClickListener = new BaseDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                // Picking copy clears earlier targets and marks, then enters copy mode.
                if (which == 0) {
                    if (!cell.isForceFlag) {
                        if (myAppointInfoNews != null) {
                            myAppointInfoNews.clear();
                        }
                        if (targetCellList != null) {
                            targetCellList.clear();
                        }
                        refreshTopTitle();//进入复制预约状态
                    }
                } else if (which == 1) {
                    // Cancelling needs a reason typed into the dialog; the text watcher and the
                    // confirm button both store it on the request.
                    final MyAppointInfoNew myAppointInfo = new MyAppointInfoNew();
                    myAppointInfo.setId(cell.getBookingId());
                    //删除的操作
                    AlertDialog.Builder builder = new AlertDialog.Builder(HospitalizationActivity.this);
                    final View view = LayoutInflater.from(HospitalizationActivity.this).inflate(R.layout.input_dialog, null);
                    builder.setTitle(R.string.enter_the_reason)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(view);
                    final EditText etCancelDesc = (EditText) view.findViewById(R.id.et_cancel_desc);
                    etCancelDesc.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            myAppointInfo.setReason(s.toString());
                        }
                    });
                    builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String reason = etCancelDesc.getText().toString().trim();
                            // The cancel request is sent only with a non-blank reason; its reply
                            // reloads the grid through the /appoint/cancel receiver.
                            if (!TextUtils.isEmpty(reason)) {
                                myAppointInfo.setReason(reason);
                                requestId = BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(myAppointInfo);
                                return;
                            } else {
                                Toast.makeText(HospitalizationActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancel), null);
                    builder.show();

                } else if (which == 2) {
                    // Force booking passes only the day, doctor and times, so the chooser books
                    // into a slot that is already taken.
                    Cell cellData = new Cell();
                    cellData.setDay(cell.getDay());
                    cellData.setDoctorId(cell.getDoctorId());
                    cellData.setBeginTime(cell.getBeginTime());
                    cellData.setTime(cell.getTime());
                    Intent intent = new Intent(HospitalizationActivity.this, AppointAndOccupyActivity.class);
                    intent.putExtra("key_cell_data", cellData);
                    intent.putExtra("force_appoint", true);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    startActivity(intent);
                }
            }
        };
        // Recording the id here lets the reload clear this slot after an edit or cancel.
        if (cell.getStatus() == 1) {
            updateBookingId = cell.getBookingId();
            BaseDialog.showListDialog(this, "", names, true, onDlgListItemClickListener);
        }
    }

    /**
     * Shows the overlap group in a centered 300 × 420 dp popup; it replaces mCustomPopWindow, so
     * the close icon dismisses this popup.
     */
    private void showForceAppointList(View parent/*标头*/, final List<MyAppointInfoNew> myAppointInfoNews) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_appoint_select_list, null);
        handleForceAppointList(view, myAppointInfoNews);
        //处理弹窗内点击事件
        //限制PopWindow内容高宽
        int width = DisplayUtil.dip2px(this, 300);
        int height = DisplayUtil.dip2px(this, 420);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(view)//显示的布局，还可以通过设置一个View
                .setBgDarkAlpha(0.7f) // 控制亮度
                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                .size(width, height)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)
                .create()
                .showAtLocation(parent, Gravity.CENTER, 0, 0);//显示PopupWindow
        ImageView ivCloseSelect = (ImageView) view.findViewById(R.id.iv_title_close);
        ivCloseSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });
    }

    /**
     * Lists the group entries with dotted dividers; choosing one opens it in the edit screen.
     */
    private void handleForceAppointList(View view, List<MyAppointInfoNew> myAppointInfoNews) {
        ForceAppointInfoAdapter adapter = new ForceAppointInfoAdapter(this, myAppointInfoNews);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rl_appoint_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        //获取分割线的drawable
        Drawable getdDrawable = getResources().getDrawable(R.drawable.dotted_line);
        dividerItemDecoration.setDrawable(getdDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ForceAppointInfoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, MyAppointInfoNew info) {
                // Slot count of the chosen entry, e.g. 60 / 15 = 4; the cell is filled inside this
                // loop.
                int timeDuration = info.getDuration() / intervalTime;//服务时长/ 最小时长
                Cell cellData = new Cell();
                for (int k = 0; k < timeDuration; k++) {
                    Integer firstFlag = info.getFirstFlag();
                    if (firstFlag != null) {
                        cellData.setFirstFlag(firstFlag);
                    }
                    TaskInfo taskInfo = info.getTaskInfo();

                    cellData.isForceFlag = true;
                    cellData.setTaskInfo(taskInfo);
                    cellData.setStatus(1);//目标Cell的状态，正常为1,跳转页面的时候判断
                    cellData.setAppointDuration("" + info.getDuration());
                    cellData.setBookingOverlapId(info.getAppointInfoId());
                    cellData.setDay(info.getDay());
                    cellData.setDoctorId(info.getDoctorId());
                    String beginTime = info.getStartTime().substring(0, 5);
                    cellData.setBeginTime(beginTime);
                    cellData.setTime(beginTime);
                    cellData.setEndTime(info.getEndTime());
                    cellData.setFirstFlag(info.getFirstFlag());

                    cellData.setIntervalTime(info.getDuration());
                    cellData.setBookingId(info.getId());
                    cellData.setUserId(info.getUserId());
                    cellData.setDescr(info.getDescr());
                    cellData.setAppointStatus(info.getStatus());
                    cellData.setDoctorName(info.getDoctorName());

                    UserInfo userInfo = info.getUserInfo();
                    if (userInfo != null) {
                        String uname = userInfo.getName();
                        cellData.setMemberName(uname);
                        cellData.setPatientType(userInfo.getType());
                        String uid = userInfo.getUid();
                        cellData.setPatientUid(uid);
                        cellData.setAppointDuration("" + info.getDuration());
                        cellData.setPatientType(info.getType());
                        Integer serviceDuration = taskInfo != null ? taskInfo.getServiceDuration() : null;
                        if (serviceDuration != null) {
                            cellData.setServiceDuration(serviceDuration);
                        }
                        String patientUid = uid;
                        if (patientUid == null) {
                            patientUid = "";
                        }
                        // Text is the member name and unit count on one line and the uid below,
                        // e.g. 45 minutes gives "3 U".
                        cellData.setContentInfo(uname + " " + (serviceDuration != null ? serviceDuration / 15 : 0) + " U \n " + patientUid);
                        if (taskInfo != null) {
                            cellData.setBookingItemInfoList(taskInfo.getTaskItemList());
                        }
                    }
                }
                Intent intent = new Intent(HospitalizationActivity.this, AddAppointInfoLatestActivity.class);
                if (mRb2.isChecked()) {
                    intent.putExtra("member_appoint", true);
                }
                intent.putExtra("key_update_appoint", true);
                intent.putExtra("key_cell_data", cellData);
                intent.putExtra("key_doctor_id", checkedDoctorId);
                // Stores the chosen entry's id so the reload after the edit clears its old slot.
                updateBookingId = cellData.getBookingId();
                startActivity(intent);
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });

    }

    /**
     * Scrolls so today's column is first after the fixed time column. Example: today at column 4
     * with width 200 moves by (4 − 1) × 200 = 600.
     */
    private void moveToToday() {
        String dateToday = DateUtils.getTodayShort();
        for (int t = 1; t < colTitles.length; t++) {
            if (dateToday.equals(colTitles[t].getDay())) {//列的day等于系统当前day
                int offsetX = -(t - 1) * table.getConfig().getContentWidth();
                table.getMatrixHelper().moveTo(-offsetX, 0);
                break;
            }
        }
    }

    /**
     * Returns true when the text parses with the pattern. SimpleDateFormat.parse(String) ignores
     * trailing text, so a day followed by a time also passes.
     */
    public boolean checkDate(String input, String dateFormat) {
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        try {
            df.parse(input);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Enters copy mode and wires the copy bar; the listeners are re-set each time copy mode
     * starts.
     */
    private void refreshTopTitle() {
        isCopyFlag = true;
        mCopyAppointTitleLayout.setVisibility(View.VISIBLE);
        tvSwitchDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here on, copies go to the doctor chosen in the picker, through
                // isCopyToAnotherDoctor and checkedDoctorId.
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
                Toast.makeText(HospitalizationActivity.this, R.string.cancel_copy_appoint, Toast.LENGTH_SHORT).show();
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                // Only runs when copyCellDataList has entries, and it reads targetCellList at the
                // same positions.
                if (targetCellList != null && targetCellList.size() > 1) {
                    for (int i = 0; i < copyCellDataList.size(); i++) {
                        Cell cell = copyCellDataList.get(i);
                        cell.isPreparingCopy = false;
                        Cell cell2 = targetCellList.get(i);
                        cell2.isPreparingCopy = false;
                    }
                }
                if (myAppointInfoNews != null && myAppointInfoNews.size() > 0) {
                    myAppointInfoNews.clear();
                    Cell[][] grid = mRb1.isChecked() ? infos : infosHospital;
                    // Ranges are removed first and backwards, because the copy marks identify
                    // which ranges belong to targets; the marks are cleared only afterwards.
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
                    table.setTableData(tableData);
                }
                isCopyFlag = false;
            }
        });
        // Sends the pending targets as one batch; the API_APPOINT_BATCH_COPY receiver reloads on
        // success or clears the marks on error.
        tvConfirmCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                // A new list, so clearing myAppointInfoNews later does not change the list held by
                // appointTarget.
                List<MyAppointInfoNew> myAppointInfoNews2 = new ArrayList<>();

                if (myAppointInfoNews != null) {
                    for (int i = 0; i < myAppointInfoNews.size(); i++) {
                        MyAppointInfoNew myAppointInfoNew2 = myAppointInfoNews.get(i);
                        myAppointInfoNews2.add(myAppointInfoNew2);
                    }
                }
                appointTarget.setTargetAppointlist(myAppointInfoNews2);
                BaseEngine.singleton().getAppointMgrNew().requestAppointInfoBatchCopy(appointTarget);
                isCopyFlag = false;
            }
        });
    }

    /**
     * Opens the day-copy sheet at the bottom for the given day; isTitle shows the target-doctor
     * row.
     */
    private void showCopyAppointPopWindow(View parent/*标头*/, String day, boolean isTitle) {
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_copy_appoint_layout, null);
        LinearLayout llSelectCopyDoctor = (LinearLayout) view.findViewById(R.id.ll_select_copy_doctor);
        if (isTitle) {
            llSelectCopyDoctor.setVisibility(View.VISIBLE);
        } else {
            llSelectCopyDoctor.setVisibility(View.GONE);
        }
        dayAppointTarget = new AppointTarget();
        MyAppointInfoNew appointInfo = new MyAppointInfoNew();
        appointInfo.setDoctorId(checkedDoctorId);
        appointInfo.setDay(day);
        dayAppointTarget.setAppointInfo(appointInfo);
        handleSelectLogic(view, day);
        //处理弹窗内点击事件
        //限制PopWindow内容高宽
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(view)//显示的布局，还可以通过设置一个View
                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(-1, -2)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(parent, Gravity.BOTTOM, 0, 0);//显示PopupWindow
        // Measured after showing so the doctor picker can use the sheet's natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));//wrap_content
        bottomWindowHeight = view.getMeasuredHeight();
    }

    /**
     * Wires the day-copy sheet: the copy type, target days and target doctor all go into
     * dayAppointTarget, and confirm sends it.
     */
    private void handleSelectLogic(View view, String day) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        }
                        break;
                    case R.id.tv_confirm:
                        // Confirm needs at least one target day and a chosen copy type; otherwise
                        // a tip is shown and the sheet stays open.
                        String[] days = dayAppointTarget.getTargetDays();
                        if (days == null || days.length == 0) {
                            Constant.showTipInfo(HospitalizationActivity.this, "请选择目标日期");
                            return;
                        }
                        if (dayAppointTarget.getCopyType() == null) {
                            Constant.showTipInfo(HospitalizationActivity.this, "请选择复制参数");
                            return;
                        }
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoDayCopy(dayAppointTarget);
                        if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        }
                        break;
                    // Opens the target-doctor picker at the bottom, sized to the sheet.
                    case R.id.rl_select_doctor:
                        showSelectBottomWindow(mTitleBar, true, true);
                }
            }
        };
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(onClickListener);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(onClickListener);
        tvSelectDoctorName = (TextView) view.findViewById(R.id.tv_select_doctor_name);
        RelativeLayout rlSelectDoctor = (RelativeLayout) view.findViewById(R.id.rl_select_doctor);
        rlSelectDoctor.setOnClickListener(onClickListener);
        bookingParam.setCopyDay(day);
        bookingParam.setDoctorId(checkedDoctorId);
        dayAppointTarget.setTargetDoctorId(checkedDoctorId);
        tvSelectDoctorName.setText(checkedDoctorName);
        RadioGroup rgGroupParams = (RadioGroup) view.findViewById(R.id.rg_group_params);
        RadioButton leftParam = (RadioButton) view.findViewById(R.id.rb_left_param);
        RadioButton rightParam = (RadioButton) view.findViewById(R.id.rb_right_param);

        rgGroupParams.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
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
        // Characters 5 to 10 of a yyyy-MM-dd day are the "MM-dd" part.
        String substring = day.substring(5, 10);
        tvCurrentDate.setText("当前日期 " + substring);
        final List selectDataList = new ArrayList<String>();
        Date date = null;
        try {
            date = DateUtils.stringToDate(day, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateUtils.getFutureDate();
        // The ten dates following the day; a day that failed to parse passes a null date here.
        List fewDate = DateUtils.getFutureFewDate(date, 10);

        mTenInfoList = new ArrayList<>();
        //根据之后十天的日期获取对应的排班数据
        for (int i = 0; i < fewDate.size(); i++) {
            String date2 = (String) fewDate.get(i);
            Log.d("TableActivity", date2);
            if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0) {
                for (int j = 0; j < mSchedulesInfoList.size(); j++) {
                    SchedulesInfo schedulesInfo = mSchedulesInfoList.get(j);
                    String day1 = schedulesInfo.getDay();
                    if (date2.equals(day1)) {
                        mTenInfoList.add(schedulesInfo);
                    }
                }
            }
        }


        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_date_list);
        final CopyAppointAdapter copyAppointAdapter = new CopyAppointAdapter(this, fewDate, mTenInfoList);
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(manager);//设置管理器
        recyclerView.setAdapter(copyAppointAdapter);
        copyAppointAdapter.setOnDateItemClickListener(new CopyAppointAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDateItemClick(int position) {
                // The selection map is a static field of CopyAppointAdapter, so its state is
                // shared across sheets and is not reset here.
                boolean itemStatus = CopyAppointAdapter.mSelectedPositions.get(position);
                if (!itemStatus) {
                    CopyAppointAdapter.mSelectedPositions.put(position, true);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.add(fewDate.get(position));
                } else {
                    CopyAppointAdapter.mSelectedPositions.put(position, false);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.remove(fewDate.get(position));
                }
                // Every toggle rebuilds the target-day array from the selected dates in tap order.
                String[] strings = new String[selectDataList.size()];
                String[] strArray = (String[]) selectDataList.toArray(strings);
                dayAppointTarget.setTargetDays(strArray);
            }
        });
    }

    /**
     * Shows the target-doctor picker for day copy in mCustomPopWindow2, so the day-copy sheet in
     * mCustomPopWindow stays open underneath.
     */
    private void showSelectBottomWindow(View parent/*标头*/, boolean flag, boolean isBottomBarHidden) {
        isShowSelectBottomWindow = true;

        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_doctor_item_select, null);
        final ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
        handleDoctorItemLogic(view, flag);

        //处理弹窗内点击事件
        //限制PopWindow内容高宽
        mCustomPopWindow2 = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(view)//显示的布局，还可以通过设置一个View
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(-1, bottomWindowHeight)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)
                .create()
                .showAtLocation(parent, Gravity.BOTTOM, 0, 0);//显示PopupWindow
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow2 != null) {
                    mCustomPopWindow2.dissmiss();
                }
            }
        });
    }

    /**
     * Same grid layout as handleTitleLogic, but a pick sets the day-copy target doctor instead of
     * switching the screen's doctor.
     */
    private void handleDoctorItemLogic(View contentView, boolean flag) {
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        View viewBottom = contentView.findViewById(R.id.view_pop_bottom);
        if (flag) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 5;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);//设置管理器
        TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);
        adapter.setOnTitleItemClickListener(new TitleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // Sets the day-copy target and the shown name, then closes only this picker.
                DeptDoctorItem depDoctorItem = mDepDoctorItems.get(position);
                String doctorId = depDoctorItem.doctorId;
                String selectDoctorName = depDoctorItem.value;
                selectDoctorId = doctorId;
                HospitalizationActivity.this.selectDoctorName = selectDoctorName;
                dayAppointTarget.setTargetDoctorId(selectDoctorId);
                tvSelectDoctorName.setText(HospitalizationActivity.this.selectDoctorName);
                if (mCustomPopWindow2 != null && mCustomPopWindow2.isShow()) {
                    mCustomPopWindow2.dissmiss();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /* 复制单天预约的参数 */
    BookingParam bookingParam = new BookingParam();

    boolean isShowSelectBottomWindow = false;
    /**
     * 选择的医生id
     */
    private String selectDoctorId = "";
    /**
     * 目标医生id，
     */
    private String targetDoctorId;
    /**
     * Name of the doctor picked as the day-copy target, shown on the sheet.
     */
    private String selectDoctorName = "";
    /**
     * Each is set when its half of the doctor data is built; the later reply finds both true,
     * shows the table and resets them.
     */
    private boolean genAppointFinishFlag = false;
    private boolean genOccupyFinishFlag = false;
    /**
     * Set by every add, update, cancel or copy reply, so the next appointment or occupancy reply
     * redraws the table.
     */
    private boolean isUpdate = false;
    /**
     * Booking or occupancy id of the last opened or long-pressed entry; the next build clears its
     * cell and merged range.
     */
    private String updateBookingId;
}
