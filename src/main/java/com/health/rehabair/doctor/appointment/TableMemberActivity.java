/*
 * Shows a booking grid in an ExcelPanel, with one row per day and one column per time slot, and
 * two tabs over the same day rows: btn1 holds the chosen doctor's grid (cells, colTitles) and btn2
 * holds the user's own grid (cellsMe, colTitlesMe). Loading runs as a chain of message receivers
 * registered by path. A schedule or work-rest reply builds rows, columns and blank cells through
 * updateRowTitle, updateColumnTitle and genCellData and then requests bookings. updateCellAppoint
 * lays those bookings over the cells before updateData hands them to the adapter. intervalTime,
 * rowTitles and colStrings are shared by both grids, so whichever grid was built last decides
 * their values.
 */
package com.health.rehabair.doctor.appointment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.ColTitle;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.appointment.bean.RowTitle;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.CalendarUtil;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.TitleBar;
import com.health.client.common.window.CustomPopWindow;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.AddBookingActivity;
import com.health.rehabair.doctor.appointment.adapter.CustomMemberAdapter;
import com.health.rehabair.doctor.appointment.adapter.TitleAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.view.excelpanel.ExcelPanel;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.doctor.DeptInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.schedule.SchedulesInfo;
import com.jalvofen.health.core.domain.schedule.WorkRestInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TableMemberActivity extends BaseActivity {
    private RadioGroup mTab;
    private RadioButton mRb1;
    private RadioButton mRb2;
    private ExcelPanel excelPanel;
    /**
     * Flat department and doctor list built by updateDoctorList. The doctor picker's span lookup
     * and its TitleAdapter read it by position, so both must see the same list.
     */
    private List<DeptDoctorItem> mDepDoctorItems;
    /**
     * Holds whichever popup was created last, either the doctor picker from showSelectWindow or
     * the add form from showAddAppointPopWindow. The title and btn1 taps toggle whatever it holds.
     */
    private CustomPopWindow mCustomPopWindow;
    /**
     * One entry per day, shared by both tabs; its index is the outer index of both cells and
     * cellsMe.
     */
    private List<RowTitle> rowTitles;
    /**
     * Time-slot headers of the doctor grid, replaced with a fresh list in each doctor schedule
     * reply.
     */
    private ArrayList<ColTitle> colTitles;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * The yyyy-MM-dd form is used both to parse schedule and booking days and to write row date
     * strings, so day matching depends on both sides using it.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    private CustomMemberAdapter customMemberAdapter;
    private List<BookingInfo> mBookingInfoList;

    /**
     * Slot length in minutes: 30 until updateColumnTitle copies one from a WorkRestInfo. Every
     * later slot step, cell-count division and add-popup option reads the current value.
     */
    private int intervalTime = 30;

    /**
     * Label text of the update picker. initViews starts it from str_appoint_time and the wheel
     * listeners rebuild it.
     */
    String appointTime = "";
    /**
     * Day, start time and duration last shown by the three update-picker wheels;
     * wheelViewNeedText3 is the end time computed from start plus duration. As fields, they keep
     * their values from one opening of the picker to the next.
     */
    String wheelViewText1 = "";
    String wheelViewText2 = "";
    String wheelViewText3 = "";
    String wheelViewNeedText3 = "";
    private UserInfo mUserInfo;

    /**
     * Doctor whose schedule the btn1 grid shows, taken from the configured doctor in initViews. It
     * is stamped on every generated cell and on updated bookings.
     */
    private String checkedDoctorId;
    private String checkedDoctorName;
    /**
     * Doctor grid, indexed as cells.get(dayRow).get(timeColumn) and shaped rowTitles by colTitles.
     */
    private List<List<Cell>> cells;

    /**
     * Set by updateRowTitle to the number of day rows; rowNum is set by updateColumnTitle to the
     * number of time slots.
     */
    private int colNum;
    private int rowNum;
    /**
     * Own-tab grid, shaped rowTitles by colTitlesMe. genCellData gets no schedules for it, so each
     * cell starts open (status 0) until bookings are laid over it.
     */
    private List<List<Cell>> cellsMe;
    /**
     * 1 while the doctor tab is active and 2 for the own tab. blockListener reacts to taps only
     * while it is 1.
     */
    private int buttonPosition;
    /**
     * Booking being changed. Before bookings are laid over a grid, cells carrying this id are
     * reset to open, so the booking's old slot is freed if it moved.
     */
    private String updateBookingId;
    /**
     * Plain time labels appended by updateColumnTitle and passed to AddBookingActivity under
     * "list". Both schedule handlers recreate it before building columns, so it matches the grid
     * built last.
     */
    private ArrayList<String> colStrings;
    /**
     * Last tapped cell view. The add popup paints it white when it closes, so it must be set
     * before that popup is shown.
     */
    private View selectedView;
    /**
     * Set when a tap switches the tab to btn1, so that the same tap does not also open the doctor
     * picker.
     */
    private boolean isChange;
    private OptionsPickerView pvOptions;
    TextView mTvUpdateAppointTime;
    private WorkRestInfo mMyWorkRestInfo;
    private List<OccupancyInfo> mOccupancyInfoList;
    private List<MyAppointInfoNew> myAppointInfoList;
    /**
     * Three duration options, 1, 2 and 3 times intervalTime as it stood when requestData ran; they
     * are not rebuilt when intervalTime changes later.
     */
    private List<Integer> durations;
    private String userId;
    private WorkRestInfo mWorkRestInfo;
    private List<ColTitle> colTitlesMe;
    /**
     * Dim overlay shown while the doctor picker popup is open.
     */
    private View masking;
    private List<MyAppointInfoNew> myNearestBookingList;
    private List<MyAppointInfoNew> mMyBookingInfoList;
    private List<SchedulesInfo> mMySchedulesInfoList;
    private RecyclerView mRvBottom;
    private List<SchedulesInfo> mSchedulesInfoList;
    private List<String> doctorList;
    private int rowNumMe;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews sends the first schedule request; requestData then only fills the local
        // duration options.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_layout);
        initViews();
        requestData();
    }

    private void initViews() {
        // Without user info, userId stays null and no title is set.
        mUserInfo = MyEngine.singleton().getConfig().getUserInfo();
        if (mUserInfo != null) {
            userId = mUserInfo.getUserId();
            initTitle(mUserInfo.getName()+"的预约");
        }
        mTitleBar.setTitleImg(0,0,0,0,Utils.dp2px(1.0F, this));
        mTitleBar.setOnClickTitleListener(new TitleBar.OnClickTitleListener() {
            @Override
            public void onClickTitle(View view) {
                // The title only toggles a popup that already exists; unlike the btn1 click, it
                // cannot create the first one.
                if (mCustomPopWindow != null) {
                    if (mCustomPopWindow.isShow()) {
                        mCustomPopWindow.dissmiss();
                    }else {
                        showSelectWindow(view,true);
                    }
                }
            }
        });

        masking = findViewById(R.id.masking);
        excelPanel = (ExcelPanel) findViewById(R.id.content_container);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");
        customMemberAdapter = new CustomMemberAdapter(this, blockListener);
        customMemberAdapter.disableHeader();
        customMemberAdapter.disableFooter();
        excelPanel.setAdapter(customMemberAdapter);
        rowTitles = new ArrayList<>();
        colTitles = new ArrayList<>();
        updateBookingId = "";
        appointTime = getString(R.string.str_appoint_time);
        mTab=(RadioGroup)findViewById(R.id.tab);
        mRb1 = (RadioButton) findViewById(R.id.btn1);
        mRb2 = (RadioButton) findViewById(R.id.btn2);

        // btn2 is the default tab. setChecked runs before the tab listener is attached, so it does
        // not trigger onCheckedChanged.
        buttonPosition = 2;
        mRb2.setChecked(true);
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Set to 1 on every change and moved back to 2 only in the btn2 branch.
                buttonPosition = 1;
                if(checkedId==R.id.btn1){
                    mRb1.setTextColor(Color.WHITE);
                    mRb1.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_arrow_down,0);
                    mRb2.setTextColor(getResources().getColor(R.color.main_bg));
                    // The cached doctor grid is reused if there is one; otherwise the schedule for
                    // checkedDoctorId is fetched and its reply rebuilds the grid.
                    if (cells != null && cells.size() > 0){
                        updateData(rowTitles, colTitles, cells);
                    }else {
                        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
                    }
                    // Read by the btn1 click listener. CompoundButton toggles, and so fires this
                    // callback, before it runs the click listener for the same tap.
                    isChange = true;
                }else if(checkedId==R.id.btn2){
                    buttonPosition = 2;
                    mRb1.setTextColor(getResources().getColor(R.color.main_bg));
                    mRb2.setTextColor(Color.WHITE);
                    // cellsMe is rebuilt from scratch, with every cell open, instead of being
                    // reused, so bookings that have gone since the last overlay leave no marks.
                    // The latest nearest-booking list is then laid over it.
                    if (cellsMe != null && cellsMe.size() > 0){
                        cellsMe = genCellData(null, rowTitles, colTitlesMe);
                        updateCellAppoint(MyEngine.singleton().getAppointMgrNew().getMyNearestBookingList(), rowTitles, colTitlesMe, cellsMe);
                        updateData(rowTitles, colTitlesMe, cellsMe);
                    }else {
                        MyEngine.singleton().getDoctorMgr().requestMyDoctorSchedulesShow();
                    }
                }
            }
        });

        mRb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that just switched to btn1 only shows the grid; a tap on an
                // already-checked btn1 toggles the doctor picker, creating it if needed.
                if (!isChange) {
                    if (mCustomPopWindow != null) {
                        if (mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        }else {
                            showSelectWindow(v,true);
                        }
                    }else {
                        showSelectWindow(v,true);
                    }
                }
                // Cleared so that the next tap on the already-checked btn1 opens the picker.
                isChange = false;
            }
        });

        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        // With no configured doctor, nothing is requested, checkedDoctorId stays null and the btn1
        // label is not set.
        if (doctorInfo != null){
            checkedDoctorId = doctorInfo.getDoctorId();
            checkedDoctorName = doctorInfo.getName();
            Log.d("TableMemberActivity", "SystemClock.uptimeMillis():11 " + SystemClock.uptimeMillis());
            MyEngine.singleton().getDoctorMgr().requestMyDoctorSchedulesShow();
            Log.d("TableMemberActivity", "SystemClock.uptimeMillis():12 " + SystemClock.uptimeMillis());

            updateTitle();
        }
        mUserInfo = MyEngine.singleton().getConfig().getUserInfo();
        UserInfo userInfo = mUserInfo;
    }

    private View.OnClickListener blockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are handled only on the doctor tab; each cell view carries its Cell as the tag.
            if (buttonPosition == 1){
                selectedView = v;
                Cell cell = (Cell) v.getTag();
                if (cell != null){
                    // Status 0, open, starts a new booking for this slot. Status 1, the user's own
                    // booking, opens the same screen in update mode. Status 3 reports the slot as
                    // taken by another user, and any other status, such as 2 from genCellData,
                    // reports it as not bookable.
                    if (cell.getStatus() == 0) {
                        Intent intent = new Intent(TableMemberActivity.this, AddBookingActivity.class);
                        intent.putExtra("member_appoint", true);
                        intent.putExtra("key_cell_data", cell);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        intent.putExtra("list", colStrings);
                        startActivity(intent);
                    }else if (cell.getStatus() == 1){
                        Intent intent = new Intent(TableMemberActivity.this, AddBookingActivity.class);
                        intent.putExtra("member_appoint", true);
                        intent.putExtra("key_update_appoint", true);
                        intent.putExtra("key_cell_data", cell);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        intent.putExtra("list", colStrings);
                        // Remembered so that the overlays after the update reset the booking's old
                        // cells to open.
                        updateBookingId = cell.getBookingId();
                        startActivity(intent);
                    }else if (cell.getStatus() == 3){
                        Constant.showTipInfo(TableMemberActivity.this, "此时间段已被其他用户预约！");
                    }else {
                        Constant.showTipInfo(TableMemberActivity.this, "此时间段无法预约！");
                    }
                }
            }
        }
    };

    @Override
    public void onRegisterMsgReceiver() {
        // 科室列表返回
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
            }
        });
        // Doctor grid build. Rows come from the schedules, then columns (which may change
        // intervalTime), then cells, then display, then the booking request. Without work-rest
        // info or schedules it only hides the dialog.
        registerMsgReceiver("/schedule/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)){
                    Log.d("TableMemberActivity", "SystemClock.uptimeMillis():2 " + SystemClock.uptimeMillis());
                    mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
                    mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();
                    if (mWorkRestInfo == null || mSchedulesInfoList == null || mSchedulesInfoList.size() == 0) {
                        hideWaitDialog();
                        return;
                    }
                    updateRowTitle(mSchedulesInfoList);
                    // Fresh lists are needed because updateColumnTitle appends to them.
                    colTitles = new ArrayList<>();
                    colStrings = new ArrayList<>();
                    updateColumnTitle(mWorkRestInfo, colTitles);
                    long mill = System.currentTimeMillis();
                    cells = genCellData(mSchedulesInfoList, rowTitles, colTitles);
                    Log.d("TableMemberActivity", "System.currentTimeMillis():" + (System.currentTimeMillis() - mill));

                    updateData(rowTitles, colTitles, cells);
                    // Bookings are requested only after the blank grid exists, so the overlay that
                    // follows has cells to mark.
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                }else if (isMsgError(msg)){
                    Constant.showError(TableMemberActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });
        // Occupancy is laid over the existing doctor grid without regenerating it. A failure while
        // marking is logged and hides the dialog.
        registerMsgReceiver("/occupancy/doctor/nearest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)){
                    try {
                        updateCellOccupancy();
                        updateData(rowTitles, colTitles, cells);
                    }catch (Exception e){
                        Log.e("request_occupancy", e.toString());
                        hideWaitDialog();
                    }
                }else if (isMsgError(msg)){
                    Constant.showError(TableMemberActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });
        // The doctor's bookings are laid over the current cells; only cells named by a booking,
        // plus cells reset for updateBookingId, change.
        registerMsgReceiver(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)){
                    try {
                        myAppointInfoList = BaseEngine.singleton().getAppointMgrNew().getMyAppointInfoList();
                        updateCellAppoint(myAppointInfoList, rowTitles, colTitles, cells);
                        updateData(rowTitles, colTitles, cells);
                    }catch (Exception e){
                        Log.e("request_booking", e.toString());
                        hideWaitDialog();
                    }
                }else if (isMsgError(msg)){
                    Constant.showError(TableMemberActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_APPOINT_USER_DAY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The dialog is hidden before the result is checked, so it closes on success,
                // error or any other result.
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    myNearestBookingList = BaseEngine.singleton().getAppointMgrNew().getMyNearestBookingList();
                    updateCellAppoint(myNearestBookingList, rowTitles, colTitlesMe, cellsMe);
                    // cellsMe is updated even when btn2 is not showing, but is pushed to the
                    // adapter only while btn2 is checked.
                    if (mTab.getCheckedRadioButtonId() == R.id.btn2) {
                        updateData(rowTitles, colTitlesMe, cellsMe);
                    }
                }else if (isMsgError(msg)){
                    Constant.showError(TableMemberActivity.this, msg);
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_APPOINT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
            }
        });
        registerMsgReceiver(CommonAPI.API_APPOINT_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
            }
        });
        registerMsgReceiver(CommonAPI.API_APPOINT_CANCEL, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
            }
        });
        // Own grid build from the user's work-rest settings. A missing WorkRestInfo ends the chain
        // with the dialog hidden.
        registerMsgReceiver("/schedule/work/rest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)){
                    Log.d("TableMemberActivity", "SystemClock.uptimeMillis():1 " + SystemClock.uptimeMillis());

                    mMyWorkRestInfo = MyEngine.singleton().getDoctorMgr().getMyWorkRestInfo();
                    if (mMyWorkRestInfo == null) {
                        hideWaitDialog();
                        return;
                    }
                    // Day rows are built here, as 30 days from today, only when none exist yet. If
                    // the doctor schedule reply came first, the own grid reuses its days.
                    if (rowTitles == null  || rowTitles.size() == 0){
                        updateRowTitle(null);
                    }
                    colTitlesMe = new ArrayList<>();
                    colStrings = new ArrayList<>();
                    updateColumnTitle(mMyWorkRestInfo, colTitlesMe);
                    // genCellData gets null schedules, so every own cell starts open.
                    cellsMe = genCellData(null, rowTitles, colTitlesMe);

                    // new Handler() binds to the current thread's Looper; posting defers the
                    // adapter update until this callback has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            updateData(rowTitles, colTitlesMe, cellsMe);
                        }
                    });

                    Log.d("TableMemberActivity", "SystemClock.uptimeMillis():10 " + SystemClock.uptimeMillis());

                    // The wait dialog shown here is hidden by the user-nearest-booking handler
                    // below, whatever its result.
                    BaseEngine.singleton().getAppointMgrNew().requestBookingUserNearestShow(userId);
                    showWaitDialog();
                }else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(TableMemberActivity.this, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_APPOINT_USER_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Log.d("TableMemberActivity", "SystemClock.uptimeMillis():20 " + SystemClock.uptimeMillis());

                if (isMsgOK(msg)){
                    mMyBookingInfoList = MyEngine.singleton().getAppointMgrNew().getMyNearestBookingList();

                        // Relies on cellsMe from the work-rest reply; updateCellAppoint returns
                        // early if that grid is still missing or empty.
                        updateCellAppoint(mMyBookingInfoList, rowTitles, colTitlesMe, cellsMe);

                        Log.d("TableMemberActivity", "SystemClock.uptimeMillis():21 " + SystemClock.uptimeMillis());

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The checked tab is read when the posted task runs, not when it
                                // is posted.
                                if (mTab.getCheckedRadioButtonId() == R.id.btn2) {
                                    updateData(rowTitles, colTitlesMe, cellsMe);
                                }
                            }
                        });

                    Log.d("TableMemberActivity", "SystemClock.uptimeMillis():22 " + SystemClock.uptimeMillis());
                }else if (isMsgError(msg)){
                    Constant.showError(TableMemberActivity.this, msg);
                }
            }
        });
    }

    /**
     * Flattens departments into one list: a title item per department followed by a value item per
     * doctor carrying the doctor id. For example, department A with doctors X and Y gives [A
     * title, X, Y]. Null departments and doctors are skipped, and a missing list leaves it empty.
     */
    private void updateDoctorList() {
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
        mDepDoctorItems = new ArrayList<>();
        if (deptInfoList != null && deptInfoList.size() != 0) {
            // 遍历
            for (int i = 0; i < deptInfoList.size(); i++) {
                DeptInfo deptInfo = deptInfoList.get(i);
                if (deptInfo != null){
                    mDepDoctorItems.add(new DeptDoctorItem(deptInfo.getName(), "", TitleAdapter.TYPE_TITLE));
                    if (deptInfo.getDoctotList() != null && deptInfo.getDoctotList().size() > 0){
                        for (int j = 0; j < deptInfo.getDoctotList().size(); j++){
                            DoctorInfo doctorInfo = deptInfo.getDoctotList().get(j);
                            if (doctorInfo != null){
                                mDepDoctorItems.add(new DeptDoctorItem(doctorInfo.getName(), doctorInfo.getDoctorId(), TitleAdapter.TYPE_VALUE));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter takes column titles before row titles. The wait dialog is hidden whether or not
     * the adapter call throws an Exception.
     */
    private void updateData(List<RowTitle> rowTitles, List<ColTitle> colTitleList, List<List<Cell>> cellList) {
        try {
            customMemberAdapter.setAllData(colTitleList, rowTitles, cellList, null, false);
        } catch (Exception e){
            Log.e("updateDateFail---", e.toString());
        }
        hideWaitDialog();
    }

    private void updateTitle() {
        // btn1 label is a fixed booking prefix followed by the checked doctor's name.
        mRb1.setText((new StringBuilder().append("预约").append(checkedDoctorName)));
    }

    /**
     * Replaces rowTitles. With schedules, it adds one row per schedule in list order and silently
     * skips a day that fails to parse. With null, it adds 30 consecutive days from today. Each row
     * shows the weekday, a newline and the day of month, and keeps a yyyy-MM-dd string for
     * matching.
     */
    private void updateRowTitle(List<SchedulesInfo> schedulesInfoList) {
        rowTitles = new ArrayList<>();
        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy.MM.dd");
        if (schedulesInfoList != null){
            for (SchedulesInfo schedulesInfo : schedulesInfoList){
                try {
                    RowTitle rowTitle = new RowTitle();
                    Date date = dayFormatDay.parse(schedulesInfo.getDay());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    rowTitle.setDateValue(new CalendarUtil().getWeekFromCalendar(calendar) + "\n" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
                    rowTitle.setDateString(schedulesInfo.getDay());
                    rowTitles.add(rowTitle);
                }catch (Exception e){

                }
            }
        }else {
            // Formatting and reparsing through dateFormat drops the milliseconds; only the date
            // part is used afterwards.
            String format = dateFormat.format(new Date());
            Calendar calendar = Calendar.getInstance();
            try {
                Date date = dateFormat.parse(format);
                calendar.setTime(date);
                for (int i = 0; i < 30; i ++){
                    String week = new CalendarUtil().getWeekFromCalendar(calendar);
                    String dateValue = week + "\n" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                    RowTitle rowTitle = new RowTitle();
                    rowTitle.setDateValue(dateValue);
                    rowTitle.setDateString(dayFormatDay.format(calendar.getTime()));
                    rowTitles.add(rowTitle);
                    // Calendar.add rolls over month ends, so Jan 31 plus 1 gives Feb 1.
                    calendar.add(Calendar.DATE, 1);
                }
            }catch (Exception e){

            }
        }
        colNum = rowTitles.size();
    }

    /**
     * Appends slot headers from the morning start while the time is before the afternoon end, so
     * the end is exclusive. With the defaults 08:30 to 17:00 at 30 minutes, it gives 17 slots from
     * 08:30 to 16:30. colStrings must be non-null, and a parse failure leaves whatever was
     * appended so far.
     */
    public void updateColumnTitle(WorkRestInfo workRestInfo, List<ColTitle> colTitleList) {
        String amStartTime = "08:30";
        String pmEndTime = "17:00";
        if (workRestInfo != null) {
            amStartTime = workRestInfo.getAmStartTime();
            pmEndTime = workRestInfo.getPmEndTime();
            // Side effect: the slot length here becomes the global one used by every later
            // division into cells.
            intervalTime = workRestInfo.getIntervalTime();
        }
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        try {
            Date startDate = timeFormat.parse(amStartTime);
            Date endDate = timeFormat.parse(pmEndTime);
            calendar.setTime(startDate);
            calendar1.setTime(endDate);
            while (calendar.before(calendar1)) {
                ColTitle colTitle = new ColTitle();
                colTitle.setTime(timeFormat.format(calendar.getTime()));
                colTitleList.add(colTitle);
                colStrings.add(colTitle.getTime());
                calendar.add(Calendar.MINUTE, intervalTime);
            }
        }catch (Exception e) {

        }
        rowNum = colTitleList.size();
    }

    /**
     * Builds a grid shaped days by slots and stamps each cell with its day, time, checkedDoctorId
     * and userId. Without schedules, every cell is open (0). With schedules, a cell is open only
     * where a matching day's period covers it, and is 2 otherwise.
     */
    private List<List<Cell>> genCellData(List<SchedulesInfo> schedulesInfoList, List<RowTitle> rowTitles, List<ColTitle> colTitles) {
        List<List<Cell>> cells = new ArrayList<List<Cell>>();
        for (int i = 0; i < rowTitles.size(); i++) {
            List<Cell> rowList = new ArrayList<>();
            cells.add(rowList);
            for (int j = 0; j < colTitles.size(); j++) {
                Cell cell = new Cell();
                RowTitle rowTitle = rowTitles.get(i);
                ColTitle colTitle = colTitles.get(j);
                cell.setDay(rowTitle.getDateString());
                cell.setTime(colTitle.getTime());
                cell.setDoctorId(checkedDoctorId);
                cell.setUserId(userId);
                if (schedulesInfoList != null && schedulesInfoList.size() > 0){
                    boolean statusSet = false;
                    // Every schedule is checked, not just the first match, so a later schedule for
                    // the same day can overwrite what an earlier one set. statusSet records whether
                    // any schedule set the status; without it the cell falls back to 2 below.
                    for (SchedulesInfo schedulesInfo : schedulesInfoList){
                        int hospitalId = schedulesInfo.getHospitalId();
                        try {
                            Date date = dayFormatDay.parse(rowTitle.getDateString());
                            Date date1 = dayFormatDay.parse(schedulesInfo.getDay());
                            if (DateUtils.compareDay(date, date1) == 0){
                                // Period times are checked only for schedules whose hospitalId is
                                // 1; any other id sets 2 without setting statusSet, so a later
                                // match can still override it.
                                if (hospitalId == 1){
                                    String amPeriodTime = schedulesInfo.getAmPeriodTime();
                                    String pmPeriodTime = schedulesInfo.getPmPeriodTime();
                                    String time = colTitle.getTime();
                                    Date cellDate = timeFormat.parse(time);
                                    String[] split1 = time.split(":");

                                    // The hour and minute of the slot label decide which half-day
                                    // period applies: 12:00 counts as morning and 12:30 as
                                    // afternoon.
                                    int i1 = Integer.parseInt(split1[0]);
                                    int i2 = Integer.parseInt(split1[1]);
                                    if (i1 >= 12 && !(i1 ==12&&i2 == 0)){
                                        // An empty afternoon period makes the whole afternoon
                                        // unavailable for that day.
                                        if (TextUtils.isEmpty(pmPeriodTime)){
                                            cell.setStatus(2);
                                            statusSet = true;
                                        }else{
                                            // A period is "start-end"; a slot is open when start
                                            // <= slot < end. For "13:00-17:00", 13:00 and 16:30
                                            // open, while 17:00 and 12:30 are left as they are.
                                            String startDate = pmPeriodTime.split("-")[0];
                                            String endDate = pmPeriodTime.split("-")[1];
                                            Date beginTimeDate = timeFormat.parse(startDate);
                                            Date endTimeDate = timeFormat.parse(endDate);
                                            if ((cellDate.after(beginTimeDate) && cellDate.before(endTimeDate))
                                                    || cellDate.equals(beginTimeDate)){
                                                cell.setStatus(0);
                                                statusSet = true;
                                            }
                                        }
                                    }else {
                                        // The same rule applied to the morning period.
                                        if (TextUtils.isEmpty(amPeriodTime)){
                                            cell.setStatus(2);
                                            statusSet = true;
                                        }else {
                                            String startDate = amPeriodTime.split("-")[0];
                                            String endDate = amPeriodTime.split("-")[1];
                                            Date beginTimeDate = timeFormat.parse(startDate);
                                            Date endTimeDate = timeFormat.parse(endDate);
                                            if ((cellDate.after(beginTimeDate) && cellDate.before(endTimeDate))
                                                    || cellDate.equals(beginTimeDate)){
                                                cell.setStatus(0);
                                                statusSet = true;
                                            }
                                        }
                                    }
                                }else {
                                    cell.setStatus(2);
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure skips only this schedule for this cell; the loop
                            // goes on with the next one.
                            Log.e("cell", e.toString());
                            hideWaitDialog();
                        }
                    }
                    if (!statusSet) {
                        cell.setStatus(2);
                    }
                    rowList.add(cell);
                }else {
                    // No schedules given: the cell is open.
                    cell.setStatus(0);
                    rowList.add(cell);
                }
            }
        }
        return cells;
    }

    /**
     * Works on the doctor grid only (cells, rowTitles, colTitles). It first frees the cells of the
     * booking being updated, then marks each occupancy span as status 3.
     */
    private void updateCellOccupancy() {
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> cellList : cells) {
                for (Cell cell : cellList) {
                    if (!TextUtils.isEmpty(cell.getBookingId())) {
                        if (cell.getBookingId().equals(updateBookingId)) {
                            cell.setStatus(0);
                            cell.setLast(false);
                        }
                    }
                }
            }
        }

        // With no occupancy list, only the reset above has taken effect.
        mOccupancyInfoList = MyEngine.singleton().getAppointMgr().getOccupancyInfoList();
        if (mOccupancyInfoList == null) {
            return;
        }
        for (OccupancyInfo occupancyInfo : mOccupancyInfoList) {
            String occupyDay = occupancyInfo.getOccupyDay();
            String occupyStartTime = occupancyInfo.getOccupyStartTime();
            String occupyEndTime = occupancyInfo.getOccupyEndTime();
            int occupyDuration = occupancyInfo.getOccupyDuration();

            int rowIndex = -1;
            int colIndex = -1;
            // If several rows carried the same day, the last one would be chosen; with no match,
            // rowIndex stays -1 and the record marks nothing.
            for (int i = 0; i < rowTitles.size(); i++) {
                RowTitle rowTitle = rowTitles.get(i);
                if (rowTitle.getDateString().equals(occupyDay)) {
                    rowIndex = i;
                }
            }

            for (int j = 0; j < colTitles.size(); j++) {
                ColTitle colTitle = colTitles.get(j);
                // occupyStartTime is expected as HH:mm:ss; its first five characters are matched
                // against the HH:mm headers.
                if (rowIndex >= 0 && colTitle.getTime().equals(occupyStartTime.substring(0, 5))) {
                    colIndex = j;
                    // Same slot arithmetic as for appointments: occupyDuration 90 at interval 30
                    // marks 3 cells, and only the final one gets last set. A span past the last
                    // column is cut off there.
                    int cellCount = occupyDuration / intervalTime;
                    for (int k = 0; k < cellCount && colIndex + k < cells.get(rowIndex).size(); k++) {
                        Cell cell = cells.get(rowIndex).get(colIndex + k);
                        cell.setBeginTime(colTitle.getTime());
                        cell.setIntervalTime(occupyDuration);
                        cell.setBookingId(occupancyInfo.getId());
                        cell.setStatus(3);
                        if (k == cellCount - 1) {
                            cell.setLast(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays bookings over whichever grid it is given. It does nothing on an empty grid, and with a
     * null list only the updateBookingId reset runs.
     */
    private void updateCellAppoint(List<MyAppointInfoNew> myAppointInfoList, List<RowTitle> rowTitleList, List<ColTitle> colTitleList, List<List<Cell>> cellList) {
        if (cellList == null || cellList.size() == 0){
            return;
        }
        // Cells of the booking being updated are reopened first, so the booking's new position can
        // be marked without its old cells staying marked.
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> cells1 : cellList) {
                for (Cell cell : cells1) {
                    if (!TextUtils.isEmpty(cell.getBookingId())) {
                        if (cell.getBookingId().equals(updateBookingId)) {
                            cell.setStatus(0);
                            cell.setLast(false);
                        }
                    }
                }
            }
        }

        if (myAppointInfoList == null) {
            return;
        }
        for (MyAppointInfoNew myAppointInfo : myAppointInfoList) {
            String day = myAppointInfo.getDay();
            String startTime = myAppointInfo.getStartTime();
            int duration = myAppointInfo.getDuration();

            int rowIndex = -1;
            int colIndex = -1;
            for (int i = 0; i < rowTitleList.size(); i++) {
                RowTitle rowTitle = rowTitleList.get(i);
                if (rowTitle.getDateString().equals(day)) {
                    rowIndex = i;
                }
            }

            for (int j = 0; j < colTitleList.size(); j++) {
                ColTitle colTitle = colTitleList.get(j);
                // startTime is expected as HH:mm:ss and matched by its HH:mm prefix; a booking
                // starting between slot labels matches no column and marks nothing.
                if (colTitle.getTime().equals(startTime.substring(0, 5))) {
                    colIndex = j;
                    // Integer division: 90 minutes at 30 gives 3 cells, and 45 minutes at 30 gives
                    // 1 cell.
                    int cellCount = duration / intervalTime;
                    for (int k = 0; k < cellCount; k++) {
                        // A day outside the rows, or a slot past the last column, stops only this
                        // appointment; later appointments in the list are still placed.
                        if (rowIndex < 0 || colIndex + k >= cellList.get(rowIndex).size()){
                            break;
                        }
                        Cell cell = cellList.get(rowIndex).get(colIndex + k);
                        cell.setBeginTime(colTitle.getTime());
                        cell.setIntervalTime(duration);
                        cell.setBookingId(myAppointInfo.getId());
                        // The user's own booking becomes 1, which blockListener treats as
                        // updatable; anyone else's becomes 3.
                        if (userId.equals(myAppointInfo.getUserId())) {
                            cell.setStatus(1);
                        } else {
                            cell.setStatus(3);
                        }
                        cell.setTaskInfo(myAppointInfo.getTaskInfo());
                        cell.setDoctorName(myAppointInfo.getDoctorName());
                        cell.setDescr(myAppointInfo.getDescr());
                        cell.setAppointStatus(myAppointInfo.getStatus());
                        cell.setDoctorName(myAppointInfo.getDoctorName());
                        UserInfo userInfo = myAppointInfo.getUserInfo();
                        // Patient fields are filled only when the booking carries user info; the
                        // patient type ends up as the booking's type because it is set after the
                        // user's.
                        if (userInfo != null) {
                            cell.setMemberName(userInfo.getName());
                            cell.setPatientType(userInfo.getType());
                            cell.setPatientUid(userInfo.getUid());
                            cell.setAppointDuration(myAppointInfo.getDuration() + "");
                            cell.setPatientType(myAppointInfo.getType());
                            cell.setContentInfo(myAppointInfo.getDoctorName() + " " + "\n");
                        }
                        // The first cell gets first set and every later cell gets last set. A
                        // 3-cell booking is marked first, last, last; a 1-cell booking gets only
                        // first.
                        if (k > 0) {
                            cell.setLast(true);
                        }
                        if (k == 0) {
                            cell.setFirst(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new doctor picker popup on each call and drops it below the anchor. isMember hides
     * the bottom view of the popup content.
     */
    private void showSelectWindow(View v, boolean isMember) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);

        handleTitleLogic(contentView, isMember);
        //创建并显示popWindow
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                    }
                })
                .setFocusable(true)//是否获取焦点
                .create()
                .showAsDropDown(v);
        // The overlay and the up arrow are set after the popup is shown; its dismiss listener
        // reverses both.
        masking.setVisibility(View.VISIBLE);
        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up, 0);
    }

    /**
     * 显示添加预约弹窗
     * @param v
     */
    private void showAddAppointPopWindow(View v, Cell cell) {
        // Bottom-anchored form for a new booking. Its dismiss listener paints selectedView white,
        // so that view must be set before the form is shown.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_create_appointment, null);

        handleLogic(contentView, cell);
        //创建并显示popWindow
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        selectedView.setBackgroundColor(Color.WHITE);
                    }
                })
                .create()
                .showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void showUpdateWindow(final Cell cell) {
        // The cell's booking id is kept so that later overlays free its current slot.
        updateBookingId = cell.getBookingId();
        // d1 is the index of the day row, or 0 when none matches; with duplicate days, the last
        // matching row wins.
        int d1 = 0;
        String day = cell.getDay();
        if (!TextUtils.isEmpty(day)){
            for (int i = 0; i < rowTitles.size(); i ++){
                if (day.equals(rowTitles.get(i).getDateString())){
                    d1 = i;
                }
            }
        }

        // d3 is the index of the booking's starting slot in the doctor columns, or 0 when none
        // matches.
        int d3 = 0;
        String beginTime = cell.getBeginTime();
        if (!TextUtils.isEmpty(beginTime)){
            for (int i =0; i < colTitles.size(); i++) {
                if (beginTime.equals(colTitles.get(i).getTime())) {
                    d3 = i;
                }
            }
        }

        // Duration index: 60 minutes at 30 gives 60/30-1 = 1, the second option (60); 30 minutes
        // gives 0.
        int d5 = cell.getIntervalTime() / intervalTime - 1;

        // 弹窗设置
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String pickedDay = rowTitles.get(options1).getPickerViewText();
                String pickedStartTime = colTitles.get(option2).getPickerViewText();
                int pickedDuration = durations.get(options3);
                BookingInfo bookingInfo = new BookingInfo();
                bookingInfo.setId(cell.getBookingId());
                bookingInfo.setDoctorId(checkedDoctorId);
                bookingInfo.setBookStartTime(pickedStartTime+":00");
                bookingInfo.setBookDuration(pickedDuration);
                bookingInfo.setBookDay(pickedDay.replace(".","-"));
                pvOptions.dismiss();
                // updateBookingId is already set, so the overlays that follow reopen the old
                // cells.
                MyEngine.singleton().getAppointMgr().requestBookingUpdate(bookingInfo);
            }
        })

                .setLayoutRes(R.layout.popwindow_update_appointment, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the current wheel positions to onOptionsSelect
                                // above.
                                pvOptions.returnData();
                            }
                        });
                        final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cancel button in this layout cancels the booking itself, not
                                // just the dialog.
                                pvOptions.dismiss();
                                showWaitDialog();
                                BookingInfo bookingInfo = new BookingInfo();
                                bookingInfo.setId(cell.getBookingId());
                                MyEngine.singleton().getAppointMgr().requestBookingCancel(bookingInfo);
                            }
                        });

                        // Captured for the wheel listeners, which write the composed label into
                        // it.
                        mTvUpdateAppointTime = (TextView) v.findViewById(R.id.tv_appoint_time);
                    }
                })
                .setBgColor(0xffffff)
                .setContentTextSize(16)
                .setBackgroundId(0x70000000)
                .setCyclic(false, false, false)
                .setSelectOptions(d1, d3, d5)
                .setOutSideCancelable(true)
                .build();

        WheelView rv_option1 = pvOptions.getWheelOptions().getWv_option1();
        WheelView rv_option2 = pvOptions.getWheelOptions().getWv_option2();
        WheelView rv_option3 = pvOptions.getWheelOptions().getWv_option3();

        // Each wheel change rebuilds the label from the latest day, start and end texts held in
        // the fields.
        rv_option1.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                wheelViewText1 = rowTitles.get(index).getPickerViewText();
                appointTime = getResources().getString(R.string.str_appoint_time) + wheelViewText1 + " " + wheelViewText2 + "-" + wheelViewNeedText3;
                mTvUpdateAppointTime.setText(appointTime);
            }
        });

        rv_option2.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                wheelViewText2 = colTitles.get(index).getPickerViewText();
                if (!TextUtils.isEmpty(wheelViewText2)) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(timeFormat.parse(wheelViewText2));
                        // End time is start plus duration, for example 09:30 plus 60 gives 10:30.
                        // While wheelViewText3 is still empty, parseInt throws, the exception is
                        // dropped and the previous end text stays.
                        calendar.add(Calendar.MINUTE, Integer.parseInt(wheelViewText3));
                        wheelViewNeedText3 = timeFormat.format(calendar.getTime());
                    } catch (Exception e) {

                    }
                }
                appointTime = getResources().getString(R.string.str_appoint_time) + wheelViewText1 + " " + wheelViewText2 + "-" + wheelViewNeedText3;
                mTvUpdateAppointTime.setText(appointTime);
            }
        });

        rv_option3.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {

                // The duration text comes from the durations list at the wheel's index, in
                // minutes.
                wheelViewText3 = durations.get(index) + "";
                if (!TextUtils.isEmpty(wheelViewText2)) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(timeFormat.parse(wheelViewText2));
                        calendar.add(Calendar.MINUTE, Integer.parseInt(wheelViewText3));
                        wheelViewNeedText3 = timeFormat.format(calendar.getTime());
                    } catch (Exception e) {

                    }
                }
                appointTime = getResources().getString(R.string.str_appoint_time) + wheelViewText1 + " " + wheelViewText2 + "-" + wheelViewNeedText3;
                mTvUpdateAppointTime.setText(appointTime);
            }
        });

        // 设置数据源
        pvOptions.setNPicker(rowTitles, colTitles, durations);
        pvOptions.show();
    }

    private void handleTitleLogic(View contentView, boolean isMember) {
        // Five-column picker: a department title fills a whole row and each doctor takes one
        // column.
        RecyclerView rvSelect = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        View viewPopBottom = contentView.findViewById(R.id.view_pop_bottom);
        if (isMember) {
            viewPopBottom.setVisibility(View.GONE);
        }else {
            viewPopBottom.setVisibility(View.VISIBLE);
        }
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 5;
                }else {
                    return 1;
                }
            }
        });
        rvSelect.setLayoutManager(gridLayoutManager);
        rvSelect.setAdapter(new TitleAdapter(this, mDepDoctorItems));
    }

    /**
     * Fills the add form from the tapped cell. Start options are the cell time and the next two
     * slots, and durations are 1 to 3 slots. For 09:00 at 30, that gives 09:00, 09:30, 10:00 and
     * 30min, 60min, 90min. A parse failure leaves the layout's own button texts.
     */
    private void handleLogic(View contentView, Cell cell) {
        RadioGroup mRgBeginTime = (RadioGroup) contentView.findViewById(R.id.rg_begintime);
        RadioButton mRb11 = (RadioButton) contentView.findViewById(R.id.rb_11);
        RadioButton mRb12 = (RadioButton) contentView.findViewById(R.id.rb_12);
        RadioButton mRb13 = (RadioButton) contentView.findViewById(R.id.rb_13);
        RadioGroup mRgDuration = (RadioGroup) contentView.findViewById(R.id.rg_duration);
        RadioButton mRb21 = (RadioButton) contentView.findViewById(R.id.rb_21);
        RadioButton mRb22 = (RadioButton) contentView.findViewById(R.id.rb_22);
        RadioButton mRb23 = (RadioButton) contentView.findViewById(R.id.rb_23);
        TextView mTvAppointTime = (TextView) contentView.findViewById(R.id.tv_appoint_time);

        String timeString = cell.getTime();
        try {
            Date date = timeFormat.parse(timeString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            mRb11.setText(timeFormat.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, intervalTime);
            mRb12.setText(timeFormat.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, intervalTime);
            mRb13.setText(timeFormat.format(calendar.getTime()));

            mRb21.setText(intervalTime + "min");
            mRb22.setText(intervalTime * 2 + "min");
            mRb23.setText(intervalTime * 3 + "min");
        }catch (Exception e) {

        }
        // The label is computed once now and again after every change in either group.
        refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
        mRgBeginTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
            }
        });
        mRgDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any handled click first closes the form and repaints the tapped cell.
                if (mCustomPopWindow != null) {
                    selectedView.setBackgroundColor(Color.WHITE);
                    mCustomPopWindow.dissmiss();
                }
                // Only tv_confirm gets this listener. Both groups need a checked button, because
                // their texts are read back: "60min" minus "min" parses to 60, and the start gets
                // ":00".
                if (v.getId() == R.id.tv_confirm) {
                    String s = ((RadioButton) contentView.findViewById(mRgBeginTime.getCheckedRadioButtonId())).getText().toString();
                    int checkedRadioButtonId = mRgDuration.getCheckedRadioButtonId();
                    String replaceAll = ((RadioButton) contentView.findViewById(checkedRadioButtonId)).getText().toString().replaceAll("min", "");
                    BookingInfo bookingInfo = new BookingInfo();
                    bookingInfo.setBookDay(cell.getDay());
                    bookingInfo.setBookStartTime(s + ":00");
                    bookingInfo.setBookDuration(Integer.parseInt(replaceAll));
                    bookingInfo.setDoctorId(cell.getDoctorId());
                    MyEngine.singleton().getAppointMgr().requestBookingAdd(bookingInfo);
                }
            }
        };
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(listener);
    }

    /**
     * rgs[0] gives the start and rgs[1] the duration; for example, 09:30 and 60min show
     * 09:30-10:30. If a group has no checked button or a text fails to parse, the error is logged
     * and the label is cleared.
     */
    private void refreshAppointTime(View contentView, TextView mTvAppointTime, RadioGroup ...rgs) {
        String appointTime = "";

        try {
            String s = ((RadioButton) contentView.findViewById(rgs[0].getCheckedRadioButtonId())).getText().toString();
            String replaceAll = ((RadioButton) contentView.findViewById(rgs[1].getCheckedRadioButtonId())).getText().toString().replaceAll("min", "");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(timeFormat.parse(s));
            calendar.add(Calendar.MINUTE, Integer.parseInt(replaceAll));
            String s2 = timeFormat.format(calendar.getTime());
            appointTime = "预约时间：" + s + "-" + s2;
        } catch (Exception e) {
            Log.e("refreshAppoint", e.toString());
        }

        mTvAppointTime.setText(appointTime);
    }

    private void requestData() {
        // Builds the three duration options from the current intervalTime, which is 30, 60 and 90
        // at the default; showUpdateWindow's duration index d5 points into this list.
        durations = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            durations.add(intervalTime * i);
        }
    }
}
