/*
 * Shows an appointment grid for one doctor in an ExcelPanel, where each RowTitle entry is a
 * scheduled day (or, in the member tab, one patient on a chosen day) and each ColumnTitle entry is
 * a time slot, with one Cell per pair. Startup sends department-group and schedule requests; the
 * schedule reply builds the titles and cells, then asks for the nearest bookings and occupancies,
 * and each of those replies marks cells and hands the lists to CustomAdapter again through
 * updateData. Replies arrive through the path-keyed receivers in onRegisterMsgReceiver, and most
 * booking changes end by re-requesting data for the current tab, chosen by isMemberAppoint and
 * memberType. A long-press copy mode, driven by isCopyFlag, newCell, targetCellList and
 * myAppointInfos, lets the user mark target slots for one batch add, while a tap on a day title
 * opens a whole-day copy popup that fills bookingParam. Slot counts throughout come from a
 * duration in minutes divided by intervalTime.
 */
package com.health.rehabair.doctor.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Choreographer;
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

import androidx.annotation.Nullable;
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
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.AddBookingActivity;
import com.health.rehabair.doctor.activity.AddOccupyActivity;
import com.health.rehabair.doctor.activity.AppointAndOccupyActivity;
import com.health.rehabair.doctor.adapter.CopyAppointAdapter;
import com.health.rehabair.doctor.adapter.ForceAppointInfoAdapter;
import com.health.rehabair.doctor.appointment.adapter.CustomAdapter;
import com.health.rehabair.doctor.appointment.adapter.TitleAdapter;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.scrollablepanel.excelpanel.ExcelPanel;
import com.health.rehabair.doctor.utils.CalendarUtil;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.Utils;
import com.health.rehabair.doctor.window.CustomPopWindow;
import com.jalvofen.health.core.domain.booking.BookingParam;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.doctor.DeptInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.schedule.SchedulesInfo;
import com.jalvofen.health.core.domain.schedule.WorkRestInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives taps from the doctor-picker grid built in handleTitleLogic through onTitleItemClick,
 * which switches the doctor whose schedule the grid shows.
 */
public class TableActivity extends BaseActivity implements TitleAdapter.OnRecyclerViewItemClickListener {

    /**
     * Grid view; the adapter set on it in initViews holds the titles and cells passed in by
     * updateData and returns a cell by (row index, slot index) through getMajorItem, which the
     * copy and update code uses to reach neighbouring slots.
     */
    private ExcelPanel excelPanel;
    private CustomAdapter customAdapter;

    /**
     * Doctor-tab grid: rowTitles holds one entry per parsed schedule day, columnTitles one per
     * time slot, and cells.get(x).get(y) is the cell for rowTitles x and columnTitles y. The
     * schedule reply replaces all three, and switching back to the doctor tab re-sends them
     * without a new request.
     */
    private List<RowTitle> rowTitles;
    private List<ColumnTitle> columnTitles;
    private List<List<Cell>> cells;
    /**
     * Per-row totals in 15-minute units, rebuilt into a fresh list by refreshCellBottom after each
     * nearest-bookings reply.
     */
    private List<Integer> serviceDurations;  //服务时长
    /**
     * yyyy-MM-dd is the day form used for schedule days, cell days, the date picker and
     * member-view requests; MM.dd is the short form stored as dateString on member-view rows.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dayFormatDayMyUser = new SimpleDateFormat("MM.dd");

    private int rowNum, colNum;

    /**
     * Both are created in initViews. timeFormat parses and prints HH:mm slot and period times, so
     * the parsed Date values share one base day and comparisons between them depend only on the
     * time of day.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Schedule entries from the doctor manager; genCellData reads them by the same index as
     * rowTitles and checks that the day matches before using the periods, and the copy-day popup
     * passes them to its date adapter.
     */
    private List<SchedulesInfo> mSchedulesInfoList;

    /**
     * Bookings from the nearest-bookings reply; the force-flag tap path searches it by overlap id,
     * so it must be filled before such a cell is tapped.
     */
    private List<MyAppointInfo> mMyAppointInfoList;

    /**
     * Date picker rebuilt each time the member tab's date icon is tapped; its custom confirm
     * button calls returnData, which triggers the select callback.
     */
    private TimePickerView pvTime;
    private OptionsPickerView pvOptions;

    /**
     * One reference shared by every popup in this screen; each show call replaces it, so the
     * toggle checks in the click listeners only see the most recently built popup.
     */
    private CustomPopWindow mCustomPopWindow;
    /**
     * Working-hours settings from the schedule reply; updateColumnTitle takes the morning start,
     * the afternoon end and the slot length from it.
     */
    private WorkRestInfo mWorkRestInfo;
    private RadioGroup mTab;
    private RadioButton mRb1;
    private RadioButton mRb2;

    /**
     * Flattened picker entries: each department's TYPE_TITLE entry followed by its doctors'
     * TYPE_VALUE entries, rebuilt by updateDoctorList.
     */
    private List<DeptDoctorItem> mDepDoctorItems;
    /**
     * Doctor whose schedule is shown and whose id goes into new bookings, copies and refresh
     * requests; it starts as the signed-in doctor in requestData and changes in onTitleItemClick.
     */
    private String checkedDoctorId;
    private String checkedDoctorName;
    private List<OccupancyInfo> mOccupancyInfoList;

    private List<OccupancyInfo> mOccupancyInfoList1;

    /*预约服务时长*/
    private List<Integer> durations;

    /*患者头部*/
    private List<RowTitle> rowTitlesMe;
    /**
     * Member-tab cells, one inner list per patient row in rowTitlesMe and one cell per doctor-tab
     * time slot; rebuilt whenever the member type or date changes, before the matching day request
     * is sent.
     */
    private List<List<Cell>> cellsMe;  //个人数据
    /**
     * myUserDateday (yyyy-MM-dd) is the day sent in member-tab requests and the picker's starting
     * date; myUserDate (MM.dd) is stored on each member row.
     */
    private String myUserDateday;
    private String myUserDate;
    /**
     * Which member list the member tab shows: 1 selects the signed-in doctor's patients and
     * requestBookingUserDayShow, 2 selects hospital users and requestBookingHospitalUserDayShow.
     * The refresh after a booking change follows the same choice.
     */
    private int memberType;

    private List<Integer> serviceDurationsMe;
    private List<Integer> serviceDurationList;

    /**
     * Top bar added through the WindowManager with mParams after a successful day copy and removed
     * by mHandler about a second later.
     */
    private View topView;
    private WindowManager wManager;
    private WindowManager.LayoutParams mParams;

    private int screenWidth;
    private int screenHeight;

    /**
     * Dimming view shown while a picker popup is open; the popups' dismiss listeners hide it
     * again.
     */
    private View masking;

    /*是否是选择群成员*/
    private boolean isGroupMemberSelect;
    private TextView mTvUpdateAppointTime;
    /**
     * Booking built by the latest cell tap; in copy mode it becomes the pending copy that is added
     * to, or removed from, myAppointInfos.
     */
    private MyAppointInfo MyAppointInfo;

    /*复制预约*/
    private RelativeLayout mCopyAppointTitleLayout;

    /**
     * Cell from the latest tap; the booking-update reply uses its xPosition, yPosition and
     * appointDuration to reset the flags on the slots it covers.
     */
    private Cell clickUpdateCell;
    /**
     * Whether the member tab is active; booking, copy and cancel replies use it to choose between
     * the member day request and the doctor's nearest-bookings request.
     */
    private boolean isMemberAppoint = false;     //是否为成员预约
    /**
     * Message code mHandler uses to remove the copy-success bar.
     */
    private final int TIPS_COPY_SUCCESS = 1000;

    private TextView tvCancelCopy;
    private TextView tvConfirmCopy;

    /**
     * Copy mode: set by refreshTopTitle and cleared by the copy bar's cancel and confirm buttons.
     * While set, long presses are not consumed and cell taps pick copy targets instead of opening
     * booking screens.
     */
    private boolean isCopyFlag = false;

    /**
     * Cells whose copy flags the batch-add success reply clears when the list holds more than one
     * entry.
     */
    List<Cell> copyCellDataList = new ArrayList<>();
    /**
     * Pending copies, one per chosen target start; the copy bar's confirm sends the whole list in
     * one batch-add request, and a repeated tap on a marked target removes its entry by day and
     * start time.
     */
    List<MyAppointInfo> myAppointInfos = new ArrayList<>();
    /**
     * Every slot marked isPreparingCopy is kept here, so cancelling copy mode or a failed batch
     * add can clear the marks; the list is emptied only when a new copy starts.
     */
    List<Cell> targetCellList = new ArrayList<>();   //保存已经点击状态的Cell

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_layout);
        // initViews must run before requestData, since requestData's updateTitle writes to mRb1
        // and the replies it triggers feed the adapter created in initViews.
        initViews();
        requestData();
        //获取WindowManager
        wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Built once here and reused by each copy-success reply when it adds topView to the
        // window.
        mParams = new WindowManager.LayoutParams();
        // Window parameters for the top prompt bar shown after a successful copy. The bar sits
        // above this screen, takes no key focus, and passes touches outside it to the windows
        // behind.
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;    //调整悬浮窗口至左上角，便于调整坐标
        //以屏幕左上角为原点，设置x、y初始值
        mParams.x = 0;
        mParams.y = 0;
        //设置悬浮窗口长宽数据
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.RGBA_8888;

        //获取屏幕信息
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
    }

    private void initViews() {
        initTitle(getString(R.string.my_appoint));
        // Inflated with no parent, so the bar stays detached until the copy-success reply adds it
        // to the window.
        topView = LayoutInflater.from(this).inflate(R.layout.top_prompt_bar, null);
        mCopyAppointTitleLayout = (RelativeLayout) findViewById(R.id.rl_copy_appoint_title_layout);
        tvCancelCopy = (TextView) findViewById(R.id.tv_cancel_copy);
        tvConfirmCopy = (TextView) findViewById(R.id.tv_confirm_copy);
        mTab = (RadioGroup) findViewById(R.id.tab);
        mRb1 = (RadioButton) findViewById(R.id.btn1);
        mRb2 = (RadioButton) findViewById(R.id.btn2);
        // Checked before the listener below is attached, so the initial state does not run the
        // tab-switch logic.
        mRb1.setChecked(true);
        // 监听RadioGroup分别每个点击事件
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Runs once per real tab change. The doctor branch restores the cached doctor grid
            // with no new request; the member branch resets the member view to today's patients
            // and asks for their bookings.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btn1) {
                    mRb1.setTextColor(Color.WHITE);
                    mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                    mRb2.setTextColor(getResources().getColor(R.color.main_bg));
                    // The cached doctor-tab lists go back to the adapter in both branches,
                    // including a null or empty cells list before the schedule reply has arrived.
                    if (cells != null && cells.size() > 0) {
                        updateData(rowTitles, columnTitles, cells, serviceDurations);
                    } else {
                        updateData(rowTitles, columnTitles, cells, serviceDurations);
                    }
                    // Tells the doctor tab's click listener, which runs right after this, not to
                    // open the doctor picker for this tap.
                    isChange = true;
                    // Passing 0 clears the title-bar image, since the date icon only applies to
                    // the member tab.
                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, 0);
                    isMemberAppoint = false;
                } else if (checkedId == R.id.btn2) {
                    // The member tab always opens on the signed-in doctor's own patients (type 1)
                    // for today, whatever type was chosen before.
                    memberType = 1;
                    isMemberAppoint = true;
                    mRb1.setTextColor(getResources().getColor(R.color.main_bg));
                    mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                    mRb2.setTextColor(Color.WHITE);
                    // Same role as isChange, for the member tab's click listener.
                    isGroupMemberSelect = true;
                    // The wait dialog is closed by the day-booking reply or by updateData.
                    showWaitDialog();
                    rowTitlesMe = new ArrayList<>();
                    Date date = new Date();
                    myUserDateday = dayFormatDay.format(date);
                    myUserDate = dayFormatDayMyUser.format(date);
                    updateRowTitleMe(rowTitlesMe, memberType);
                    // Cells reuse the doctor-tab time slots, so if no schedule has loaded yet
                    // columnTitles is empty and each patient row has no cells.
                    cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
                    String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                    // The reply fills cellsMe through updateCellAppoint and refreshCellBottom,
                    // then shows it.
                    MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_title_date);
                    mTitleBar.setOnClickImageListener(new TitleBar.OnClickImageListener() {
                        @Override
                        public void onClickImage(View v) {
                            // memberType is read when the icon is tapped, so the picker uses the
                            // type chosen last.
                            showDatePickerView(memberType);
                        }
                    });
                }

            }
        });

        // A tap on a RadioButton first toggles it, which runs the RadioGroup check listener, and
        // then runs this click listener. When the tap switches to the member tab the check
        // listener has just set isGroupMemberSelect, so the picker is skipped and the flag
        // cleared; a later tap on the already-checked tab finds it false and opens or closes the
        // member-type picker.
        mRb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGroupMemberSelect) {
                    if (mCustomPopWindow != null) {
                        if (mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        } else {
                            showSelectGroupMemberWindow(v, true);
                        }
                    } else {
                        showSelectGroupMemberWindow(v, true);
                    }
                }
                isGroupMemberSelect = false;
            }
        });

        // Same flow as the member tab, keyed on isChange: the tap that switches to the doctor tab
        // only switches, and later taps toggle the doctor picker.
        mRb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        mTitleBar.setTitleImg(0, 0, R.mipmap.ic_titlebar_open, 0, Utils.dp2px(1, TableActivity.this));
        // A title tap toggles the doctor picker the same way, without the tap-ordering flag since
        // the title is not a tab.
        mTitleBar.setOnClickTitleListener(new TitleBar.OnClickTitleListener() {
            @Override
            public void onClickTitle(View view) {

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

        masking = findViewById(R.id.masking);

        excelPanel = (ExcelPanel) findViewById(R.id.content_container);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 24小时制
        timeFormat = new SimpleDateFormat("HH:mm");
        // The adapter reports slot taps, top-title taps and slot long presses to the three
        // listeners defined below.
        customAdapter = new CustomAdapter(this, cellItemClickListener, itemTitleClickListener, blockLongClickListener);
        customAdapter.disableHeader();
        customAdapter.disableFooter();
        excelPanel.setAdapter(customAdapter);

        rowTitles = new ArrayList<>();
        columnTitles = new ArrayList<>();

        // Empty means no booking is being changed, so the reset loops in updateCellAppoint and
        // updateCellOccupancy skip their work until a booked or occupied cell is opened.
        updateBookingId = "";

        appointTime = getString(R.string.str_appoint_time);
    }

    /**
     * Top-title callbacks index rowTitles, so they act only in the doctor tab, where those entries
     * are schedule days; a tap opens the copy-day popup without the doctor-choice section.
     */
    CustomAdapter.OnRecyclerViewItemClickListener itemTitleClickListener = new CustomAdapter.OnRecyclerViewItemClickListener() {

        @Override
        public void onTopTitleItemClick(int position) {
            if (mRb1.isChecked()) {
                RowTitle rowTitle = rowTitles.get(position);
                showCopyAppointPopWindow(excelPanel, rowTitle.getDateString(), false);
            }
        }

        @Override
        public void onTopTitleItemLongClick(View view, final int position) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mRb1.isChecked()) {
                        RowTitle rowTitle = rowTitles.get(position);
                        Toast.makeText(TableActivity.this, "rowTitle:" + rowTitle.getDateString() + "\n" + rowTitle.getDateValue(), Toast.LENGTH_SHORT).show();
                        showCopyAppointPopWindow(excelPanel, rowTitle.getDateString(), true);
                    }
                    return true;
                }
            });
        }
    };

    /*新建一个对象保存Cell*/
    private Cell newCell;

    /**
     * Minutes per slot, 15 until updateColumnTitle copies the value from the schedule reply. Every
     * duration-to-slot conversion divides by it, for example a 45-minute booking at 15 minutes
     * spans 3 cells, so it must stay positive.
     */
    private int intervalTime = 15;

    private String appointTime = "";
    private String wheelViewText1 = "";
    private String wheelViewText2 = "";
    private String wheelViewText3 = "";
    private String wheelViewNeedText3 = "";
    /*更改中的预约id*/
    private String updateBookingId;
    /**
     * Duration of the latest copy; when the source duration is null the previous value is reused.
     */
    private int bookDuration;

    /**
     * Receives the long-pressed cell once per slot it covers.
     */
    private List<Cell> cellTestList = new ArrayList<>();

    /**
     * Long press on a slot, not consumed in copy mode. For a booked cell (status 1) in the doctor
     * tab it remembers the cell in newCell and updateBookingId and shows a three-entry list dialog
     * whose index 0 starts copy mode, 1 cancels the booking with a reason and 2 opens a forced
     * booking; other statuses only consume the press.
     */
    private View.OnLongClickListener blockLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (isCopyFlag) {
                return false;
            }
            final Cell cell = (Cell) view.getTag();
            // newCell keeps the pressed cell after this callback ends; the copy path and the
            // booking-cancel reply read it.
            newCell = (Cell) view.getTag();
            String[] strings = {"拷贝", "删除", "强制预约"};
            // For force-flag cells the first entry gets an empty label, and index 0 is ignored for
            // them below.
            if (cell.isForceFlag) {
                strings = new String[]{"", "删除", "强制预约"};
            }
            BaseDialog.OnDlgListItemClickListener onDlgListItemClickListener = new BaseDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int index) {
                    // Starting a copy discards pending copies and marked targets from any earlier
                    // copy, then enters copy mode through refreshTopTitle.
                    if (index == 0) {
                        if (!cell.isForceFlag) {
                            if (myAppointInfos != null) {
                                myAppointInfos.clear();
                            }
                            if (targetCellList != null) {
                                targetCellList.clear();
                            }
                            refreshTopTitle(newCell);
                        }

                    } else if (index == 1) {
                        // Only the booking id and the reason are set on this object for the cancel
                        // request.
                        final MyAppointInfo appointInfo = new MyAppointInfo();
                        appointInfo.setId(cell.getBookingId());
                        AlertDialog.Builder builder = new AlertDialog.Builder(TableActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(TableActivity.this);
                        View inputView = inflater.inflate(R.layout.input_dialog, null);
                        builder.setTitle(R.string.enter_the_reason)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(inputView);
                        final EditText etCancelDesc = (EditText) inputView.findViewById(R.id.et_cancel_desc);
                        etCancelDesc.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Mirrors the text while typing; the confirm button then stores
                                // the trimmed text again.
                                appointInfo.setReason(s.toString());
                            }
                        });
                        builder.setPositiveButton(getResources().getText(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // An AlertDialog button closes the dialog after its
                                        // listener runs, so a blank reason shows a toast and sends
                                        // nothing, and the user must long-press again.
                                        String desc = etCancelDesc.getText().toString().trim();
                                        if (!TextUtils.isEmpty(desc)) {
                                            appointInfo.setReason(desc);
                                            MyEngine.singleton().getAppointMgr().requestBookingCancel(appointInfo);
                                        } else {
                                            Toast.makeText(TableActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(getResources().getText(R.string.cancel), null);
                        builder.show();
                    } else if (index == 2) {
                        // The forced-booking screen gets the cell, the force flag and the shown
                        // doctor's id.
                        Intent intent2 = new Intent(TableActivity.this, AppointAndOccupyActivity.class);
                        intent2.putExtra("key_cell_data", cell);
                        intent2.putExtra("force_appoint", true);
                        intent2.putExtra("key_doctor_id", checkedDoctorId);
                        startActivity(intent2);
                    }
                }
            };

            // updateBookingId is set before the dialog shows, so the next bookings reply resets
            // this booking's cells to status 0 even if the user dismisses the dialog.
            if (cell.getStatus() == 1) {
                updateBookingId = cell.getBookingId();
                /*是我的预约*/
                if (mRb1.isChecked()) {

                    BaseDialog.showListDialog(TableActivity.this, "", strings, true, onDlgListItemClickListener);

                    // appointDuration must be a numeric string. The local name hides the field, so
                    // the divisor is written as TableActivity.this.intervalTime; for 30 minutes at
                    // 15 this gives 2.
                    String intervalTime = newCell.getAppointDuration();
                    timeCount = Integer.parseInt(intervalTime) / TableActivity.this.intervalTime;
                    for (int i = 0; i < timeCount; i++) {
                        cellTestList.add(newCell);
                    }
                }

            } else if (cell.getStatus() == 3) {
                /*坐席预约*/
                mRb1.isChecked();
            }

            return true;
        }
    };

    private int timeCount;

    /**
     * Set by the check listener when switching to the doctor tab; the doctor tab's click listener
     * reads and clears it.
     */
    private boolean isChange;

    /**
     * Slot tap; xPosition indexes the row lists and yPosition the slot within the row. In copy
     * mode it validates and marks or unmarks a copy target; on a force-flag cell it lists the
     * overlapping bookings; otherwise it opens the add, change-booking or change-occupancy screen
     * for the cell's status.
     */
    CustomAdapter.OnCellItemClickListener cellItemClickListener = new CustomAdapter.OnCellItemClickListener() {
        @Override
        public void onCellItemClick(View view, int xPosition, int yPosition) {

            // The source of a copy is the cell long-pressed last, not the tapped one.
            Cell newCell = TableActivity.this.newCell;
            // A fresh booking object on every tap, so each copy target gets its own entry.
            MyAppointInfo = new MyAppointInfo();

            final Cell cell = (Cell) view.getTag();
            clickUpdateCell = (Cell) view.getTag();
            // The tapped cell as the adapter holds it; after the slot loop below it points at the
            // last slot the copy would cover.
            Cell currCell = customAdapter.getMajorItem(xPosition, yPosition);

            if (isCopyFlag) {
                // The source duration in minutes as a string; every slot count in this branch is
                // that value divided by intervalTime.
                String durations = newCell.getAppointDuration();
                // A non-free tapped slot is rejected with a message picked by status: 1 and slots
                // already marked for a copy count as booked, 4 as occupied, 3 gets the
                // already-booked tip and any other status the cannot-book tip.
                if (cell.getStatus() != 0) {
                    if (cell.getStatus() == 1) {
                        Toast.makeText(TableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (currCell.isPreparingCopy) {
                        Toast.makeText(TableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (cell.getStatus() == 4) {
                        Toast.makeText(TableActivity.this, "已占用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (cell.getStatus() == 3) {
                        Constant.showTipInfo(TableActivity.this, getString(R.string.already_booked));
                        return;
                    }
                    Constant.showTipInfo(TableActivity.this, getString(R.string.cannot_be_booked));
                    return;
                }

                // Every slot the copy would cover must be free, and their copy marks are collected
                // in order. For a 45-minute source at 15 minutes, slots y, y+1 and y+2 are
                // checked.
                List<Boolean> list = new ArrayList<>();
                int count = Integer.parseInt(durations) / intervalTime;
                for (int i = 0; i < count; i++) {
                    currCell = customAdapter.getMajorItem(xPosition, yPosition + i);
                    if (currCell.getStatus() != 0) {
                        Constant.showTipInfo(TableActivity.this, getString(R.string.cannot_be_booked));
                        return;
                    }
                    list.add(currCell.isPreparingCopy);
                }
                // Finds the cell with the same day and time as the last covered slot and rejects a
                // choice that only partly overlaps a pending copy: some covered slots marked and
                // some not, while the first or the last is marked. A choice whose slots are all
                // marked passes on to the unmark step.
                for (List<Cell> cellList : cells) {
                    for (Cell cell2 : cellList) {

                        if (cell2.getDay().equals(currCell.getDay())) {
                            if (cell2.getTime().equals(currCell.getTime())) {
                                if (cell2.getStatus() == 0) {
                                    /*预约*/
                                    if (list.get(0) && list.contains(false) && list.contains(true)) {
                                        Constant.showTipInfo(TableActivity.this, getString(R.string.cannot_be_booked));
                                        return;
                                    }

                                    if (currCell.isPreparingCopy && list.contains(false) && list.contains(true)) {
                                        Constant.showTipInfo(TableActivity.this, getString(R.string.cannot_be_booked));
                                        return;
                                    }
                                } else if (cell2.getStatus() == 1) {
                                    /*有预约*/
                                    Constant.showTipInfo(TableActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                } else {
                                    if (currCell.isPreparingCopy) {
                                        Constant.showTipInfo(TableActivity.this, getString(R.string.cannot_be_booked));
                                        return;
                                    }
                                    if (cell2.getStatus() == 4) {
                                        Constant.showTipInfo(TableActivity.this, getString(R.string.already_booked));
                                        return;
                                    } else if (cell2.getStatus() == 3) {
                                        Constant.showTipInfo(TableActivity.this, getString(R.string.already_booked));
                                        return;
                                    }

                                    Constant.showTipInfo(TableActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                }
                            }
                        }

                    }
                }

                // Number of slots the copy spans; 0 when the source has no duration.
                int d = 0;
                if (durations != null) {
                    d = Integer.parseInt(durations) / intervalTime;
                }

                /*再次点击已选位置，取消复制*/
                if (currCell.isPreparingCopy) {
                    // Unmarks the d slots starting at the tapped one and drops each pending copy
                    // whose day and start time, written as HH:mm plus ":00", match one of them.
                    Cell currCell1 = null;
                    targetCancelCellList.clear();
                    for (int i = 0; i < d; i++) {
                        currCell1 = customAdapter.getMajorItem(xPosition, yPosition + i);
                        currCell1.isPreparingCopy = false;
                        currCell1.isFirst = false;
                        targetCancelCellList.add(currCell1);
                        customAdapter.notifyDataSetChanged();
                    }
                    if (targetCancelCellList != null && targetCancelCellList.size() > 0) {
                        for (int k = 0; k < targetCancelCellList.size(); k++) {
                            Cell cancelCell = targetCancelCellList.get(k);
                            for (int l = 0; l < myAppointInfos.size(); l++) {
                                MyAppointInfo appointInfo = myAppointInfos.get(l);
                                if (cancelCell.getDay().equals(appointInfo.getBookDay())
                                        && (cancelCell.getTime() + ":00").equals(appointInfo.getBookStartTime())) {
                                    myAppointInfos.remove(l);
                                    // Stepping back keeps the loop on the entry that moved into
                                    // the removed index.
                                    l--;
                                }
                            }
                        }
                    }
                    return;
                }

                /*备注信息*/
                String desc = newCell.getDescr();
                /*复制appoint info id为空*/
                if (!TextUtils.isEmpty(desc)) {
                    MyAppointInfo.setDescr(desc);
                }
                // The copy is sent as a new booking: an empty info id, the source's patient,
                // doctor, duration, note and type, and the tapped slot's day and start time.
                MyAppointInfo.setAppointInfoId("");
                MyAppointInfo.setUserId(newCell.getUserId());
                MyAppointInfo.setDoctorId(newCell.getDoctorId());
                MyAppointInfo.setServiceDuration(Integer.valueOf(durations));
                String name = newCell.getMemberName();
                UserInfo userInfo = new UserInfo();
                userInfo.setName(name);
                String memberPatientUid = newCell.getPatientUid();
                userInfo.setUid(memberPatientUid);
                MyAppointInfo.setUserInfo(userInfo);
                MyAppointInfo.setBookDay(cell.getDay());
                String time = cell.getTime();
                // Start times are sent as HH:mm:ss, and the unmark step compares in the same form.
                MyAppointInfo.setBookStartTime(time + ":00");
                if (durations != null) {
                    bookDuration = Integer.parseInt(durations);
                }
                MyAppointInfo.setBookDuration(bookDuration);
                MyAppointInfo.setType(newCell.getPatientType());

                if (!TextUtils.isEmpty(desc)) {
                    newCell.setDescr(desc);
                }

                // Only the last covered slot gets the source's booking details here; the loop
                // below only sets the marks and range flags.
                currCell.setIntervalTime(bookDuration);
                currCell.setUserId(newCell.getUserId());
                currCell.setDoctorId(newCell.getDoctorId());
                currCell.setBookingItemInfoList(newCell.getBookingItemInfoList());
                currCell.setAppointDuration(durations);
                currCell.setMemberName(newCell.getMemberName());
                currCell.setPatientUid(newCell.getPatientUid());

                // Marks each covered slot; the first gets isFirst and the rest get isLast, so a
                // 3-slot copy yields isFirst, isLast, isLast. Each marked slot is also kept in
                // targetCellList.
                for (int i = 0; i < d; i++) {
                    Cell targetCell = customAdapter.getMajorItem(xPosition, yPosition + i);

                    if (i == 0) {
                        targetCell.isFirst = true;
                        targetCell.isLast = false;
                    } else {
                        targetCell.isFirst = false;
                        targetCell.isLast = true;
                    }
                    targetCell.isPreparingCopy = true;
                    targetCellList.add(targetCell);
                    customAdapter.notifyDataSetChanged();
                }

                // An entry equal to one already pending is removed instead of added, so the list
                // holds at most one copy of it.
                if (!myAppointInfos.contains(MyAppointInfo)) {
                    myAppointInfos.add(MyAppointInfo);
                } else {
                    myAppointInfos.remove(MyAppointInfo);
                }

                return;
            }

            // Force-flag slots hold overlapping bookings; every booking in mMyAppointInfoList
            // whose info id equals the tapped slot's overlap id is shown in a popup, and nothing
            // opens when none match.
            if (cell.isForceFlag) {
                List<MyAppointInfo> list = new ArrayList<>();
                Cell firstForceFlagCell = customAdapter.getMajorItem(xPosition, yPosition);
                String bookingOverLapId = firstForceFlagCell.getBookingOverlapId();
                List<Cell> cellList = cells.get(xPosition);
                Cell cell1;
                boolean isFirst = false;
                MyAppointInfo myAppointInfo;
                if (cellList != null && cellList.size() > 0) {
                    for (int i = 0; i < cellList.size(); i++) {
                        cell1 = cellList.get(i);
                        String overLapId = cell1.getBookingOverlapId();
                        if (!TextUtils.isEmpty(overLapId) && overLapId.equals(bookingOverLapId)) {
                            isFirst = cell1.isFirst;
                        }
                    }
                    for (int i = 0; i < mMyAppointInfoList.size(); i++) {
                        myAppointInfo = mMyAppointInfoList.get(i);
                        if (bookingOverLapId.equals(myAppointInfo.getAppointInfoId())) {
                            list.add(myAppointInfo);
                        }
                    }

                }

                if (list.size() > 0) {
                    showForceAppointList(view, list);
                }


            } else {
                /*跳转预约、更改预约*/
                Intent intent = null;
                if (cell != null) {
                    // Free slots open a new booking: the member-tab screen with the member flag,
                    // or the combined booking-and-occupancy screen in the doctor tab.
                    if (cell.getStatus() == 0) {
                        if (mRb2.isChecked()) {
                            intent = new Intent(TableActivity.this, AddBookingActivity.class);
                            intent.putExtra("member_appoint", true);
                        } else {
                            intent = new Intent(TableActivity.this, AppointAndOccupyActivity.class);
                        }
                        intent.putExtra("key_cell_data", cell);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                    }
                    /*更改预约*/
                    else if (cell.getStatus() == 1) {
                        // Changing a booking or occupancy records its id in updateBookingId, so
                        // the next reply resets the old cells to free before the changed data is
                        // shown.
                        intent = new Intent(TableActivity.this, AddBookingActivity.class);
                        if (mRb2.isChecked()) {
                            intent.putExtra("member_appoint", true);
                        }
                        intent.putExtra("key_update_appoint", true);
                        intent.putExtra("key_cell_data", cell);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        updateBookingId = cell.getBookingId();
                    }
                    /*更改占用*/
                    else if (cell.getStatus() == 4) {

                        intent = new Intent(TableActivity.this, AddOccupyActivity.class);
                        intent.putExtra("key_update_appoint", true);
                        intent.putExtra("key_cell_data", cell);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        updateBookingId = cell.getBookingId();
                    } else if (cell.getStatus() == 3) {
                        Constant.showTipInfo(TableActivity.this, getString(R.string.already_booked));
                    } else {
                        Constant.showTipInfo(TableActivity.this, getString(R.string.cannot_be_booked));
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }


        }
    };

    /**
     * Scratch list reused by the unmark step.
     */
    List<Cell> targetCancelCellList = new ArrayList<>();

    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so messages are handled on that thread, where the bar's view can be removed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Removes the top bar that was added after a successful copy. The bar belongs to this
            // screen's window, so it is already gone if the screen was closed in the meantime.
            if (msg.what == TIPS_COPY_SUCCESS) {
                if (wManager != null && topView != null && topView.isAttachedToWindow()) {
                    wManager.removeView(topView);
                }
            }
        }
    };

    /**
     * Posted one second after the bar is shown; it only sends the removal message.
     */
    Runnable tipsCopySuccess = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = TIPS_COPY_SUCCESS;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Holds the choices of the open copy-day popup; handleSelectLogic replaces it with a fresh
     * object each time the popup is built, and the popup's confirm button sends it.
     */
    BookingParam bookingParam = new BookingParam();

    @Override
    public void onRegisterMsgReceiver() {

        // Replies on these two paths only close the wait dialog.
        registerMsgReceiver("/user/hospital/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {

                    ListRes dataReq = (ListRes) msg.obj;

                }
            }
        });

        registerMsgReceiver("/user/signed/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    ListRes dataReq = (ListRes) msg.obj;

                }
            }
        });

        // Fills the picker list on success; errors are shown and close the wait dialog.
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    updateDoctorList();
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        // Without working hours or any schedule day the old grid stays and a toast is shown.
        // Otherwise the titles and cells are rebuilt in order, since genCellData needs both title
        // lists and the column builder sets intervalTime for later slot counts, then the grid is
        // shown at once and bookings and occupancies are requested for the same doctor.
        registerMsgReceiver("/schedule/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {

                    mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
                    mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();
                    if (mWorkRestInfo == null || mSchedulesInfoList == null || mSchedulesInfoList.size() == 0) {
                        hideWaitDialog();
                        Toast.makeText(TableActivity.this, "无排班信息", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    rowTitles = new ArrayList<>();
                    updateRowTitle(mSchedulesInfoList, rowTitles);

                    columnTitles = new ArrayList<>();
                    updateColumnTitle(mWorkRestInfo, columnTitles);

                    cells = genCellData(mSchedulesInfoList, rowTitles, columnTitles);

                    updateData(rowTitles, columnTitles, cells, serviceDurations);

                    // Each of the two replies re-sends the grid when it arrives.
                    MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);

                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        // Acts only when AppManager reports this screen as the current activity; a reply that
        // arrives while another screen is on top is dropped.
        registerMsgReceiver(CommonAPI.API_BOOKING_DOCTOR_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                AppManager manager = AppManager.getInstance();
                Activity activity = manager.currentActivity();
                if (activity instanceof TableActivity) {
                    if (BaseActivity.isMsgOK(msg)) {
                        mMyAppointInfoList = MyEngine.singleton().getAppointMgr().getAppointInfoList();
                        // updateCellAppoint resets the cells of the booking being changed; then
                        // per-row totals are rebuilt into a fresh list before the grid is re-sent.
                        updateCellAppoint(mMyAppointInfoList, rowTitles, columnTitles, cells, false);
                        serviceDurations = new ArrayList<>();
                        refreshCellBottom(cells, serviceDurations);
                        updateData(rowTitles, columnTitles, cells, serviceDurations);

                    } else if (BaseActivity.isMsgError(msg)) {
                        Constant.showError(TableActivity.this, msg);
                        hideWaitDialog();
                    }
                }
            }
        });

        // On success the bar is added to the window and its removal is posted for one second
        // later, then the current tab's data is requested again; on failure the server's
        // description is shown.
        registerMsgReceiver("/booking/copy", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    wManager.addView(topView, mParams);
                    mHandler.postDelayed(tipsCopySuccess, 1000);
                    /*复制成功后，刷新界面*/
                    if (isMemberAppoint) {
                        String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                        MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
                    } else {
                        MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String descr = baseRes.getDescr();
                        Toast.makeText(TableActivity.this, descr, Toast.LENGTH_LONG).show();
                    }
                    hideWaitDialog();
                }
            }
        });

        // On success the current tab is reloaded; on failure the copy marks on every target are
        // cleared so the grid shows the slots as before. The wait dialog closes in both cases.
        registerMsgReceiver(CommonAPI.API_BOOKING_ADD_BATCH, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                        MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
                    } else {
                        MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);
                    }
                    if (copyCellDataList != null && copyCellDataList.size() > 1) {
                        for (int i = 0; i < copyCellDataList.size(); i++) {
                            Cell cell = copyCellDataList.get(i);
                            cell.isCopyAppointStatus = false;
                            cell.isPreparingCopy = false;
                        }
                    }

                } else if (BaseActivity.isMsgError(msg)) {
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String descr = baseRes.getDescr();
                        Toast.makeText(TableActivity.this, descr, Toast.LENGTH_LONG).show();
                    }

                    if (targetCellList != null && targetCellList.size() > 0) {
                        for (int i = 0; i < targetCellList.size(); i++) {
                            Cell cell = targetCellList.get(i);
                            cell.isPreparingCopy = false;
                            customAdapter.notifyDataSetChanged();
                        }
                    }
                }
                hideWaitDialog();

            }
        });

        // On success the booking screens are closed, first through the activity found by
        // AppManager and then through finishActivity for both screen classes, and the tab that was
        // showing is reloaded according to its member type.
        registerMsgReceiver(CommonAPI.API_BOOKING_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    AppManager manager = AppManager.getInstance();
                    Activity activity = manager.getActivity(AddBookingActivity.class);
                    if (activity != null) {
                        activity.finish();
                    }
                    manager.finishActivity(AddBookingActivity.class);
                    manager.finishActivity(AppointAndOccupyActivity.class);
                    if (isMemberAppoint) {
                        if (memberType == 1) {
                            String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                            MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
                        } else if (memberType == 2) {
                            MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateday);
                        }
                    } else {
                        MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);
                    }

                } else if (isMsgError(msg)) {
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String descr = baseRes.getDescr();
                        String status = baseRes.getStatus();
                        if (isMemberAppoint) {
                            if (!TextUtils.isEmpty(descr)) {
                                Toast.makeText(TableActivity.this, descr, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // In the doctor tab, replies with either of these two status codes
                            // show no toast; any other error shows its description when it has
                            // one. The status must be non-null here.
                            if (!status.equals("E31012") && !status.equals("E31008")) {
                                if (!TextUtils.isEmpty(descr)) {
                                    Toast.makeText(TableActivity.this, descr, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    hideWaitDialog();
                }
            }
        });

        // In the doctor tab the slots of the changed booking lose their copy marks, with only the
        // first keeping isFirst, before the nearest bookings are requested again. The slot count
        // comes from clickUpdateCell, so it must be the cell whose change screen produced this
        // reply.
        registerMsgReceiver(CommonAPI.API_BOOKING_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        if (memberType == 1) {
                            String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                            MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
                        } else if (memberType == 2) {
                            MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateday);
                        }
                    } else {
                        int d = Integer.parseInt(clickUpdateCell.getAppointDuration()) / intervalTime;
                        Cell clickedCell;
                        for (int i = 0; i < d; i++) {
                            clickedCell = customAdapter.getMajorItem(clickUpdateCell.xPosition, clickUpdateCell.yPosition + i);
                            clickedCell.isPreparingCopy = false;
                            if (i == 0) {
                                clickedCell.isFirst = true;
                                clickedCell.setFirst(true);
                            } else {
                                clickedCell.isFirst = false;
                                clickedCell.setFirst(false);
                            }
                            customAdapter.notifyDataSetChanged();
                        }
                        MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);

                    }
                } else if (isMsgError(msg)) {
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String descr = baseRes.getDescr();
                        Toast.makeText(TableActivity.this, descr, Toast.LENGTH_LONG).show();
                    }
                    hideWaitDialog();
                }
            }
        });

        // In the doctor tab an occupancy change reloads both the occupancy list and the nearest
        // occupancies; errors are shown from the error code in the message data.
        registerMsgReceiver("/occupancy/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        if (memberType == 1) {
                            String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                            MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
                        } else if (memberType == 2) {
                            MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateday);
                        }
                    } else {
                        MyEngine.singleton().getAppointMgr().requestOccupancyInfoShow(checkedDoctorId);
                        MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, errorCode, 0);
                    hideWaitDialog();
                }
            }
        });

        // In the doctor tab the slots of newCell, the cell long-pressed to open the cancel dialog,
        // lose their copy, first and force flags when such a cell exists, before bookings are
        // reloaded.
        registerMsgReceiver("/booking/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        if (memberType == 1) {
                            String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                            MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
                        } else if (memberType == 2) {
                            MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateday);
                        }
                    } else {
                        if (newCell != null) {
                            int s = Integer.parseInt(newCell.getAppointDuration());
                            int a = 0;
                            int d = s / intervalTime;
                            while (a < d) {
                                Cell cell = customAdapter.getMajorItem(newCell.xPosition, newCell.yPosition + a);
                                cell.isPreparingCopy = false;
                                cell.isFirst = false;
                                cell.isForceFlag = false;
                                customAdapter.notifyDataSetChanged();
                                a++;
                            }
                        }

                        MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);
                    }
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(TableActivity.this, msg);
                }
            }
        });

        // Adding or cancelling an occupancy reloads only the nearest occupancies, whose reply
        // re-marks the grid.
        registerMsgReceiver("/occupancy/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, errorCode, 0);
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/occupancy/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(TableActivity.this, errorCode, 0);
                }
            }
        });

        // Applies occupancies to the doctor grid and re-sends it; an exception while marking is
        // logged and the wait dialog closed so the screen is not left waiting.
        registerMsgReceiver("/occupancy/doctor/nearest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {

                if (BaseActivity.isMsgOK(msg)) {
                    try {
                        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
                        updateCellOccupancy();
                        updateData(rowTitles, columnTitles, cells, serviceDurations);
                    } catch (Exception e) {
                        Log.e("request_booking", e.toString());
                        hideWaitDialog();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        // Fills the member grid from the own-patient bookings: resets the cells of the booking
        // being changed, rebuilds per-row totals and shows rowTitlesMe with cellsMe.
        registerMsgReceiver(CommonAPI.API_BOOKING_USER_DAY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    List<MyAppointInfo> myUserBookingList = MyEngine.singleton().getAppointMgr().getMyUserBookingList();
                    updateCellAppoint(myUserBookingList, rowTitlesMe, columnTitles, cellsMe, true);
                    serviceDurationsMe = new ArrayList<>();
                    refreshCellBottom(cellsMe, serviceDurationsMe);
                    updateData(rowTitlesMe, columnTitles, cellsMe, serviceDurationsMe);
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        // Same as the own-patient reply, for the hospital-user bookings.
        registerMsgReceiver(CommonAPI.API_BOOKING_HOSPITAL_USER_DAY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    List<MyAppointInfo> hospitalUserBookingList = MyEngine.singleton().getAppointMgr().getHospitalUserBookingList();
                    updateCellAppoint(hospitalUserBookingList, rowTitlesMe, columnTitles, cellsMe, true);
                    serviceDurationsMe = new ArrayList<>();
                    refreshCellBottom(cellsMe, serviceDurationsMe);
                    updateData(rowTitlesMe, columnTitles, cellsMe, serviceDurationsMe);
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

    }

    /**
     * Opens a year-month-day picker starting at the member tab's current day; picking a day stores
     * it in both forms, rebuilds the member rows and cells and requests that day's bookings for
     * the member type passed in.
     */
    private void showDatePickerView(final int memberType) {

        Calendar selectedDate = Calendar.getInstance();
        try {
            Date date = dayFormatDay.parse(myUserDateday);
            selectedDate.setTime(date);
        } catch (Exception e) {
            Date date = new Date();
            selectedDate.setTime(date);
        }

        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                myUserDate = dayFormatDayMyUser.format(date);
                myUserDateday = dayFormatDay.format(date);
                pvTime.dismiss();

                rowTitlesMe = new ArrayList<>();
                updateRowTitleMe(rowTitlesMe, memberType);
                cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
                if (memberType == 1) {
                    String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                    MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
                } else if (memberType == 2) {
                    MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateday);
                }
            }
        })
                .setLayoutRes(R.layout.popwindow_date_select, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The custom layout's confirm button hands the picked date to
                                // onTimeSelect through returnData.
                                pvTime.returnData();
                            }
                        });

                    }
                })
                //只显示年月日
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(selectedDate)
                .setLabel("", "", "", "", "", "")
                .build();

        pvTime.show();
    }

    /**
     * Flattens departments into picker entries. Each department adds a TYPE_TITLE entry with an
     * empty doctor id, then one TYPE_VALUE entry per doctor; departments of 2 and 1 doctors give
     * title, doctor, doctor, title, doctor. Null departments and doctors are skipped, and a null
     * or empty department list leaves an empty list.
     */
    private void updateDoctorList() {

        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
        mDepDoctorItems = new ArrayList<>();
        if (deptInfoList != null && deptInfoList.size() != 0) {
            for (int i = 0; i < deptInfoList.size(); i++) {
                DeptInfo deptInfo = deptInfoList.get(i);
                if (deptInfo != null) {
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
        }
    }

    //    切换时使用
    private void updateData(List<RowTitle> rowTitles, List<ColumnTitle> columnTitles, List<List<Cell>> cells, List<Integer> serviceDurations) {
        // Tries through reflection to set Choreographer's static skipped-frame warning limit to 1
        // on every call; the object argument is ignored for a static field, and if the field
        // cannot be found or written the Throwable is printed and the update continues.
        try {

            Field field = Choreographer.class.getDeclaredField("SKIPPED_FRAME_WARNING_LIMIT");
            field.setAccessible(true);
            field.set(Choreographer.class, 1);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The two log lines bracket setAllData with wall-clock milliseconds to time the adapter
        // update.
        Log.d("TableActivity", "System.nanoTime()1: " + System.currentTimeMillis());
        // setAllData takes columns first and rows second; the hideWaitDialog after it closes the
        // dialog opened by the request that led here.
        customAdapter.setAllData(columnTitles, rowTitles, cells);
        Log.d("TableActivity", "System.nanoTime()2: " + System.currentTimeMillis());
        hideWaitDialog();
    }

    /**
     * Builds the day-copy popup from the bottom with the background dimmed; isShow controls the
     * doctor-choice section, and the passed day becomes the copy day.
     */
    private void showCopyAppointPopWindow(View view, String dateString, boolean isShow) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow_copy_appoint_layout, null);

        LinearLayout llSelectCopy = (LinearLayout) contentView.findViewById(R.id.ll_select_copy_doctor);
        if (isShow) {
            llSelectCopy.setVisibility(View.VISIBLE);
        } else {
            llSelectCopy.setVisibility(View.GONE);
        }
        handleSelectLogic(contentView, dateString);
        // size(-1, -2) are MATCH_PARENT width and WRAP_CONTENT height.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView)
                .enableBackgroundDark(true).setBgDarkAlpha(0.7f).size(-1, -2)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                }).create().showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Wires the copy-day popup to a fresh bookingParam. Cancel closes the popup; confirm requires
     * at least one target day and a copy type, sends the copy request and closes the popup, while
     * a missing choice only shows a tip and leaves the popup open.
     */
    private void handleSelectLogic(View contentView, final String currDateString) {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:

                        if (mCustomPopWindow != null) {
                            if (mCustomPopWindow.isShow()) {
                                mCustomPopWindow.dissmiss();
                            }
                        }
                        break;
                    case R.id.tv_confirm:
                        //向后台提交数据
                        String[] days = bookingParam.getTargetDays();
                        if (days == null || days.length == 0) {
                            Constant.showTipInfo(TableActivity.this, "请选择目标日期");
                            return;
                        }
                        if (bookingParam.getCopyType() == null) {
                            Constant.showTipInfo(TableActivity.this, "请选择复制参数");
                            return;
                        }
                        MyEngine.singleton().getAppointMgr().requestBookingCopy(bookingParam);
                        if (mCustomPopWindow != null) {
                        if (mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
        };

        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tvConfirm.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);

        /*复制参数 NOCONFLICT"*/
        bookingParam = new BookingParam();
        // The copy type stays null until the checked radio button changes, so confirm rejects a
        // popup where no choice was made.
        bookingParam.setCopyDay(currDateString);
        bookingParam.setDoctorId(checkedDoctorId);
        RadioGroup rgCopyType = (RadioGroup) contentView.findViewById(R.id.rg_group_params);
        RadioButton rbLeft = (RadioButton) contentView.findViewById(R.id.rb_left_param);
        RadioButton rbRight = (RadioButton) contentView.findViewById(R.id.rb_right_param);

        rgCopyType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_left_param:
                        // The left button selects the NOCONFLICT copy type and the right one
                        // MERGE.
                        bookingParam.setCopyType(BizConsts.BookingCopyTypeEnum.NOCONFLICT.getValue());
                        break;
                    case R.id.rb_right_param:
                        bookingParam.setCopyType(BizConsts.BookingCopyTypeEnum.MERGE.getValue());
                        break;
                }
            }
        });

        TextView tvCurrDate = (TextView) contentView.findViewById(R.id.tv_current_date);
        // Characters 5 to 9 of a yyyy-MM-dd string are its MM-dd part; the day string must be at
        // least 10 characters long.
        tvCurrDate.setText("当前日期 "+currDateString.substring(5, 10));

        /*选择日期*/
        final List<String> selectDataList = new ArrayList<>();
        Date date = null;
        try {
            // date stays null when parsing fails, and that null goes into the date-list call
            // below.
            date = DateUtils.stringToDate(currDateString, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateUtils.getFutureDate();
        // The date choices are the list DateUtils returns for the copy day and a count of 10,
        // shown five per row.
        final List<String> dateList = DateUtils.getFutureFewDate(date, 10);
        for (int i = 0; i < dateList.size(); i++) {
            String s = dateList.get(i);
            Log.d("TableActivity", s);
        }
        RecyclerView recyclerViewDate = (RecyclerView) contentView.findViewById(R.id.id_recycler_date_list);

        final CopyAppointAdapter adapter = new CopyAppointAdapter(TableActivity.this, dateList, mSchedulesInfoList);
        recyclerViewDate.setLayoutManager(new GridLayoutManager(TableActivity.this, 5));
        recyclerViewDate.setAdapter(adapter);
        adapter.setOnDateItemClickListener(new CopyAppointAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDateItemClick(int pos) {
                // Tapping a date flips its selected state in the adapter's mSelectedPositions and
                // adds or removes the date in selectDataList, which keeps tap order; the
                // target-day array is rebuilt from that list after every tap.
                if (!adapter.mSelectedPositions.get(pos)) {
                    //选中
                    adapter.mSelectedPositions.put(pos, true);
                    adapter.notifyItemChanged(pos);  //刷新当前位置的item
                    selectDataList.add(dateList.get(pos));
                } else {
                    adapter.mSelectedPositions.put(pos, false);
                    adapter.notifyItemChanged(pos);
                    selectDataList.remove(dateList.get(pos));
                }
                String[] dates = new String[selectDataList.size()];
                dates = selectDataList.toArray(dates);
                bookingParam.setTargetDays(dates);
            }
        });

    }

    /**
     * Enters copy mode and shows the copy bar, re-attaching its two button listeners each time.
     * Cancel clears the copy marks on the targets and leaves the mode; confirm sends every pending
     * copy in one batch-add request and leaves the mode, and the batch-add reply then reloads or
     * clears the marks.
     */
    private void refreshTopTitle(Cell cell) {
        isCopyFlag = true;
        mCopyAppointTitleLayout.setVisibility(View.VISIBLE);

        tvCancelCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TableActivity.this, R.string.cancel_copy_appoint, Toast.LENGTH_SHORT).show();
                mCopyAppointTitleLayout.setVisibility(View.GONE);

                // The cancel path keeps targetCellList and myAppointInfos; they are emptied when
                // the next copy starts.
                if (targetCellList != null && targetCellList.size() > 0) {
                    for (int i = 0; i < targetCellList.size(); i++) {
                        Cell cell = targetCellList.get(i);
                        cell.isPreparingCopy = false;
                        customAdapter.notifyDataSetChanged();
                    }
                }
                customAdapter.notifyDataSetChanged();
                isCopyFlag = false;
            }
        });
        tvConfirmCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                MyEngine.singleton().getAppointMgr().requestBookingBatchAdd(myAppointInfos);
                showWaitDialog();
                isCopyFlag = false;
            }
        });

    }

    /**
     * Shows the overlapping-bookings list centered at 300 by 420 dp, focusable, with the close
     * icon dismissing it.
     */
    private void showForceAppointList(View view, List<MyAppointInfo> forceAppointInfos) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_appoint_select_list, null);
        handleForceAppointList(contentView, forceAppointInfos);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView)
                .setBgDarkAlpha(0.7f).enableBackgroundDark(true)
                .size(DisplayUtil.dip2px(this, 300), DisplayUtil.dip2px(this, 420))
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                }).setAnimationStyle(R.style.bottomAnimation).setFocusable(true).create().showAtLocation(view, Gravity.CENTER, 0, 0);
        ImageView ivTitleClose = (ImageView) contentView.findViewById(R.id.iv_title_close);
        ivTitleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null) {
                    if (mCustomPopWindow.isShow()) {
                        mCustomPopWindow.dissmiss();
                    }
                }
            }
        });

    }

    /**
     * Item taps build one Cell from the chosen booking and open its change screen with the shown
     * doctor.
     */
    private void handleForceAppointList(View view, List<MyAppointInfo> forceAppointInfos) {

        final ForceAppointInfoAdapter forceAppointInfoAdapter = new ForceAppointInfoAdapter(this, null);
        RecyclerView rvAppointList = (RecyclerView) view.findViewById(R.id.rl_appoint_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAppointList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.dotted_line));
        rvAppointList.addItemDecoration(dividerItemDecoration);
        rvAppointList.setAdapter(forceAppointInfoAdapter);

        forceAppointInfoAdapter.setOnItemClickListener(new ForceAppointInfoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, MyAppointInfoNew myAppointInfo) {
                // d is the booking's slot count. Every pass of the loop below writes the same
                // Cell, so the result is that Cell with setFirst(true) when d is at least 1 and
                // setLast(true) from the final pass; for d of 0 it keeps only its constructed
                // state.
                int d = myAppointInfo.getDuration() / intervalTime;
                Cell cell = new Cell();
                for (int i = 0; i < d; i++) {
                    Integer firstFlag = myAppointInfo.getFirstFlag();
                    if (firstFlag != null) {
                        cell.setFirstFlag(firstFlag);
                    }
                    cell.isForceFlag = true;
                    cell.setStatus(1);
                    cell.setAppointDuration("" + myAppointInfo.getDuration());
                    cell.setBookingOverlapId(myAppointInfo.getAppointInfoId());
                    cell.setDay(myAppointInfo.getDay());
                    cell.setDoctorId(myAppointInfo.getDoctorId());
                    String startTime = myAppointInfo.getStartTime();
                    // The first five characters of the start time are its HH:mm part; the start
                    // time must not be null.
                    String time = startTime.substring(0, 5);
                    cell.setBeginTime(time);
                    cell.setTime(time);
                    cell.setEndTime(myAppointInfo.getEndTime());
                    cell.setFirstFlag(myAppointInfo.getFirstFlag());
                    cell.setIntervalTime(myAppointInfo.getDuration());
                    cell.setBookingId(myAppointInfo.getId());
                    cell.setUserId(myAppointInfo.getUserId());
                    cell.setDescr(myAppointInfo.getDescr());
                    cell.setAppointStatus(myAppointInfo.getStatus());
                    cell.setDoctorName(myAppointInfo.getDoctorName());

                    UserInfo userInfo = myAppointInfo.getUserInfo();
                    if (userInfo != null) {
                        /*保存预约人姓名*/
                        String name = userInfo.getName();
                        cell.setMemberName(name);
                        cell.setPatientType(userInfo.getType());
                        String patientUid = userInfo.getUid();
                        cell.setPatientUid(patientUid);
                        String appointDuration = myAppointInfo.getDuration() + "";
                        cell.setAppointDuration(appointDuration);
                        cell.setPatientType(myAppointInfo.getType());
                        // With user info present the task info must be non-null, since its service
                        // duration and task items are read.
                        Integer duration = myAppointInfo.getTaskInfo().getServiceDuration();

                        if (duration != null) {
                            cell.setServiceDuration(duration);
                        }
                        if (patientUid == null) {
                            patientUid = "";
                        }

                        // The content text is name, units and patient uid on separate lines; units
                        // are the service duration divided by 15, so 45 minutes shows 3, and a
                        // missing duration shows 0.
                        cell.setContentInfo(name + " \n " + (duration != null ? duration / 15 : 0) + " U \n " + patientUid);

                        cell.setBookingItemInfoList(myAppointInfo.getTaskInfo().getTaskItemList());
                    }

                    if (i == 0) {
                        cell.setFirst(true);
                    }
                    if (i == (d - 1)) {
                        cell.setLast(true);
                    }

                }

                Intent intent = new Intent(TableActivity.this, AddBookingActivity.class);
                if (mRb2.isChecked()) {
                    intent.putExtra("member_appoint", true);
                }
                intent.putExtra("key_update_appoint", true);
                intent.putExtra("key_cell_data", cell);
                intent.putExtra("key_doctor_id", checkedDoctorId);
                // Recording the id lets the next bookings reply reset the old cells.
                updateBookingId = cell.getBookingId();
                startActivity(intent);

                if (mCustomPopWindow != null) {
                    if (mCustomPopWindow.isShow()) {
                        mCustomPopWindow.dissmiss();
                    }
                }
            }
        });


    }

    /*更新行头数据*/
    private void updateRowTitle(List<SchedulesInfo> schedulesInfoList, List<RowTitle> rowTitles) {
        // One row per schedule day, labelled with the week name from CalendarUtil, a line break
        // and the day of the month followed by 日, and keyed by the raw day string. A day string
        // that fails to parse is skipped, so rowTitles can hold fewer entries than the schedule
        // list.
        if (schedulesInfoList != null) {
            for (SchedulesInfo schedulesInfo : schedulesInfoList) {
                try {
                    RowTitle rowTitle = new RowTitle();
                    String dateString = schedulesInfo.getDay();
                    Date date = dayFormatDay.parse(dateString);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    CalendarUtil calendarUtil = new CalendarUtil();
                    String weekFromCalendarString = calendarUtil.getWeekFromCalendar(calendar);
                    String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
                    String title = weekFromCalendarString + "\n" + day + "日";
                    rowTitle.setDateValue(title);
                    rowTitle.setDateString(dateString);
                    rowTitles.add(rowTitle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*更新患者行头，集团化数据*/
    private void updateRowTitleMe(List<RowTitle> rowTitlesMe, int memberType) {
        // Member rows come from the user manager for the member type: type 1 asks for the
        // signed-in doctor's patients and reads the stored patient list, type 2 asks for hospital
        // users and reads the stored list. Each row shows the user's name and carries myUserDate
        // and the user id; any other type gives no rows.
        List<UserInfo> userDataList = null;
        String doctorID = MyEngine.singleton().getConfig().getDoctorID();
        if (memberType == 1) {
            MyEngine.singleton().getUserMgr().getPatientList(doctorID, 0, true, "");
            userDataList = MyEngine.singleton().getUserMgr().getPatientInfoDatas();
        } else if (memberType == 2) {
            MyEngine.singleton().getUserMgr().requestHospitalUserList();
            userDataList = MyEngine.singleton().getUserMgr().getAllHospitalUserList();
        }
        if (userDataList != null) {
            for (UserInfo userInfo : userDataList) {
                try {
                    RowTitle rowTitle = new RowTitle();
                    rowTitle.setDateValue(userInfo.getName());
                    rowTitle.setDateString(myUserDate);
                    rowTitle.setName(userInfo.getName());
                    rowTitle.setUserId(userInfo.getUserId());
                    rowTitlesMe.add(rowTitle);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds the slot columns from the morning start to the afternoon end in HH:mm, stepping by
     * the interval it also copies into intervalTime. For 08:00 to 09:00 at 15 minutes the columns
     * are 08:00, 08:15, 08:30 and 08:45; the end time gets no column. Missing work info or an
     * unparsable time gives no columns.
     */
    public void updateColumnTitle(WorkRestInfo workRestInfo, List<ColumnTitle> columnTitles) {
        String amStartTime = "";
        String pmEndTime = "";
        if (workRestInfo != null) {
            amStartTime = workRestInfo.getAmStartTime();
            pmEndTime = workRestInfo.getPmEndTime();
            intervalTime = workRestInfo.getIntervalTime();
        }

        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        Date date1;
        Date date2;
        try {
            date1 = timeFormat.parse(amStartTime);
            date2 = timeFormat.parse(pmEndTime);
            begin.setTime(date1);
            end.setTime(date2);
            // The loop needs a positive interval; a step of 0 would never move begin past end.
            while (begin.before(end)) {
                ColumnTitle columnTitle = new ColumnTitle();
                columnTitle.setTime(timeFormat.format(begin.getTime()));
                columnTitles.add(columnTitle);
                begin.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {
        }
    }

    /*根据数据，生成cell*/
    private List<List<Cell>> genCellData(List<SchedulesInfo> schedulesInfoList, List<RowTitle> rowTitles, List<ColumnTitle> columnTitles) {
        // Builds a full grid, one cell per row and slot, with day, time and the shown doctor. With
        // schedule data a slot is free (0) only inside its half-day period, start included and end
        // excluded; slots outside the period, in an empty half-day, on a row whose day differs
        // from the schedule entry at the same index, or that fail to parse get status 2. Without
        // schedule data every slot is free.
        List<List<Cell>> cells = new ArrayList<>();

        for (int xPos = 0; xPos < rowTitles.size(); xPos++) {
            List<Cell> rowList = new ArrayList<>();
            cells.add(rowList);
            for (int yPos = 0; yPos < columnTitles.size(); yPos++) {
                Cell cell = new Cell();
                RowTitle rowTitle = rowTitles.get(xPos);
                ColumnTitle columnTitle = columnTitles.get(yPos);
                cell.setDay(rowTitle.getDateString());
                cell.setTime(columnTitle.getTime());
                cell.setDoctorId(checkedDoctorId);
                /*状态 0、可预约 2、未排班*/
                if (schedulesInfoList != null && schedulesInfoList.size() > 0) {
                    SchedulesInfo schedulesInfo = schedulesInfoList.get(xPos);
                    boolean isWorkTime = false;
                    try {

                        int i = DateUtils.compareDay(dayFormatDay.parse(rowTitle.getDateString()), dayFormatDay.parse(schedulesInfo.getDay()));
                        if (i == 0) {
                            String amPeriodTime = schedulesInfo.getAmPeriodTime();  //上午
                            String pmPeriodTime = schedulesInfo.getPmPeriodTime();  //下午
                            String time= columnTitle.getTime();
                            Date currTimeDate= timeFormat.parse(time);

                            String[] splitTime = time.split(":");
                            int currHour = Integer.parseInt(splitTime[0]);
                            int currMin = Integer.parseInt(splitTime[1]);
                            // Slots before 12:00, and 12:00 itself, use the morning period; 12:15
                            // and later use the afternoon one.
                            if ((currHour<12)||(currHour==12&&currMin==0)) {
                                if (!TextUtils.isEmpty(amPeriodTime)) {
                                    // Periods are "start-end" in HH:mm. With a morning period of
                                    // 08:00 to 11:30, slot 11:15 is free and 11:30 is not, because
                                    // && binds tighter than ||, so the test reads after start and
                                    // before end, or equal to start.
                                    String startAmTime = amPeriodTime.split("-")[0];
                                    String endAmTime = amPeriodTime.split("-")[1];
                                    Date startAmTime1 = timeFormat.parse(startAmTime);
                                    Date endAmTime1 = timeFormat.parse(endAmTime);
                                    if (currTimeDate.after(startAmTime1) && currTimeDate.before(endAmTime1) || currTimeDate.equals(startAmTime1)) {
                                        cell.setStatus(0);
                                        isWorkTime = true;
                                    } else {
                                        isWorkTime = false;
                                    }
                                } else {
                                    // An empty period sets status 2 directly; isWorkTime is true
                                    // only so the check below does not set it again.
                                    cell.setStatus(2);
                                    isWorkTime = true;
                                }
                            } else {
                                if (TextUtils.isEmpty(pmPeriodTime)) {
                                    cell.setStatus(2);
                                    isWorkTime = true;
                                } else {
                                    String startPmTime = pmPeriodTime.split("-")[0];
                                    String endPmTime = pmPeriodTime.split("-")[1];
                                    Date startPmTimeDate = timeFormat.parse(startPmTime);
                                    Date endPmTimeDate = timeFormat.parse(endPmTime);
                                    if (currTimeDate.after(startPmTimeDate) && currTimeDate.before(endPmTimeDate) || currTimeDate.equals(startPmTimeDate)) {
                                        cell.setStatus(0);
                                        isWorkTime = true;
                                    } else {
                                        isWorkTime = false;
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        // A parse error hides the wait dialog and leaves isWorkTime false, so the
                        // slot gets status 2.
                        hideWaitDialog();

                    }
                    if (!isWorkTime) {
                        cell.setStatus(2);
                    }
                } else {
                    cell.setStatus(0);
                }

                rowList.add(cell);
            }
        }
        return cells;
    }

    /*生成患者日排班数据*/
    private List<List<Cell>> genCellDataMe(List<RowTitle> rowTitlesMe, List<ColumnTitle> columnTitles) {
        // Member-view grid: one cell per patient row and doctor-tab slot, with the row's
        // dateString (the MM.dd form), the slot time, the shown doctor and the row's user id;
        // status is left at the Cell default.
        List<List<Cell>> cells = new ArrayList<>();

        for (int xPos = 0; xPos < rowTitlesMe.size(); xPos++) {
            List<Cell> rowList = new ArrayList<>();
            cells.add(rowList);
            for (int yPos = 0; yPos < columnTitles.size(); yPos++) {
                Cell cell = new Cell();
                RowTitle rowTitle = rowTitlesMe.get(xPos);
                ColumnTitle columnTitle = columnTitles.get(yPos);
                cell.setDay(rowTitle.getDateString());
                cell.setTime(columnTitle.getTime());
                cell.setDoctorId(checkedDoctorId);
                cell.setUserId(rowTitle.getUserId());

                rowList.add(cell);
            }
        }
        return cells;
    }

    /**
     * Returns at once on a null or empty grid. When a booking is being changed, every cell
     * carrying its id returns to status 0 with its range flags cleared; the passed list is only
     * checked for null afterwards.
     */
    private void updateCellAppoint(List<MyAppointInfo> mAppointInfoList, List<RowTitle> rowTitles, List<ColumnTitle> columnTitles, List<List<Cell>> cells, boolean isMemberAppoint) {
        if (cells == null || cells.size() == 0) {
            return;
        }

        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> cellRow : cells) {
                for (Cell cell : cellRow) {
                    if (!TextUtils.isEmpty(cell.getBookingId()) && cell.getBookingId().equals(updateBookingId)) {
                        cell.setStatus(0);
                        cell.setLast(false);
                        cell.setFirst(false);
                    }
                }
            }
        }

        if (mAppointInfoList == null) {
            return;
        }
    }

    /**
     * Marks occupancies on the doctor grid. It first frees the cells of the booking being changed,
     * then reloads the occupancy list from the manager; for each entry it finds the row whose day
     * string equals the occupancy day, the last match winning, and the column equal to the start
     * time's HH:mm part, and gives the covered cells status 4, the occupancy id, note and a label.
     */
    private void updateCellOccupancy() {
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> cellRow : cells) {
                for (Cell cell : cellRow) {
                    if (!TextUtils.isEmpty(cell.getBookingId()) && cell.getBookingId().equals(updateBookingId)) {
                        cell.setStatus(0);
                        cell.setLast(false);
                        cell.setFirst(false);
                    }
                }
            }
        }
        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
        if (mOccupancyInfoList == null) {
            return;
        }
        for (OccupancyInfo info : mOccupancyInfoList) {

            String day = info.getOccupyDay();
            String beginTime = info.getOccupyStartTime();
            String endTime = info.getOccupyEndTime();
            int duration = info.getOccupyDuration();
            /*找到占用日期所在的行*/
            int xPos = -1;
            for (int a = 0; a < rowTitles.size(); a++) {
                RowTitle rowTitle = rowTitles.get(a);
                if (rowTitle.getDateString().equals(day)) {
                    xPos = a;
                }
            }
            for (int a = 0; a < columnTitles.size(); a++) {
                ColumnTitle columnTitle = columnTitles.get(a);

                // The occupancy start time must be at least five characters long.
                if (columnTitle.getTime().equals(beginTime.substring(0, 5))) {
                    // The occupancy covers duration / intervalTime slots from the start column;
                    // for example, 60 minutes at 15-minute steps fills four cells. A span that
                    // runs past the last column is cut off at the last column.
                    int d = duration / intervalTime;
                    for (int b = 0; b < d && a + b < columnTitles.size(); b++) {

                        if (xPos == -1) {
                            // A day with no matching row is skipped; later entries in the list
                            // are still applied.
                            break;
                        }
                        Cell cell = cells.get(xPos).get(a + b);
                        // Every covered cell gets the starting column's time and the whole
                        // duration, not per-slot values.
                        cell.setBeginTime(columnTitle.getTime());
                        cell.setIntervalTime(duration);
                        cell.setBookingId(info.getId());
                        cell.setStatus(4);
                        cell.setDescr(info.getDescr());
                        Integer occupyType = info.getType();
                        cell.setOccupyType(occupyType);
                        // Types 1 to 7 map to entries 0 to 6 of this label list, and the content
                        // text becomes that entry, a line break and the note; any other or missing
                        // type leaves the content text unchanged.
                        String[] occupyTypeArray = {"调休", "年假", "外出", "培训", "文案", "会议", "其他"};
                        for (int c = 0; c < occupyTypeArray.length; c++) {
                            if (occupyType != null && (occupyType - 1) == c) {
                                String descr = info.getDescr();
                                if (descr ==null) {
                                    descr = "";
                                }
                                cell.setContentInfo(occupyTypeArray[c] + "\n" + descr);
                            }
                        }


                        // Only the first covered cell is flagged as first.
                        if (b == 0) {
                            cell.setFirst(true);
                        }

                        if (b > 0) {
                            cell.setFirst(false);
                        }
                    }

                }
            }
        }
    }


    /**
     * Appends one total per row to the passed list, which callers create fresh: the sum over cells
     * flagged first of their service duration, or their interval time when that is 0, divided by
     * 15 with integer division. Bookings of 30 and 45 minutes give 75, so 5; a lone 20-minute one
     * gives 1.
     */
    private void refreshCellBottom(List<List<Cell>> cells, List<Integer> serviceDurations) {
        for (List<Cell> cellList : cells) {
            int totalDuration = 0;
            for (int i = 0; i < cellList.size(); i++) {
                Cell cell = cellList.get(i);
                if (cell.isFirst()) {
                    totalDuration += (cell.getServiceDuration() == 0 ? cell.getIntervalTime() : cell.getServiceDuration());
                }
            }
            serviceDurations.add(totalDuration / 15);
        }

    }

    /**
     * Drops the member-type picker below the tapped tab, shows the dimming view and flips the tab
     * arrow up; dismissing restores both.
     */
    private void showSelectGroupMemberWindow(View view, boolean isForce) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select_group_member, null);
        handleMemberTitleLogic(contentView, isForce);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView)
                .setBgDarkAlpha(0.8f).size(-1, -2)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);

                    }
                }).setFocusable(true)
                .create()
                .showAsDropDown(view);
        masking.setVisibility(View.VISIBLE);
        mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_up, 0);

    }

    /**
     * The two options share one listener. Either one closes the popup, resets the member day to
     * today, sets memberType and the tab label, rebuilds the member rows and cells and requests
     * that type's day bookings. isForce hides the bottom view.
     */
    private void handleMemberTitleLogic(View contentView, boolean isForce) {
        View vPopBottom = contentView.findViewById(R.id.view_pop_bottom);

        if (isForce) {
            vPopBottom.setVisibility(View.GONE);
        } else {
            vPopBottom.setVisibility(View.VISIBLE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
                rowTitlesMe = new ArrayList<>();
                Date date = new Date();
                myUserDateday = dayFormatDay.format(date);
                myUserDate = dayFormatDayMyUser.format(date);
                String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                switch (v.getId()) {
                    case R.id.tv_my_member:
                        memberType = 1;
                        mRb2.setText(R.string.group_member);
                        updateRowTitleMe(rowTitlesMe, memberType);
                        cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
                        MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
                        break;
                    case R.id.tv_hospital_member:
                        memberType = 2;
                        mRb2.setText(R.string.hospital_member);
                        updateRowTitleMe(rowTitlesMe, memberType);
                        cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
                        MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateday);
                        break;
                }
                masking.setVisibility(View.GONE);

            }
        };

        contentView.findViewById(R.id.tv_my_member).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_hospital_member).setOnClickListener(onClickListener);
    }

    /*处理最上方标题*/
    private void showSelectWindow(View view, boolean isForce) {
        // Drops the doctor picker below the given view; dimming and arrow handling match the
        // member picker, using the doctor tab's arrow.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);
        handleTitleLogic(contentView, isForce);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView)
                .setBgDarkAlpha(0.7f).size(-1, -2)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);

                    }
                }).setFocusable(true)
                .create()
                .showAsDropDown(view);
        masking.setVisibility(View.VISIBLE);
        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_up, 0);

    }

    /**
     * Bottom-anchored picker with the doctor-item layout; handleDoctorItemLogic sets only its grid
     * layout manager and the bottom view's visibility.
     */
    private void showSelectBottomWindow(View view, boolean isForce, boolean isBackgroundDark) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_doctor_item_select, null);
        handleDoctorItemLogic(contentView, isForce);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView)
                .setBgDarkAlpha(0.7f).size(-1, -2)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);

                    }
                }).setAnimationStyle(R.style.bottomAnimation).setFocusable(true)
                .create()
                .showAtLocation(view, Gravity.BOTTOM, 0, 0);
        masking.setVisibility(View.VISIBLE);

    }

    private void handleDoctorItemLogic(View contentView, boolean isForce) {
        RecyclerView rvSelect = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        View vPopBottom = contentView.findViewById(R.id.view_pop_bottom);

        if (isForce) {
            vPopBottom.setVisibility(View.GONE);
        } else {
            vPopBottom.setVisibility(View.VISIBLE);
        }
        rvSelect.setLayoutManager(layoutManager);

    }

    /*处理项目点击事件*/
    private void handleTitleLogic(View contentView, boolean isForce) {
        // Lays out mDepDoctorItems five per row, with department titles spanning all five columns;
        // the span lookup and adapter read the list built from the department-group reply, so it
        // must be loaded before the picker opens.
        RecyclerView rvSelect = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        View vPopBottom = contentView.findViewById(R.id.view_pop_bottom);

        if (isForce) {
            vPopBottom.setVisibility(View.GONE);
        } else {
            vPopBottom.setVisibility(View.VISIBLE);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE ? 5 : 1;
            }
        });
        rvSelect.setLayoutManager(layoutManager);
        TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);
        adapter.setOnTitleItemClickListener(this);
        rvSelect.setAdapter(adapter);

    }

    @Override
    public void onTitleItemClick(int pos) {
        if (mDepDoctorItems != null && mDepDoctorItems.size() > 0) {
            mCustomPopWindow.dissmiss();
            masking.setVisibility(View.GONE);
            DeptDoctorItem deptDoctorItem = mDepDoctorItems.get(pos);
            checkedDoctorId = deptDoctorItem.doctorId;
            checkedDoctorName = deptDoctorItem.value;
            String doctorID = MyEngine.singleton().getConfig().getDoctorID();
            MyEngine.singleton().getUserMgr().getPatientList(doctorID, 0, true, "");
            updateTitle();
            mTitleBar.setTitle(getString(R.string.appointment) + deptDoctorItem.value);
            MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
            showWaitDialog();
        }

    }

    /**
     * The doctor tab's label is a fixed prefix followed by the shown doctor's name.
     */
    private void updateTitle() {
        String text1 = "预约" + checkedDoctorName;
        mRb1.setText(text1);
    }

    /**
     * Fills a booking popup for a cell: three start times from the cell's time in intervalTime
     * steps and three durations of one to three intervals, so at 09:00 and 15 minutes they read
     * 09:00, 09:15, 09:30 and 15min, 30min, 45min. Changing either group refreshes the time label.
     */
    private void handleLogic(View contentView, final Cell cell) {

        /*开始时间选择*/
        final RadioGroup mRgBeginTime = (RadioGroup) contentView.findViewById(R.id.rg_begintime);
        RadioButton rb11 = (RadioButton) contentView.findViewById(R.id.rb_11);
        RadioButton rb12 = (RadioButton) contentView.findViewById(R.id.rb_12);
        RadioButton rb13 = (RadioButton) contentView.findViewById(R.id.rb_13);

        /*预约时长选择*/
        final RadioGroup mRgDuration = (RadioGroup) contentView.findViewById(R.id.rg_duration);
        RadioButton rb21 = (RadioButton) contentView.findViewById(R.id.rb_21);
        RadioButton rb22 = (RadioButton) contentView.findViewById(R.id.rb_22);
        RadioButton rb23 = (RadioButton) contentView.findViewById(R.id.rb_23);

        /*预约时间显示*/
        final TextView mTvAppointTime = (TextView) contentView.findViewById(R.id.tv_appoint_time);

        String time = cell.getTime();
        try {
            Date currTime = timeFormat.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currTime);
            rb11.setText(timeFormat.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, intervalTime);
            rb12.setText(timeFormat.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, intervalTime);
            rb13.setText(timeFormat.format(calendar.getTime()));

            rb21.setText(intervalTime + "min");
            rb22.setText(intervalTime * 2 + "min");
            rb23.setText(intervalTime * 3 + "min");
        } catch (Exception e) {
        }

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

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any button closes the popup; only confirm reads the checked start and duration,
                // strips "min" and builds a booking for the cell's day and doctor, so both groups
                // need a checked button then.
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
                switch (v.getId()) {
                    case R.id.tv_confirm:
                        int radioButtonId = mRgBeginTime.getCheckedRadioButtonId();
                        RadioButton viewById = (RadioButton) contentView.findViewById(radioButtonId);
                        String beginTimeString = viewById.getText().toString();
                        int radioButton2Id = mRgDuration.getCheckedRadioButtonId();
                        RadioButton radioButton2 = (RadioButton) contentView.findViewById(radioButton2Id);
                        String durationString = radioButton2.getText().toString();
                        durationString = durationString.replaceAll("min", "");

                        MyAppointInfo myAppointInfo = new MyAppointInfo();
                        String bookDay = cell.getDay();
                        myAppointInfo.setBookDay(bookDay);
                        myAppointInfo.setBookStartTime(beginTimeString + ":00");
                        myAppointInfo.setBookDuration(Integer.parseInt(durationString));
                        myAppointInfo.setDoctorId(cell.getDoctorId());

                        break;
                }
            }
        };

        View tvConfirm = contentView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(onClickListener);
    }

    /**
     * The groups are positional: index 0 is the start time, index 1 the duration. The label shows
     * start to start plus duration, so 09:15 with 30min ends at 09:45; with no checked button the
     * lookup fails, the error is logged and the label is emptied.
     */
    private void refreshAppointTime(View contentView, TextView mTvAppointTime, RadioGroup... mRadioGroup) {
        String appointTime = "";
        try {
            RadioButton radioButton = (RadioButton) contentView.findViewById(mRadioGroup[0].getCheckedRadioButtonId());
            String time1 = radioButton.getText().toString();
            radioButton = (RadioButton) contentView.findViewById(mRadioGroup[1].getCheckedRadioButtonId());
            String durationString = radioButton.getText().toString();
            durationString = durationString.replaceAll("min", "");
            Calendar instance = Calendar.getInstance();
            Date date = timeFormat.parse(time1);
            instance.setTime(date);
            instance.add(Calendar.MINUTE, Integer.parseInt(durationString));
            appointTime = "预约时间：" + time1 + "-" + timeFormat.format(instance.getTime());
        } catch (Exception e) {
            Log.e("refreshAppoint", e.toString());
        }
        mTvAppointTime.setText(appointTime);
    }

    /**
     * Startup requests: department groups for the picker and the signed-in doctor's schedule,
     * whose reply builds the grid; the doctor tab is labelled before the schedule request goes
     * out.
     */
    private void requestData() {
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
        checkedDoctorId = MyEngine.singleton().getConfig().getDoctorID();
        checkedDoctorName = MyEngine.singleton().getConfig().getDoctorInfo().getName();
        updateTitle();
        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);

        // Uses the value intervalTime holds at this point; with the default 15 the list is 15, 30,
        // 45.
        durations = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            durations.add(intervalTime * i);
        }

    }
}
