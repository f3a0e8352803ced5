/*
 * Drives a doctor's appointment grid. One tab shows a chosen doctor's schedule as rows of days by
 * columns of time slots. The other tab shows hospital or group members as rows for a single day.
 * updateColumnTitle, updateRowTitle and genCellData turn work-rest and schedule data into Cell
 * lists. genOccupancyData and genAppointData then overwrite cells of that grid in place, and the
 * lists go to ScrollablePanelAdapter. A cell tap opens a booking, editing or occupancy screen. A
 * long press on a booked cell offers copy, delete or forced booking, and copy mode collects target
 * slots for one batch copy request. Fields such as checkedDoctorId, intervalTime, updateBookingId,
 * ordersList and the pending copy lists are shared across these paths, so the order of calls
 * matters.
 */
package com.health.rehabair.doctor.scrollablepanel;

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
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.StringUtils;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.AddAppointInfoLatestActivity;
import com.health.rehabair.doctor.activity.AddOccupyActivity;
import com.health.rehabair.doctor.activity.AppointAndOccupyActivity;
import com.health.rehabair.doctor.adapter.CopyAppointAdapter;
import com.health.rehabair.doctor.adapter.ForceAppointInfoAdapter;
import com.health.rehabair.doctor.appointment.adapter.TitleAdapter;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.scrollablepanel.sample.ScrollablePanelAdapter;
import com.health.rehabair.doctor.utils.CalendarUtil;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.Utils;
import com.health.rehabair.doctor.window.CustomPopWindow;
import com.jalvofen.health.core.domain.appoint.AppointTarget;
import com.jalvofen.health.core.domain.booking.BookingParam;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Besides hosting the grid, the activity is the click listener for the doctor picker that
 * handleTitleLogic builds, so onTitleItemClick below serves that picker.
 */
public class MainTableActivity extends BaseActivity implements TitleAdapter.OnRecyclerViewItemClickListener {

    private static final String TAG = "Main_Activity";
    public static final SimpleDateFormat DAY_UI_MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat TIME_UI_HH_MM_FORMAT = new SimpleDateFormat("HH:mm");
    private ScrollablePanel.PanelLineAdapter adapter;
    /**
     * Holds the doctor-tab grid. It has one inner list per row title, which is a schedule day, and
     * each inner list holds one Cell per column title, which is a time slot. genCellData rebuilds
     * it, and the occupancy and appointment passes then change cells in place. Click handlers
     * index it with panel positions minus one.
     */
    private List<List<Cell>> ordersList;
    /**
     * Column headers for the time slots, each carrying an "HH:mm" string. updateColumnTitle
     * appends to this list, and both grids share it as their column axis.
     */
    private List<ColumnTitle> columnTitles;
    /**
     * Row headers of the doctor grid, one per schedule day, in the order of the schedule list.
     * genCellData pairs row i with schedule i, so this order has to match that list.
     */
    private List<RowTitle> rowTitles;
    private CustomPopWindow mCustomPopWindow;
    private CustomPopWindow mCustomPopWindow2;
    private View masking;
    private TextView tvSelectDoctorName;//标题布局选择的底部弹出窗口医生类别名称
    private List<DeptDoctorItem> mDepDoctorItems;
    private LayoutInflater mLayoutInflater;
    /**
     * The doctor whose schedule the doctor tab shows. requestData sets it to the logged-in doctor,
     * and onTitleItemClick replaces it. It is also used as the default source and target doctor in
     * the copy flows.
     */
    private String checkedDoctorId;
    /**
     * Hospital of the logged-in doctor, read in requestData. genCellData compares each schedule's
     * hospital against it and marks days from another hospital as not bookable.
     */
    private Integer hospitalId;
    /**
     * Assigned in initView to a full "yyyy-MM-dd HH:mm:ss" pattern. genAppointData parses "day
     * startTime" strings with it, so appointment start and end times must include seconds.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Parses and formats "HH:mm" slot times. A Date parsed from only hours and minutes falls on
     * the epoch day, so before, after and equals comparisons between such Dates compare time of
     * day only.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Day pattern used for schedule days, for the member-tab query day and for the picker's
     * preselected date.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Short month.day pattern used only for the member-tab row labels.
     */
    private SimpleDateFormat dayFormatDayMyUser = new SimpleDateFormat("MM.dd");
    /**
     * Member-tab day in yyyy-MM-dd form, sent with the member day requests. It is updated together
     * with myUserDate whenever the day changes.
     */
    private String myUserDateDay;
    /**
     * The same member-tab day in short form, written into each member row title as its date
     * string.
     */
    private String myUserDate;
    private String checkedDoctorName;
    private TimePickerView pvTime;
    /**
     * The locale is fixed to Locale.US, so this format yields English weekday abbreviations
     * whatever the device language.
     */
    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);
    /**
     * Schedules of the shown doctor. handleSelectLogic scans it to find the schedules that fall on
     * the ten candidate copy dates.
     */
    private List<SchedulesInfo> mSchedulesInfoList;
    private List<OccupancyInfo> mOccupancyInfoList;
    /**
     * Appointments searched when a force-flagged cell is tapped. Entries whose group id matches
     * the tapped cell's overlap id are listed in a popup.
     */
    private List<MyAppointInfoNew> mMyAppointInfoNewList;
    /**
     * Rebuilt for each copy popup. It holds the schedules whose day is one of the offered target
     * dates, in date order.
     */
    private List<SchedulesInfo> mTenInfoList;
    /**
     * Target doctor picked in the copy popup's doctor list. Its id is written into bookingParam as
     * the target doctor.
     */
    private String selectDoctorId = "";
    private String selectDoctorName = "";

    private ScrollablePanel mScrollablePanel;

    // 每个单元格的时间间隔（分钟）
    private int intervalTime = 15;
    // Cell 预约的时间的
    private int bookDuration;
    private WorkRestInfo mWorkRestInfo;
    /**
     * 是否选中医生预约
     */
    private boolean isCheckedDoctor = true;
    /**
     * 用户类型：1 我的用户，2 医院用户
     */
    private int memberType;
    private OptionsPickerView pvOptions;
    private RadioGroup mTab;
    private RadioButton mRb1;//医生预约
    private RadioButton mRb2;//用户预约
    /**
     * Member-tab rows, one per user. They are rebuilt from scratch whenever the member type or the
     * selected day changes.
     */
    private ArrayList<RowTitle> rowTitlesMe;
    /**
     * Member-tab grid built by genCellDataMe, with shape rowTitlesMe by columnTitles. Cell clicks
     * on the member tab index it with positions minus one.
     */
    private List<List<Cell>> cellsMe;
    private List<String> serviceDurationsMe;
    private List<String> serviceDurations;
    private List<String> durations;
    private boolean isGroupMemberSelect;
    private TextView mTvTopLeft;
    private int screenWidth;
    private int screenHeight;
    private View topView;
    private Cell clickUpdateCell;

    /**
     * Window manager and layout parameters for the topView banner. The banner is an overlay window
     * added outside the activity's own layout, and the handler removes it.
     */
    private WindowManager wManager;
    private WindowManager.LayoutParams mParams;
    /**
     * Height of the copy popup's content, measured in showCopyAppointPopWindow.
     * showSelectBottomWindow reuses it so the doctor list popup occupies the same height.
     */
    private int bottomWindowHeight;
    private ScrollablePanelAdapter mScrollablePanelAdapter;
    /**
     * Id of the booking or occupancy last opened for editing or long-pressed. genOccupancyData and
     * genAppointData reset cells carrying this id to blank before redrawing, so a changed or
     * removed entry does not stay at its old slots. initView sets it to an empty string, and that
     * value skips the reset.
     */
    private String updateBookingId;

    /**
     * Message code that tells mHandler to take the banner overlay down.
     */
    private final int TIPS_COPY_SUCCESS = 1000;
    /**
     * Set when the tab changes to the doctor tab. The tap that caused the change also reaches
     * mRb1's click handler, and this flag stops that tap from also opening the doctor picker.
     */
    private boolean isChange;

    /**
     * True from choosing copy in the long-press dialog until copy mode is confirmed or cancelled.
     * While it is set, cell taps mark or unmark copy targets, and long presses are ignored.
     */
    private boolean isCopyFlag;
    private RelativeLayout mCopyAppointTitleLayout;
    private TextView tvSwitchDoctor;
    private TextView tvCancelCopy;
    private TextView tvConfirmCopy;
    //取消copy 预约的源数据列表
    List<Cell> targetCancelCellList = new ArrayList<>(); //拿来清除的数据列表
    //保存源数据列表
    List<Cell> copyCellDataList = new ArrayList<>();
    //存储复制预约的目标数据列表
    List<Cell> targetCellList = new ArrayList<>();

    /**
     * Set by the switch-doctor button in copy mode. Pending copies then take checkedDoctorId as
     * their doctor instead of the source cell's doctor.
     */
    private boolean isCopyToAnotherDoctor;
    /**
     * Each entry describes one marked target span. The confirm button sends these entries as one
     * batch.
     */
    private List<MyAppointInfoNew> myAppointInfoNews = new ArrayList<>();//切换复制医生，复制后重新预约选择
    /**
     * The copy source. It is set by every long press outside copy mode and read by cell taps
     * during copy mode.
     */
    private Cell newCell;
    /**
     * True while the member tab is active. The tab listener sets it on each switch.
     */
    private boolean isMemberAppoint;

    /**
     * Handles taps on the day header. Only the doctor tab reacts, by opening the whole-day copy
     * popup for the tapped day. Header positions index rowTitles directly, without the minus-one
     * offset that cell clicks use.
     */
    ScrollablePanelAdapter.OnRecyclerViewTopItemClickListener itemTopTitleClickListener = new ScrollablePanelAdapter.OnRecyclerViewTopItemClickListener() {
        @Override
        public void onTopTitleItemClick(int position) {
            if (mRb1.isChecked()) {
                RowTitle rowTitle = rowTitles.get(position);
                String dateString = rowTitle.getDateString();
                showCopyAppointPopWindow(mScrollablePanel, dateString, true);
            }
        }

        @Override
        public void onTopTitleItemLongClick(View v, int position) {
        }

    };

    /**
     * Replaced for each copy popup, so no earlier choices carry over.
     */
    BookingParam bookingParam = new BookingParam();
    boolean isShowSelectBottomWindow = false;

    /**
     * Handles taps on grid cells. In copy mode it checks whether the source appointment fits at
     * the tapped slot, then either marks that span as a pending copy or unmarks it. Outside copy
     * mode it routes by cell status to the booking, editing or occupancy screens, or lists the
     * overlapping appointments of a force-flagged cell.
     */
    ScrollablePanelAdapter.OnRecyclerViewItemClickListener cellItemClickListener = new ScrollablePanelAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onCellItemClick(View v, Cell data, int rowPosition, int columnPosition) {
            // The long-pressed source cell. It is only read in the copy branch, because newCell
            // may be null before any long press.
            Cell cell = newCell;
            MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
            TaskInfo taskInfo = null; //点的目标cell task info
            taskInfo = new TaskInfo();

            clickUpdateCell = data; //点的目标data

            // Positions arrive one higher than list indices, so both are reduced by one. The grid
            // is chosen by the active tab. The copy branch below always re-reads from ordersList,
            // because copy mode only starts from the doctor tab.
            Cell newDataCell = null; //获取的的点击的目标cell对象
            if (mRb1.isChecked()){
                newDataCell = ordersList.get(rowPosition - 1).get(columnPosition - 1);
            } else {
                newDataCell = cellsMe.get(rowPosition - 1).get(columnPosition - 1);
            }

            if (isCopyFlag) { //点击 列表 复制预约逻辑
                Log.d(TAG, "System.currentTimeMillis()1: "+System.currentTimeMillis());
                // The source duration in minutes, kept as a string. Integer.parseInt below
                // requires it to be numeric, and a null value there throws before the later null
                // checks are reached.
                String appointDuration = cell.getAppointDuration(); //选中的源数据的预约时长，用来判断目标是否可以预约
                if (data.getCellStatus() == Cell.Status.APPOINT_BLANK){ //目标可预约
                    // Number of slots the copy needs. For example, "45" with 15-minute slots gives
                    // 3, so the tapped column and the next two must exist and all be blank. A
                    // duration that is not a multiple of the interval is truncated: "50" also
                    // gives 3.
                    int bookInterval = Integer.parseInt(appointDuration) / intervalTime;

                    // Records each span cell's isPreparingCopy flag, in column order. After this
                    // loop, newDataCell refers to the last cell of the span.
                    List<Boolean> isPreparingCopyList = new ArrayList<>();
                    for (int i = 0; i < bookInterval; i++) {
                        if (columnPosition - 1 + i >= ordersList.get(rowPosition - 1).size()) {
                            Constant.showTipInfo(MainTableActivity.this, getString(R.string.cannot_be_booked));
                            return;
                        }
                        newDataCell = ordersList.get(rowPosition - 1).get(columnPosition - 1 + i);
                        if (newDataCell.getCellStatus() != Cell.Status.APPOINT_BLANK) {
                            Constant.showTipInfo(MainTableActivity.this, getString(R.string.cannot_be_booked));
                            return;
                        }
                        isPreparingCopyList.add(newDataCell.isPreparingCopy);
                    }

                    // Finds the row cell whose day and time equal newDataCell, which is the span's
                    // last cell. All span cells were already confirmed blank, so in practice this
                    // rejects a span that is partly pending and partly free. Such a span would
                    // overlap an earlier pending copy without matching it. The remaining branches
                    // only give other tips for other statuses.
                    List<Cell> book1 = ordersList.get(rowPosition - 1);
                    Log.d(TAG, "System.currentTimeMillis()2: "+System.currentTimeMillis());
                    for (Cell cell1 : book1){
                        if (cell1.getDay().equals(newDataCell.getDay()) &&
                                cell1.getTime().equals(newDataCell.getTime())){
                            if (cell1.getCellStatus() == Cell.Status.APPOINT_BLANK){
                                if (isPreparingCopyList.get(0) &&
                                        isPreparingCopyList.contains(false) &&
                                        isPreparingCopyList.contains(true)){
                                    //显示 不可引用的 提示
                                    Constant.showTipInfo(MainTableActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                } else if (newDataCell.isPreparingCopy &&
                                        isPreparingCopyList.contains(false) &&
                                        isPreparingCopyList.contains(true)){
                                    //显示 不可引用的 提示
                                    Constant.showTipInfo(MainTableActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                } else {
                                    continue;
                                }
                            } else if (cell1.getCellStatus() == Cell.Status.APPOINT_DONE){
                                //显示 不可引用的 提示
                                Constant.showTipInfo(MainTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            } else if (newDataCell.isPreparingCopy){
                                //显示 不可引用的 提示
                                Constant.showTipInfo(MainTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            } else if (cell1.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                                //显示 已占用的提示
                                Constant.showTipInfo(MainTableActivity.this, getString(R.string.already_booked));
                                return;
                            } else {
                                //显示 不可约的 提示
                                Constant.showTipInfo(MainTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            }
                        }
                    }

                    Log.d(TAG, "System.currentTimeMillis()50: "+System.currentTimeMillis());

                    // Recomputes the slot count. It equals bookInterval whenever the duration
                    // string is non-null.
                    int newBookInterval = 0;
                    if (appointDuration != null) {
                        newBookInterval = Integer.parseInt(appointDuration) / intervalTime;
                    }

                    Log.d(TAG, "System.currentTimeMillis()3: "+System.currentTimeMillis());
                    // The span is already pending (the check above rules out mixed spans), so this
                    // tap cancels it. The flags are cleared and the pending entries starting at
                    // any of the span's slots are dropped.
                    if (newDataCell.isPreparingCopy){ //目标是准备可复制预约，则取消预约
                        targetCancelCellList.clear();
                        for (int i = 0; i < newBookInterval; i++) {
                            Cell cell1 = null;
                            cell1 = ordersList.get(rowPosition - 1).get(columnPosition - 1 + i);

                            cell1.isPreparingCopy = false; //设置为 复制源 预约
                            cell1.isFirst = false;
                            targetCancelCellList.add(cell1);
                            mScrollablePanel.notifyItemChanged(columnPosition - 1 + i);
                        }
                        Log.d(TAG, "System.currentTimeMillis()4: "+System.currentTimeMillis());
                        if (targetCancelCellList!=null && targetCancelCellList.size() > 0){
                            for (int k = 0; k < targetCancelCellList.size(); k++) {
                                Cell cell1 = targetCancelCellList.get(k);
                                // Walks backwards so that removing an entry does not shift the
                                // next index to be visited. Entries store startTime with ":00"
                                // appended, so the cell time gets the same suffix before
                                // comparing.
                                for (int index = myAppointInfoNews.size() - 1; index >= 0; index--) {
                                    MyAppointInfoNew myAppointInfoNew1 = myAppointInfoNews.get(index);
                                    String day1 = myAppointInfoNew1.getDay();
                                    String startTime = myAppointInfoNew1.getStartTime();
                                    if (day1.equals(cell1.getDay()) && startTime.equals(cell1.getTime() + ":00")) {
                                        myAppointInfoNews.remove(myAppointInfoNew1);
                                    }
                                }
                            }
                        }
                        return;
                    } else { //选择copy 预约的目标，准备预约
                        //要复制的内容cell
                        String descr = cell.getDescr();
                        if (!TextUtils.isEmpty(descr)) {
                            myAppointInfoNew.setDescr(descr);
                        }

                        myAppointInfoNew.setAppointInfoId("");
                        taskInfo.setTaskItemList(cell.getBookingItemInfoList());//booking item info list
                        myAppointInfoNew.setUserId(cell.getUserId());
                        // When copying to another doctor, the pending entry gets the currently
                        // shown doctor. The cell fields set below still keep the source doctor's
                        // id.
                        if (isCopyToAnotherDoctor) {
                            myAppointInfoNew.setDoctorId(checkedDoctorId);
                        } else {
                            myAppointInfoNew.setDoctorId(cell.getDoctorId());
                        }
                        taskInfo.setServiceDuration(Integer.valueOf(appointDuration));
                        String memberName = cell.getMemberName();
                        UserInfo userInfo = new UserInfo();
                        userInfo.setName(memberName);
                        userInfo.setUid(cell.getPatientUid());
                        myAppointInfoNew.setUserInfo(userInfo);
                        myAppointInfoNew.setDay(data.getDay());
                        myAppointInfoNew.setStartTime(data.getTime() + ":00");
                        if (appointDuration != null) {
                            bookDuration = Integer.parseInt(appointDuration);
                        }
                        myAppointInfoNew.setDuration(bookDuration);
                        myAppointInfoNew.setType(cell.getPatientType());

                        //目标 预约cell
                        if (!TextUtils.isEmpty(descr)) {
                            cell.setDescr(descr);
                        }
                        // Copies the source details onto newDataCell, which is the last cell of
                        // the span after the check loop. The flags loop that follows marks every
                        // cell of the span.
                        newDataCell.setIntervalTime(bookDuration);
                        newDataCell.setUserId(cell.getUserId());
                        newDataCell.setDoctorId(cell.getDoctorId());
                        newDataCell.setBookingItemInfoList(cell.getBookingItemInfoList());//booking item info list
                        newDataCell.setAppointDuration(appointDuration);
                        newDataCell.setMemberName(cell.getMemberName());
                        newDataCell.setPatientUid(cell.getPatientUid());

                        // Marks the span as pending. The first cell gets isFirst, and every later
                        // cell gets isLast, so a three-slot span reads first, last, last. Each
                        // cell is also appended to targetCellList.
                        for (int i = 0; i < newBookInterval; i++) {
                            Cell cell1 = null;
                            cell1 = ordersList.get(rowPosition - 1).get(columnPosition - 1 + i);
                            if (i == 0){
                                cell1.isFirst = true;
                                cell1.isLast = false;
                            } else {
                                cell1.isFirst = false;
                                cell1.isLast = true;
                            }
                            cell1.isPreparingCopy = true; //设置为 复制预约
                            targetCellList.add(cell1);
                            mScrollablePanel.notifyItemChanged(columnPosition - 1 + i);
                        }

                        // Adds the entry unless an equal one is already pending, in which case the
                        // equal one is removed instead. Equality is whatever
                        // MyAppointInfoNew.equals defines. Each tap builds a new object here.
                        if (!myAppointInfoNews.contains(myAppointInfoNew)){
                            myAppointInfoNews.add(myAppointInfoNew);
                        } else {
                            myAppointInfoNews.remove(myAppointInfoNew);
                        }
                    }
                } else { //点击的 cell 不可 复制预约
                    // The tapped cell is not free. Booked, pending and occupied cells each get
                    // their own message, and every other status gets the cannot-be-booked tip.
                    if (data.getCellStatus() == Cell.Status.APPOINT_DONE){
                        //显示 已预约的提示
                        Toast.makeText(MainTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (newDataCell.isPreparingCopy){
                        //显示 已预约的提示
                        Toast.makeText(MainTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (data.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                        //显示 已占用的提示
                        Toast.makeText(MainTableActivity.this, "已占用", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        //显示 不可约的 提示
                        Constant.showTipInfo(MainTableActivity.this, getString(R.string.cannot_be_booked));
                        return;
                    }
                }
            } else { //点击 列表 预约逻辑
                // Force-flagged cells belong to a group of overlapping appointments.
                // genAppointData gives every member of a group the first member's id as its
                // bookingOverlapId and appointInfoId. Tapping one lists every appointment with
                // that id.
                if (data.isForceFlag) {
                    List<MyAppointInfoNew> list = new ArrayList<>();
                    String s = ordersList.get(rowPosition - 1).get(columnPosition - 1).getBookingOverlapId();
                    // The clicked row is rowPosition - 1. The appointments are gathered only when
                    // that row is not empty.
                    List<Cell> nextRow = ordersList.get(rowPosition - 1);
                    if (nextRow != null && nextRow.size() > 0) {
                        for (int i = 0; i < nextRow.size(); i++) {
                            Cell firstFlag = nextRow.get(i);
                            String bookingOverlapId = firstFlag.getBookingOverlapId();
                            if (!TextUtils.isEmpty(bookingOverlapId)) {
                                if (bookingOverlapId.equals(s)) {
                                    boolean isFirst = firstFlag.isFirst;
                                }
                            }
                        }

                        // Collects the appointments whose group id equals the tapped cell's
                        // overlap id. The popup only appears when at least one matches.
                        for (int z = 0; z < mMyAppointInfoNewList.size(); z++) {
                            MyAppointInfoNew myAppointInfoNew1 = mMyAppointInfoNewList.get(z);
                            String id1 = myAppointInfoNew1.getAppointInfoId();
                            if (s.equals(id1)) {
                                list.add(myAppointInfoNew1);
                            }
                        }
                    }
                    if (list.size() > 0) {
                        showForceAppointList(v, list);
                    }
                } else {
                    Intent intent = null;
                    if (data != null) {
                        // A free slot opens a new booking. On the member tab it opens
                        // AddAppointInfoLatestActivity with the member flag. On the doctor tab it
                        // opens AppointAndOccupyActivity. Both receive the cell and the shown
                        // doctor.
                        if (data.getCellStatus() == Cell.Status.APPOINT_BLANK) {
                            if (mRb2.isChecked()) { // 用户约会
                                intent = new Intent(MainTableActivity.this, AddAppointInfoLatestActivity.class);
                                intent.putExtra("member_appoint", true);
                            } else {
                                intent = new Intent(MainTableActivity.this, AppointAndOccupyActivity.class);
                            }
                            intent.putExtra("key_cell_data", data);
                            intent.putExtra("key_doctor_id", checkedDoctorId);

                        } else if (data.getCellStatus() == Cell.Status.APPOINT_DONE) {
                            intent = new Intent(MainTableActivity.this, AddAppointInfoLatestActivity.class);
                            if (mRb2.isChecked()) {
                                intent.putExtra("member_appoint", true);
                            }
                            intent.putExtra("key_update_appoint", true);
                            intent.putExtra("key_cell_data", data);
                            intent.putExtra("key_doctor_id", checkedDoctorId);
                            updateBookingId = data.getBookingId();
                        } else if (data.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                            intent = new Intent(MainTableActivity.this, AddOccupyActivity.class);
                            intent.putExtra("key_update_appoint", true);
                            intent.putExtra("key_cell_data", data);
                            intent.putExtra("key_doctor_id", checkedDoctorId);
                            updateBookingId = data.getBookingId();
                        } else {
                            // Any other status shows a tip. Status 3 shows the already-booked tip,
                            // and everything else shows cannot-be-booked.
                            if (data.getStatus() == 3) { // 约的
                                Constant.showTipInfo(MainTableActivity.this, getString(R.string.already_booked));
                            } else {
                                Constant.showTipInfo(MainTableActivity.this, getString(R.string.cannot_be_booked));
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
     * Long press on a cell. It is ignored during copy mode. Otherwise it stores the cell as the
     * copy source, and for booked cells on the doctor tab it offers copy, delete and forced
     * booking.
     */
    ScrollablePanelAdapter.OnRecyclerViewItemLongClickListener blockLongClickListener = new ScrollablePanelAdapter.OnRecyclerViewItemLongClickListener() {
        @Override
        public void onCellItemLongClick(View v, final Cell cell) {
            if (isCopyFlag) {
                return;
            }
            // Kept as the copy source for later clicks in copy mode.
            newCell = cell;

            // A force-flagged cell gets an empty first label, and the position 0 handler also
            // skips such cells, so grouped overlapping bookings cannot be copied.
            String[] str1 = {"拷贝", "删除", "强制预约"};
            if (cell.isForceFlag) {
                str1 = new String[]{"", "删除", "强制预约"};
            }
            BaseDialog.OnDlgListItemClickListener onDlgListItemClickListener = new BaseDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int position) {
                    // Copy starts with an empty pending list and no marked targets, then
                    // refreshTopTitle switches copy mode on.
                    if (position == 0) {
                        //复制
                        if (!cell.isForceFlag) {
                            if (myAppointInfoNews != null) {
                                myAppointInfoNews.clear();
                            }
                            if (targetCellList != null){
                                targetCellList.clear();
                            }

                            refreshTopTitle(cell);
                        }
                    } else if (position == 1) {
                        //删除
                        MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
                        myAppointInfoNew.setId(cell.getBookingId());

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainTableActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(MainTableActivity.this);
                        View dialogView = inflater.inflate(R.layout.input_dialog, null);
                        builder.setTitle(R.string.enter_the_reason).setIcon(android.R.drawable.ic_dialog_info).setView(dialogView);
                        final EditText etCancelDesc = dialogView.findViewById(R.id.et_cancel_desc);
                        etCancelDesc.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                myAppointInfoNew.setReason(s.toString());
                            }
                        });
                        builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String reason = etCancelDesc.getText().toString().trim();
                                // The cancel request is sent only when the trimmed reason is
                                // non-empty. Otherwise a toast is shown and nothing is sent.
                                if (!TextUtils.isEmpty(reason)) {
                                    myAppointInfoNew.setReason(reason);
                                    BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(myAppointInfoNew);
                                } else {
                                    Toast.makeText(MainTableActivity.this, R.string.text_cannot_be_empty,Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton(getResources().getText(R.string.cancel),null);
                        builder.show();
                    } else if (position == 2) {
                        //强制预约
                        Cell newCell = new Cell();
                        newCell.setDay(cell.getDay());
                        newCell.setDoctorId(cell.getDoctorId());
                        newCell.setBeginTime(cell.getBeginTime());
                        newCell.setTime(cell.getTime());

                        Intent intent = new Intent(MainTableActivity.this, AppointAndOccupyActivity.class);
                        intent.putExtra("key_cell_data", newCell);
                        intent.putExtra("force_appoint", true);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        startActivity(intent);
                    }
                }
            };

            // updateBookingId is set for every booked cell that is long-pressed, even on the
            // member tab. The dialog itself is shown only on the doctor tab.
            if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {
                updateBookingId = cell.getBookingId();
                if (mRb1.isChecked()) {
                    BaseDialog.showListDialog(MainTableActivity.this, "", str1, true, onDlgListItemClickListener);
                }
            }
        }
    };

    /**
     * Runs on the thread that created the activity. The TIPS_COPY_SUCCESS message removes the
     * banner overlay, if one exists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIPS_COPY_SUCCESS:
                    if (wManager != null && topView != null) {
                        wManager.removeView(topView);
                    }
                    break;
            }
        }
    };

    /**
     * Posting this runnable sends TIPS_COPY_SUCCESS through mHandler, so the banner removal always
     * happens in handleMessage.
     */
    Runnable tipsCopySuccess = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = TIPS_COPY_SUCCESS;
            mHandler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_table);
        initView();
        requestData();

        // The adapter is created after initView. This works because the tab listener, which calls
        // setParam on it, only runs on later user taps.
        mScrollablePanelAdapter = new ScrollablePanelAdapter(this,
                itemTopTitleClickListener, cellItemClickListener, blockLongClickListener);

        // Waits 800 ms before scrolling the header to today's row. The loop keeps the last row
        // whose date equals today.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 滚动到今天所在的列
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String s = DateUtils.getTodayShort();
                        if (rowTitles != null && rowTitles.size() > 0){
                            int position = 0;
                            for (int i = 0; i < rowTitles.size(); i++) {
                                RowTitle rowTitle = rowTitles.get(i);
                                String dateString = rowTitle.getDateString();
                                rowTitle.getDateValue();

                                if (s.equals(dateString)){
                                    position = i;
                                }
                            }

                            // Scrolls three positions past today's index. For example, today at
                            // index 5 scrolls to 8. With no match the position stays 0 and the
                            // scroll goes to 3.
                            position = position + 3;
                            mScrollablePanel.headerRecyclerView.scrollToPosition(position);
                        }
                    }
                });
            }
        }, 800);

    }

    private void initView() {
        initTitle(getString(R.string.my_appoint));

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");

        mTvTopLeft = (TextView) findViewById(R.id.tv_top_title);
        mTab = (RadioGroup) findViewById(R.id.tab);
        mRb1 = (RadioButton) findViewById(R.id.btn1);
        mRb2 = (RadioButton) findViewById(R.id.btn2);
        // The doctor tab is checked before the change listener is attached, so no listener runs at
        // this point while the adapter is still null.
        mRb1.setChecked(true);

        mCopyAppointTitleLayout = findViewById(R.id.rl_copy_appoint_title_layout);
        tvSwitchDoctor = findViewById(R.id.tv_switch_doctor);
        tvCancelCopy = findViewById(R.id.tv_cancel_copy);
        tvConfirmCopy = findViewById(R.id.tv_confirm_copy);

        // Prepares the banner view and the overlay window parameters. The window is non-focusable
        // and not touch-modal, so touches outside it still reach the activity.
        topView = LayoutInflater.from(this).inflate(R.layout.top_prompt_bar, null);
        wManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.RGBA_8888;
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        // Switching tabs reconfigures the adapter and reloads data. The doctor tab clears member
        // rows and re-requests the shown doctor's schedules. The member tab builds empty member
        // rows for today and requests that day's hospital-user appointments.
        mTab.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.btn1://我的预约
                                isCheckedDoctor = true;
                                mScrollablePanelAdapter.setParam(isCheckedDoctor);
                                mRb1.setTextColor(Color.WHITE);
                                mRb1.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.mipmap.ic_open_down, 0);
                                mRb2.setTextColor(getResources().getColor(R.color.main_bg));
                                if (rowTitlesMe != null){
                                    rowTitlesMe.clear();
                                }
                                MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
                                // Tells mRb1's click handler that this tap only switched tabs. A
                                // RadioButton updates its checked state before its click listener
                                // runs.
                                isChange = true;
                                mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, 0);
                                isMemberAppoint = false;
                                break;
                            case R.id.btn2://用户预约

                                isCheckedDoctor = false;
                                mScrollablePanelAdapter.setParam(isCheckedDoctor);
                                // memberType is set to 1 here and then to 2 below, so switching to
                                // the member tab always shows hospital members, type 2.
                                memberType = 1;
                                isMemberAppoint = true;
                                mRb1.setTextColor(getResources().getColor(R.color.main_bg));
                                mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                                mRb2.setTextColor(Color.WHITE);
                                isGroupMemberSelect = true;
                                showWaitDialog();
                                rowTitlesMe = new ArrayList<>();
                                final Date date = new Date();
                                myUserDateDay = dayFormatDay.format(date);
                                myUserDate = dayFormatDayMyUser.format(date);
                                memberType = 2;
                                mRb2.setText(R.string.hospital_member);
                                // Rows come from the user list the user manager holds at this
                                // moment. The grid is then rebuilt as one blank cell per user and
                                // time slot.
                                updateRowTitleMe(rowTitlesMe, memberType);
                                cellsMe = genCellDataMe(rowTitlesMe, columnTitles);

                                BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("",myUserDateDay);

                                // On the member tab, the title bar's image opens the date picker
                                // for the current member type.
                                mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_title_date);
                                mTitleBar.setOnClickImageListener(new TitleBar.OnClickImageListener() {
                                    @Override
                                    public void onClickImage(View v) {
                                        showDatePickerView(memberType);
                                    }
                                });
                                break;
                        }
                    }

                }
        );

        mRb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A tap on an already-checked doctor tab toggles the doctor picker. If the tap just
        // switched tabs, it only clears isChange.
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

        mTitleBar.setTitleImg(0, 0, R.mipmap.ic_titlebar_open, 0, Utils.dp2px(1, MainTableActivity.this));
        // The title toggles the doctor picker. It closes the picker when it is open and opens a
        // new one otherwise.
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
        updateBookingId = "";
        mScrollablePanel = findViewById(R.id.scrollable_panel);
    }

    /**
     * 显示复制预约底部弹窗
     *
     * @param rootView            父布局view
     * @param currentDate         当前日期
     * @param isShowDoctorSelect  是否显示医生选择窗口
     */
    private void showCopyAppointPopWindow(View rootView, String currentDate, boolean isShowDoctorSelect) {
        // Builds the whole-day copy popup and shows it at the bottom. handleSelectLogic wires the
        // content before the popup is created. The measurement afterwards uses unspecified specs,
        // so bottomWindowHeight is the content's natural height.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow_copy_appoint_layout, null);
        //处理popWindow 显示内容
        LinearLayout llSelectCopyDoctor = (LinearLayout) contentView.findViewById(R.id.ll_select_copy_doctor);
        if (isShowDoctorSelect) {
            llSelectCopyDoctor.setVisibility(View.VISIBLE);
        } else {
            llSelectCopyDoctor.setVisibility(View.GONE);
        }
        handleSelectLogic(contentView, currentDate);
        //创建并显示popWindow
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
                .showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bottomWindowHeight = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();
    }

    // 处理复制预约底部弹出窗口的按钮点击逻辑
    private void handleSelectLogic(View contentView, String currentDate) {
        // Confirm sends a booking copy only when at least one target date and a copy type are
        // chosen. Otherwise it shows a tip and keeps the popup open. Cancel only dismisses. The
        // doctor row opens the target doctor list.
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
                        String[] targetDays = bookingParam.getTargetDays();
                        if (targetDays == null || targetDays.length == 0) {
                            Constant.showTipInfo(MainTableActivity.this, "请选择目标日期");
                            return;
                        }
                        if (bookingParam.getCopyType() == null) {
                            Constant.showTipInfo(MainTableActivity.this, "请选择复制参数");
                            return;
                        }
                        MyEngine.singleton().getAppointMgr().requestBookingCopy(bookingParam);
                        if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        }
                        break;
                    case R.id.rl_select_doctor:
                        showSelectBottomWindow(mTitleBar, true, true);
                        break;
                    default:
                        break;
                }
            }
        };
        TextView tvConfirm = contentView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(onClickListener);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(onClickListener);
        //底部弹出 医生列表 按钮
        tvSelectDoctorName = contentView.findViewById(R.id.tv_select_doctor_name);
        RelativeLayout rlSelectDoctor = (RelativeLayout) contentView.findViewById(R.id.rl_select_doctor);
        rlSelectDoctor.setOnClickListener(onClickListener);
        // Each popup starts with a new parameter object. The source day is the tapped header's
        // day, and source and target doctor are both checkedDoctorId until another doctor is
        // picked.
        bookingParam = new BookingParam();
        bookingParam.setCopyDay(currentDate); // 源日期, 字符串表示，格式： yyyy-MM-dd
        bookingParam.setDoctorId(checkedDoctorId); //预约的医生ID
        // 目标医生, 通过切换医生改变这个字段值
        bookingParam.setTargetDoctorId(checkedDoctorId);
        // The target label starts with the logged-in doctor's name from config, which may differ
        // from the doctor currently shown.
        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        String userName = doctorInfo.getName();
        tvSelectDoctorName.setText(userName);

        RadioGroup rgGroupParams = (RadioGroup) contentView.findViewById(R.id.rg_group_params);
        RadioButton rb_left_param = (RadioButton) contentView.findViewById(R.id.rb_left_param);
        RadioButton rb_right_param = (RadioButton) contentView.findViewById(R.id.rb_right_param);

        // No copy type is set until one of the two radio buttons is checked, and confirm refuses
        // while it is null.
        rgGroupParams.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_left_param:
                        bookingParam.setCopyType(BizConsts.BookingCopyTypeEnum.NOCONFLICT.getValue());
                        break;
                    case R.id.rb_right_param:
                        bookingParam.setCopyType(BizConsts.BookingCopyTypeEnum.MERGE.getValue());
                        break;
                }
            }
        });

        TextView tvCurrentDate = contentView.findViewById(R.id.tv_current_date);
        // For a yyyy-MM-dd string, characters 5 to 9 are the month-day part. A shorter string
        // would throw here.
        String tvContent = "当前日期 " + currentDate.substring(5, 10);
        tvCurrentDate.setText(tvContent);

        // Mirrors the selected dates as strings. After every toggle it is copied into a new array
        // that replaces the target days.
        final List<String> selectDataList = new ArrayList<>();
        Date currentDateSelect = null;
        try {
            currentDateSelect = DateUtils.stringToDate(currentDate, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateUtils.getFutureDate();
        // Offers the ten dates that follow the source day. If the source day failed to parse, the
        // null date is passed on as is.
        List<String> mDateStrList = DateUtils.getFutureFewDate(currentDateSelect, 10);

        //日期数据源
        mTenInfoList = new ArrayList<>();
        // Keeps the schedules that fall on an offered date, in date order. A date with several
        // matching schedules contributes each of them.
        for (int i = 0; i < mDateStrList.size(); i++) {
            String dateTime = mDateStrList.get(i);
            Log.d("TableActivity", dateTime);

            if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0){
                for (int j = 0; j < mSchedulesInfoList.size(); j++) {
                    SchedulesInfo schedulesInfo = mSchedulesInfoList.get(j);
                    if (dateTime.equals(schedulesInfo.getDay())){
                        mTenInfoList.add(schedulesInfo);
                    }
                }
            }
        }
        RecyclerView mRecyclerView = contentView.findViewById(R.id.id_recycler_date_list);
        final CopyAppointAdapter copyAppointAdapter = new CopyAppointAdapter(this, mDateStrList, mTenInfoList);
        //创建5列  RecyclerView.LayoutManager 的一个子类，
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 5);

        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(copyAppointAdapter);
        copyAppointAdapter.setOnDateItemClickListener(new CopyAppointAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDateItemClick(int position) {
                // Selection state lives in the adapter's static mSelectedPositions map, keyed by
                // position. A tap flips the entry, redraws that item, and adds or removes the date
                // string to match.
                if (!CopyAppointAdapter.mSelectedPositions.get(position)) {
                    CopyAppointAdapter.mSelectedPositions.put(position, true);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.add(mDateStrList.get(position));
                } else {
                    CopyAppointAdapter.mSelectedPositions.put(position, false);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.remove(mDateStrList.get(position));
                }

                String[] stringArray = new String[selectDataList.size()];
                String[] result = selectDataList.toArray(stringArray);
                bookingParam.setTargetDays(result);
            }
        });
    }


    // 显示目标医生列表
    private void showSelectBottomWindow(View rootView, boolean isShowDoctorSelect, boolean isShowLine) {
        // Shows the target doctor list as a focusable bottom popup, sized to the copy popup's
        // measured height. Its back icon dismisses it.
        isShowSelectBottomWindow = true;
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_doctor_item_select, null);
        ImageView ivBack = (ImageView) contentView.findViewById(R.id.iv_back);

        handleDoctorItemLogic(contentView, isShowDoctorSelect);
        //创建并显示popWindow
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
                .showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow2 != null) {
                    mCustomPopWindow2.dissmiss();
                }
            }
        });
    }

    // 构建医生列表
    private void handleDoctorItemLogic(View contentView, boolean isShow) {
        // Lays out departments and doctors in a five-column grid. handleTitleLogic builds the same
        // kind of grid, but here a department title spans only two columns.
        RecyclerView mRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_select);
        //创建5列  RecyclerView.LayoutManager 的一个子类，
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 5);

        View viewLine = contentView.findViewById(R.id.view_pop_bottom);
        if (isShow) {
            viewLine.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
        }

        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 科室标题占 2 列
                if (MainTableActivity.this.mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        mRecyclerView.setLayoutManager(mGridLayoutManager);
        TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);

        // Picking an entry makes it the copy target doctor in bookingParam, updates the label, and
        // closes the list. A department title carries an empty doctor id, so picking one sets that
        // empty id.
        adapter.setOnTitleItemClickListener(new TitleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                DeptDoctorItem item = mDepDoctorItems.get(position);
                String doctorId = item.doctorId;
                String value = item.value;
                selectDoctorId = doctorId;
                selectDoctorName = value;
                bookingParam.setTargetDoctorId(selectDoctorId);

                tvSelectDoctorName.setText(selectDoctorName);

                if (mCustomPopWindow2 != null && mCustomPopWindow2.isShow()) {
                    mCustomPopWindow2.dissmiss();
                }

            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    //显示强制预约医生列表
    private void showForceAppointList(View rootView, final List<MyAppointInfoNew> list) {
        // Shows the overlapping appointments of one group in a centered 300 by 420 dp popup. It
        // reuses mCustomPopWindow, so the close icon and later dismiss calls act on this popup.
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_appoint_select_list, null);
        handleForceAppointList(contentView, list);
        //创建并显示popWindow
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f) // 控制亮度
                .enableBackgroundDark(true)
                .size(DisplayUtil.dip2px(this, 300), DisplayUtil.dip2px(this, 420))
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)
                .create()
                .showAtLocation(rootView, Gravity.CENTER, 0, 0);
        ImageView ivCancel = contentView.findViewById(R.id.iv_title_close);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });

    }

    //构建强制预约医生列表
    private void handleForceAppointList(View contentView, List<MyAppointInfoNew> list) {
        // Lists the appointments vertically with a dotted divider. Tapping one opens it for
        // editing.
        final ForceAppointInfoAdapter adapter = new ForceAppointInfoAdapter(MainTableActivity.this, list);
        RecyclerView rvAppointList = (RecyclerView) contentView.findViewById(R.id.rl_appoint_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAppointList.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.dotted_line));
        rvAppointList.addItemDecoration(dividerItemDecoration);

        rvAppointList.setAdapter(adapter);

        adapter.setOnItemClickListener(new ForceAppointInfoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, MyAppointInfoNew myAppointInfoNew) {
                // Rebuilds a Cell from the chosen appointment and opens the edit screen with it.
                // Every pass writes the same Cell. j equal to 0 sets first and the final pass sets
                // last, so one cell carries both flags whenever at least one slot is spanned.
                int bookInterval = myAppointInfoNew.getDuration() / intervalTime;
                Cell cell = new Cell();
                for (int j = 0; j < bookInterval; j++) {
                    Integer firstFlag = myAppointInfoNew.getFirstFlag();
                    if (firstFlag != null) {
                        cell.setFirstFlag(firstFlag);
                    }
                    TaskInfo taskInfo = myAppointInfoNew.getTaskInfo();
                    cell.isForceFlag = true;
                    cell.setStatus(1);
                    cell.setAppointDuration(myAppointInfoNew.getDuration() + "");
                    cell.setBookingOverlapId(myAppointInfoNew.getAppointInfoId());
                    cell.setDay(myAppointInfoNew.getDay());
                    cell.setDoctorId(myAppointInfoNew.getDoctorId());
                    String startTime = myAppointInfoNew.getStartTime();
                    startTime = startTime.substring(0, 5);
                    cell.setBeginTime(startTime);
                    cell.setTime(startTime);
                    cell.setEndTime(myAppointInfoNew.getEndTime());
                    cell.setFirstFlag(myAppointInfoNew.getFirstFlag());
                    cell.setIntervalTime(myAppointInfoNew.getDuration());
                    cell.setBookingId(myAppointInfoNew.getId());
                    cell.setUserId(myAppointInfoNew.getUserId());
                    cell.setDescr(myAppointInfoNew.getDescr());
                    cell.setAppointStatus(myAppointInfoNew.getStatus());
                    cell.setDoctorName(myAppointInfoNew.getDoctorName());
                    UserInfo userInfo = myAppointInfoNew.getUserInfo();
                    String name;
                    if (userInfo != null) {
                        name = userInfo.getName();
                        cell.setMemberName(name);
                        cell.setPatientType(userInfo.getType());
                        String uid = userInfo.getUid();
                        cell.setPatientUid(uid);
                        cell.setAppointDuration(myAppointInfoNew.getDuration() + "");
                        cell.setPatientType(myAppointInfoNew.getType());
                        Integer serviceDuration = taskInfo != null ? taskInfo.getServiceDuration() : null;
                        if (serviceDuration != null) {
                            cell.setServiceDuration(serviceDuration);
                        }

                        if (uid == null) {
                            uid = "";
                        }
                        // The label is name, units and uid, where one unit is 15 minutes. For
                        // example, a 45-minute service shows 3 U. A missing uid is printed as an
                        // empty string.
                        cell.setContentInfo(name + " \n " + (serviceDuration != null ? serviceDuration / 15 : 0) + " U \n " + uid);

                        if (taskInfo != null) {
                            cell.setBookingItemInfoList(taskInfo.getTaskItemList());
                        }
                    }
                    if (j == 0) {
                        cell.setFirst(true);
                    }
                    if (j == (bookInterval - 1)) {
                        cell.setLast(true);
                    }
                }

                Intent intent;
                // Opens the chosen appointment in update mode and records its booking id. The next
                // redraw then clears the cells it occupied before.
                intent = new Intent(MainTableActivity.this, AddAppointInfoLatestActivity.class);
                if (mRb2.isChecked()) {
                    intent.putExtra("member_appoint", true);
                }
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
     * Enters copy mode for the given source and shows the copy bar. It rebinds the bar's three
     * buttons each time copy starts.
     */
    private void refreshTopTitle(final Cell cell) {
        isCopyFlag = true;
        mCopyAppointTitleLayout.setVisibility(View.VISIBLE);

        //交换医生
        tvSwitchDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that copies go to the doctor picked from the picker, then toggles the
                // picker like the doctor tab does.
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
        // 取消复制
        tvCancelCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving copy mode clears the pending flags. When entries were pending, it also
                // clears every cell's flag in ordersList, empties the list and redraws the whole
                // panel.
                Toast.makeText(MainTableActivity.this, R.string.cancel_copy_appoint, Toast.LENGTH_SHORT).show();
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                if (targetCellList != null && targetCellList.size() > 1){
                    for (int i = 0; i < copyCellDataList.size(); i++) {
                        Cell cell = copyCellDataList.get(i);
                        cell.isPreparingCopy = false; //设置为 复制源 预约

                        Cell cell1 = targetCellList.get(i);
                        cell1.isPreparingCopy = false; //设置为 复制源 预约
                    }
                }

                if (myAppointInfoNews != null && myAppointInfoNews.size() > 0){
                    myAppointInfoNews.clear();
                    //隐藏其他 源目标cell背景，并刷新
                    for (int i = 0; i < ordersList.size(); i++) {
                        List<Cell> cellList = ordersList.get(i);
                        for (int j = 0; j < cellList.size(); j++) {
                            Cell cell = cellList.get(j);
                            cell.isPreparingCopy = false;
                        }
                    }
                    mScrollablePanelAdapter.setOrdersList(ordersList);
                    mScrollablePanel.notifyDataSetChanged();
                }
                isCopyFlag = false;
            }
        });

        // 确认复制预约
        tvConfirmCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends a snapshot copy of the pending entries as one batch, shows the wait dialog
                // and leaves copy mode. The pending list itself is not cleared here.
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                AppointTarget appointTarget = new AppointTarget();
                appointTarget.setTargetAppointlist(new ArrayList<>(myAppointInfoNews));
                BaseEngine.singleton().getAppointMgrNew().requestAppointInfoBatchCopy(appointTarget);
                showWaitDialog();
                isCopyFlag = false;
            }
        });
    }

    /**
     * Sets the switch-doctor label and its left icon. The picker uses it to show an up or down
     * arrow.
     */
    private void updateCopyAppointTitle(String content, int iconId) {
        tvSwitchDoctor.setText(content);
        tvSwitchDoctor.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }

    /**
     * Drops the member-type chooser below the given view. The masking view and the up arrow are
     * shown while it is open, and both are reverted on dismiss.
     */
    private void showSelectGroupMemberWindow(View rootView, boolean isShowLine) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select_group_member, null);
        //处理popWindow 显示内容
        handleMemberTitleLogic(contentView, isShowLine);
        //创建并显示popWindow
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.8f) // 控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                    }
                })
                .setFocusable(true)
                .create()
                .showAsDropDown(rootView);
        masking.setVisibility(View.VISIBLE);
        mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_up, 0);

    }

    // 处理群组用户逻辑
    private void handleMemberTitleLogic(View contentView, boolean isShow) {
        // Either choice closes the chooser and rebuilds the member rows for today. The rows use
        // the group's patient list for type 1 or the hospital user list for type 2, and the
        // matching day request is then sent.
        final TextView myMember = contentView.findViewById(R.id.tv_my_member);
        TextView hospitalMember = contentView.findViewById(R.id.tv_hospital_member);

        View viewLine = contentView.findViewById(R.id.view_pop_bottom);
        if (isShow) {
            viewLine.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
                rowTitlesMe = new ArrayList<>();
                final Date date = new Date();
                myUserDateDay = dayFormatDay.format(date);
                myUserDate = dayFormatDayMyUser.format(date);
                String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                switch (v.getId()) {
                    case R.id.tv_my_member:
                        memberType = 1;
                        mRb2.setText(R.string.group_member);
                        updateRowTitleMe(rowTitlesMe, memberType);
                        cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
                        MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateDay);
                        break;
                    case R.id.tv_hospital_member:
                        memberType = 2;
                        mRb2.setText(R.string.hospital_member);
                        updateRowTitleMe(rowTitlesMe, memberType);
                        cellsMe = genCellDataMe(rowTitlesMe, columnTitles);

                        MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("",myUserDateDay);
                    default:
                        break;
                }
                masking.setVisibility(View.GONE);
            }
        };
        myMember.setOnClickListener(onClickListener);
        hospitalMember.setOnClickListener(onClickListener);
    }

    /**
     * Builds a member grid with one blank cell per user row and time column. Each cell carries the
     * row's user id and the shown doctor. The local list shadows the ordersList field, so the
     * doctor grid is untouched. It also pushes columns and cells to the adapter.
     */
    private List<List<Cell>> genCellDataMe(List<RowTitle> rowTitlesMe, List<ColumnTitle> columnTitles) {
        List<List<Cell>> ordersList = new ArrayList<>();
        for (int i = 0; i < rowTitlesMe.size(); i++) {
            List<Cell> row = new ArrayList<>();
            ordersList.add(row);
            for (int j = 0; j < columnTitles.size(); j++) {
                Cell cell = new Cell();
                RowTitle rowTitle = rowTitlesMe.get(i);
                ColumnTitle columnTitle = columnTitles.get(j);

                cell.setDay(rowTitle.getDateString());
                cell.setTime(columnTitle.getTime());
                cell.setDoctorId(checkedDoctorId);
                cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                cell.setUserId(rowTitle.getUserId());

                row.add(cell);
            }
        }
        mScrollablePanelAdapter.setLeftColumnTitleInfoList(columnTitles);
        mScrollablePanelAdapter.setOrdersList(ordersList);

        return ordersList;
    }

    /**
     * Appends one row per user from the list the user manager holds right after the request call.
     * Each row is labelled by the user's name and dated with myUserDate. A user whose row throws
     * is skipped. The adapter is updated only when a list exists.
     */
    private void updateRowTitleMe(List<RowTitle> rowTitles, int memberType) {
        String doctorID = MyEngine.singleton().getConfig().getDoctorID();
        List<UserInfo> userInfos = null;
        if (memberType == 1) {
            MyEngine.singleton().getUserMgr().getPatientList(doctorID, 0l, true, "");
            userInfos = MyEngine.singleton().getUserMgr().getPatientInfoDatas();
        } else if (memberType == 2) {
            MyEngine.singleton().getUserMgr().requestHospitalUserList();
            userInfos = MyEngine.singleton().getUserMgr().getAllHospitalUserList();
        }
        if (userInfos != null) {
            for (UserInfo userInfo : userInfos) {
                try {
                    RowTitle rowTitle = new RowTitle();
                    String name = userInfo.getName();

                    rowTitle.setDateValue(name);
                    rowTitle.setDateString(myUserDate);
                    rowTitle.setName(name);
                    rowTitle.setUserId(userInfo.getUserId());

                    rowTitles.add(rowTitle);
                } catch (Exception e) {
                }
            }
            mScrollablePanelAdapter.setDateInfoList(rowTitles);
        }
    }

    /**
     * Drops the doctor picker below the given view with the masking view shown. While it is open,
     * the copy bar's label shows the shown doctor with an up arrow, and on dismiss it switches
     * back to a down arrow.
     */
    private void showSelectWindow(View rootView, boolean isShowLine) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);

        //处理popWindow 显示内容
        handleTitleLogic(contentView, isShowLine);
        //创建并显示popWindow
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRb1.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.mipmap.ic_open_down, 0);

                        if (tvSwitchDoctor != null){
                            updateCopyAppointTitle(checkedDoctorName, R.mipmap.ic_arrow_down_black);
                        }
                    }
                })
                .setFocusable(true)
                .create()
                .showAsDropDown(rootView);
        masking.setVisibility(View.VISIBLE);
        mRb1.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.mipmap.ic_open_up, 0);
        if (tvSwitchDoctor != null){
            updateCopyAppointTitle(checkedDoctorName, R.mipmap.ic_arrow_up_black);
        }
    }

    // 构建医生列表
    private void handleTitleLogic(View contentView, boolean isShow) {
        // Five-column picker where each department title fills a whole row and each doctor takes
        // one cell. Clicks go to this activity's onTitleItemClick.
        RecyclerView mRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_select);
        //创建5列  RecyclerView.LayoutManager 的一个子类，
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 5);

        View viewLine = contentView.findViewById(R.id.view_pop_bottom);
        if (isShow) {
            viewLine.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
        }

        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 科室标题占满一行
                if (MainTableActivity.this.mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 5;
                } else {
                    return 1;
                }
            }
        });

        mRecyclerView.setLayoutManager(mGridLayoutManager);
        TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);

        adapter.setOnTitleItemClickListener(this);

        mRecyclerView.setAdapter(adapter);
    }

    // 更新科室医生列表数据
    private void updateDoctorList() {
        // Flattens departments into picker items: a title item, then one item per doctor. The list
        // is replaced before the empty check, so a missing department list leaves the picker
        // empty.
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
        mDepDoctorItems = new ArrayList<>();
        if (deptInfoList == null || deptInfoList.size() == 0) {
            return;
        }
        for (int i = 0; i < deptInfoList.size(); i++) {
            DeptInfo deptInfo = deptInfoList.get(i);
            if (deptInfo != null) {
                DeptDoctorItem deptItem = new DeptDoctorItem(deptInfo.getName(), "", TitleAdapter.TYPE_TITLE);
                mDepDoctorItems.add(deptItem);
                List<DoctorInfo> doctorInfoList = deptInfo.getDoctotList();
                if (doctorInfoList != null && doctorInfoList.size() > 0) {
                    for (int j = 0; j < doctorInfoList.size(); j++) {
                        DoctorInfo doctorInfo = doctorInfoList.get(j);
                        if (doctorInfo != null) {
                            mDepDoctorItems.add(new DeptDoctorItem(doctorInfo.getName(), doctorInfo.getDoctorId(), TitleAdapter.TYPE_VALUE));
                        }
                    }
                }
            }
        }
    }

    // 医生列表 点击事件
    @Override
    public void onTitleItemClick(int position) {
        // Switches the doctor tab to the picked doctor: it closes the picker, updates the titles,
        // and requests that doctor's schedules behind a wait dialog. A department title item has
        // an empty doctor id, and picking it sets that empty id.
        if (mDepDoctorItems != null && mDepDoctorItems.size() > 0) {
            mCustomPopWindow.dissmiss();
            masking.setVisibility(View.GONE);
            DeptDoctorItem item = mDepDoctorItems.get(position);
            checkedDoctorId = item.doctorId;
            checkedDoctorName = item.value;

            String doctorID = MyEngine.singleton().getConfig().getDoctorID();
            MyEngine.singleton().getUserMgr().getPatientList(doctorID, 0l, true, "");
            updateTitle();
            String value = item.value;
            mTitleBar.setTitle(getString(R.string.appointment) + value);
            updateCopyAppointTitle(value, R.mipmap.ic_arrow_down_black);
            MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
            showWaitDialog();
        }
    }

    //更新标题
    private void updateTitle() {
        // The doctor tab's label shows the currently shown doctor's name.
        mRb1.setText("预约" + checkedDoctorName);
    }

    //显示时间选择器
    private void showDatePickerView(final int memberType) {
        // Opens a year-month-day picker preset to the member-tab day, or to today if that day does
        // not parse. A chosen date rebuilds the member rows and cells and requests that day's
        // appointments for the given member type.
        mTvTopLeft.setText("点击了");
        Calendar selectedDate = Calendar.getInstance();
        try {
            selectedDate.setTime(dayFormatDay.parse(myUserDateDay));//要与上面定义的时间、格式一致
        } catch (Exception e) {
            selectedDate.setTime(new Date());
        }
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                myUserDate = dayFormatDayMyUser.format(date);
                myUserDateDay = dayFormatDay.format(date);

                pvTime.dismiss();
                rowTitlesMe = new ArrayList<>();
                updateRowTitleMe(rowTitlesMe, memberType);
                cellsMe = genCellDataMe(rowTitlesMe, columnTitles);

                if (memberType == 1){ //我的用户
                    String doctorID = MyEngine.singleton().getConfig().getDoctorID();
                    MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID,myUserDateDay);
                } else if (memberType == 2){ //外部（医院）用户
                    MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("",myUserDateDay);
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
                                pvTime.returnData();
                                Toast.makeText(MainTableActivity.this, myUserDate, Toast.LENGTH_SHORT).show();
                                Log.d("MainTableActivity", myUserDate);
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



    // 获取科室，医生数据
    private void requestData() {
        // Starts with the logged-in doctor. Its hospital id is kept for the other-hospital check
        // in genCellData, and the department list and this doctor's schedules are requested.
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
        checkedDoctorId = MyEngine.singleton().getConfig().getDoctorID();

        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        hospitalId = doctorInfo.getHospitalId();
        checkedDoctorName = doctorInfo.getName();
        updateTitle();
        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
    }

    // 动态 更新 第一行的时间
    private void updateColumnTitle(WorkRestInfo workRestInfo, List<ColumnTitle> columnTitles) {
        // Appends one column per slot from the morning start up to, but not including, the
        // afternoon end. For example, 08:00 to 09:00 at 15 minutes gives 08:00, 08:15, 08:30 and
        // 08:45. The interval is taken from the work-rest info and must be above zero for the loop
        // to advance and for the slot divisions elsewhere. Null info leaves empty strings, which
        // fail to parse, so no columns are added.
        String amStartTime = "";
        String PmEndTime = "";

        if (workRestInfo != null) {
            amStartTime = workRestInfo.getAmStartTime();
            PmEndTime = workRestInfo.getPmEndTime();
            intervalTime = workRestInfo.getIntervalTime();
        }

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        try {
            Date amStartTimeD = timeFormat.parse(amStartTime);
            Date PmEndTimeD = timeFormat.parse(PmEndTime);
            startDate.setTime(amStartTimeD);
            endDate.setTime(PmEndTimeD);
            while (startDate.before(endDate)) {
                ColumnTitle columnTitle = new ColumnTitle();
                String startTime = timeFormat.format(startDate.getTime());
                columnTitle.setTime(startTime);
                columnTitles.add(columnTitle);
                startDate.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {
        }

    }

    // 动态 更新 第一列的 的日期
    private void updateRowTitle(List<SchedulesInfo> schedulesLists, List<RowTitle> rowTitles) {
        // Adds one row per schedule in list order, labelled with the weekday, a newline and the
        // day of month followed by 日. For example, day 5 shows the weekday and then 5日. A schedule
        // whose day fails to parse is skipped.
        if (schedulesLists == null || schedulesLists.size() <= 0) {
            return;
        }

        for (SchedulesInfo schedulesInfo : schedulesLists) {
            try {
                String dateString = schedulesInfo.getDay();
                RowTitle rowTitle = new RowTitle();
                Date date = dayFormatDay.parse(dateString);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                CalendarUtil calendarUtil = new CalendarUtil();
                String week = calendarUtil.getWeekFromCalendar(calendar);
                String value = week + "\n" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                rowTitle.setDateValue(value);
                rowTitle.setDateString(dateString);
                rowTitles.add(rowTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 动态生成 数据
    private void genCellData(List<SchedulesInfo> schedulesInfos,
                             List<RowTitle> rowTitles,
                             List<ColumnTitle> columnTitles) {
        // Builds a fresh grid of rows by columns. Each cell starts with day, time and doctor, and
        // its status comes from the schedule at the same row index. A slot is free only inside
        // that day's period: from the start, inclusive, to the end, exclusive. Any parse error is
        // logged, hides the wait dialog, and keeps the cell with only the fields set so far.
        ordersList = new ArrayList<>();
        for (int i = 0; i < rowTitles.size(); i++) {
            List<Cell> row = new ArrayList<>();
            for (int j = 0; j < columnTitles.size(); j++) {
                Cell cell = new Cell();
                try {
                    RowTitle rowTitle = rowTitles.get(i);
                    ColumnTitle columnTitle = columnTitles.get(j);

                    String time = columnTitle.getTime();
                    Date currentDate = timeFormat.parse(time);

                    cell.setDay(rowTitle.getDateString());
                    cell.setTime(time);
                    cell.setDoctorId(checkedDoctorId);


                    if (schedulesInfos != null && schedulesInfos.size() > 0) {
                        SchedulesInfo schedulesInfo = schedulesInfos.get(i);

                        String day = rowTitle.getDateString();
                        Date parse1 = dayFormatDay.parse(day);

                        String day2 = schedulesInfo.getDay();
                        Date currentDate2 = dayFormatDay.parse(day2);
                        int hospitalId2 = schedulesInfo.getHospitalId();

                        // 其他医院的日程不可预约
                        if (this.hospitalId != hospitalId2) {
                            cell.setCellStatus(Cell.Status.APPOINT_NOT);
                        } else if (DateUtils.compareDay(parse1, currentDate2) == 0) {
                            String amPeriodTime = schedulesInfo.getAmPeriodTime();
                            String pmPeriodTime = schedulesInfo.getPmPeriodTime();

                            String[] split = time.split(":");

                            int hour = Integer.parseInt(split[0]);
                            int minute = Integer.parseInt(split[1]);
                            // 12:00 counts as morning, and every later time counts as afternoon.
                            // For example, with an afternoon period of 13:00-17:00, the 13:00 and
                            // 16:45 slots are free, while 12:15 and 17:00 are not bookable.
                            if (hour >= 12 && !(hour == 12 && minute == 0)) {
                                if (TextUtils.isEmpty(pmPeriodTime)) {
                                    cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                } else {
                                    String amEnd = pmPeriodTime.split("-")[0];
                                    String amEndTime = pmPeriodTime.split("-")[1];

                                    Date amEndStart = timeFormat.parse(amEnd);
                                    Date amEndEnd = timeFormat.parse(amEndTime);

                                    if ((currentDate.after(amEndStart) && currentDate.before(amEndEnd)) || currentDate.equals(amEndStart)) {
                                        cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                                    } else {
                                        cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                    }
                                }
                            } else {
                                if (TextUtils.isEmpty(amPeriodTime)) {
                                    cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                } else {
                                    String amStart = amPeriodTime.split("-")[0];
                                    String amStartTime = amPeriodTime.split("-")[1];

                                    Date amStartStart = timeFormat.parse(amStart);
                                    Date amStartEnd = timeFormat.parse(amStartTime);

                                    if ((currentDate.after(amStartStart) && currentDate.before(amStartEnd)) || currentDate.equals(amStartStart)) {
                                        cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                                    } else {
                                        cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("cell", e.toString());
                    hideWaitDialog();
                }
                row.add(cell);
            }
            ordersList.add(row);
        }
        Log.d(TAG, "ordersList:" + ordersList.size());
    }

    // 通知数据更新
    private void updateData() {
        // Hands the doctor grid and both header lists to the adapter, then attaches the adapter to
        // the panel.
        mScrollablePanelAdapter.setDateInfoList(rowTitles);
        mScrollablePanelAdapter.setLeftColumnTitleInfoList(columnTitles);
        mScrollablePanelAdapter.setOrdersList(ordersList);

        mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter, false);

    }

    // 把占用数据 更新到所以布局上面
    private void genOccupancyData(List<OccupancyInfo> occupancyInfoList,
                                  List<RowTitle> rowTitles, List<ColumnTitle> columnTitles,
                                  List<List<Cell>> ordersList, boolean type) {
        // 清除预约，状态为蓝色
        if (!TextUtils.isEmpty(updateBookingId)) {
            // Clears cells of the booking being edited before drawing occupancies. It then stops
            // early if the occupy manager holds no list, and otherwise draws from the
            // occupancyInfoList argument.
            Iterator<List<Cell>> iterator = ordersList.iterator();
            while (iterator.hasNext()) {
                List<Cell> cells = iterator.next();
                for (int i = 0; i < cells.size(); i++) {
                    Cell cell = cells.get(i);
                    String bookingId = cell.getBookingId();
                    if (!TextUtils.isEmpty(bookingId)) {
                        if (bookingId.equals(updateBookingId)) {
                            cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                            cell.setLast(false);
                        }
                    }
                }
            }
        }
        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
        if (mOccupancyInfoList == null) {
            return;
        }

        // occupyType lives outside the loop and is reset for each cell. An occupancy whose type is
        // null or outside 1..7 shows no label.
        String occupyType = null;

        for (int i = 0; i < occupancyInfoList.size(); i++) {
            OccupancyInfo occupancyInfo = occupancyInfoList.get(i);
            String occupyDay = occupancyInfo.getOccupyDay();
            // 14:15
            String occupyStartTime = occupancyInfo.getOccupyStartTime();
            // 17:30
            String occupyEndTime = occupancyInfo.getOccupyEndTime();
            // 占用的时间
            int occupyDuration = occupancyInfo.getOccupyDuration();
            // Row of the occupancy's day. The loop keeps the last matching row, and it stays -1
            // when no row matches.
            int m = -1;
            for (int k = 0; k < rowTitles.size(); k++) {
                RowTitle rowTitle = rowTitles.get(k);
                String dateString = rowTitle.getDateString();
                if (dateString.equals(occupyDay)) {
                    m = k;
                }
            }

            for (int j = 0; j < columnTitles.size(); j++) {
                ColumnTitle columnTitle = columnTitles.get(j);
                String time = columnTitle.getTime();
                // 14:15
                if (time.equals(occupyStartTime.substring(0, 5))) {
                    // Marks duration divided by interval slots, starting at the column equal to
                    // the start time's HH:mm. For example, 14:15 for 60 minutes marks four cells
                    // from the 14:15 column. Slots past the last column are skipped.
                    int bookInterval = occupyDuration / intervalTime;
                    for (int k = 0; k < bookInterval; k++) {
                        Cell cell = null;
                        // If no row matches, this occupancy is skipped.
                        if (m == -1) {
                            break;
                        }
                        List<Cell> cells = ordersList.get(m);
                        if (cells != null) {
                            if ((j + k) >= columnTitles.size()) {
                                continue;
                            }
                            cell = cells.get(j + k);
                        }
                        if (cell != null) {
                            cell.setBeginTime(columnTitle.getTime());
                            cell.setIntervalTime(occupyDuration);
                            cell.setBookingId(occupancyInfo.getId());
                            cell.setCellStatus(Cell.Status.OCCUPY_DONE);
                            String descr = occupancyInfo.getDescr();
                            cell.setDescr(descr);

                            Integer type1 = occupancyInfo.getType();
                            cell.setOccupyType(type1);

                            // Type n selects the nth entry of the label list, so type 1 gives the
                            // first label. The cell text is that label, a newline and the
                            // description, with an empty string used for a null description.
                            occupyType = "";
                            String[] str = {"调休", "年假", "外出", "培训", "文案", "会议", "其他"};
                            for (int l = 0; l < str.length; l++) {
                                if (type1 != null) {
                                    if (type1 - 1 == l) {
                                        occupyType = str[l];
                                    }

                                }
                            }
                            if (TextUtils.isEmpty(descr)) {
                                descr = "";
                            }
                            cell.setContentInfo(occupyType + "\n" + descr);

                            // Only the first slot of an occupancy is a begin cell.
                            // refreshCellBottom counts begin cells, and it uses an occupancy's
                            // duration when its service duration is 0.
                            if (k == 0) {
                                cell.setBegin(true);
                            }
                            if (k == 1) {
                                cell.setBegin(false);
                            }
                            if (k > 0) {
                                cell.setBegin(false);
                            }
                        }
                    }
                }
            }
        }
        mScrollablePanelAdapter.setOrdersList(ordersList);
    }

    /**
     * Logs a shortened form of the string and returns everything from startIndex on. For example,
     * "abcdef" with 2 returns "cdef".
     */
    private String cutString(String str, int startIndex) {
        String result = StringUtils.subStringToLength(str, startIndex, "...");
        Log.d("TestActivity", result);
        return str.substring(startIndex, str.length());
    }

    //预约后刷新底部
    private void refreshCellBottom(List<List<Cell>> ordersList, List<String> dateSums) {
        // dateSums gets one leading empty entry, then one total per row, so its size is rows plus
        // one. A null grid leaves only that empty entry, and the adapter is not updated.
        dateSums.add("");
        if (ordersList == null) {
            return;
        }
        for (List<Cell> cells : ordersList) {
            int countSum = 0;
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = cells.get(i);
                // Sums serviceDuration over begin cells and divides the total by 15 at the end.
                // Example: 45 + 30 = 75 gives "5". A cell with no serviceDuration contributes
                // intervalTime instead. Example: 60 adds 60 before the final division.
                if (cell.isBegin()) {
                    int serviceDuration = cell.getServiceDuration();
                    if (serviceDuration == 0) {
                        int intervalTime = cell.getIntervalTime();
                        serviceDuration = intervalTime;
                    }
                    countSum = countSum + serviceDuration;
                }
            }
            String countSum1 = String.valueOf(countSum / 15);
            dateSums.add(countSum1);
        }
        mScrollablePanelAdapter.setBottomTotalInfoList(dateSums);
    }

    // 动态预约数据 更新到所有布局上,
    // 如果是用户的 ，rowTitles 每行的数据名字由得改成姓名
    private void genAppointData(List<MyAppointInfoNew> myAppointInfoNews,
                                List<RowTitle> rowTitles,
                                List<ColumnTitle> columnTitles,
                                List<List<Cell>> ordersList, boolean isMember) {
        // 清除预约，状态为蓝色
        if (!TextUtils.isEmpty(updateBookingId)) {
            // Clears cells of the booking being edited, then draws each appointment into its row
            // starting at its start column. On the doctor grid it also groups overlapping
            // appointments and sets force flags on their cells. Entries must come ordered by start
            // time, because each one is compared only with the running window built from earlier
            // entries.
            Iterator<List<Cell>> iterator = ordersList.iterator();
            while (iterator.hasNext()) {
                List<Cell> cells = iterator.next();
                for (int i = 0; i < cells.size(); i++) {
                    Cell cell = cells.get(i);
                    String bookingId = cell.getBookingId();
                    if (!TextUtils.isEmpty(bookingId)) {
                        if (bookingId.equals(updateBookingId)) {
                            cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                            cell.setLast(false);
                            cell.setBegin(false);
                            cell.setServiceDuration(0);
                        }
                    }
                }
            }
        }
        if (myAppointInfoNews == null) {
            return;
        }
        String startDate ="";
        String endDate = "";
        // n is the previous entry's index. forceRow and forceColumn carry over between entries,
        // and a lookup that finds no match keeps the values from an earlier entry.
        int n = 0;
        // 撞单标记所在的行和列
        int forceRow = 0;
        int forceColumn = 0;
        int m = -1;
        for (int i = 0; i < myAppointInfoNews.size(); i++) {
            MyAppointInfoNew myAppointInfoNew = myAppointInfoNews.get(i);


            TaskInfo taskInfo = myAppointInfoNew.getTaskInfo();
            String day = myAppointInfoNew.getDay();
            String startTime = myAppointInfoNew.getStartTime();

            String endTime = myAppointInfoNew.getEndTime();
            Integer duration = myAppointInfoNew.getDuration();
            if (!isMember){
                if (!TextUtils.isEmpty(endDate) && !TextUtils.isEmpty(startDate)) {
                    try {
                        Date start = dateFormat.parse(startDate);
                        Date end = dateFormat.parse(endDate);
                        Date start2 = dateFormat.parse(day + " " + startTime);
                        Date end2 = dateFormat.parse(day + " " + endTime);
                        // Two ranges overlap only under strict inequalities, so back-to-back
                        // bookings ending and starting at 10:00 stay separate. Example: A runs
                        // 09:00-10:00 and B runs 09:30-10:30. B overlaps, the window end grows to
                        // 10:30, B takes A's group id, and the cells of both get isForceFlag.
                        if ((end.getTime() > start2.getTime())
                                && (start.getTime() < end2.getTime())) {
                            // 撞单，与上一条预约时间重叠
                            if (end2.getTime() > end.getTime()) {
                                endDate = day + " " + endTime;
                            }
                            // B takes the group id of the entry just before it. That entry already
                            // holds the group's first id, so the whole chain shares one id.
                            n = i - 1;
                            myAppointInfoNew.setAppointInfoId(myAppointInfoNews.get(n).getAppointInfoId());
                            if (duration != null) {
                                for (int z = 0; z < rowTitles.size(); z++) {
                                    String dateString = rowTitles.get(z).getDateString();
                                    if (dateString.equals(day)) {
                                        forceRow = z;
                                        break;
                                    }
                                }
                                for (int j = 0; j < columnTitles.size(); j++) {
                                    String time = columnTitles.get(j).getTime();
                                    if (!TextUtils.isEmpty(time)
                                            && time.equals(myAppointInfoNew.getStartTime().substring(0, 5))) {
                                        forceColumn = j;
                                        break;
                                    }
                                }
                                // Slots covered are duration / intervalTime, truncated. Example:
                                // 45 minutes with 15-minute slots marks 3 cells starting at the
                                // matched column, up to the last column.
                                int bookInterval = duration / intervalTime;
                                for (int k = 0; k < bookInterval && forceColumn + k < columnTitles.size(); k++) {
                                    Cell cell = ordersList.get(forceRow).get(forceColumn + k);
                                    cell.isForceFlag = true;
                                }

                                MyAppointInfoNew myAppointInfoNew1 = myAppointInfoNews.get(n);
                                for (int z = 0; z < columnTitles.size(); z++) {
                                    ColumnTitle columnTitle1 = columnTitles.get(z);
                                    String time1 = columnTitle1.getTime();
                                    if (!TextUtils.isEmpty(time1)) {
                                        if (time1.equals(myAppointInfoNew1.getStartTime().substring(0, 5))) {
                                            forceColumn = z;
                                            break;
                                        }
                                    }
                                }
                                // The force flag is also laid over the earlier entry's cells, from
                                // its start column over its own duration.
                                if (myAppointInfoNew1 != null) {
                                    Integer duration1 = myAppointInfoNew1.getDuration();
                                    if (duration1 != null) {
                                        int bookInterval1 = duration1 / intervalTime;
                                        for (int k1 = 0; k1 < bookInterval1 && forceColumn + k1 < columnTitles.size(); k1++) {
                                            Cell cell1 = ordersList.get(forceRow).get(forceColumn + k1);
                                            cell1.isForceFlag = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            // This entry does not overlap the window, so it opens a new window and
                            // keeps its own id as the group id. Its cells have isForceFlag
                            // cleared, up to the last column.
                            startDate = day + " " + startTime;
                            endDate = day + " " + endTime;
                            myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                            if (duration != null) {
                                for (int j = 0; j < rowTitles.size(); j++) {
                                    String dateString = rowTitles.get(j).getDateString();
                                    if (dateString.equals(day)) {
                                        forceRow = j;
                                        break;
                                    }
                                }
                                for (int j = 0; j < columnTitles.size(); j++) {
                                    String time = columnTitles.get(j).getTime();
                                    if (!TextUtils.isEmpty(time)
                                            && time.equals(myAppointInfoNew.getStartTime().substring(0, 5))) {
                                        forceColumn = j;
                                        break;
                                    }
                                }
                                int bookInterval = duration / intervalTime;
                                for (int k = 0; k < bookInterval; k++) {
                                    if ((forceColumn + k) >= columnTitles.size()) {
                                        break;
                                    }
                                    Cell cell = ordersList.get(forceRow).get(forceColumn + k);
                                    cell.isForceFlag = false;
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached only while the window is still empty, i.e. for the first entry. It
                    // opens the window and clears the flags on its own cells.
                    startDate = day + " " + startTime;
                    endDate = day + " " + endTime;
                    myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                    Integer duration1 = myAppointInfoNew.getDuration();
                    if (duration1 != null) {
                        for (int z = 0; z < rowTitles.size(); z++) {
                            // Unlike the overlap branch, these lookups keep the last match instead
                            // of stopping at the first.
                            forceRow = rowTitles.get(z).getDateString().equals(day) ? z : forceRow;
                        }
                        for (int j = 0; j < columnTitles.size(); j++) {
                            forceColumn = startTime.substring(0, 5).equals(columnTitles.get(j).getTime()) ? j : forceColumn;
                        }
                        int bookInterval = duration1 / intervalTime;
                        for (int k = 0; k < bookInterval && forceColumn + k < columnTitles.size(); k++) {
                            Cell cell = ordersList.get(forceRow).get(forceColumn + k);
                            cell.isForceFlag = false;
                        }
                    }
                }
            }

            // Row lookup. The doctor grid matches the day string and stops at the first match. The
            // member grid matches the user's name and keeps the last match. m is reset for each
            // appointment, so one that matches no row is not drawn.
            m = -1;
            if (!isMember) {
                for (int j = 0; j < rowTitles.size(); j++) {
                    String dateString = rowTitles.get(j).getDateString();
                    if (dateString.equals(day)) {
                        m = j;
                        break;
                    }
                }
            } else {
                UserInfo userInfo = myAppointInfoNew.getUserInfo();
                if (userInfo != null) {
                    String userNameIsRow = userInfo.getName();
                    for (int j = 0; j < rowTitles.size(); j++) {
                        String name = rowTitles.get(j).getName();
                        if (name.equals(userNameIsRow)) {
                            m = j;
                        }
                    }
                }
            }

            // Drawing uses the start time's HH:mm to find the start column. Cells of an
            // appointment with no matching column or row are not changed.
            for (int j = 0; j < columnTitles.size(); j++) {
                String startTime1 = startTime.substring(0, 5);
                if (TextUtils.isEmpty(startTime1)) {
                    return;
                }
                ColumnTitle columnTitle = columnTitles.get(j);
                if (!TextUtils.isEmpty(columnTitle.getTime()) && columnTitle.getTime().equals(startTime1)) {
                    // A booking without a duration spans no cells. Cells past the last column are
                    // skipped with continue, so an appointment running past the end is cut off at
                    // the grid edge.
                    int bookInterval = duration != null ? duration / intervalTime : 0;
                    for (int k = 0; k < bookInterval; k++) {
                        if (m > -1) {
                            Cell cell = null;
                            List<Cell> cells = null;
                            cells = ordersList.get(m);

                            if (cells != null) {
                                if ((j + k) >= columnTitles.size()) {
                                    continue;
                                }
                                cell = cells.get(j + k);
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

                                    String id = taskInfo.getId();
                                    cell.setTaskId(id);
                                }

                                cell.setHospitalId(myAppointInfoNew.getHospitalId());

                                cell.setBookingOverlapId(myAppointInfoNew.getAppointInfoId());
                                cell.setBeginTime(columnTitle.getTime());
                                cell.setEndTime(endTime);

                                // Each spanned cell stores the full appointment, with its group id
                                // as bookingOverlapId. The cell-click and force-list code reads
                                // these fields back.
                                cell.setIntervalTime(duration);
                                cell.setBookingId(myAppointInfoNew.getId());
                                cell.setUserId(myAppointInfoNew.getUserId());
                                cell.setCellStatus(Cell.Status.APPOINT_DONE);

                                cell.setAppointStatus(myAppointInfoNew.getStatus());

                                cell.setDescr(myAppointInfoNew.getDescr());

                                cell.setDoctorName(myAppointInfoNew.getDoctorName());
                                cell.setDoctorId(myAppointInfoNew.getDoctorId());
                                UserInfo userInfo = myAppointInfoNew.getUserInfo();
                                if (userInfo != null) {
                                    String name = userInfo.getName();
                                    cell.setMemberName(name);
                                    cell.setPatientType(userInfo.getType());
                                    String uid = userInfo.getUid();
                                    cell.setPatientUid(uid);
                                    cell.setAppointDuration(myAppointInfoNew.getDuration() + "");
                                    cell.setPatientType(myAppointInfoNew.getType());
                                    if (taskInfo != null) {
                                        Integer serviceDuration = taskInfo.getServiceDuration();
                                        if (serviceDuration != null) {
                                            cell.setServiceDuration(serviceDuration);
                                        }

                                        // The member grid shows the doctor's name and units. The
                                        // doctor grid shows the member's name, units and uid. For
                                        // example, a 60-minute service shows 4U. A null uid prints
                                        // as empty.
                                        if (isMember) {
                                            cell.setContentInfo(myAppointInfoNew.getDoctorName() + " \n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U");
                                        } else {
                                            if (uid == null) {
                                                uid = "";
                                            }
                                            cell.setContentInfo(name + " \n " + (serviceDuration != null ? serviceDuration / 15 : 0) + " U \n " + uid);
                                        }

                                        cell.setBookingItemInfoList(taskInfo.getTaskItemList());

                                        if (isMember) {
                                            cell.setContentInfo(myAppointInfoNew.getDoctorName() + " \n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U");
                                        } else {
                                            TextUtils.isEmpty(uid);
                                        }
                                    }
                                }

                                // Only the first slot is a begin cell, so refreshCellBottom counts
                                // each appointment once.
                                if (k == 0) {
                                    cell.setBegin(true);

                                } else {
                                    cell.setBegin(false);
                                }
                            }
                        }
                    }
                }
            }

        }
        // Hands the changed grid back to the adapter. Callers still need to refresh the panel for
        // the change to show.
        mScrollablePanelAdapter.setOrdersList(ordersList);
    }

    /**
     * Overrides the base activity's hook with an empty body, so this screen registers no message
     * receivers.
     */
    @Override
    public void onRegisterMsgReceiver() {

    }

}
