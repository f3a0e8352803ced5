/*
 * Shows a doctor's outpatient schedule as a grid of days by time slots, and lets the user book,
 * edit, occupy, cancel, force-book and copy bookings in it. requestData asks for the schedule and
 * the department list. The schedule reply builds rows, columns and a cell grid, then requests
 * bookings, which genAppointData paints before refreshCellBottom totals each row. The second tab
 * swaps the rows for members on one chosen day, kept apart in rowTitlesMe and cellsMe. Copying
 * runs in steps: a long press picks the source, cell taps mark targets, and confirm sends them as
 * one batch.
 */
package com.health.rehabair.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.StringUtils;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.activity.AddOccupyActivity;
import com.health.rehabair.doctor.activity.AddOutPatientAppointInfoActivity;
import com.health.rehabair.doctor.activity.AppointAndOccupyActivity;
import com.health.rehabair.doctor.adapter.CopyAppointAdapter;
import com.health.rehabair.doctor.adapter.ForceAppointInfoAdapter;
import com.health.rehabair.doctor.appointment.adapter.TitleAdapter;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.utils.CalendarUtil;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.week.ScrollablePanel;
import com.health.rehabair.doctor.week.ScrollablePanelAdapter;
import com.health.rehabair.doctor.window.CustomPopWindow;
import com.jalvofen.health.core.domain.appoint.AppointTarget;
import com.jalvofen.health.core.domain.booking.BookingParam;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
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
import java.util.Locale;

public class OutPatientTableActivity extends BaseActivity {

    private static final String TAG = "Main_Activity";

    private ScrollablePanel mScrollablePanel;

    private TextView mTvTopLeft;

    private RadioGroup mTab;

    private RadioButton mRb1;

    private RadioButton mRb2;

    /**
     * Set in initView to a full date-time pattern. genAppointData parses "day start" and "day end"
     * strings with it to detect overlapping bookings, so the overlap check needs booking times
     * that carry seconds.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Day pattern shared by schedule days, doctor-tab row date strings and the member tab's
     * request day. updateRowTitle and genCellData parse with it, and the date picker seeds its
     * wheels by parsing myUserDateDay with it.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");

    public static final SimpleDateFormat DAY_UI_MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");

    /**
     * Short month.day pattern kept in myUserDate. updateRowTitleMe copies that value into every
     * member row's date string, so member-grid cells carry this short form as their day rather
     * than the yyyy-MM-dd form.
     */
    private SimpleDateFormat dayFormatDayMyUser= new SimpleDateFormat("MM.dd");
    /**
     * 行
     */
    private List<RowTitle> rowTitles;
    /**
     * 列
     */
    private List<ColumnTitle> columnTitles;

    /**
     * Doctor-tab grid: one inner list per row title (a schedule day) and one cell per column title
     * (a time slot). genCellData builds it; genAppointData and genOccupancyData paint bookings and
     * occupancies into it; the click and long-press listeners read and mark its cells.
     */
    private List<List<Cell>> ordersList;

    public static final SimpleDateFormat TIME_UI_HH_MM_FORMAT = new SimpleDateFormat("HH:mm");

    private LayoutInflater mLayoutInflater;
    /**
     * The top prompt bar: topView is inflated in initView, mParams describes a full-width,
     * content-height window pinned to the top left, and the handler removes topView through
     * wManager when a TIPS_COPY_SUCCESS message arrives.
     */
    private WindowManager.LayoutParams mParams;//布局的参数
    private WindowManager wManager;//activity 窗口管理者
    private View topView;

    private int screenWidth;

    private int screenHeight;

    private TextView tvSwitchDoctor;
    private TextView tvCancelCopy;
    private TextView tvConfirmCopy;

    /**
     * 弹出窗工具
     */
    private CustomPopWindow mCustomPopWindow;
    /**
     * Separate holder for the doctor picker so that it can open on top of the copy window, which
     * stays referenced by mCustomPopWindow while the picker is showing.
     */
    private CustomPopWindow mCustomPopWindow2;

    /**
     * 是否会员预约
     * true 是
     * false 否
     */
    private boolean isMemberAppoint;
    /**
     *  判断是否点击会员台头
     */
    private boolean isGroupMemberSelect;
    /**
     * 遮罩层
     */
    private View masking;

    /**
     *  拷贝预约view
     */
    private RelativeLayout mCopyAppointTitleLayout;


    /**
     * The member tab's chosen day in two forms: myUserDate ("MM.dd") becomes the date string of
     * member rows, and myUserDateDay ("yyyy-MM-dd") is sent with member booking requests and seeds
     * the date picker. Both are reset to today whenever the member list is switched.
     */
    private String myUserDate;
    private String myUserDateDay;
    /**
     * Member-tab grid: one row per member in rowTitlesMe and one cell per column title.
     * genCellDataMe rebuilds it before each member booking request, and the member booking
     * receivers paint into it.
     */
    private List<List<Cell>> cellsMe;
    /**
     * Member rows built by updateRowTitleMe; genAppointData matches member bookings to these rows
     * by user name.
     */
    private ArrayList<RowTitle> rowTitlesMe;
    /**
     *   会员类型
     *   memberType = 1 分组
     *   memberType = 2 全部
     */
    private int memberType;
    /**
     * Bottom totals for the member grid, rebuilt by refreshCellBottom after each member booking
     * reply.
     */
    private List<String> serviceDurationsMe;

    //------------顶部提示--------------
    private final int TIPS_COPY_SUCCESS = 1000;

    /**
     * 时间间隔，默认15分钟
     */
    private int intervalTime = 15;
    /**
     * 预约时长
     */
    private int bookDuration;

    /**
     * Created on the thread that constructs the activity, so its messages and the delayed
     * today-scroll in onCreate run on the main looper. Its only message code removes the top
     * prompt bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIPS_COPY_SUCCESS: {
                    // Both references are set in initView, so the null checks only cover messages
                    // that arrive before it runs.
                    if (wManager != null && topView != null) {
                        wManager.removeView(topView);
                    }
                    break;
                }
            }
        }
    };

    /**
     * 发送移除顶部提示的消息
     */
    Runnable tipsCopySuccess = new Runnable() {
        @Override
        public void run() {
            //发送消息
            Message message = new Message();
            // The Runnable carries no delay of its own; the timing of the removal depends on when
            // it is posted.
            message.what = TIPS_COPY_SUCCESS;
            mHandler.sendMessage(message);
        }
    };

    /**********************选择医生*************************/
    private List<DeptDoctorItem> mDepDoctorItems;
    /**
     * Label inside the copy window; handleSelectLogic sets it to the logged-in doctor's name and
     * the doctor picker overwrites it with the chosen doctor.
     */
    private TextView tvSelectDoctorName;
    /**
     * Passed to the adapter through setParam; both tab branches in initView set it to true.
     */
    private boolean isCheckedDoctor = true;
    /**
     * The last cell tapped in the grid, stored by the cell click listener before any mode is
     * handled.
     */
    private Cell clickUpdateCell;
    /**
     * True from choosing "拷贝" in the long-press menu until the copy bar is cancelled or confirmed.
     * While it is set, cell taps mark or unmark copy targets instead of opening screens, and long
     * presses only replace the copy source.
     */
    private boolean isCopyFlag = false;
    /**
     * Cells unmarked by the most recent tap on an already marked span; used to find and drop the
     * pending copy entries that started at those cells.
     */
    List<Cell> targetCancelCellList = new ArrayList<>();
    /**
     * Read by the copy-cancel handler, which clears isPreparingCopy on its entries alongside the
     * matching entries of targetCellList.
     */
    List<Cell> copyCellDataList = new ArrayList<>();
    /**
     * Every cell marked as a copy target, appended span by span. Starting a new copy clears it,
     * and a failed batch copy clears the marks on all of its cells.
     */
    List<Cell> targetCellList = new ArrayList<>();
    /**
     * When true, copied entries take checkedDoctorId as their doctor; otherwise they keep the
     * source cell's doctor.
     */
    private boolean isCopyToAnotherDoctor = false;
    /**
     * Pending copy targets, one per marked span, sent as a batch on confirm. A new copy or a
     * cancel clears it; unmarking a span removes the entries starting at its cells.
     */
    private List<MyAppointInfoNew> myAppointInfoNews = new ArrayList<>();

    /**
     * Order matters here: initView wires the views and the tab listener, requestData sends the
     * schedule and department requests, and the panel adapter is created before the schedule reply
     * handler pushes data into it through updateData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_patient_table);

        initView();

        requestData();

        // The adapter receives the header, cell-click and long-press listeners declared below, so
        // every grid interaction on either tab goes through them.
        mScrollablePanelAdapter = new ScrollablePanelAdapter(this, itemTopTitleClickListener, cellItemClickListener,blockLongClickListener);

        mScrollablePanelAdapter.setParam(isCheckedDoctor);

        // After 800 ms the header list is scrolled to today's row. If the schedule reply has not
        // yet filled rowTitles, nothing scrolls; if today is not among the rows, todayPos stays 0
        // and the first row is shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OutPatientTableActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String today = DateUtils.getTodayShort();

                        int todayPos = 0;
                        if (rowTitles != null && rowTitles.size() > 0) {
                            for (int i = 0; i < rowTitles.size(); i++) {
                                RowTitle rowTitle = rowTitles.get(i);
                                String dateString = rowTitle.getDateString();
                                rowTitle.getDateValue();

                                // A later matching row overwrites an earlier one, so with
                                // duplicate day strings the last match is the one scrolled to.
                                if (today.equals(dateString)) {
                                    todayPos = i;
                                }
                            }

                            mScrollablePanel.headerRecyclerView.scrollToPosition(todayPos);

                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mScrollablePanel.headerRecyclerView.getLayoutManager();
                            // An offset of 0 places today's row at the leading edge of the header
                            // list rather than anywhere in view.
                            linearLayoutManager.scrollToPositionWithOffset(todayPos, 0);
                        }

                    }
                });
            }
        }, 800);
    }

    /**
     * Sets up the date formats, views, prompt window parameters and tab listener. It runs before
     * requestData, so the listener exists before any reply can rebuild the grid.
     */
    private void initView() {
        initTitle(getString(R.string.out_patient_appoint));
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");

        mTvTopLeft = findViewById(R.id.tv_top_title);
        mScrollablePanel = findViewById(R.id.scrollable_panel);
        mTab = findViewById(R.id.tab);
        mRb1 = findViewById(R.id.btn1);
        mRb2 = findViewById(R.id.btn2);

        // The tab listener is registered further down, so checking the doctor tab here does not
        // trigger its branch or its schedule request.
        mRb1.setChecked(true);

        mCopyAppointTitleLayout = findViewById(R.id.rl_copy_appoint_title_layout);
        tvSwitchDoctor = findViewById(R.id.tv_switch_doctor);
        tvCancelCopy = findViewById(R.id.tv_cancel_copy);
        tvConfirmCopy = findViewById(R.id.tv_confirm_copy);

        //---屏幕顶部提示---//
        topView = LayoutInflater.from(this).inflate(R.layout.top_prompt_bar, null);
        wManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        // The prompt window is pinned top left at full width and content height, does not take
        // focus, and with FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.RGBA_8888;

        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        // The doctor tab rebuilds the schedule grid from a fresh schedule request; the member tab
        // switches to hospital-wide members on today's date and adds a date button to the title
        // bar.
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btn1) {
                    // Member rows are cleared before the schedule request, and the title bar's
                    // right image is reset to resource 0, removing the member date button.
                    isCheckedDoctor = true;
                    mScrollablePanelAdapter.setParam(isCheckedDoctor);
                    mRb1.setTextColor(Color.WHITE);
                    mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.mipmap.ic_open_down, 0);
                    mRb2.setTextColor(getResources().getColor(R.color.main_bg));
                    if (rowTitlesMe != null) {
                        rowTitlesMe.clear();
                    }
                    // The schedule reply handler rebuilds rows, columns and ordersList from
                    // scratch and then requests bookings, so the grid is repainted without further
                    // calls here.
                    MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
                    isChange = true;
                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, 0);
                    isMemberAppoint = false;
                } else if (checkedId == R.id.btn2) {
                    // Member mode defaults to memberType 2 (all hospital users) and sets
                    // isMemberAppoint, which later tells the add, update and cancel receivers to
                    // refresh the member grid instead of the doctor grid.
                    isCheckedDoctor = true;
                    mScrollablePanelAdapter.setParam(isCheckedDoctor);
                    isMemberAppoint = true;
                    mRb1.setTextColor(getResources().getColor(R.color.main_bg));
                    mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.mipmap.ic_open_down, 0);
                    mRb2.setTextColor(Color.WHITE);
                    isGroupMemberSelect = true;
                    showWaitDialog();
                    // Rows must exist before genCellDataMe, because the member grid is sized by
                    // rowTitlesMe; the blank grid must exist before the booking reply, because
                    // genAppointData paints into cellsMe.
                    rowTitlesMe = new ArrayList<>();
                    Date date = new Date();
                    myUserDateDay = dayFormatDay.format(date);
                    myUserDate = dayFormatDayMyUser.format(date);
                    memberType = 2;
                    mRb2.setText(R.string.hospital_member);

                    updateRowTitleMe(rowTitlesMe, memberType);

                    cellsMe = genCellDataMe(rowTitlesMe, columnTitles);

                    // Requests the day's bookings for hospital users, passing an empty doctor
                    // argument and the yyyy-MM-dd form of the chosen day.
                    BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);

                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_title_date);

                    // The date button's listener captures the field memberType when tapped, so
                    // after switching member lists the picker uses the current list type.
                    mTitleBar.setOnClickImageListener(new TitleBar.OnClickImageListener() {
                        @Override
                        public void onClickImage(View view) {
                            showDatePickerView(memberType);
                        }
                    });
                }
            }
        });

        mRb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mRb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The masking view dims the grid while a drop-down picker is open; the pickers show it and
        // their dismiss listeners hide it.
        masking = findViewById(R.id.masking);
        // An empty booking id makes genAppointData and genOccupancyData skip their reset pass
        // until a cell is opened for editing.
        updateBookingId = "";

        // One AppointTarget is reused for every copy: long presses set its source appointment and
        // target doctor, the doctor picker may change the target, and confirm adds the target list
        // before sending.
        appointTarget = new AppointTarget();
    }

    /**
     * Booking id of the cell last opened for editing. The next booking or occupancy repaint first
     * returns every cell with this id to blank, so a booking that was moved or shortened does not
     * leave its old cells painted.
     */
    private String updateBookingId;
    private WorkRestInfo mWorkRestInfo;
    /**
     * The schedule reply stores both; the schedule list also tells the copy window which of the
     * coming days have schedules.
     */
    private List<SchedulesInfo> mSchedulesInfoList;


    /**
     * Builds and shows the bottom window for copying one day's bookings. The doctor row is shown
     * only when isDoctorSelect is true. After showing, the content is measured with unspecified
     * bounds and its natural height saved for the doctor picker.
     */
    private void showCopyAppointPopWindow(View anchorView, String selectDate, boolean isDoctorSelect) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow_copy_appoint_layout, null);
        LinearLayout layoutSelectDoctor = (LinearLayout) contentView.findViewById(R.id.ll_select_copy_doctor);
        if (isDoctorSelect) {
            layoutSelectDoctor.setVisibility(View.VISIBLE);
        } else {
            layoutSelectDoctor.setVisibility(View.GONE);
        }
        handleSelectLogic(contentView, selectDate);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f)//控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // Unspecified width and height specs let the view report its natural size; the height is
        // stored in bottomWindowHeight so the doctor picker opened from this window matches its
        // height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bottomWindowHeight = contentView.getMeasuredHeight();
        contentView.getMeasuredWidth();

    }

    /**
     * Request body for copying a day. handleSelectLogic replaces it with a fresh instance each
     * time the copy window opens; the radio group, date grid and doctor picker then write into it.
     */
    BookingParam bookingParam = new BookingParam();

    /**
     * Wires the copy window: confirm validates and sends bookingParam, cancel closes it, and the
     * doctor row opens the picker. It also fills a five-column grid of the ten days after the
     * copied day, noting which of them have schedules.
     */
    private void handleSelectLogic(View contentView, String copySelectDay) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_confirm:
                        String[] targetDays = bookingParam.getTargetDays();
                        // Target days and copy type are both required; when either is missing a
                        // tip is shown and the window stays open for the user to finish.
                        if (targetDays == null || targetDays.length == 0) {
                            Constant.showTipInfo(OutPatientTableActivity.this,"请选择目标日期");
                            break;
                        }
                        if (bookingParam.getCopyType() == null) {
                            Constant.showTipInfo(OutPatientTableActivity.this,"请选择复制参数");
                            break;
                        }
                        // The copy request is sent and the window closed at once; nothing here
                        // waits for the reply.
                        MyEngine.singleton().getAppointMgr().requestBookingCopy(bookingParam);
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
                        // The picker is anchored to the title bar with its bottom view hidden.
                        showSelectBottomWindow(mTitleBar, true, true);
                        break;
                }
            }
        };
        TextView tvconfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        tvconfirm.setOnClickListener(listener);
        TextView tvcancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tvcancel.setOnClickListener(listener);
        tvSelectDoctorName = (TextView) contentView.findViewById(R.id.tv_select_doctor_name);
        RelativeLayout rlSelectdoctor = (RelativeLayout) contentView.findViewById(R.id.rl_select_doctor);
        rlSelectdoctor.setOnClickListener(listener);
        // Source and target doctor both start as the current doctor, so copying without using the
        // picker copies within the same doctor's schedule.
        bookingParam = new BookingParam();
        bookingParam.setCopyDay(copySelectDay);
        bookingParam.setDoctorId(checkedDoctorId);
        bookingParam.setTargetDoctorId(checkedDoctorId);
        // Getting the name assumes the config holds the logged-in doctor's info; a null doctor
        // info would throw here.
        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        String name = doctorInfo.getName();
        tvSelectDoctorName.setText(name);

        RadioGroup radioGroup = (RadioGroup)contentView.findViewById(R.id.rg_group_params);
        RadioButton rbLeftParam = (RadioButton) contentView.findViewById(R.id.rb_left_param);
        RadioButton rbRightParam = (RadioButton) contentView.findViewById(R.id.rb_right_param);

        // The copy type stays null until the group reports a change, which is why confirm checks
        // it. The left button selects conflict-free copying and the right one merging.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_left_param: //无冲突复制
                        bookingParam.setCopyType(BizConsts.BookingCopyTypeEnum.NOCONFLICT.getValue());
                        break;

                    case R.id.rb_right_param:

                        bookingParam.setCopyType(BizConsts.BookingCopyTypeEnum.MERGE.getValue());
                        break;
                }
            }
        });
        TextView tvCurrentDate = (TextView) contentView.findViewById(R.id.tv_current_date);
        // copySelectDay has the form "yyyy-MM-dd"; its MM-dd part is shown. A day shorter than 10
        // characters throws here.
        tvCurrentDate.setText("当前日期 "+copySelectDay.substring(5,10));

        // Selected target days in tap order; the date grid's listener keeps it in step with the
        // adapter's selection map.
        final List<String> selectDataList = new ArrayList<>();

        // A parse failure is only printed, leaving copyDate null for the future-day lookup below.
        Date copyDate = null;
        try {
            copyDate = DateUtils.stringToDate(copySelectDay,"yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DateUtils.getFutureDate();
        // Schedules are kept only for days in the future list; nested loops compare every day with
        // every schedule, so a day that has two schedules adds both to mTenInfoList.
        List<String> futureDateList = DateUtils.getFutureFewDate(copyDate,10);
        mTenInfoList = new ArrayList<>();
        for (int i = 0; i < futureDateList.size(); i++) {
            String futureDate = futureDateList.get(i);
            Log.d("TableActivity", futureDate);
            if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0) {
                for (int j = 0; j < mSchedulesInfoList.size(); j++) {
                    SchedulesInfo schedulesInfo = mSchedulesInfoList.get(j);
                    if (futureDate.equals(schedulesInfo.getDay())) {
                        mTenInfoList.add(schedulesInfo);
                    }
                }
            }
        }

        RecyclerView idCopyDateList = (RecyclerView)contentView.findViewById(R.id.id_recycler_date_list);
        final CopyAppointAdapter copyAppointAdapter = new CopyAppointAdapter(this,futureDateList,mTenInfoList);
        // Five columns lay ten days out as two rows of five.
        idCopyDateList.setLayoutManager(new GridLayoutManager(this,5));
        idCopyDateList.setAdapter(copyAppointAdapter);
        copyAppointAdapter.setOnDateItemClickListener(new CopyAppointAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDateItemClick(int position) {
                // Each tap toggles one day: an unselected day is added to the map and list, a
                // selected one is cleared from both. For example, tapping days 0, 3 and 0 again
                // leaves only day 3 selected.
                if (!copyAppointAdapter.mSelectedPositions.get(position)) {
                    copyAppointAdapter.mSelectedPositions.put(position, true);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.add(futureDateList.get(position));
                } else {
                    copyAppointAdapter.mSelectedPositions.put(position, false);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.remove(futureDateList.get(position));
                }
                // The array is rebuilt from the list after every tap, so bookingParam always holds
                // the current selection, including an empty array after the last day is
                // unselected.
                String[] targetDays = new String[selectDataList.size()];
                String[] objects = selectDataList.toArray(targetDays);
                bookingParam.setTargetDays(objects);
            }
        });

    }

    /**
     * Natural height of the copy window, measured when it is shown; it stays 0 until the copy
     * window has been opened once.
     */
    private int bottomWindowHeight;

    /**
     * Shows the doctor picker as a bottom window whose height matches the last measured copy
     * window. The flag set first records that the picker has been opened.
     */
    private void showSelectBottomWindow(View anchorView, boolean hideBottom, boolean bDoctorTitle) {
        isShowSelectBottomWindow = true;
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_doctor_item_select, null);

        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_back);

        // The grid is filled before the window is built, so the picker content is ready when it is
        // shown.
        handleDoctorItemLogic(contentView, hideBottom);

        mCustomPopWindow2 = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f)//控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, bottomWindowHeight)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");

                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)//默认获取焦点
                .create()
                .showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow2 != null) {
                    mCustomPopWindow2.dissmiss();
                }
            }
        });
    }

    /**
     * Set to true whenever the bottom doctor picker is shown.
     */
    boolean isShowSelectBottomWindow = false ;

    /**
     * Fills the bottom doctor picker from mDepDoctorItems in five columns. A pick sets the copy
     * request's target doctor and the copy window's label, then closes the picker.
     */
    private void handleDoctorItemLogic(View contentView, boolean hideBottom) {
        RecyclerView rvSelect = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(OutPatientTableActivity.this, 5);
        View viewBottom = contentView.findViewById(R.id.view_pop_bottom);
        if (hideBottom) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        // Department titles take two of the five spans and doctors one. The lookup reads
        // mDepDoctorItems by position, so that list must match the one handed to the adapter.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 科室标题占两格
                if (mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 2;
                }
                return 1;
            }
        });
        rvSelect.setLayoutManager(gridLayoutManager);

        TitleAdapter titleAdapter = new TitleAdapter(OutPatientTableActivity.this, mDepDoctorItems);
        titleAdapter.setOnTitleItemClickListener(new TitleAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onTitleItemClick(int position) {
                DeptDoctorItem deptDoctor = mDepDoctorItems.get(position);
                String index = deptDoctor.doctorId;
                String text = deptDoctor.value;
                selectDoctorId = index;
                selectDoctorName = text;
                // targetDoctorId goes back to the current doctor; the chosen doctor is stored only
                // in selectDoctorId and in bookingParam.
                targetDoctorId = checkedDoctorId;
                bookingParam.setTargetDoctorId(selectDoctorId);
                tvSelectDoctorName.setText(selectDoctorName);

                if (mCustomPopWindow2 != null && mCustomPopWindow2.isShow()) {
                    mCustomPopWindow2.dissmiss();
                }

            }
        });

        rvSelect.setAdapter(titleAdapter);
    }

    /**
     * Shows the bookings that share one overlap group in a centred 300 by 420 dp window. It reuses
     * mCustomPopWindow, so the close button and a pick dismiss this window.
     */
    private void showForceAppointList(View anchorView,List<MyAppointInfoNew> appointInfoNewList) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_appoint_select_list, null);
        handleForceAppointList(contentView,appointInfoNewList);

        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f)//控制亮度
                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                .size(DisplayUtil.dip2px(this,300f), DisplayUtil.dip2px(this,420f))

                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)//默认获取焦点
                .create()
                .showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        ImageView ivClose =(ImageView) contentView.findViewById(R.id.iv_title_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });
    }

    /**
     * Lists the grouped bookings with a dotted divider. Picking one builds a Cell from it and
     * opens the booking screen in update mode.
     */
    private void handleForceAppointList(View contentView, List<MyAppointInfoNew> appointInfoNewList) {
        ForceAppointInfoAdapter forceAppointInfoAdapter = new ForceAppointInfoAdapter(this,appointInfoNewList);
        RecyclerView rvAppointList = (RecyclerView)contentView.findViewById(R.id.rl_appoint_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAppointList.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.dotted_line);
        dividerItemDecoration.setDrawable(drawable);
        rvAppointList.addItemDecoration(dividerItemDecoration);
        rvAppointList.setAdapter(forceAppointInfoAdapter);
        forceAppointInfoAdapter.setOnItemClickListener(new ForceAppointInfoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, MyAppointInfoNew myAppointInfoNew) {
                // Cells the booking spans: 30 minutes at a 15-minute interval gives 2. The loop
                // writes into the same Cell on each pass, so with 2 passes it ends with both first
                // and last set.
                int increase = myAppointInfoNew.getDuration() / intervalTime;
                Cell mCell = new Cell();
                for (int j = 0; j < increase; j++) {
                    Integer firstFlag = myAppointInfoNew.getFirstFlag();
                    if (firstFlag != null) {
                        mCell.setFirstFlag(firstFlag);
                    }
                    TaskInfo taskInfo = myAppointInfoNew.getTaskInfo();

                    mCell.isForceFlag = true;
                    mCell.setStatus(1);
                    mCell.setAppointDuration(myAppointInfoNew.getDuration()+"");
                    mCell.setBookingOverlapId(myAppointInfoNew.getAppointInfoId());
                    mCell.setDay(myAppointInfoNew.getDay());
                    mCell.setDoctorId(myAppointInfoNew.getDoctorId());
                    String startTime1 = myAppointInfoNew.getStartTime();
                    // The first five characters of "HH:mm:ss" give "HH:mm", the same form as the
                    // column titles; a start time shorter than five characters throws.
                    String substring = startTime1.substring(0, 5);
                    mCell.setBeginTime(substring);
                    mCell.setTime(substring);
                    mCell.setEndTime(myAppointInfoNew.getEndTime());
                    mCell.setFirstFlag(myAppointInfoNew.getFirstFlag());
                    mCell.setIntervalTime(myAppointInfoNew.getDuration());
                    mCell.setBookingId(myAppointInfoNew.getId());
                    mCell.setUserId(myAppointInfoNew.getUserId());
                    mCell.setDescr(myAppointInfoNew.getDescr());
                    mCell.setAppointStatus(myAppointInfoNew.getStatus());

                    mCell.setDoctorName(myAppointInfoNew.getDoctorName());
                    UserInfo userInfo2 = myAppointInfoNew.getUserInfo();
                    if (userInfo2 != null) {
                        String name = userInfo2.getName();
                        mCell.setMemberName(name);
                        mCell.setPatientType(userInfo2.getType());
                        String uid = userInfo2.getUid();
                        mCell.setPatientUid(uid);
                        mCell.setAppointDuration(myAppointInfoNew.getDuration()+"");
                        mCell.setPatientType(myAppointInfoNew.getType());
                        Integer serviceDuration = taskInfo != null ? taskInfo.getServiceDuration() : null;
                        if (serviceDuration != null) {
                            mCell.setServiceDuration(serviceDuration);
                        }
                        if (uid == null) {
                            uid = "";
                        }
                        // Cell text is name, units and uid on three lines; units are
                        // serviceDuration / 15, so 45 minutes shows as 3 U and a missing duration
                        // as 0 U.
                        mCell.setContentInfo(name + " \n " + (serviceDuration != null ? serviceDuration / 15 : 0) + " U \n " + uid);
                        if (taskInfo != null) {
                            mCell.setBookingItemInfoList(taskInfo.getTaskItemList());
                        }
                    }

                    if (j == 0) {
                        mCell.setFirst(true);
                    }
                    if (j == increase - 1) {
                        mCell.setLast(true);
                    }
                }
                Intent intent = new Intent(OutPatientTableActivity.this, AddOutPatientAppointInfoActivity.class);
                // The member flag is added only while the member tab is checked, so the booking
                // screen can tell which grid it is editing.
                if (mRb2.isChecked()) {
                    intent.putExtra("member_appoint", true);
                }
                intent.putExtra("key_update_appoint", true);
                intent.putExtra("key_cell_data", mCell);
                intent.putExtra("key_doctor_id",checkedDoctorId);
                // Remembering the booking id makes the next repaint clear the cells this booking
                // used to occupy.
                updateBookingId = mCell.getBookingId();
                startActivity(intent);
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });
    }

    /**
     * AppointTarget
     */
    private AppointTarget appointTarget;
    /**
     * Enters copy mode: sets the flag read by the click listeners, shows the copy bar, and wires
     * its cancel and confirm buttons. The source appointment and target doctor are already in
     * appointTarget from the long press.
     */
    private void refreshTopTitle(Cell cell) {
        isCopyFlag = true;
        mCopyAppointTitleLayout.setVisibility(View.VISIBLE);

        tvSwitchDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // ==========取消============
        tvCancelCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the bar, clears marks on the paired copy lists when targetCellList
                // holds more than one cell, and resets pending entries.
                Toast.makeText(OutPatientTableActivity.this, R.string.cancel_copy_appoint, Toast.LENGTH_SHORT).show();
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                if (targetCellList != null && targetCellList.size() > 1) {
                    for (int i = 0; i < copyCellDataList.size(); i++) {
                       copyCellDataList.get(i).isPreparingCopy = false;
                       targetCellList.get(i).isPreparingCopy = false;
                    }
                }

                //当前用户预约
                if (myAppointInfoNews != null && myAppointInfoNews.size() >0) {
                    myAppointInfoNews.clear();
                    for (int i = 0; i <ordersList.size(); i++) {
                        List<Cell> cellList = ordersList.get(i);
                        for (int j = 0; j < cellList.size(); j++) {
                            Cell cell1 = cellList.get(j);
                            cell1.isPreparingCopy = false;
                        }
                    }
                    mScrollablePanelAdapter.setOrdersList(ordersList);
                    mScrollablePanel.notifyDataSetChanged();
                }

                // Clearing the flag returns taps to normal mode, opening screens again instead of
                // marking targets.
                isCopyFlag = false;
            }
        });

        // =======确认======
        tvConfirmCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCopyAppointTitleLayout.setVisibility(View.GONE);

                // The pending entries are copied into a new list, so changes to myAppointInfoNews
                // after confirm do not alter the list already handed to appointTarget.
                List<MyAppointInfoNew> appointList = new ArrayList<>();
                if (myAppointInfoNews != null ) {
                    for (int i = 0; i < myAppointInfoNews.size(); i++) {
                         appointList.add(myAppointInfoNews.get(i));
                    }
                }

                appointTarget.setTargetAppointlist(appointList);

                // The batch copy reply either re-requests bookings, which repaints the grid, or
                // clears the marks on every target cell and shows the server's description.
                BaseEngine.singleton().getAppointMgrNew().requestAppointInfoBatchCopy(appointTarget);
                showWaitDialog();
                isCopyFlag = false;
            }
        });
    }

    /**
     * Sets the switch-doctor text and its left arrow; the doctor drop-down switches the arrow
     * between up and down as it opens and closes.
     */
    private void updateCopyAppointTitle(String doctorName, int resId) {
        tvSwitchDoctor.setText(doctorName);
        tvSwitchDoctor.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Drops the group-or-hospital member chooser below the anchor. While it is open the grid is
     * masked and the member tab shows an up arrow; the dismiss listener undoes both.
     */
    private void showSelectGroupMemberWindow(View anchorView, boolean hideBottom) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select_group_member, null);
        handleMemberTitleLogic(contentView, hideBottom);

        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.8f)//控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.mipmap.ic_open_down, 0);

                    }
                })
                .setFocusable(true)//默认获取焦点
                .create()
                .showAsDropDown(anchorView);
        masking.setVisibility(View.VISIBLE);
        mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.mipmap.ic_open_up, 0);
    }

    /**
     * Both choices close the window, reset the member day to today, rebuild the rows and the blank
     * grid for the chosen list, and request that day's bookings.
     */
    private void handleMemberTitleLogic(View contentView, boolean hideBottom) {
        View viewBottom = contentView.findViewById(R.id.view_pop_bottom);

        if (hideBottom) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
                rowTitlesMe = new ArrayList<>();
                Date date = new Date();
                myUserDateDay = dayFormatDay.format(date);
                myUserDate = dayFormatDayMyUser.format(date);
                String doctorId = MyEngine.singleton().getConfig().getDoctorID();

                switch (v.getId()) {
                    // Group members (memberType 1) are requested with the logged-in doctor's id;
                    // hospital members (memberType 2) with an empty doctor argument.
                    case R.id.tv_my_member:
                        memberType = 1;
                        mRb2.setText(R.string.group_member);
                        updateRowTitleMe(rowTitlesMe,memberType);
                        cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
                        MyEngine.singleton().getAppointMgr()
                                .requestBookingUserDayShow(doctorId, myUserDateDay);
                        break;
                    case R.id.tv_hospital_member:
                        memberType = 2;
                        mRb2.setText(R.string.hospital_member);
                        updateRowTitleMe(rowTitlesMe,memberType);
                        cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
                        MyEngine.singleton().getAppointMgr()
                                .requestBookingHospitalUserDayShow("", myUserDateDay);
                        break;

                }
                // The mask is hidden here as well as in the window's dismiss listener, so it
                // clears even when the window field was already null.
                masking.setVisibility(View.GONE);
            }
        };
        contentView.findViewById(R.id.tv_my_member).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_hospital_member).setOnClickListener(listener);
    }



    /**
     * 生成我的会员团队预约数据
     *
     * @param rowTitleList    行
     * @param columnTitleList 列
     * @return
     */
    private List<List<Cell>> genCellDataMe(List<RowTitle> rowTitleList, List<ColumnTitle> columnTitleList) {
        List<List<Cell>> orders = new ArrayList<>();

        for (int i = 0; i < rowTitleList.size(); i++) {
            List<Cell> row = new ArrayList<>();
            orders.add(row);

            for (int j = 0; j < columnTitleList.size(); j++) {
                Cell cell = new Cell();

                RowTitle rowTitle = rowTitleList.get(i);

                ColumnTitle columnTitle = columnTitleList.get(j);

                cell.setDay(rowTitle.getDateString());
                cell.setTime(columnTitle.getTime());
                cell.setDoctorId(checkedDoctorId);
                cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                cell.setUserId(rowTitle.getUserId());
                row.add(cell);
            }
        }
        // Columns and the new grid go to the adapter here; the rows reach it through
        // updateRowTitleMe, which must have run first.
        mScrollablePanelAdapter.setRoomInfoList(columnTitleList);
        mScrollablePanelAdapter.setOrdersList(orders);
        return orders;
    }

    /**
     * 分组和会员获取
     *
     * @param rowTitleList
     */
    private void updateRowTitleMe(List<RowTitle> rowTitleList,int type) {
        String doctorId = MyEngine.singleton().getConfig().getDoctorID();
        List<UserInfo> patientInfoDatas = null;

        // Each list is read from the user manager right after the request for it is sent, so the
        // rows come from whatever list the manager holds at that moment.
        if (type == 1){
            // 1.分组用户信息
            MyEngine.singleton().getUserMgr().getPatientList(doctorId, 0L, true, "");
            patientInfoDatas = MyEngine.singleton().getUserMgr().getPatientInfoDatas();
        } else if (type == 2) {
            // 2.医院用户信息
            MyEngine.singleton().getUserMgr().requestHospitalUserList();
            patientInfoDatas = MyEngine.singleton().getUserMgr().getAllHospitalUserList();
        }

        if (patientInfoDatas != null) {
            for (UserInfo patientInfoData : patientInfoDatas) {
                // A user that fails to convert is skipped and the rest are still added.
                try {
                    RowTitle member = new RowTitle();
                    member.setDateValue(patientInfoData.getName());
                    // Every member row carries the same short date, which genCellDataMe later
                    // copies into each cell's day.
                    member.setDateString(myUserDate);
                    member.setName(patientInfoData.getName());
                    member.setUserId(patientInfoData.getUserId());
                    rowTitleList.add(member);
                } catch (Exception e) {

                }
            }
            // The adapter receives the rows only when a list was found; with a null list the
            // previous rows stay in the adapter.
            mScrollablePanelAdapter.setParam(isCheckedDoctor);
            mScrollablePanelAdapter.setDateInfoList(rowTitleList);
        }
    }

    /**
     * 显示选择弹窗
     *
     * @param anchorView
     */
    private void showSelectWindow(View anchorView, boolean hideBottom) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);

        handleTitleLogic(contentView, hideBottom);

        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f)//控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.mipmap.ic_open_down, 0);
                        if (tvSwitchDoctor != null) {
                            updateCopyAppointTitle(checkedDoctorName,R.mipmap.ic_arrow_down_black);
                        }
                    }
                })
                .setFocusable(true)//默认获取焦点
                .create()
                .showAsDropDown(anchorView);
        masking.setVisibility(View.VISIBLE);
        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.mipmap.ic_open_up, 0);
        // The dismiss listener resets the label to the down arrow with checkedDoctorName, so the
        // label returns to the current doctor after each pick.
        if (tvSwitchDoctor != null) {
            updateCopyAppointTitle(checkedDoctorName,R.mipmap.ic_arrow_up_black);
        }
    }

    /**
     * Fills the drop-down doctor picker in five columns. A pick stores the doctor and sets it as
     * the batch copy target in appointTarget.
     */
    private void handleTitleLogic(View contentView, boolean hideBottom) {
        RecyclerView rvSelect = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(OutPatientTableActivity.this, 5);
        View viewBottom = contentView.findViewById(R.id.view_pop_bottom);
        if (hideBottom) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        // Here department titles fill the whole five-span row, unlike the bottom picker where they
        // take two spans.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 科室标题占满一行
                if (mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 5;
                }
                return 1;
            }
        });
        rvSelect.setLayoutManager(gridLayoutManager);

        TitleAdapter titleAdapter = new TitleAdapter(OutPatientTableActivity.this, mDepDoctorItems);
        titleAdapter.setOnTitleItemClickListener(new TitleAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onTitleItemClick(int position) {
                DeptDoctorItem deptDoctor = mDepDoctorItems.get(position);
                String index = deptDoctor.doctorId;
                String text = deptDoctor.value;
                selectDoctorId = index;
                selectDoctorName = text;
                // The next long press resets this target to targetDoctorId, so a pick applies only
                // to the copy already in progress.
                appointTarget.setTargetDoctorId(selectDoctorId);

                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });

        rvSelect.setAdapter(titleAdapter);
    }

    /**
     * 科室和医生列表
     */
    private void updateDoctorList() {
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
        mDepDoctorItems = new ArrayList<>();
        // A missing or empty reply leaves an empty, non-null list, so the span lookups see no
        // items rather than a null list.
        if (deptInfoList == null || deptInfoList.size() == 0) {
            return;
        }
        for (int i = 0; i < deptInfoList.size(); i++) {
            DeptInfo deptInfo = deptInfoList.get(i);
            if (deptInfo == null) {
                continue;
            }
            mDepDoctorItems.add(new DeptDoctorItem(deptInfo.getName(), "", TitleAdapter.TYPE_TITLE));
            if (deptInfo.getDoctotList() != null && deptInfo.getDoctotList().size() > 0) {
                for (int j = 0; j < deptInfo.getDoctotList().size(); j++) {
                    DoctorInfo doctorInfo = deptInfo.getDoctotList().get(j);
                    if (doctorInfo != null) {
                        mDepDoctorItems.add(new DeptDoctorItem(doctorInfo.getName(), doctorInfo.getDoctorId(), TitleAdapter.TYPE_VALUE));
                    }
                }
            }
        }
    }

    /**
     * Last doctor picked in either picker; both start empty.
     */
    private String selectDoctorId ="";
    private String selectDoctorName = "";
    ScrollablePanelAdapter.OnRecyclerViewTopItemClickListener  itemTopTitleClickListener = new ScrollablePanelAdapter.OnRecyclerViewTopItemClickListener() {
        @Override
        public void onTopTitleItemClick(int position) {

        }

        @Override
        public void onTopTitleItemLongClick(View view, int position) {

        }
    };


    /**
     * Three paths: patient-type-1 cells are refused; in copy mode the tap marks or unmarks a
     * target span sized by the source duration; otherwise the tap opens a screen chosen by the
     * cell's status or lists a forced overlap group.
     */
    ScrollablePanelAdapter.OnRecyclerViewItemClickListener  cellItemClickListener = new ScrollablePanelAdapter.OnRecyclerViewItemClickListener() {

        @Override
        public void onCellItemClick(View view, Cell cell, int row, int column) {

            // The type check runs first, so such cells can neither be copy targets nor be opened.
            Integer type = cell.getPatientType();
            if ( type != null && type == 1) {
                Toast.makeText(OutPatientTableActivity.this, "只能操作门诊会员", Toast.LENGTH_SHORT).show();
                return;
            }

            // fCell is the copy source kept by the long-press listener. Copy mode starts only from
            // that listener's menu, after newCell has been set.
            Cell fCell = newCell;
            MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
            TaskInfo taskInfo = new TaskInfo();
            clickUpdateCell = cell;

            // row and column arrive one higher than the grid indexes, and subtracting one maps
            // them onto the grid on show.
            List<Cell> rowPass = (mRb2.isChecked() ? cellsMe : ordersList).get(row - 1);
            Cell cellPass = rowPass.get(column - 1);

            if (isCopyFlag) {
                String appointDuration = fCell.getAppointDuration();
                // A tapped cell that is not blank is refused: booked, already marked and occupied
                // cells get their own toast or tip, and any other status gets the cannot-be-booked
                // tip.
                if (cell.getCellStatus() != Cell.Status.APPOINT_BLANK) {
                    if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {
                        Toast.makeText(OutPatientTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                        return;
                    }else if (cellPass.isPreparingCopy) {
                        Toast.makeText(OutPatientTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (cell.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                        Toast.makeText(OutPatientTableActivity.this, "已占用", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.cannot_be_booked));
                        return;
                    }
                } else {

                    List<Boolean> preparingCopyList = new ArrayList<>();
                    // Cells the source needs: a "45" minute source at a 15-minute interval needs
                    // 3. The walk starts at the tapped column and records each cell's mark.
                    int size = Integer.parseInt(appointDuration) / intervalTime;
                    for (int i = 0; i < size; i++) {
                        int index = column - 1;
                        List<Cell> cells = ordersList.get(row - 1);
                        // A span that would run past the last column of the row is refused before
                        // anything is marked.
                        if (index + i >= cells.size()) {
                            Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.cannot_be_booked));
                            return;
                        }
                        // After this loop cellPass is the last cell of the span, or the first one in
                        // it that is not blank. The checks and field copies below act on that cell.
                        cellPass = cells.get(index + i);
                        preparingCopyList.add(cellPass.isPreparingCopy);
                        // The walk stops at the first cell that is not blank, leaving it as
                        // cellPass for the checks below.
                        if (cellPass.getCellStatus() != Cell.Status.APPOINT_BLANK) break;
                    }

                    // The scan looks for the row cell with cellPass's day and time, which is
                    // cellPass itself, and decides from its status and the recorded marks.
                    List<Cell> cells = ordersList.get(row - 1);
                    Log.d(TAG, "System.currentTimeMillis()2: "+System.currentTimeMillis());
                    for (Cell cellWhile : cells) {
                        if (cellWhile.getDay().equals(cellPass.getDay())) {
                            if (cellWhile.getTime().equals(cellPass.getTime())) {
                                if (cellWhile.getCellStatus() == Cell.Status.APPOINT_BLANK) {
                                    // Mixed marks mean the new span would partly overlap another
                                    // target. Example: a 3-cell span from 09:00 where 09:30 is
                                    // already marked records false, false, true; cellPass is the
                                    // marked 09:30, so the inner check refuses it. A fully marked
                                    // span records all true and passes, leading to unmarking.
                                    if (preparingCopyList.get(0) && preparingCopyList.contains(false) && preparingCopyList.contains(true)) {
                                        Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.cannot_be_booked));
                                        return;
                                    } else if (cellPass.isPreparingCopy) {
                                        if (preparingCopyList.contains(false) && preparingCopyList.contains(true)) {
                                            Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.cannot_be_booked));
                                            return;
                                        }
                                    }
                                    continue;
                                } else if (cellWhile.getCellStatus() == Cell.Status.APPOINT_DONE) {
                                    Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.cannot_be_booked));
                                    return;
                                } else if (cellPass.isPreparingCopy) {
                                    Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.cannot_be_booked));
                                    return;
                                } else if (cellWhile.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                                    Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.already_booked));
                                    return;
                                } else {
                                    Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.cannot_be_booked));
                                    return;
                                }
                            }
                        }
                    }
                    Log.d(TAG, "System.currentTimeMillis()50: "+System.currentTimeMillis());
                    int increase = 0;
                    if (appointDuration != null) {
                        increase = Integer.parseInt(appointDuration) / intervalTime;
                    }
                    Log.d(TAG, "System.currentTimeMillis()3: "+System.currentTimeMillis());
                    // When the span ends on a marked cell the tap unmarks it: the span from the
                    // tapped column is cleared, and pending entries whose day and start time match
                    // an unmarked cell are dropped.
                    if (cellPass.isPreparingCopy) {
                        targetCancelCellList.clear();
                        for (int j = 0; j < increase; j++) {
                            List<Cell> rowCells = ordersList.get(row - 1);
                            Cell cell2 = rowCells.get((column - 1) + j);

                            cell2.isPreparingCopy = false;
                            cell2.isFirst = false;
                            targetCancelCellList.add(cell2);
                            mScrollablePanel.notifyItemChanged((column - 1) + j);
                        }
                        Log.d(TAG, "System.currentTimeMillis()4: "+System.currentTimeMillis());
                        if (targetCancelCellList != null && targetCancelCellList.size() > 0) {
                            for (int i = 0; i < targetCancelCellList.size(); i++) {
                                Cell cell1 = targetCancelCellList.get(i);
                                // Iterating backwards lets entries be removed without skipping the
                                // one after each removal.
                                for (int j = myAppointInfoNews.size() - 1; j >= 0; j--) {
                                    MyAppointInfoNew myAppointInfoNew1 = myAppointInfoNews.get(j);
                                    String day = myAppointInfoNew1.getDay();
                                    String startTime = myAppointInfoNew1.getStartTime();
                                    // Pending start times are "HH:mm:00", so the cell time gets
                                    // ":00" appended. Unmarking 09:00 and 09:15 of a 30-minute
                                    // span drops the entry with that day and "09:00:00".
                                    if (day.equals(cell1.getDay()) && (startTime.equals(cell1.getTime()+":00"))) {
                                        myAppointInfoNews.remove(myAppointInfoNew1);
                                    }
                                }
                            }
                        }
                        // Unmarking ends the tap here; nothing is added to the pending list.
                        return;
                    } else {
                        // 拷贝
                        String descr = fCell.getDescr();
                        if (!TextUtils.isEmpty(descr)) {
                            myAppointInfoNew.setDescr(descr);
                        }
                        // An empty appointInfoId marks the entry as a new booking rather than a
                        // member of an overlap group.
                        myAppointInfoNew.setAppointInfoId("");
                        taskInfo.setTaskItemList(fCell.getBookingItemInfoList());

                        myAppointInfoNew.setUserId(fCell.getUserId());
                       // The entry takes the source's user, task and duration but the tapped
                       // cell's day and start time.
                       if (isCopyToAnotherDoctor) {
                           myAppointInfoNew.setDoctorId(checkedDoctorId);
                       } else {
                           myAppointInfoNew.setDoctorId(fCell.getDoctorId());
                       }
                        taskInfo.setServiceDuration(Integer.valueOf(appointDuration));
                        String memberName = fCell.getMemberName();
                        UserInfo userInfo = new UserInfo();
                        userInfo.setName(memberName);
                        userInfo.setUid(fCell.getPatientUid());
                        myAppointInfoNew.setUserInfo(userInfo);
                        myAppointInfoNew.setTaskInfo(fCell.getTaskInfo());

                        myAppointInfoNew.setDay(cell.getDay());
                        myAppointInfoNew.setStartTime(cell.getTime() + ":00");

                        if (appointDuration != null) {
                            bookDuration = Integer.parseInt(appointDuration);
                        }
                        myAppointInfoNew.setDuration(bookDuration);
                        myAppointInfoNew.setType(fCell.getPatientType());

                        if (!TextUtils.isEmpty(descr)) {
                            fCell.setDescr(descr);
                        }
                        // Only cellPass, the last cell reached by the walk, receives the source's
                        // details; the other cells in the span only get their marks and first/last
                        // flags.
                        cellPass.setIntervalTime(bookDuration);
                        cellPass.setUserId(fCell.getUserId());
                        cellPass.setDoctorId(fCell.getDoctorId());
                        cellPass.setBookingItemInfoList(fCell.getBookingItemInfoList());
                        cellPass.setAppointDuration(appointDuration);
                        cellPass.setMemberName(fCell.getMemberName());
                        cellPass.setPatientUid(fCell.getPatientUid());

                        // Marks the span starting at the tapped column. With 3 cells, the first
                        // gets isFirst and the second and third both get isLast.
                        for (int j = 0; j < increase; j++) {
                            List<Cell> rowCells = ordersList.get(row - 1);
                            Cell cell3 = rowCells.get((column - 1) + j);

                            if (j==0) {
                                cell3.isFirst =true;
                                cell3.isLast =false;
                            }else {
                                cell3.isFirst =false;
                                cell3.isLast =true;
                            }
                            cell3.isPreparingCopy = true;
                            targetCellList.add(cell3);
                           mScrollablePanel.notifyItemChanged((column - 1) + j);
                        }

                        // contains uses MyAppointInfoNew's equality; an entry equal to one already
                        // pending removes it instead of adding a duplicate.
                        if (!myAppointInfoNews.contains(myAppointInfoNew)) {
                            myAppointInfoNews.add(myAppointInfoNew);
                        } else {
                            myAppointInfoNews.remove(myAppointInfoNew);
                        }
                    }

                }

            } else {
                // A forced cell belongs to an overlap group. Its group id is read from the grid
                // cell, and every loaded booking with that appointInfoId is listed.
                if(cell.isForceFlag) {
                    List<MyAppointInfoNew> appointList = new ArrayList<>();
                    List<Cell> cells = ordersList.get(row - 1);
                    Cell cell1 = cells.get(column - 1);
                    String bookingOverlapId = cell1.getBookingOverlapId();

                    List<Cell> cellsForce = ordersList.get(row - 1);

                    for (int i = 0; cellsForce != null && i < cellsForce.size(); i++) {
                        Cell cellForce = cellsForce.get(i);
                        String bookingOverlapIdNext = cellForce.getBookingOverlapId();
                        if (TextUtils.isEmpty(bookingOverlapIdNext)) {
                            continue;
                        }
                        if (bookingOverlapIdNext.equals(bookingOverlapId)) {
                            boolean first = cellForce.isFirst;
                        }
                    }

                    // genAppointData gives each booking that overlaps the one before it that
                    // booking's group id. For A 09:00–10:00 and B 09:30–10:30, B takes A's id, so
                    // tapping either cell lists both.
                    for (int i = 0; i < mMyAppointInfoNewList.size(); i++) {
                        MyAppointInfoNew myAppointInfoNew1 = mMyAppointInfoNewList.get(i);
                        String appointInfoId = myAppointInfoNew1.getAppointInfoId();
                        if (bookingOverlapId.equals(appointInfoId)) {
                            appointList.add(myAppointInfoNew1);
                        }
                    }

                    // When no loaded booking carries the group id, the tap does nothing.
                    if (appointList.size() > 0) {
                        showForceAppointList(view, appointList);
                    }
                } else {

                    Intent intent = null;
                    if (cell != null) {
                        if (cell.getCellStatus() == Cell.Status.APPOINT_BLANK) {
                            // A blank cell on the member tab opens the booking screen in member
                            // mode; on the doctor tab it opens the screen that chooses between a
                            // booking and an occupancy.
                            if (mRb2.isChecked()) {
                                intent = new Intent(OutPatientTableActivity.this, AddOutPatientAppointInfoActivity.class);
                                intent.putExtra("member_appoint", true);
                            } else {
                                intent = new Intent(OutPatientTableActivity.this, AppointAndOccupyActivity.class);
                            }
                            intent.putExtra("key_cell_data", cell);
                            intent.putExtra("key_doctor_id",checkedDoctorId);

                        } else if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {
                            intent = new Intent(OutPatientTableActivity.this, AddOutPatientAppointInfoActivity.class);
                            if (mRb2.isChecked()) {
                                intent.putExtra("member_appoint", true);
                            }
                            intent.putExtra("key_update_appoint", true);
                            intent.putExtra("key_cell_data", cell);
                            intent.putExtra("key_doctor_id",checkedDoctorId);
                            updateBookingId = cell.getBookingId();

                        } else if (cell.getCellStatus() == Cell.Status.OCCUPY_DONE) {

                            intent = new Intent(OutPatientTableActivity.this, AddOccupyActivity.class);
                            intent.putExtra("key_update_appoint", true);
                            intent.putExtra("key_cell_data", cell);
                            intent.putExtra("key_doctor_id",checkedDoctorId);
                            updateBookingId = cell.getBookingId();

                        } else {

                            // Any other status shows the already-booked tip when getStatus() is 3
                            // and the cannot-be-booked tip otherwise.
                            if (cell.getStatus() == 3) {
                                Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.already_booked));
                            } else {
                                Constant.showTipInfo(OutPatientTableActivity.this,getString(R.string.cannot_be_booked));
                            }

                        }
                        if (intent != null) {
                            startActivity(intent);
                        }

                    }
                }
            }
        }
    };


    /**
     * A long press on a booked cell offers copy, delete or force booking. A pressed booked cell is
     * kept in newCell as the copy source.
     */
    ScrollablePanelAdapter.OnRecyclerViewItemLongClickListener blockLongClickListener = new ScrollablePanelAdapter.OnRecyclerViewItemLongClickListener() {

        @Override
        public void onCellItemLongClick(View view, Cell cell) {
            // Blank, unavailable and occupied cells are ignored, so newCell is never set from
            // them.
            if (cell.getCellStatus() == Cell.Status.APPOINT_BLANK
                    ||cell.getCellStatus() == Cell.Status.APPOINT_NOT
                    || cell.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                return;
            }
            newCell = cell;

            // newCell is updated before this check, so a long press while copying replaces the
            // copy source without showing the menu.
            if (isCopyFlag) {
                return;
            }

            // Describes the pressed booking as the copy source in appointTarget. Where a field is
            // set twice, the later value holds: the start time becomes the cell time with ":00",
            // and the doctor id becomes the cell's doctor.
            MyAppointInfoNew myAppointInfo = new MyAppointInfoNew();
            myAppointInfo.setId(cell.getBookingId());
            TaskInfo taskInfo = cell.getTaskInfo();
            myAppointInfo.setTaskInfo(taskInfo);
            myAppointInfo.setAppointInfoId("");

            String descr = cell.getDescr();
            if (!TextUtils.isEmpty(descr)) {
                myAppointInfo.setDescr(descr);
            }
            myAppointInfo.setAppointInfoId("");

            myAppointInfo.setUserId(cell.getUserId());
            if (isCopyToAnotherDoctor) {
                myAppointInfo.setDoctorId(checkedDoctorId);
            } else {
                myAppointInfo.setDoctorId(cell.getDoctorId());
            }
            myAppointInfo.setDoctorName(cell.getDoctorName());
            // A null or non-numeric appointDuration makes Integer.valueOf throw
            // NumberFormatException here.
            myAppointInfo.setDuration(Integer.valueOf(cell.getAppointDuration()));
            myAppointInfo.setEndTime(cell.getEndTime());
            myAppointInfo.setStartTime(cell.getBeginTime());
            myAppointInfo.setStatus(cell.getStatus());

            String memberName = cell.getMemberName();
            UserInfo userInfo = new UserInfo();
            userInfo.setName(memberName);
            userInfo.setUid(cell.getPatientUid());
            myAppointInfo.setUserInfo(userInfo);

            myAppointInfo.setDay(cell.getDay());
            myAppointInfo.setStartTime(cell.getTime() + ":00");
            myAppointInfo.setType(cell.getPatientType());

            myAppointInfo.setUserId(cell.getUserId());
            myAppointInfo.setDoctorId(cell.getDoctorId());
            myAppointInfo.setTaskInfo(taskInfo);

            appointTarget.setAppointInfo(myAppointInfo);

            // The target resets to targetDoctorId on every long press, which requestData and the
            // bottom picker set to the current doctor.
            appointTarget.setTargetDoctorId(targetDoctorId);
            // Menu entries map by position: 0 copy, 1 delete, 2 force. A forced cell shows an
            // empty first entry, and tapping it does nothing because the copy branch checks
            // isForceFlag.
            String[] items = new String[]{"拷贝", "删除", "强制预约"};
            if (cell.isForceFlag) {
                items = new String[]{"", "删除", "强制预约"};
            }
            BaseDialog.OnDlgListItemClickListener clickListener = new BaseDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int which) {
                    // Starting a copy drops any earlier pending entries and targets before the
                    // copy bar appears.
                    if (which == 0) {
                        if (!cell.isForceFlag) {
                            if (myAppointInfoNews != null) {
                                myAppointInfoNews.clear();
                            }
                            if (targetCellList != null) {
                                targetCellList.clear();
                            }
                            refreshTopTitle(cell);
                        }

                    } else if (which == 1) {
                        // Deleting asks for a reason in a dialog; the cancel request carries only
                        // the booking id and that reason.
                        final MyAppointInfoNew finalMyAppointInfo = new MyAppointInfoNew();
                        finalMyAppointInfo.setId(cell.getBookingId());
                        AlertDialog.Builder dialog=new AlertDialog.Builder(OutPatientTableActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(OutPatientTableActivity.this);
                        View view = inflater.inflate(R.layout.input_dialog, null);
                        dialog.setTitle(R.string.enter_the_reason)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(view);
                        final EditText etCancelDesc = (EditText)view.findViewById(R.id.et_cancel_desc);
                        // The watcher keeps the reason in step with the text; the confirm button
                        // then sets the trimmed text again before sending.
                        etCancelDesc.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                finalMyAppointInfo.setReason(s.toString());
                            }
                        });
                        dialog.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A blank reason sends nothing and only shows a toast; the
                                // dialog's buttons close it either way.
                                String reason = etCancelDesc.getText().toString().trim();
                                if (!TextUtils.isEmpty(reason)) {
                                    finalMyAppointInfo.setReason(reason);
                                    BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(finalMyAppointInfo);
                                } else {
                                    Toast.makeText(OutPatientTableActivity.this,R.string.text_cannot_be_empty,Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton(getResources().getText(R.string.cancel),null);
                        dialog.show();
                    } else if (which == 2) {
                        // A forced booking starts from a cell carrying only the day, doctor, begin
                        // time and time, and the force flag tells the chooser screen to book over
                        // the existing one.
                        Cell mCell = new Cell();
                        mCell.setDay(cell.getDay());
                        mCell.setDoctorId(cell.getDoctorId());
                        mCell.setBeginTime(cell.getBeginTime());
                        mCell.setTime(cell.getTime());
                        Intent intent = new Intent(OutPatientTableActivity.this, AppointAndOccupyActivity.class);
                        intent.putExtra("key_cell_data", mCell);
                        intent.putExtra("force_appoint", true);
                        intent.putExtra("key_doctor_id",checkedDoctorId);
                        startActivity(intent);
                    }
                }
            };
            // The menu appears only for booked cells; other non-ignored statuses still update
            // appointTarget but show nothing.
            if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {
                updateBookingId = cell.getBookingId();
                BaseDialog.showListDialog(OutPatientTableActivity.this, "", items, true, clickListener);
            }

        }
    };

    /**
     * Bottom totals for the doctor grid, rebuilt after every booking reply.
     */
    private List<String> serviceDurations;
    /**
     * Bookings from the last nearest-bookings reply, grouped in place by genAppointData; the
     * forced-cell tap searches it by group id.
     */
    private List<MyAppointInfoNew> mMyAppointInfoNewList;
    private List<OccupancyInfo> mOccupancyInfoList;
    /**
     * The logged-in doctor's hospital; genCellData marks every cell of a schedule from another
     * hospital as unavailable.
     */
    private Integer hospitalId;

    /**
     * Copy target doctor used for each long press; set to the current doctor by requestData and by
     * the bottom picker.
     */
    private String targetDoctorId;

    /**
     * Copy source from the last long press on a booked or other non-ignored cell.
     */
    private Cell newCell;

    private TimePickerView pvTime;

    private OptionsPickerView pvOptions;


    /**
     * Opens a year-month-day picker seeded with the member day. A pick stores the date in both
     * forms, rebuilds the member rows and blank grid, and requests that day's bookings for the
     * given member list type.
     */
    private void showDatePickerView(final int memberType) {
        mTvTopLeft.setText("点击了");
        Calendar calendar = Calendar.getInstance();
        try {
            // When the stored day cannot be parsed, the picker starts at today.
            calendar.setTime(dayFormatDay.parse(myUserDateDay));

        } catch (Exception e) {
            calendar.setTime(new Date());//取当时日期

        }

        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                myUserDate = dayFormatDayMyUser.format(date);

                myUserDateDay = dayFormatDay.format(date);

                pvTime.dismiss();
                // Rows and grid are rebuilt before the request, so the reply paints into a grid
                // that matches the new day.
                rowTitlesMe = new ArrayList<>();
                updateRowTitleMe(rowTitlesMe, memberType);
                cellsMe = genCellDataMe(rowTitlesMe, columnTitles);

                if (memberType == 1) {
                    String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                    MyEngine.singleton().getAppointMgr()
                            .requestBookingUserDayShow(doctorId, myUserDateDay);
                } else if (memberType == 2) {
                    MyEngine.singleton().getAppointMgr()
                            .requestBookingHospitalUserDayShow("",myUserDateDay);
                }

            }
        })
                .setLayoutRes(R.layout.popwindow_date_select, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the wheels' date to the select listener above,
                                // which applies the new day.
                                pvTime.returnData();
                                Toast.makeText(OutPatientTableActivity.this,myUserDate,Toast.LENGTH_SHORT).show();
                                Log.d("MainTableActivity",myUserDate);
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


    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE",Locale.US);
    private List<String> durations;

    private List<SchedulesInfo> mTenInfoList;

    private ScrollablePanelAdapter mScrollablePanelAdapter;


    /**
     * Sends the department and schedule requests for the logged-in doctor and caches that doctor's
     * id, name and hospital; the schedule reply drives the rest of the grid setup.
     */
    private void requestData() {
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
        checkedDoctorId = MyEngine.singleton().getConfig().getDoctorID();
        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        // Needs non-null doctor info in the config; a null hospital id would later make
        // genCellData's hospital check throw for every cell.
        hospitalId = doctorInfo.getHospitalId();
        checkedDoctorName = doctorInfo.getName();
        targetDoctorId = checkedDoctorId;
        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
    }

    private String checkedDoctorId;
    private String checkedDoctorName;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Builds one column per slot from the morning start up to, but not including, the afternoon
     * end. With start "08:00", end "18:00" and interval 15 it yields 40 columns, 08:00 to 17:45.
     */
    private void updateColumnTitle(WorkRestInfo dataInfoRes, List<ColumnTitle> columnTitleList) {
        String timeStart = "";
        String timeEnd = "";
        if (dataInfoRes != null) {
            timeStart = dataInfoRes.getAmStartTime();
            timeEnd = dataInfoRes.getPmEndTime();
            // intervalTime is replaced with the server's interval here; every later
            // duration-to-cell count divides by it, so this must run before bookings are painted.
            intervalTime = dataInfoRes.getIntervalTime();
        }
        Calendar calendarStartTime = Calendar.getInstance();
        Calendar calendarEndTime = Calendar.getInstance();
        try {
            // Times are parsed on the same base day, so before() compares only the time of day.
            // With no work-rest info the empty strings fail to parse, the exception is swallowed,
            // and no columns are added.
            Date date = timeFormat.parse(timeStart);
            Date date1 = timeFormat.parse(timeEnd);
            calendarStartTime.setTime(date);
            calendarEndTime.setTime(date1);
            while (calendarStartTime.before(calendarEndTime)) {
                ColumnTitle columnTitle = new ColumnTitle();
                columnTitle.setTime(timeFormat.format(calendarStartTime.getTime()));
                columnTitleList.add(columnTitle);
                calendarStartTime.add(Calendar.MINUTE, intervalTime);

            }
        } catch (Exception e) {

        }

    }

    /**
     * Adds one row per schedule in list order, labelled with the weekday and day of the month; a
     * schedule on the 5th shows its weekday, a line break and "5日". A schedule whose day does not
     * parse is skipped.
     */
    private void updateRowTitle(List<SchedulesInfo> mSchedulesInfoList, List<RowTitle> rowTitleList) {
        if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0) {
            for (int i = 0; i < mSchedulesInfoList.size(); i++) {
                SchedulesInfo schedulesInfo = mSchedulesInfoList.get(i);
                try {
                    RowTitle rowTitle = new RowTitle();
                    Date currentDate = dayFormatDay.parse(schedulesInfo.getDay());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(currentDate);
                    String weekFromCalendar = new CalendarUtil().getWeekFromCalendar(cal);

                    rowTitle.setDateValue(weekFromCalendar + "\n" + cal.get(Calendar.DAY_OF_MONTH) + "日");
                    rowTitle.setDateString(schedulesInfo.getDay());
                    rowTitleList.add(rowTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 转换数据
     *
     * @param rowTitleList    行
     * @param columnTitleList 列
     */
    private void genCellData(List<SchedulesInfo> mSchedulesInfoList, List<RowTitle> rowTitleList, List<ColumnTitle> columnTitleList) {
        ordersList = new ArrayList<>();

        for (int i = 0; i < rowTitleList.size(); i++) {
            List<Cell> row = new ArrayList<>();

            for (int j = 0; j < columnTitleList.size(); j++) {
                Cell cell = new Cell();
                try {

                    RowTitle rowTitle = rowTitleList.get(i);

                    ColumnTitle columnTitle = columnTitleList.get(j);

                    String columnTime = columnTitle.getTime();

                    Date columnCurrentTime = timeFormat.parse(columnTime);

                    cell.setDay(rowTitle.getDateString());
                    cell.setTime(columnTime);
                    cell.setDoctorId(checkedDoctorId);
                    SchedulesInfo schedulesInfo = null;
                    Date schedulesDay = null;
                    int compareTo = 0;
                    Date rowDay = null;
                    if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0) {
                        // Row i is paired with schedule i by position, relying on updateRowTitle
                        // adding one row per schedule in the same order; compareDay then confirms
                        // the pairing.
                        schedulesInfo = mSchedulesInfoList.get(i);
                        rowDay = dayFormatDay.parse(rowTitle.getDateString());
                        schedulesDay = dayFormatDay.parse(schedulesInfo.getDay());

                        int schedulesInfoHospitalId = schedulesInfo.getHospitalId();

                        // 其他医院的排班不可预约
                        if (hospitalId.intValue() != schedulesInfoHospitalId) {
                            cell.setCellStatus(Cell.Status.APPOINT_NOT);

                            row.add(cell);
                            continue;
                        }

                        //判断日期是否相同
                        compareTo = DateUtils.compareDay(rowDay, schedulesDay);

                        // Cells whose row day differs from the schedule day fall through to the
                        // shared add below with no status set here.
                        if (compareTo == 0) {

                            String amPeriodTime = schedulesInfo.getAmPeriodTime();//早班时间段，如 8:00-12:00

                            String pmPeriodTime = schedulesInfo.getPmPeriodTime(); //晚班时间段，如 14:00-20:00

                            String[] split = columnTime.split(":");

                            String columnTimeHH = split[0];
                            String columnTimeMM = split[1];

                            int HH = Integer.parseInt(columnTimeHH);
                            int MM = Integer.parseInt(columnTimeMM);

                            // Times after 12:00 use the afternoon period; 12:00 itself counts as
                            // morning. So 12:15 checks the afternoon range and 12:00 the morning
                            // one.
                            if (HH >= 12 && (HH != 12 || MM != 0)) {
                                //比较下午时间

                                if (TextUtils.isEmpty(pmPeriodTime)) {
                                    cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                    row.add(cell);
                                    continue;
                                }

                                String startTime = pmPeriodTime.split("-")[0];
                                String endTime = pmPeriodTime.split("-")[1];

                                Date date = timeFormat.parse(startTime);
                                Date date1 = timeFormat.parse(endTime);

                                // A slot is bookable from the period start up to, but not
                                // including, its end. With "14:00-20:00", 14:00 is blank and 20:00
                                // is not.
                                if (columnCurrentTime.after(date) && columnCurrentTime.before(date1)
                                        || columnCurrentTime.equals(date)) {
                                    cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                                    row.add(cell);
                                    continue;
                                } else cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                row.add(cell);
                                continue;
                            } else {
                                //比较上午时间
                                if (TextUtils.isEmpty(amPeriodTime)) {
                                    cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                    row.add(cell);
                                    continue;
                                }
                                String startTime = amPeriodTime.split("-")[0];
                                String endTime = amPeriodTime.split("-")[1];

                                Date date = timeFormat.parse(startTime);
                                Date date1 = timeFormat.parse(endTime);
                                if (columnCurrentTime.after(date) && columnCurrentTime.before(date1)
                                        || columnCurrentTime.equals(date)) {
                                    // With a morning period of "8:00-12:00", 11:45 is blank while
                                    // 12:00, which falls on the morning side, is unavailable.
                                    cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                                    row.add(cell);
                                    continue;
                                } else {
                                    cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                    row.add(cell);
                                    continue;
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.e("cell", e.toString());
                    hideWaitDialog();
                }
                // Every branch that sets a status adds its cell and continues, so only unsettled
                // cells reach here: no schedules, another day, or an exception. Each cell is
                // therefore added once.
                row.add(cell);
            }
            ordersList.add(row);
        }
        Log.d(TAG,"ordersList:"+ordersList.size());
    }



    /**
     * Registers handlers by request path. Most success handlers re-request data for the active
     * tab, and those replies repaint the grid.
     */
    @Override
    public void onRegisterMsgReceiver() {
        // The schedule reply rebuilds rows, columns and grid in that order, because each step
        // needs the one before; only then are bookings requested, so they paint onto the fresh
        // grid.
        registerMsgReceiver("/schedule/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (OutPatientTableActivity.isMsgOK(msg)) {
                    mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
                    mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();
                    rowTitles = new ArrayList<>();
                    updateRowTitle(mSchedulesInfoList, rowTitles);
                    columnTitles = new ArrayList<>();
                    updateColumnTitle(mWorkRestInfo, columnTitles);
                    genCellData(mSchedulesInfoList, rowTitles, columnTitles);
                    updateData();
                    OutPatientTableActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                        }
                    });

                    // Empty schedules still leave an empty grid in the adapter, and the toast
                    // tells the user nothing is scheduled.
                    if (mWorkRestInfo == null||mSchedulesInfoList == null  || mSchedulesInfoList.size() == 0) {
                        hideWaitDialog();
                        Toast.makeText(OutPatientTableActivity.this, "暂未安排排班", Toast.LENGTH_SHORT).show();
                    }

                } else if (isMsgError(msg)) {
                    Constant.showError(OutPatientTableActivity.this, msg);
                    hideWaitDialog();
                }

            }
        });

        registerMsgReceiver(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                OutPatientTableActivity.this.hideWaitDialog();
                AppManager.getInstance().currentActivity();
                if (OutPatientTableActivity.isMsgOK(msg)) {
                    mMyAppointInfoNewList = BaseEngine.singleton().getAppointMgrNew()
                            .getMyAppointInfoList();

                    long startMillis = SystemClock.uptimeMillis();
                    Log.d(TAG, "SystemClock.uptimeMillis() 100: " + startMillis);
                    // Paints the bookings into the doctor grid, grouping overlaps and setting
                    // force flags; the log lines time how long this takes.
                    genAppointData(mMyAppointInfoNewList, rowTitles, columnTitles, ordersList, false);
                    long endMillis = SystemClock.uptimeMillis();
                    Log.d(TAG, "SystemClock.uptimeMillis() 101: " + endMillis);
                    Log.d(TAG, "l1-l 差: " + (endMillis - startMillis));

                    // Totals are rebuilt after painting because they count only the cells that
                    // begin a booking.
                    serviceDurations = new ArrayList<>();
                    refreshCellBottom(ordersList, serviceDurations);

                    // Setting the adapter again makes the panel rebuild from the updated lists.
                    mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter);

                } else if (OutPatientTableActivity.isMsgError(msg)) {
                    Constant.showError(OutPatientTableActivity.this, msg);
                }
            }
        });

        // These two replies only close the wait dialog; their lists are not used.
        registerMsgReceiver("/user/hospital/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                }
            }
        });

        registerMsgReceiver("/user/signed/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                }
            }
        });

        // 科室和医生
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (OutPatientTableActivity.isMsgOK(msg)) {
                    updateDoctorList();
                } else if (OutPatientTableActivity.isMsgError(msg)) {
                    Constant.showError(OutPatientTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        // A successful batch copy re-requests bookings; a failure clears the marks on every target
        // cell and shows the server's description.
        registerMsgReceiver(CommonAPI.API_APPOINT_BATCH_COPY, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errCode = data.getString("error_code", null);

                if (OutPatientTableActivity.isMsgOK(msg)) {
                    OutPatientTableActivity.this.hideWaitDialog();
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                } else if (OutPatientTableActivity.isMsgError(msg)) {
                    hideWaitDialog();

                    BaseRes mCommonRes = (BaseRes) msg.obj;
                    String descr = null;
                    String status = null;

                    if (mCommonRes != null) {

                        descr = mCommonRes.getDescr();
                        status = mCommonRes.getStatus();
                    }
                    if ( targetCellList != null && targetCellList.size() > 0) {
                        for (int i = 0; i < targetCellList.size(); i++) {
                            targetCellList.get(i).isPreparingCopy = false;
                            mScrollablePanel.notifyDataSetChanged();
                        }
                    }

                    Constant.showTipInfo(OutPatientTableActivity.this,"复制预约 失败: " + descr);
                }
            }
        });

        // Paints one member list's bookings into cellsMe, then hands rows, columns, grid and
        // totals to the adapter before re-setting it so the panel rebuilds.
        registerMsgReceiver(CommonAPI.API_BOOKING_USER_DAY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (OutPatientTableActivity.isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                    List list = listRes.getList();

                    genAppointData(list, rowTitlesMe, columnTitles, cellsMe, true);
                    serviceDurationsMe = new ArrayList<>();
                    refreshCellBottom(cellsMe, serviceDurationsMe);
                    mScrollablePanelAdapter.setOrdersList(cellsMe);
                    mScrollablePanelAdapter.setParam(isCheckedDoctor);
                    mScrollablePanelAdapter.setDateInfoList(rowTitlesMe);
                    mScrollablePanelAdapter.setRoomInfoList(columnTitles);
                    mScrollablePanelAdapter.setBottomTotalList(serviceDurationsMe);

                    mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter);
                } else if (
                        OutPatientTableActivity.isMsgError(msg)) {
                    BaseRes mCommonRes = (BaseRes) msg.obj;
                    String descr = null;
                    String status = null;

                    if (mCommonRes != null) {

                        descr = mCommonRes.getDescr();
                        status = mCommonRes.getStatus();
                    }
                    Constant.showError(OutPatientTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        // Paints the hospital users' bookings, read from the engine's cache, into cellsMe; the
        // adapter already holds cellsMe from genCellDataMe.
        registerMsgReceiver(CommonAPI.API_APPOINT_HOSPITAL_USER_DAY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (OutPatientTableActivity.isMsgOK(msg)) {
                    List<MyAppointInfoNew> hospitalUserBookingList = MyEngine.singleton().getAppointMgrNew().getHospitalUserBookingList();

                    genAppointData(hospitalUserBookingList, rowTitlesMe, columnTitles, cellsMe, true);
                    serviceDurationsMe = new ArrayList<>();
                    refreshCellBottom(cellsMe, serviceDurationsMe);

                    mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter);
                } else if (
                        OutPatientTableActivity.isMsgError(msg)) {
                    Constant.showError(OutPatientTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_APPOINT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errCode = data.getString("error_code", null);

                if (OutPatientTableActivity.isMsgOK(msg)) {
                    // Closes the booking screen, both through the instance AppManager returns and
                    // by class, and closes the booking-or-occupancy chooser.
                    Activity activity = AppManager.getInstance().getActivity(AddOutPatientAppointInfoActivity.class);
                    if (activity != null) {
                        activity.finish();
                    }
                    AppManager.getInstance().finishActivity(AddOutPatientAppointInfoActivity.class);

                    AppManager.getInstance().finishActivity(AppointAndOccupyActivity.class);

                    // The refresh follows the active tab: the member grid for the current member
                    // list and day, or the doctor's nearest bookings.
                    if (isMemberAppoint) {
                        if (memberType == 1){
                            String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                            MyEngine.singleton().getAppointMgr()
                                    .requestBookingUserDayShow(doctorId, myUserDateDay);
                        } else if (memberType == 2) {
                            BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                        }
                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }
                } else if (OutPatientTableActivity.isMsgError(msg)) {

                    BaseRes mCommonRes = (BaseRes) msg.obj;

                    if (mCommonRes != null) {
                        String descr = mCommonRes.getDescr();
                        String status = mCommonRes.getStatus();
                        if (isMemberAppoint) {
                            if (!TextUtils.isEmpty(descr)) {
                                PTLog.showToast(OutPatientTableActivity.this, descr);
                            }
                        } else {
                            // On the doctor tab the status branches only decide whether the first
                            // toast and the status log run; the toast after them shows the
                            // description for every status.
                            if (status.equals("E31018") || status.equals("E31012") || status.equals("E31008")) {

                            } else if (status.equals("E31017")) {

                            } else if (!TextUtils.isEmpty(descr)) {
                                PTLog.showToast(OutPatientTableActivity.this, descr);
                                Log.d(TAG,status);
                            }
                            PTLog.showToast(OutPatientTableActivity.this, descr);
                        }

                    }
                    hideWaitDialog();

                }

            }
        });

        registerMsgReceiver(CommonAPI.API_APPOINT_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errCode = data.getString("error_code", null);

                if (OutPatientTableActivity.isMsgOK(msg)) {
                    // On the member tab two requests are sent for the current list and day; their
                    // receivers repaint the member grid.
                    if (isMemberAppoint) {
                        if (memberType == 1) {
                            String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                            MyEngine.singleton().getAppointMgr()
                                    .requestBookingUserDayShow(doctorId, myUserDateDay);
                            BaseEngine.singleton().getAppointMgrNew().requestUserAppointInfoShow(doctorId, myUserDateDay);
                        } else if (memberType == 2){
                            MyEngine.singleton().getAppointMgr()
                                    .requestBookingHospitalUserDayShow("", myUserDateDay);
                            BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                        }
                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }

                } else if (OutPatientTableActivity.isMsgError(msg)) {

                    BaseRes mCommonRes = (BaseRes) msg.obj;

                    if (mCommonRes != null) {
                        String descr = mCommonRes.getDescr();
                        Toast.makeText(OutPatientTableActivity.this, descr, Toast.LENGTH_LONG).show();
                    }
                    hideWaitDialog();
                }
            }
        });

        // A successful occupancy update refreshes the active tab's bookings; an error shows the
        // error code from the message data.
        registerMsgReceiver("/occupancy/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errCode = data.getString("error_code", null);
                if (OutPatientTableActivity.isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        if (memberType == 1){
                            String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                            MyEngine.singleton().getAppointMgr()
                                    .requestBookingUserDayShow(doctorId, myUserDateDay);
                        } else if (memberType == 2) {
                            MyEngine.singleton().getAppointMgr()
                                    .requestBookingHospitalUserDayShow("",myUserDateDay);
                        }

                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }
                } else if (OutPatientTableActivity.isMsgError(msg)) {
                    Constant.showError(OutPatientTableActivity.this, errCode, Toast.LENGTH_SHORT);
                    hideWaitDialog();
                }
            }
        });

        // A new occupancy triggers an occupancy refresh, whose reply paints it with
        // genOccupancyData.
        registerMsgReceiver("/occupancy/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errCode = data.getString("error_code", null);
                if (OutPatientTableActivity.isMsgOK(msg)) {
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (OutPatientTableActivity.isMsgError(msg)) {
                    Constant.showError(OutPatientTableActivity.this, errCode, Toast.LENGTH_SHORT);
                    hideWaitDialog();
                }
            }
        });

        // After a cancel the active tab is refreshed. On the doctor tab every copy mark and force
        // flag is also cleared at once, ahead of the booking reply.
        registerMsgReceiver("/appoint/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {

                if (OutPatientTableActivity.isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        if (memberType == 1) {
                            String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                            BaseEngine.singleton().getAppointMgrNew().requestUserAppointInfoShow(doctorId, myUserDateDay);
                        } else if (memberType == 2) {
                            BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                        }
                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                        for (int i = 0; i < ordersList.size(); i++) {
                            List<Cell> cellList = ordersList.get(i);
                            for (int j = 0; j < cellList.size(); j++) {
                                Cell cell = cellList.get(j);
                                cell.isPreparingCopy = false;
                                cell.isForceFlag = false;
                            }
                        }
                        mScrollablePanelAdapter.setOrdersList(ordersList);
                        mScrollablePanel.notifyDataSetChanged();
                    }

                } else if (OutPatientTableActivity.isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(OutPatientTableActivity.this, msg);
                }
            }
        });

        // Success re-requests the doctor's occupancies; the reply handler below paints them.
        registerMsgReceiver("/occupancy/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errCode = data.getString("error_code", null);

                if (OutPatientTableActivity.isMsgOK(msg)) {
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (OutPatientTableActivity.isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(OutPatientTableActivity.this, errCode, Toast.LENGTH_SHORT);
                }
            }
        });

        // Paints occupancies into the doctor grid; an exception while painting is logged and
        // closes the wait dialog.
        registerMsgReceiver("/occupancy/doctor/nearest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (OutPatientTableActivity.isMsgOK(msg)) {
                    try {
                        mOccupancyInfoList = MyEngine.singleton().
                                getOccupyMgr().getOccupancyInfoList();
                        genOccupancyData(mOccupancyInfoList, rowTitles, columnTitles, ordersList, false);
                    } catch (Exception e) {
                        Log.e("request_booking", e.toString());
                        hideWaitDialog();
                    }
                } else if (OutPatientTableActivity.isMsgError(msg)) {
                    Constant.showError(OutPatientTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

    }

    /**
     * Hands the doctor grid's rows, columns and cells to the adapter and re-sets it so the panel
     * rebuilds from them.
     */
    private void updateData() {
        mScrollablePanelAdapter.setParam(isCheckedDoctor);
        mScrollablePanelAdapter.setDateInfoList(rowTitles);
        mScrollablePanelAdapter.setRoomInfoList(columnTitles);
        mScrollablePanelAdapter.setOrdersList(ordersList);
        mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter);
    }

    /**
     * First returns the cells of the booking last opened for editing to blank. It then paints each
     * occupancy from its start column for duration / intervalTime cells in the row of its day. A
     * 60-minute occupancy at 10:00 with a 15-minute interval fills 10:00 to 10:45.
     */
    private void genOccupancyData(List<OccupancyInfo> occupancyInfoList, List<RowTitle> rowTitles,
                                  List<ColumnTitle> columnTitles, List<List<Cell>> orders, boolean isMember) {

        // The reset clears status and the last flag but not the other fields, and updateBookingId
        // stays set afterwards.
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> row : orders) {
                for (Cell cell : row) {
                    if (TextUtils.isEmpty(cell.getBookingId())) {
                        continue;
                    }

                    if (cell.getBookingId().equals(updateBookingId)) {
                        cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                        cell.setLast(false);
                    }
                }
            }
        }

        // The fresh manager list only decides whether to go on; the occupancies painted come from
        // the parameter.
        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();

        if (mOccupancyInfoList == null) {
            return;
        }
        String occupyTypeName = null;
        for (OccupancyInfo occupancyInfo : occupancyInfoList) {
            occupyTypeName = "";
            String occupyDay = occupancyInfo.getOccupyDay();
            String occupyStartTime = occupancyInfo.getOccupyStartTime();
            String occupyEndTime = occupancyInfo.getOccupyEndTime();

            int occupyDuration = occupancyInfo.getOccupyDuration();

            int index = -1;

            // A later row with the same day overwrites the index, so the last matching row is
            // used.
            for (int j = 0; j < rowTitles.size(); j++) {
                RowTitle rowTitle = rowTitles.get(j);

                String dateString = rowTitle.getDateString();
                if (dateString.equals(occupyDay)) {
                    index = j;
                }
            }

            for (int i = 0; i < columnTitles.size(); i++) {
                ColumnTitle columnTitle = columnTitles.get(i);
                // Start times are compared in "HH:mm" form against the column titles; an occupancy
                // starting between slots matches no column and is not painted.
                if (columnTitle.getTime().equals(occupyStartTime.substring(0, 5))) {
                    int orderNum = occupyDuration / intervalTime;
                    for (int j = 0; j < orderNum; j++) {
                        // An occupancy whose day has no row is skipped.
                        if (index == -1) {
                            continue;
                        }

                        Cell cell = null;
                        List<Cell> cells = orders.get(index);
                        if (cells != null) {
                            // Cells past the last column are skipped, so a span running off the
                            // end of the row is cut short.
                            if (i + j >= columnTitles.size()) {
                                continue;
                            }
                            cell = cells.get(i + j);
                        }
                        if (cell != null) {
                            cell.setBeginTime(columnTitle.getTime());
                            cell.setIntervalTime(occupyDuration);
                            cell.setBookingId(occupancyInfo.getId());
                            cell.setCellStatus(Cell.Status.OCCUPY_DONE);
                            String descr = occupancyInfo.getDescr();
                            cell.setDescr(descr);
                            Integer type = occupancyInfo.getType();
                            cell.setOccupyType(type);
                            // The occupy type is 1-based: type 1 maps to the first label and type
                            // 7 to the last. A null or out-of-range type gives an empty label.
                            String[] OCCUPY_TYPE = new String[]{"调休", "年假", "外出", "培训",
                                    "文案", "会议", "其他"};
                            for (int k = 0; k < OCCUPY_TYPE.length; k++) {
                                if (type != null && type - 1 == k) {
                                    occupyTypeName = OCCUPY_TYPE[k];
                                }
                            }

                            if (TextUtils.isEmpty(descr)) {
                                descr = "";
                            }
                            cell.setContentInfo(occupyTypeName + "\n" + descr);

                            // Only the first cell of the span begins the occupancy;
                            // refreshCellBottom counts begin cells, so each occupancy is totalled
                            // once.
                            if (j == 0) {
                                cell.setBegin(true);
                            }
                            if (j == 1) {
                                cell.setBegin(false);
                            }
                            if (j > 0) {
                                cell.setBegin(false);
                            }
                        }
                    }
                }
            }
        }
        // The adapter is re-set so the panel rebuilds with the occupancies painted in.
        mScrollablePanelAdapter.setOrdersList(orders);
        mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter);
    }

    /**
     * Logs the string cut to cutPositionNum with "..." appended, and returns the part from
     * cutPositionNum to the end: "abcdef" with 2 returns "cdef". A position beyond the length
     * throws.
     */
    private String cutString(String contentInfo, int cutPositionNum) {
        String result = StringUtils.subStringToLength(contentInfo,cutPositionNum,"...");
        Log.d("TestActivity",result);
        return contentInfo.substring(cutPositionNum, contentInfo.length());
    }

    /**
     * Builds the bottom row of totals: an empty first entry, then one entry per grid row giving
     * the booked units in that row. A null grid leaves only the empty entry.
     */
    private void refreshCellBottom(List<List<Cell>> mOrders, List<String> serviceDurations) {
        serviceDurations.add("");

        if (mOrders == null) {
            return;
        }
        int totalDuration = 0;
        for (List<Cell> orderList : mOrders) {
            for (int i = 0; i < orderList.size(); i++) {
                Cell cell = orderList.get(i);
                // Only cells that begin a booking or occupancy are counted, so a multi-cell span
                // adds its duration once.
                if (cell.isBegin()) {
                    int serviceDuration = cell.getServiceDuration();
                    // When no service duration is set, the span's interval time (its full
                    // duration) is used instead.
                    if (serviceDuration == 0) {
                        serviceDuration = cell.getIntervalTime();
                    }
                    totalDuration = totalDuration + serviceDuration;

                }
            }
            // Totals are in 15-minute units whatever intervalTime is, with integer division: 45 +
            // 30 minutes gives 5, and 50 minutes gives 3.
            serviceDurations.add(String.valueOf(totalDuration / 15));
            totalDuration = 0;
        }

        mScrollablePanelAdapter.setBottomTotalList(serviceDurations);
    }

    /**
     * First blanks the cells of the booking last opened for editing. On the doctor grid it then
     * groups overlapping bookings and sets their force flags, and for every booking finds its row
     * and start column and paints duration / intervalTime cells as booked.
     */
    private void genAppointData(List<MyAppointInfoNew> myAppointInfoList,
                                List<RowTitle> rowTitles, List<ColumnTitle> columnTitles,
                                List<List<Cell>> orders, boolean isMember) {

        // Unlike the occupancy reset, this one also clears the begin flag and service duration, so
        // the totals stop counting the old span.
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> row : orders) {
                for (Cell cell : row) {
                    if (TextUtils.isEmpty(cell.getBookingId())) {
                        continue;
                    }

                    if (cell.getBookingId().equals(updateBookingId)) {
                        cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                        cell.setLast(false);
                        cell.setBegin(false);
                        cell.setServiceDuration(0);
                    }
                }
            }
        }

        if (myAppointInfoList == null) {
            return;
        }

        // The running window of the current overlap group as "day time" strings; it starts empty,
        // so the first booking opens the first group.
        String startTime = "";
        String endTime = "";

        // 强制预约标记所用的行和列，沿用上一次的位置
        int forceRow = 0;
        int forceColumn = 0;

        int index = -1;


        // Bookings are handled in list order, and each is compared only with the running window of
        // those before it, so the grouping follows the order the list arrives in.
        for (int k = 0; k < myAppointInfoList.size(); k++) {
            MyAppointInfoNew myAppointInfoNew = myAppointInfoList.get(k);
            TaskInfo taskInfo = myAppointInfoNew.getTaskInfo();
            String day = myAppointInfoNew.getDay();
            String startTime1 = myAppointInfoNew.getStartTime();
            String entTime1 = myAppointInfoNew.getEndTime();
            Integer duration = myAppointInfoNew.getDuration();
            index = -1;

                if (!isMember) {
                    // Only the first booking finds the window empty; it opens the window, becomes
                    // its own group, and clears force flags on its span when its row and column
                    // are found.
                    if (TextUtils.isEmpty(endTime) || TextUtils.isEmpty(startTime)) {

                        startTime = day + " " + startTime1;
                        endTime = day + " " + entTime1;

                        myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                        Integer duration1 = myAppointInfoNew.getDuration();
                        if (duration1 != null) {
                            int firstRow = -1;
                            int firstColumn = -1;
                            for (int i1 = 0; i1 < rowTitles.size(); i1++) {
                                if (rowTitles.get(i1).getDateString().equals(day)) {
                                    firstRow = i1;
                                    break;
                                }
                            }
                            for (int l = 0; l < columnTitles.size(); l++) {
                                ColumnTitle columnTitle = columnTitles.get(l);
                                if (!TextUtils.isEmpty(columnTitle.getTime()) && columnTitle.getTime().equals(startTime1.substring(0, 5))) {
                                    firstColumn = l;
                                    break;
                                }
                            }
                            // The loop checks the row, the column and the row end, so a booking on
                            // an unknown day or at an unknown time changes no flags.
                            int orderNum = duration1 / intervalTime;
                            for (int j = 0; firstRow > -1 && firstColumn > -1 && j < orderNum && firstColumn + j < columnTitles.size(); j++) {
                                orders.get(firstRow).get(firstColumn + j).isForceFlag = false;
                            }
                        }
                    } else {
                        // A time string that does not parse is printed and the booking is left out
                        // of grouping, though it is still painted below.
                        try {
                            Date startDate = dateFormat.parse(startTime);
                            Date startEnd = dateFormat.parse(endTime);
                            Date startCurrent = dateFormat.parse(day + " " + startTime1);
                            Date entCurrent = dateFormat.parse(day + " " + entTime1);
                            // Two ranges overlap when each starts before the other ends. For a
                            // window 09:00–10:00 and a booking 09:30–10:30 the test holds; a
                            // booking starting exactly at 10:00 does not overlap.
                            if (startEnd.getTime() > startCurrent.getTime()
                                    && startDate.getTime() < entCurrent.getTime()) {
                                // 与上一个预约时间重叠，两者都标记为强制预约
                                if (entCurrent.getTime() > startEnd.getTime()) {
                                    endTime = day + " " + entTime1;
                                }

                                // k is at least 1 here, because the window is only non-empty after
                                // the first booking has opened it.
                                MyAppointInfoNew lastAppointInfoNew = myAppointInfoList.get(k - 1);
                                // The previous booking already carries its group's id, so every
                                // booking in a chain of overlaps ends up with the first booking's
                                // id.
                                myAppointInfoNew.setAppointInfoId(lastAppointInfoNew.getAppointInfoId());
                                if (duration != null) {
                                    for (int i2 = 0; i2 < rowTitles.size(); i2++) {
                                        if (rowTitles.get(i2).getDateString().equals(day)) {
                                            forceRow = i2;
                                            break;
                                        }
                                    }
                                    for (int l = 0; l < columnTitles.size(); l++) {
                                        ColumnTitle columnTitle = columnTitles.get(l);
                                        if (!TextUtils.isEmpty(columnTitle.getTime()) && columnTitle.getTime().equals(myAppointInfoNew.getStartTime().substring(0, 5))) {
                                            forceColumn = l;
                                            break;
                                        }
                                    }
                                    // Both the current and the previous booking's spans are
                                    // flagged as forced, so each side of an overlap shows as
                                    // forced.
                                    int orderNum = duration / intervalTime;
                                    for (int j = 0; j < orderNum && forceColumn + j < columnTitles.size(); j++) {
                                        orders.get(forceRow).get(forceColumn + j).isForceFlag = true;
                                    }

                                    for (int j = 0; j < columnTitles.size(); j++) {
                                        ColumnTitle columnTitle2 = columnTitles.get(j);
                                        if (!TextUtils.isEmpty(columnTitle2.getTime()) && columnTitle2.getTime().equals(lastAppointInfoNew.getStartTime().substring(0, 5))) {
                                            forceColumn = j;
                                            break;
                                        }
                                    }
                                    if (lastAppointInfoNew != null) {
                                        Integer duration1 = lastAppointInfoNew.getDuration();
                                        if (duration1 != null) {
                                            int orderNum2 = duration1 / intervalTime;
                                            for (int j2 = 0; j2 < orderNum2 && forceColumn + j2 < columnTitles.size(); j2++) {
                                                orders.get(forceRow).get(forceColumn + j2).isForceFlag = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // No overlap: this booking opens a new window, becomes its own
                                // group, and has force flags cleared on its span.
                                startTime = day + " " + startTime1;
                                endTime = day + " " + entTime1;

                                myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                                if (duration != null) {
                                    for (int i1 = 0; i1 < rowTitles.size(); i1++) {
                                        if (rowTitles.get(i1).getDateString().equals(day)) {
                                            forceRow = i1;
                                            break;
                                        }
                                    }

                                    for (int l = 0; l < columnTitles.size(); l++) {
                                        ColumnTitle columnTitle = columnTitles.get(l);
                                        if (!TextUtils.isEmpty(columnTitle.getTime()) && columnTitle.getTime().equals(myAppointInfoNew.getStartTime().substring(0, 5))) {
                                            forceColumn = l;
                                            break;
                                        }
                                    }
                                    int orderNum = duration / intervalTime;
                                    for (int j = 0; j < orderNum; j++) {
                                        // A span that runs past the last column stops being
                                        // flagged here.
                                        if (j + forceColumn >= columnTitles.size()) {
                                            break;
                                        }
                                        orders.get(forceRow).get(forceColumn + j).isForceFlag = false;
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // On the doctor grid rows are matched by day, first match; on the member grid by
                // the user's name, where a later row with the same name wins.
                if (!isMember) {
                    for (int k1 = 0; k1 < rowTitles.size(); k1++) {
                        if (rowTitles.get(k1).getDateString().equals(day)) {
                            index = k1;
                            break;
                        }
                    }
                } else {
                    UserInfo userInfo = myAppointInfoNew.getUserInfo();
                    if (userInfo != null) {
                        String name = userInfo.getName();
                        for (int k1 = 0; k1 < rowTitles.size(); k1++) {
                            if (rowTitles.get(k1).getName().equals(name)) {
                                index = k1;
                            }
                        }
                    }
                }

                // Every column is compared with the booking's "HH:mm" start; a booking starting
                // between slots is not painted.
                for (int i1 = 0; i1 < columnTitles.size(); i1++) {
                    String startColumnTime = startTime1.substring(0, 5);
                    if (TextUtils.isEmpty(startColumnTime)) {
                        // An empty start ends the whole method early, before the grid is handed to
                        // the adapter.
                        return;
                    }
                    ColumnTitle columnTitle = columnTitles.get(i1);
                    if (!TextUtils.isEmpty(columnTitle.getTime()) && columnTitle.getTime().equals(startColumnTime)) {
                        // A booking without a duration spans no cells.
                        int orderNum = duration != null ? duration / intervalTime : 0;
                        for (int j = 0; j < orderNum; j++) {
                            Cell cell = null;
                            // With no matching row, index stays -1 and the booking's cells are
                            // left unpainted.
                            if (index > -1 ) {
                            List<Cell> cells = orders.get(index);
                                if (cells != null) {
                                    if (i1 + j >= columnTitles.size()) {
                                        continue;
                                    }
                                    cell = cells.get(i1 + j);
                                }
                                if (cell != null) {
                                    Integer firstFlag = myAppointInfoNew.getFirstFlag();
                                    if (firstFlag != null) {
                                        cell.setFirstFlag(firstFlag);
                                    }
                                    if (taskInfo != null) {
                                        String rehabPackageId = taskInfo.getRehabPackageId();
                                        if (!TextUtils.isEmpty(rehabPackageId)) {
                                            cell.setRehabPackageId(rehabPackageId);
                                        }
                                        cell.setTaskId(taskInfo.getId());
                                    }
                                    // Each cell in the span receives the booking's details, so any
                                    // of them can open the booking for editing.
                                    cell.setTaskInfo(myAppointInfoNew.getTaskInfo());

                                    cell.setHospitalId(myAppointInfoNew.getHospitalId());
                                    cell.setBookingOverlapId(myAppointInfoNew.getAppointInfoId());
                                    cell.setBeginTime(columnTitle.getTime());
                                    cell.setEndTime(entTime1);
                                    cell.setIntervalTime(duration);
                                    cell.setBookingId(myAppointInfoNew.getId());
                                    cell.setUserId(myAppointInfoNew.getUserId());
                                    cell.setCellStatus(Cell.Status.APPOINT_DONE);
                                    cell.setAppointStatus(myAppointInfoNew.getStatus());
                                    cell.setDescr(myAppointInfoNew.getDescr());
                                    cell.setDoctorName(myAppointInfoNew.getDoctorName());
                                    cell.setDoctorId(myAppointInfoNew.getDoctorId());

                                    UserInfo userInfo2 = myAppointInfoNew.getUserInfo();

                                    if (userInfo2 != null) {
                                        String name = userInfo2.getName();
                                        cell.setMemberName(name);
                                        cell.setPatientType(userInfo2.getType());
                                        String uid = userInfo2.getUid();
                                        cell.setPatientUid(uid);
                                        cell.setAppointDuration(myAppointInfoNew.getDuration()+"");
                                        cell.setPatientType(myAppointInfoNew.getType());

                                        if (taskInfo != null) {
                                            Integer serviceDuration = taskInfo.getServiceDuration();
                                            if (serviceDuration != null) {
                                                cell.setServiceDuration(serviceDuration);
                                            }

                                            if (isMember){
                                                // Member cells show the doctor name and units;
                                                // doctor cells show the member name, units and uid.
                                                // Units are service minutes / 15, so 45 shows as 3U.
                                                // Text is set only when both user and task info are
                                                // present.
                                                cell.setContentInfo(myAppointInfoNew.getDoctorName()+" \n"+ (serviceDuration != null ? serviceDuration / 15 : 0) +"U");
                                            } else {
                                                if (uid == null) {
                                                    uid = "";
                                                }
                                                if (serviceDuration != null) {
                                                    cell.setContentInfo(name + " \n " + serviceDuration / 15 + " U \n " +uid);
                                                } else {
                                                    cell.setContentInfo(name + " \n 0U \n " +uid);
                                                }

                                            }

                                            cell.setBookingItemInfoList(taskInfo.getTaskItemList());

                                            if (isMember){
                                                cell.setContentInfo(myAppointInfoNew.getDoctorName()+" \n"+ (serviceDuration != null ? serviceDuration / 15 : 0) +"U");
                                            } else if (!TextUtils.isEmpty(uid)){

                                            }
                                        }
                                    }
                                    // Only the first cell of a span begins the booking, matching
                                    // how refreshCellBottom counts each booking once.
                                    if (j == 0) {
                                        cell.setBegin(true);
                                    }else {
                                        cell.setBegin(false);
                                    }
                                }
                            }

                        }

                    }
                }
            }

        // The grid goes to the adapter; callers re-set the panel adapter when they need the panel
        // rebuilt.
        mScrollablePanelAdapter.setOrdersList(orders);
    }

    /**
     * Set to true when the doctor tab is chosen.
     */
    private boolean isChange;

}
