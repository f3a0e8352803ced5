/*
 * Shows one doctor's schedule, or one day of hospital members, as a scrollable grid of time-slot
 * cells and lets the user book, edit, occupy, cancel and copy appointments from it. The
 * "/schedule/doctor/show" reply builds day rows, time columns and free or unavailable cells, then
 * asks for the doctor's appointments and occupancies, whose replies paint booked and occupied
 * cells onto that same grid. The member tab keeps its own rows and cells but reuses the doctor's
 * time columns. Long-pressing a booked cell and choosing copy starts a mode where taps mark target
 * slots and collect pending copies, which confirm sends as one batch request. The two tab buttons
 * decide which grid every handler reads, and most server replies end by requesting fresh data so
 * the grid is rebuilt from the response.
 */
package com.health.rehabair.doctor.week;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.dao.DoctorDao;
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
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.utils.CalendarUtil;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.Utils;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity holding both grids, the popups that act on them and the message receivers that keep
 * them in step with the server. Grid state is plain fields shared by the click listeners and the
 * receivers, so they all run on the main thread and read whatever the last reply left behind.
 */
public class BasicTableActivity extends BaseActivity {
    private static final String TAG = "BasicTableActivity";
    private RelativeLayout mCopyAppointTitleLayout;
    private TextView tvSwitchDoctor;
    private TextView tvCancelCopy;
    private TextView tvConfirmCopy;
    /**
     * Panel that draws the header strips and the cell grid. Each time it is given the adapter
     * again it rebuilds from the lists the adapter holds at that moment.
     */
    private ScrollablePanel mScrollablePanel;
    /**
     * One adapter serves both tabs. setParam, setDateInfoList, setRoomInfoList and setOrdersList
     * switch what it shows, so the doctor grid and the member grid are swapped by handing it
     * different lists rather than by using two adapters.
     */
    private ScrollablePanelAdapter mScrollablePanelAdapter;
    /**
     * Doctor tab rows, one per schedule entry, in the same order as mSchedulesInfoList. Row i of
     * ordersList is built from schedule entry i, so the two lists have to stay aligned.
     */
    private List<RowTitle> rowTitles;
    /**
     * Member tab rows, one per hospital user. Every row carries the selected member date as its
     * date string and the user's name, which genAppointData matches against the booking's user
     * name.
     */
    private ArrayList<RowTitle> rowTitlesMe;
    /**
     * Time-slot columns as "HH:mm" strings, stepping by intervalTime from the morning start up to
     * the afternoon end. Both tabs use these columns, so the member grid can only be built after a
     * doctor schedule reply has filled them.
     */
    private List<ColumnTitle> columnTitles;
    /**
     * Doctor grid, indexed as [row][column] with the same dimensions as rowTitles by columnTitles.
     * genCellData replaces it on each schedule reply, and the appointment and occupancy overlays
     * then change its cells in place.
     */
    private List<List<Cell>> ordersList;
    /**
     * Member grid with the same [row][column] layout, rebuilt from rowTitlesMe whenever the member
     * tab opens or its date changes.
     */
    private List<List<Cell>> cellsMe;
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Full date-time format used to turn a booking's day plus start or end time into Date objects
     * for the overlap test in genAppointData.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Schedule entries from the last doctor schedule reply. Besides building rows, it feeds the
     * single-day copy popup with the schedules that fall inside its date list.
     */
    private List<SchedulesInfo> mSchedulesInfoList;
    /**
     * Work-rest settings from the same reply. They supply the first and last slot times and the
     * slot length used to build columns.
     */
    private WorkRestInfo mWorkRestInfo;
    private int rowNum, colNum;
    /**
     * "HH:mm" format used to parse column times and the morning and afternoon period bounds, so
     * that slots can be compared as times of day.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Bottom totals for the doctor grid. The first entry is a blank placeholder and each later
     * entry is one row's booked units.
     */
    private List<String> serviceDurations;
    private List<String> serviceDurationsMe;
    private RelativeLayout mTvTopLeft;
    private List<MyAppointInfo> mMyAppointInfoList;
    /**
     * Appointments from the last nearest-appointment reply. A forced cell looks up every
     * overlapping booking in this list by its shared overlap id.
     */
    private List<MyAppointInfoNew> mMyAppointInfoNewList;
    private MyAppointInfo MyAppointInfo;
    /**
     * Slot length in minutes. It starts at 15 and is replaced by the work-rest interval before
     * columns are built. Durations are divided by it to get cell counts, so 45 minutes at 15
     * covers 3 cells.
     */
    private int intervalTime = 15;
    /**
     * True while the member tab is selected. Add, update, occupancy and cancel replies read it to
     * decide which listing to request again.
     */
    private boolean isMemberAppoint = false;
    private List<OccupancyInfo> mOccupancyInfoList;
    private TextView tvTopDate;
    /**
     * Formats the member date as "yyyy-MM-dd" for requests and for date comparisons.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the member date as "MM.dd" for the header label and for the member rows' date
     * strings.
     */
    private SimpleDateFormat dayFormatDayMyUser = new SimpleDateFormat("MM.dd");
    /**
     * Selected member date in "yyyy-MM-dd" form. It is set to today when the member tab opens and
     * changed by the date picker.
     */
    private String myUserDateDay;
    /**
     * The same member date in "MM.dd" form, shown in the top-left header and copied into each
     * member row.
     */
    private String myUserDate;
    private View topView;
    /**
     * Id returned by the last cancel request. The "/appoint/cancel" receiver ignores any reply
     * that carries a different id.
     */
    private int requestId;
    /**
     * Copy mode flag. When it is on, cell taps mark copy targets instead of opening screens, and
     * long presses only replace the copy source.
     */
    private boolean isCopyFlag = false;
    private RadioButton mRb1;
    private RadioButton mRb2;
    /**
     * Set when the tab group switches to the doctor button. A radio button applies its checked
     * change before its click listener runs, so this lets the click that caused the switch skip
     * opening the doctor picker. The click listener then clears it.
     */
    private boolean isChange;
    /**
     * Shared handle for the single-day copy popup, the forced-booking list and the doctor
     * dropdown. Each one replaces the reference, so dismiss and isShow act on whichever was
     * created last.
     */
    private CustomPopWindow mCustomPopWindow;
    /**
     * Doctor picker that opens from inside the single-day copy popup. It is kept separate so
     * choosing a doctor there does not dismiss the copy popup.
     */
    private CustomPopWindow mCustomPopWindow2;
    /**
     * Measured height of the single-day copy popup content. The doctor picker uses it as its own
     * height so that it covers the same area at the bottom of the screen.
     */
    private int bottomWindowHeight;
    private TextView tvSelectDoctorName;
    /**
     * Flat picker list: each department is a title item with an empty doctor id, followed by one
     * value item per doctor. It stays null until the department reply arrives.
     */
    private List<DeptDoctorItem> mDepDoctorItems;
    boolean isShowSelectBottomWindow = false;
    /**
     * Target doctor picked inside the single-day copy popup. It only goes into the day-copy
     * target, not into the doctor whose grid is shown.
     */
    private String selectDoctorId = "";
    private String selectDoctorName = "";
    /**
     * Booking id of the cell last opened for editing, occupying or force listing. Both overlays
     * reset cells carrying this id to free before painting, so a booking that moved or was removed
     * does not stay on its old slots.
     */
    private String updateBookingId;
    private OptionsPickerView pvOptions;
    private TimePickerView pvTime;
    /**
     * Copy duration in minutes, parsed from the source cell each time a target is marked.
     */
    private int bookDuration;
    /**
     * Cells cleared by the last tap that unmarked a pending copy span. Pending copies starting on
     * any of them are dropped.
     */
    List<Cell> targetCancelCellList = new ArrayList<Cell>();
    List<Cell> copyCellDataList = new ArrayList<Cell>();
    /**
     * Every cell marked as a pending copy target since copy mode began. It is cleared when copy
     * mode starts, and a failed batch copy clears the pending flag on each of these cells.
     */
    List<Cell> targetCellList = new ArrayList<Cell>();
    /**
     * Set when the doctor name in the copy bar is tapped. From then on, copies marked by cell taps
     * are assigned to the doctor currently shown rather than the source doctor.
     */
    private boolean isCopyToAnotherDoctor = false;
    /**
     * Pending copies, one per marked target start slot. Confirm sends them all, and the copy bar's
     * cancel button empties the list.
     */
    private List<MyAppointInfoNew> myAppointInfoNews = new ArrayList<>();
    /**
     * Batch copy request: a long press sets the source appointment and target doctor on it, and
     * confirm adds the pending copies before sending it.
     */
    private AppointTarget appointTarget;
    /**
     * Copy source cell, set by every long press on a booked cell. Target taps read the duration,
     * tasks, member and doctor from it.
     */
    private Cell newCell;
    private Cell clickUpdateCell;
    /**
     * Doctor that long-press copies go to. It follows the doctor picked in the dropdown.
     */
    private String targetDoctorId;
    private List<String> durations;
    private RadioGroup mTab;
    /**
     * Member listing kind. The member tab sets 2, which uses the hospital user list and day
     * listing. The branches for 1 use the logged-in doctor's own patients.
     */
    private int memberType;
    /**
     * Hospital of the logged-in doctor. Schedule entries from any other hospital make every cell
     * of that row unavailable.
     */
    private Integer hospitalId;
    /**
     * Doctor whose grid is shown. It starts as the logged-in doctor and changes when a doctor is
     * picked in the dropdown.
     */
    private String checkedDoctorId;
    /**
     * Tells the shared adapter which tab it is drawing. It is true on the doctor tab and false on
     * the member tab.
     */
    private boolean isCheckedDoctor = true;
    private String checkedDoctorName;
    /**
     * Task flag of the shown doctor. It is passed to the add and edit screens and only refreshed
     * when the local doctor table has the picked doctor.
     */
    private Integer checkedDoctorTaskFlag;
    /**
     * Schedule entries whose day falls in the single-day copy popup's date list. They are handed
     * to that popup's date adapter.
     */
    private List<SchedulesInfo> mTenInfoList;
    /**
     * Handler bound to the main looper, since the field is set up while the activity is
     * constructed. It is only used to delay the scroll that centres today's column.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Header taps on the doctor tab open the single-day copy popup for the tapped day. The member
     * tab ignores header taps.
     */
    private ScrollablePanelAdapter.OnRecyclerViewTopItemClickListener topItemTitleClickListener = new ScrollablePanelAdapter.OnRecyclerViewTopItemClickListener() {

        @Override
        public void onTopTitleItemClick(int position) {
            if (mRb1.isChecked()) {
                RowTitle title = rowTitles.get(position);
                showCopyAppointPopWindow(mScrollablePanel, title.getDateString(), true);
            }
        }

        @Override
        public void onTopTitleItemLongClick(View view, int position) {

        }
    };
    BookingParam bookingParam = new BookingParam();
    AppointTarget dayAppointTarget = new AppointTarget();
    private ScrollablePanelAdapter.OnRecyclerViewItemClickListener cellItemClickListener = new ScrollablePanelAdapter.OnRecyclerViewItemClickListener() {

        // Handles a tap on a grid cell. In copy mode it marks or unmarks a target span for the
        // pending copy. Otherwise it opens the add, edit or occupancy screen matching the cell's
        // status, or lists overlapping bookings for a forced cell.
        @Override
        public void onCellItemClick(View view, Cell cell, int row, int column) {
            // On the member tab, a result of 1 from comparing today with the selected member date
            // stops the tap with a toast, so no screen opens for an earlier day.
            if (mRb2.isChecked()) {
                String format = dayFormatDay.format(new Date());
                int i = DateUtils.compareDay(format, myUserDateDay);
                if (i == 1) {
                    Toast.makeText(BasicTableActivity.this, "当天时间的以前不支持预约", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Cells of patient type 2 can only be viewed. The tap ends before copy mode or any
            // screen is reached.
            Integer patientType = cell.getPatientType();
            if (patientType != null && patientType == 2) {
                Toast.makeText(BasicTableActivity.this, "只能查看住院会员", Toast.LENGTH_SHORT).show();
                return;
            }
            // The copy source saved by the last long press. Copy-mode taps take their duration,
            // tasks and member from it.
            Cell cell1 = newCell;
            MyAppointInfoNew myAppointInfo = new MyAppointInfoNew();
            TaskInfo taskInfo = new TaskInfo();
            clickUpdateCell = cell;
            Cell cell2;
            // The adapter reports 1-based row and column numbers, so the grid of the active tab is
            // read with both reduced by one.
            if (mRb1.isChecked()) {
                cell2 = ordersList.get(row - 1).get(column - 1);
            } else {
                cell2 = cellsMe.get(row - 1).get(column - 1);
            }
            // Copy mode: only a free cell can start a target span. Booked, pending and occupied
            // cells each end the tap with a message.
            if (isCopyFlag) {
                Log.d(TAG, "System.currentTimeMillis()1: " + System.currentTimeMillis());
                // Source duration in minutes, kept as a string on the cell and parsed where a
                // count of slots is needed.
                String appointDuration = cell1.getAppointDuration();
                if (cell.getCellStatus() == Cell.Status.APPOINT_BLANK) {
                    // Records, for each slot the span covers, whether that slot is already a
                    // pending target. Mixed results later tell an overlap with another pending
                    // copy apart from a full re-tap.
                    List<Boolean> isPrepareCopy = new ArrayList<>();
                    int i1 = Integer.parseInt(appointDuration);
                    // Number of slots the copy needs. For example, a 60-minute source at a
                    // 15-minute interval checks 4 cells starting at the tapped column.
                    int size = i1 / (intervalTime);
                    // cell2 ends up as the last cell of the target range, or the first one in it
                    // that is not free
                    if (mRb1.isChecked()) {
                        for (int i2 = 0; i2 < size; i2++) {
                            // A span running past the last column is refused before its cell
                            // is read.
                            if ((column - 1) + i2 >= ordersList.get(row - 1).size()) {
                                Constant.showTipInfo(BasicTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            }
                            cell2 = ordersList.get(row - 1).get((column - 1) + i2);

                            boolean preparingCopy = cell2.isPreparingCopy;
                            isPrepareCopy.add(preparingCopy);
                            if (cell2.getCellStatus() != Cell.Status.APPOINT_BLANK) break;

                        }
                    } else if (mRb2.isChecked()) {
                        // Same scan over the member grid when the member tab is active.
                        for (int i2 = 0; i2 < size; i2++) {
                            if ((column - 1) + i2 >= cellsMe.get(row - 1).size()) {
                                Constant.showTipInfo(BasicTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            }

                            cell2 = cellsMe.get(row - 1).get((column - 1) + i2);
                            boolean preparingCopy = cell2.isPreparingCopy;
                            isPrepareCopy.add(preparingCopy);
                            if (cell2.getCellStatus() != Cell.Status.APPOINT_BLANK) break;
                        }
                    }

                    // Row of the active grid that holds the tapped cell, scanned below for the
                    // cell where the span scan stopped.
                    List<Cell> ordersRow = null;
                    if (mRb1.isChecked()) {
                        ordersRow = ordersList.get(row - 1);
                    } else if (mRb2.isChecked()) {
                        ordersRow = cellsMe.get(row - 1);
                    }
                    Log.d(TAG, "System.currentTimeMillis()2: " + System.currentTimeMillis());
                    // Scans the row for the cell matching cell2, the span's last or first non-free
                    // cell, and decides based on that cell's status. Only a free cell lets the copy
                    // go on. Booked, pending and occupied cells each stop with a tip.
                    for (Cell cellNext : ordersRow) {
                        String cellNextDay = cellNext.getDay();
                        String cellNextTime = cellNext.getTime();

                        String day = cell2.getDay();
                        String time = cell2.getTime();

                        if (cellNextDay.equals(day) && cellNextTime.equals(time)) {
                            if (cellNext.getCellStatus() == Cell.Status.APPOINT_BLANK) {
                                // Refuses a span that starts on a pending slot but also covers
                                // free slots that are not pending. For example, flags [true,
                                // false, false] mean the tap lands inside an earlier pending copy
                                // and would overlap it.
                                if (isPrepareCopy.get(0) && isPrepareCopy.contains(false) && isPrepareCopy.contains(true)) {
                                    Constant.showTipInfo(BasicTableActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                }
                                // When the span ends on a pending slot, mixed flags such as
                                // [false, false, true] mean the new copy would run into an earlier
                                // one, so it is refused too.
                                if (cell2.isPreparingCopy) {
                                    if (isPrepareCopy.contains(false) && isPrepareCopy.contains(true)) {
                                        Constant.showTipInfo(BasicTableActivity.this, getString(R.string.cannot_be_booked));
                                        return;
                                    }
                                }
                            } else if (cellNext.getCellStatus() == Cell.Status.APPOINT_DONE) {
                                // Span ends on a booked slot: the copy would overlap an existing
                                // booking.
                                Constant.showTipInfo(BasicTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            } else if (cell2.isPreparingCopy) {
                                // Reached when the stop cell is neither free nor booked but is
                                // already marked as a pending target.
                                Constant.showTipInfo(BasicTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            } else if (cellNext.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                                // An occupied slot gets its own already-booked message. Any other
                                // status falls through to the generic refusal.
                                Constant.showTipInfo(BasicTableActivity.this, getString(R.string.already_booked));
                                return;
                            } else {
                                Constant.showTipInfo(BasicTableActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            }
                        }
                    }
                    Log.d(TAG, "System.currentTimeMillis()50: " + System.currentTimeMillis());

                    // Same slot count as the scan above, recomputed for the mark and unmark loops.
                    // It stays 0 when the source has no duration.
                    int cellDuration = 0;
                    if (appointDuration != null) {
                        cellDuration = Integer.parseInt(appointDuration);
                        cellDuration = cellDuration / (intervalTime);
                    }
                    Log.d(TAG, "System.currentTimeMillis()3: " + System.currentTimeMillis());
                    // Tapping a span that is already pending unmarks it. Its cells lose the
                    // pending and first flags, they are redrawn, and any pending copy starting on
                    // one of them is removed, so the tap works as a toggle.
                    if (cell2.isPreparingCopy) {
                        // Only the cells unmarked by this tap are kept, so the removal below
                        // checks just this span.
                        targetCancelCellList.clear();
                        for (int i2 = 0; i2 < cellDuration; i2++) {
                            Cell firstCell = (mRb1.isChecked() ? ordersList : cellsMe).get(row - 1).get((column - 1) + i2);
                            firstCell.isPreparingCopy = false;
                            firstCell.isFirst = false;
                            targetCancelCellList.add(firstCell);
                            mScrollablePanel.notifyItemChanged((column - 1) + i2);
                        }
                        Log.d(TAG, "System.currentTimeMillis()4: " + System.currentTimeMillis());
                        if (targetCancelCellList != null && targetCancelCellList.size() > 0) {
                            // Pending copies store start times as "HH:mm:ss" while cells hold
                            // "HH:mm", so ":00" is appended before comparing. The list is walked
                            // backwards so that removing an entry does not skip the next one.
                            for (int i = 0; i < targetCancelCellList.size(); i++) {
                                Cell secondCell = targetCancelCellList.get(i);
                                // drop every pending copy that starts on a cancelled cell
                                for (int j = myAppointInfoNews.size() - 1; j >= 0; j--) {
                                    MyAppointInfoNew myAppointInfoNew = myAppointInfoNews.get(j);
                                    String day = myAppointInfoNew.getDay();
                                    String startTime = myAppointInfoNew.getStartTime();

                                    if (day.equals(secondCell.getDay()) && startTime.equals(secondCell.getTime() + ":00")) {
                                        myAppointInfoNews.remove(myAppointInfoNew);
                                    }
                                }
                            }
                        }
                        return;
                    }

                    // Builds the pending copy from the source cell: description, tasks, duration,
                    // member and doctor. It gets an empty appointment id, so the server creates a
                    // new booking.
                    String cellDescr = cell1.getDescr();
                    if (!TextUtils.isEmpty(cellDescr)) {
                        myAppointInfo.setDescr(cellDescr);
                    }
                    myAppointInfo.setAppointInfoId("");
                    taskInfo.setTaskItemList(cell1.getBookingItemInfoList());

                    taskInfo.setServiceDuration(Integer.valueOf(appointDuration));
                    myAppointInfo.setUserId(cell1.getUserId());
                    // After the doctor was switched from the copy bar, copies go to the doctor now
                    // shown. Otherwise they keep the source doctor.
                    if (isCopyToAnotherDoctor) {
                        myAppointInfo.setDoctorId(checkedDoctorId);
                    } else {
                        myAppointInfo.setDoctorId(cell1.getDoctorId());
                    }

                    String memberName = cell1.getMemberName();
                    UserInfo userInfo = new UserInfo();
                    userInfo.setName(memberName);
                    userInfo.setUid(cell1.getPatientUid());
                    myAppointInfo.setUserInfo(userInfo);

                    // Member-tab cells hold "MM.dd" days, which fail the "yyyy-MM-dd" check. They
                    // are split on the dot and prefixed with the current year, so "03.15" becomes
                    // the current year followed by "-03-15". Doctor-tab days are used as they are.
                    String day = cell.getDay();
                    if (!TextUtils.isEmpty(day)) {
                        boolean result = checkDate(day, "yyyy-MM-dd");
                        if (!result) {
                            String[] split = day.split("\\.");
                            myAppointInfo.setDay(DateUtil.getYear() + "-" + split[0] + "-" + split[1]);
                        } else {
                            myAppointInfo.setDay(cell.getDay());
                        }
                    }
                    String time = cell.getTime();
                    // The start time gets seconds added to match the "HH:mm:ss" form the unmark
                    // step compares against.
                    myAppointInfo.setStartTime(time + ":00");
                    if (appointDuration != null) {
                        bookDuration = Integer.parseInt(appointDuration);
                    }
                    myAppointInfo.setTaskInfo(taskInfo);
                    myAppointInfo.setDuration(bookDuration);
                    myAppointInfo.setType(cell1.getPatientType());
                    if (!TextUtils.isEmpty(cellDescr)) {
                        cell1.setDescr(cellDescr);
                    }
                    // Copies the source booking's details onto the cell where the span scan
                    // stopped, which is the span's last cell when every slot is free.
                    cell2.setIntervalTime(bookDuration);
                    cell2.setUserId(cell1.getUserId());
                    cell2.setDoctorId(cell1.getDoctorId());

                    cell2.setBookingItemInfoList(cell1.getBookingItemInfoList());

                    cell2.setAppointDuration(appointDuration);

                    cell2.setMemberName(cell1.getMemberName());
                    cell2.setPatientUid(cell1.getPatientUid());

                    // Marks each span cell as pending. The first cell gets isFirst and the later
                    // ones get isLast, which lets the adapter draw one block. Each cell is also
                    // added to targetCellList so a failed batch copy can unmark it.
                    for (int i2 = 0; i2 < cellDuration; i2++) {
                        if (mRb1.isChecked()) {
                            Cell cell3 = ordersList.get(row - 1).get((column - 1) + i2);
                            if (i2 == 0) {
                                cell3.isFirst = true;
                                cell3.isLast = false;
                            } else {
                                cell3.isFirst = false;
                                cell3.isLast = true;
                            }
                            cell3.isPreparingCopy = true;

                            targetCellList.add(cell3);
                            mScrollablePanelAdapter.setOrdersList(ordersList);
                            mScrollablePanel.notifyItemChanged((column - 1) + i2);
                        } else if (mRb2.isChecked()) {
                            Cell cell3 = cellsMe.get(row - 1).get((column - 1) + i2);
                            if (i2 == 0) {
                                cell3.isFirst = true;
                                cell3.isLast = false;
                            } else {
                                cell3.isFirst = false;
                                cell3.isLast = true;
                            }
                            cell3.isPreparingCopy = true;
                            targetCellList.add(cell3);
                            mScrollablePanelAdapter.setOrdersList(cellsMe);
                            mScrollablePanel.notifyItemChanged((column - 1) + i2);
                        }
                    }
                    // If an equal pending copy is already listed it is removed instead of added
                    // again, so the same copy is never sent twice.
                    if (!myAppointInfoNews.contains(myAppointInfo)) {
                        myAppointInfoNews.add(myAppointInfo);
                    } else {
                        myAppointInfoNews.remove(myAppointInfo);
                    }
                    return;
                } else if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {
                    Toast.makeText(BasicTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                    return;
                } else if (cell2.isPreparingCopy) {
                    Toast.makeText(BasicTableActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                    return;
                } else if (cell.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                    Toast.makeText(BasicTableActivity.this, "已占用", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Constant.showTipInfo(BasicTableActivity.this, getString(R.string.cannot_be_booked));
                    return;
                }


            }
            // Forced cells belong to overlapping bookings that genAppointData grouped under one
            // overlap id. Every appointment from the last reply with that id is collected and
            // listed so the user can pick which one to open. Lookups use the doctor grid.
            if (cell.isForceFlag) {

                List<MyAppointInfoNew> mForceMyAppointList = new ArrayList<>();
                Cell cell5 = ordersList.get(row - 1).get(column - 1);
                String bookingOverlapId = cell5.getBookingOverlapId();
                List<Cell> cells = ordersList.get(row - 1);
                if (cells != null && cells.size() > 0) {
                    for (int i = 0; i < cells.size(); i++) {
                        Cell cell4 = cells.get(i);
                        String bookingOverlapId1 = cell4.getBookingOverlapId();
                        if (!TextUtils.isEmpty(bookingOverlapId1)) {
                            if (bookingOverlapId1.equals(bookingOverlapId)) {
                                boolean first = cell4.isFirst;
                            }
                        }
                    }
                    // Matches on the appointment id, which genAppointData sets to the first
                    // booking's id for every member of an overlap group.
                    int size = mMyAppointInfoNewList.size();
                    for (int i = 0; i < size; i++) {
                        MyAppointInfoNew forceAppointInfo = mMyAppointInfoNewList.get(i);
                        String appointInfoId = forceAppointInfo.getAppointInfoId();
                        if (bookingOverlapId.equals(appointInfoId)) {
                            mForceMyAppointList.add(forceAppointInfo);
                        }
                    }
                }

                if (mForceMyAppointList.size() > 0) {
                    showForceAppointList(view, mForceMyAppointList);
                }
            } else {
                // Outside copy mode the tap opens a screen chosen by cell status. Each screen gets
                // the cell plus the shown doctor's id and task flag.
                if (cell != null) {
                    Intent intent = null;
                    if (cell.getCellStatus() == Cell.Status.APPOINT_BLANK) {
                        // A free member-tab cell opens the appointment screen in member mode. A
                        // free doctor-tab cell opens the screen that can either book or occupy.
                        if (mRb2.isChecked()) {
                            intent = new Intent(BasicTableActivity.this, AddAppointInfoLatestActivity.class);
                            intent.putExtra("member_appoint", true);
                        } else {
                            intent = new Intent(BasicTableActivity.this, AppointAndOccupyActivity.class);
                        }
                        intent.putExtra("key_cell_data", cell);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                    } else if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {
                        // A booked cell opens the same appointment screen in update mode. Its
                        // booking id is remembered so the next redraw first clears the old slots.
                        intent = new Intent(BasicTableActivity.this, AddAppointInfoLatestActivity.class);
                        if (mRb2.isChecked()) {
                            intent.putExtra("member_appoint", true);
                        }
                        intent.putExtra("key_update_appoint", true);
                        intent.putExtra("key_cell_data", cell);
                        intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        updateBookingId = cell.getBookingId();
                    } else if (cell.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                        // An occupied cell opens the occupancy screen in update mode, and its id
                        // is remembered for the same reset.
                        intent = new Intent(BasicTableActivity.this, AddOccupyActivity.class);
                        intent.putExtra("key_update_appoint", true);
                        intent.putExtra("key_cell_data", cell);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        intent.putExtra("key_doctor_flag", checkedDoctorTaskFlag);
                        updateBookingId = cell.getBookingId();
                    } else {
                        // Unavailable cells only show a tip. Status 3 gets the already-booked text
                        // and any other status the cannot-book text.
                        int status = cell.getStatus();
                        if (status == 3) {
                            Constant.showTipInfo(BasicTableActivity.this, getString(R.string.already_booked));
                        } else {
                            Constant.showTipInfo(BasicTableActivity.this, getString(R.string.cannot_be_booked));
                        }

                    }
                    if (intent != null) {
                        startActivity(intent);
                    }

                    return;
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and the adapter are set up before requests go out, because requestData writes the
        // doctor name into a button found in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_table);
        initView();
        requestData();
        initData();
        // After 800 ms, scrolls the header so today's column sits at the left edge. If the
        // schedule reply has not filled rowTitles by then nothing happens, and the
        // nearest-appointment receiver runs the same scroll later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String today = DateUtils.getTodayShort();
                        int selection = 0;

                        if (rowTitles != null && rowTitles.size() > 0) {
                            for (int i = 0; i < rowTitles.size(); i++) {
                                RowTitle rowTitle = rowTitles.get(i);
                                String dateString = rowTitle.getDateString();
                                String dateValue = rowTitle.getDateValue();

                                // When several rows match today the last one wins, and with no
                                // match the scroll goes to the first column.
                                if (today.equals(dateString)) {
                                    selection = i;
                                }
                            }
                            mScrollablePanel.headerRecyclerView.scrollToPosition(selection);
                            ((LinearLayoutManager) mScrollablePanel.headerRecyclerView.getLayoutManager())
                                    .scrollToPositionWithOffset(selection, 0);
                        }

                    }
                });
            }
        }, 800);
    }


    private void requestData() {
        // Department list for the doctor pickers. Its reply fills mDepDoctorItems.
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
        // The grid starts on the logged-in doctor. The stored doctor info must already be present,
        // because its hospital, name and task flag are read straight away.
        checkedDoctorId = MyEngine.singleton().getConfig().getDoctorID();
        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        hospitalId = doctorInfo.getHospitalId();
        checkedDoctorName = doctorInfo.getName();
        checkedDoctorTaskFlag = doctorInfo.getTaskFlag();
        updateTitle();

        // Asks for this doctor's schedule. The "/schedule/doctor/show" reply builds the whole grid
        // and then asks for appointments and occupancies.
        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
        // Copies from long presses go to the shown doctor until another one is picked.
        targetDoctorId = checkedDoctorId;
    }

    /**
     * Single-day copy popup. Each popup starts from a fresh dayAppointTarget.
     */
    private void showCopyAppointPopWindow(View anchorView, String day, boolean isShowSelectLayout) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow_copy_appoint_layout, null);
        LinearLayout ll_select_copy_doctor = contentView.findViewById(R.id.ll_select_copy_doctor);
        if (isShowSelectLayout) {
            ll_select_copy_doctor.setVisibility(View.VISIBLE);
        } else {
            ll_select_copy_doctor.setVisibility(View.GONE);
        }

        // A new target for each popup, so days, copy type and doctor picked in an earlier popup do
        // not carry over. The source is the tapped day for the shown doctor.
        dayAppointTarget = new AppointTarget();
        AppointInfo appointInfo = new MyAppointInfoNew();
        appointInfo.setDoctorId(checkedDoctorId);
        appointInfo.setDay(day);
        dayAppointTarget.setAppointInfo(appointInfo);

        handleSelectLogic(contentView, day);

        // The popup is built and shown in one chain, and the result is stored in the shared popup
        // field used by the cancel and confirm buttons.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(BasicTableActivity.this).setView(contentView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.7f)
                .size(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()//创建PopupWindow
                .showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);//显示PopupWindow


        // The content is measured with no size limits to get its natural height, which the doctor
        // picker opened from this popup then uses as its own height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bottomWindowHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

    }

    private void handleSelectLogic(View contentView, String day) {
        // Cancel closes the popup. Confirm checks that at least one day and a copy type were
        // chosen before sending the day copy, and keeps the popup open if either is missing. The
        // doctor row opens the picker.
        View.OnClickListener clickListener = new View.OnClickListener() {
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
                        String[] targetDays = dayAppointTarget.getTargetDays();

                        if (targetDays == null || targetDays.length == 0) {
                            Constant.showTipInfo(BasicTableActivity.this, "请选择目标日期");
                            return;
                        }
                        if (dayAppointTarget.getCopyType() == null) {
                            Constant.showTipInfo(BasicTableActivity.this, "请选择复制参数");
                            return;
                        }
                        // Sends the single-day copy. Its reply, registered under the day-copy API,
                        // reloads the doctor's appointments or shows the error code.
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoDayCopy(dayAppointTarget);
                        if (mCustomPopWindow != null) {
                            if (mCustomPopWindow.isShow()) {
                                mCustomPopWindow.dissmiss();
                            }
                        }
                        break;
                    case R.id.rl_select_doctor:
                        showSelectBottomWindow(mTitleBar, true, true);
                        break;
                }
            }


        };
        TextView tvConfrim = contentView.findViewById(R.id.tv_confirm);
        tvConfrim.setOnClickListener(clickListener);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(clickListener);
        tvSelectDoctorName = contentView.findViewById(R.id.tv_select_doctor_name);
        RelativeLayout rlSelectDoctor = contentView.findViewById(R.id.rl_select_doctor);
        rlSelectDoctor.setOnClickListener(clickListener);
        // Defaults the copy target to the shown doctor. The picker replaces the doctor id on
        // dayAppointTarget only.
        bookingParam.setCopyDay(day);
        bookingParam.setDoctorId(checkedDoctorId);
        dayAppointTarget.setTargetDoctorId(checkedDoctorId);
        tvSelectDoctorName.setText(checkedDoctorName);

        RadioGroup rg_group_params = contentView.findViewById(R.id.rg_group_params);
        RadioButton rb_left_param = contentView.findViewById(R.id.rb_left_param);
        RadioButton rb_right_param = contentView.findViewById(R.id.rb_right_param);

        // No copy type is preselected. The left button means copy without conflicts and the right
        // one means merge, and confirm is refused until one is chosen.
        rg_group_params.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

        TextView tvCurrentDate = contentView.findViewById(R.id.tv_current_date);
        // Takes the month and day from a "yyyy-MM-dd" day, giving "MM-dd" for the label.
        String s = day.substring(5, 10);

        tvCurrentDate.setText("当前日期 " + s);

        List<String> selectDataList = new ArrayList<>();
        Date date = null;
        try {
            date = DateUtils.stringToDate(day, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String futureDate = DateUtils.getFutureDate();
        // Candidate target days built from the tapped day with a count of 10. They are laid out
        // five per row below.
        List<String> futureFewDate = DateUtils.getFutureFewDate(date, 10);
        // Keeps the schedule entries whose day is one of the candidate days, so the date adapter
        // receives the doctor's schedule for those dates.
        mTenInfoList = new ArrayList<>();
        for (int i1 = 0; i1 < futureFewDate.size(); i1++) {
            String s1 = futureFewDate.get(i1);
            Log.d("TableActivity", s1);
            if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0) {
                for (int i2 = 0; i2 < mSchedulesInfoList.size(); i2++) {
                    SchedulesInfo schedulesInfo = mSchedulesInfoList.get(i2);
                    String tenDay = schedulesInfo.getDay();
                    if (s1.equals(tenDay)) {
                        mTenInfoList.add(schedulesInfo);
                    }
                }
            }
        }


        RecyclerView id_recycler_date_list = contentView.findViewById(R.id.id_recycler_date_list);
        CopyAppointAdapter copyAppointAdapter = new CopyAppointAdapter(BasicTableActivity.this, futureFewDate, mTenInfoList);
        id_recycler_date_list.setLayoutManager(new GridLayoutManager(BasicTableActivity.this, 5));
        id_recycler_date_list.setAdapter(copyAppointAdapter);

        copyAppointAdapter.setOnDateItemClickListener(new CopyAppointAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onDateItemClick(int position) {
                // Selection state lives in the adapter class's static position map, so a tap flips
                // that position. The picked dates are kept in tap order, and the target's day
                // array is rebuilt after every tap.
                if (!CopyAppointAdapter.mSelectedPositions.get(position)) {
                    CopyAppointAdapter.mSelectedPositions.put(position, true);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.add(futureFewDate.get(position));
                } else {
                    CopyAppointAdapter.mSelectedPositions.put(position, false);
                    copyAppointAdapter.notifyItemChanged(position);
                    selectDataList.remove(futureFewDate.get(position));
                }
                String[] array = new String[selectDataList.size()];
                String[] strings = selectDataList.toArray(array);
                dayAppointTarget.setTargetDays(strings);
            }
        });
    }

    private void showSelectBottomWindow(View anchorView, boolean isHideBottom, boolean isShowAllTitle) {
        // Doctor picker for the single-day copy. It uses the height measured from the copy popup
        // so it lays over the same area.
        isShowSelectBottomWindow = true;
        View contentView2 = LayoutInflater.from(BasicTableActivity.this)
                .inflate(R.layout.popwindow_doctor_item_select, null);

        ImageView ivBack = contentView2.findViewById(R.id.iv_back);
        handleDoctorItemLogic(contentView2, isHideBottom);
        mCustomPopWindow2 = new CustomPopWindow.PopupWindowBuilder(BasicTableActivity.this).setView(contentView2)
                .setBgDarkAlpha(0.7f)
                .size(WindowManager.LayoutParams.MATCH_PARENT, bottomWindowHeight)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)
                .create()//创建PopupWindow
                .showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);//显示PopupWindow
        // The back arrow closes only the picker and leaves the copy popup open.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCustomPopWindow2 != null) {
                    mCustomPopWindow2.dissmiss();
                }
            }
        });
    }

    private void handleDoctorItemLogic(View contentView2, boolean isHideBottom) {
        RecyclerView rv_select = contentView2.findViewById(R.id.rv_select);

        // 等同于: GridLayoutManager manager = new GridLayoutManager(context, 5, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager manager = new GridLayoutManager(BasicTableActivity.this, 5);
        // The bottom spacer is hidden when the caller asks for it, so the list fills the popup.
        View view_pop_bottom = contentView2.findViewById(R.id.view_pop_bottom);
        if (isHideBottom) {
            view_pop_bottom.setVisibility(View.GONE);
        } else {
            view_pop_bottom.setVisibility(View.VISIBLE);
        }


        // The grid has five columns. Department titles take a whole row, and doctors share rows
        // five to a line.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // department headers span the whole row
                if (mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 5;
                }
                return 1;
            }
        });
        rv_select.setLayoutManager(manager);


        TitleAdapter adapter = new TitleAdapter(BasicTableActivity.this, mDepDoctorItems);
        // Picking a doctor here only changes the day-copy target and the label in the copy popup.
        // The grid keeps showing the current doctor.
        adapter.setOnTitleItemClickListener(new TitleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                DeptDoctorItem deptDoctorItem = mDepDoctorItems.get(position);
                String doctorId = deptDoctorItem.doctorId;
                String name = deptDoctorItem.value;
                selectDoctorId = doctorId;
                selectDoctorName = name;
                dayAppointTarget.setTargetDoctorId(selectDoctorId);
                tvSelectDoctorName.setText(selectDoctorName);

                if (mCustomPopWindow2 != null) {
                    if (mCustomPopWindow2.isShow()) {
                        mCustomPopWindow2.dissmiss();
                    }
                }
            }
        });

        rv_select.setAdapter(adapter);
    }

    /**
     * Centred list of the bookings that share an overlap id. Choosing one opens it for editing.
     */
    private void showForceAppointList(View anchorView, List<MyAppointInfoNew> myAppointInfoNews) {
        View contentView = LayoutInflater.from(BasicTableActivity.this)
                .inflate(R.layout.item_appoint_select_list, null);
        handleForceAppointList(contentView, myAppointInfoNews);

        // Fixed 300 by 420 dp popup, converted to pixels for the current screen density.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(BasicTableActivity.this).setView(contentView)
                .setBgDarkAlpha(0.7f)
                .enableBackgroundDark(true)
                .size(DisplayUtil.dip2px(BasicTableActivity.this, 300),
                        DisplayUtil.dip2px(BasicTableActivity.this, 420))
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)
                .create()//创建PopupWindow
                .showAtLocation(anchorView, Gravity.CENTER, 0, 0);//显示PopupWindow
        // The close icon dismisses whatever popup the shared field points to, which is this list
        // while it is showing.
        ImageView iv_title_close = contentView.findViewById(R.id.iv_title_close);
        iv_title_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCustomPopWindow != null) {
                    if (mCustomPopWindow.isShow()) {
                        mCustomPopWindow.dissmiss();
                    }
                }
            }
        });

    }


    private void handleForceAppointList(View contentView, List<MyAppointInfoNew> myAppointInfoNews) {
        ForceAppointInfoAdapter forceAppointInfoAdapter = new ForceAppointInfoAdapter(BasicTableActivity.this,
                myAppointInfoNews);
        RecyclerView rv_appoint_list = contentView.findViewById(R.id.rl_appoint_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(BasicTableActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_appoint_list.setLayoutManager(layoutManager);
        DividerItemDecoration mDividerItemDecorationHor = new DividerItemDecoration(BasicTableActivity.this,
                DividerItemDecoration.VERTICAL);
        mDividerItemDecorationHor.setDrawable(getResources().getDrawable(R.drawable.dotted_line));
        rv_appoint_list.addItemDecoration(mDividerItemDecorationHor);
        rv_appoint_list.setAdapter(forceAppointInfoAdapter);

        // Turns the chosen overlapping booking into a single cell and opens it in update mode. The
        // booking id is remembered so the next redraw clears the old slots.
        forceAppointInfoAdapter.setOnItemClickListener(new ForceAppointInfoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, MyAppointInfoNew myAppointInfoNew) {
                int duration = myAppointInfoNew.getDuration();
                // Slot count of the booking. For example, 45 minutes at a 15-minute interval gives
                // 3 passes over the same cell object.
                int num = duration / intervalTime;
                String day;
                String time;
                // One cell is filled on every pass, so the passes only differ in the first and
                // last flags set at the end.
                Cell cell = new Cell();

                for (int i = 0; i < num; i++) {
                    Integer firstFlag = myAppointInfoNew.getFirstFlag();
                    if (firstFlag != null) {
                        cell.setFirstFlag(firstFlag);
                    }
                    TaskInfo taskInfo = myAppointInfoNew.getTaskInfo();
                    cell.isForceFlag = true;
                    cell.setTaskInfo(taskInfo);
                    cell.setStatus(1);
                    cell.setAppointDuration("" + myAppointInfoNew.getDuration());
                    String appointInfoId = myAppointInfoNew.getAppointInfoId();
                    cell.setBookingOverlapId(appointInfoId);
                    day = myAppointInfoNew.getDay();
                    cell.setDay(day);
                    String doctorId = myAppointInfoNew.getDoctorId();
                    cell.setDoctorId(doctorId);
                    String startTime = myAppointInfoNew.getStartTime();
                    // Keeps "HH:mm" from an "HH:mm:ss" start time to match the cell time format.
                    time = startTime.substring(0, 5);
                    cell.setBeginTime(time);
                    cell.setTime(time);
                    cell.setEndTime(myAppointInfoNew.getEndTime());

                    cell.setFirstFlag(myAppointInfoNew.getFirstFlag());
                    cell.setIntervalTime(myAppointInfoNew.getDuration());
                    cell.setBookingId(myAppointInfoNew.getId());
                    cell.setUserId(myAppointInfoNew.getUserId());
                    cell.setDescr(myAppointInfoNew.getDescr());
                    cell.setAppointStatus(myAppointInfoNew.getStatus());
                    cell.setDoctorName(myAppointInfoNew.getDoctorName());

                    UserInfo userInfo = myAppointInfoNew.getUserInfo();
                    if (userInfo != null) {
                        String memberName = userInfo.getName();
                        cell.setMemberName(memberName);
                        cell.setPatientType(userInfo.getType());
                        String uid = userInfo.getUid();
                        cell.setPatientUid(uid);
                        cell.setAppointDuration("" + myAppointInfoNew.getDuration());
                        cell.setPatientType(myAppointInfoNew.getType());

                        Integer serviceDuration = taskInfo != null ? taskInfo.getServiceDuration() : null;
                        if (serviceDuration != null) {
                            cell.setServiceDuration(serviceDuration);
                        }
                        if (uid == null) {
                            uid = "";
                        }
                        // The label shows units of 15 minutes: a 45-minute service shows "3 U".
                        // Without task info it shows 0, and a missing uid shows as an empty line.
                        String contentInfo = memberName + " " + "\n" + " " + (serviceDuration != null ? serviceDuration / 15 : 0) + " U" + " " + "\n" + " " + uid;
                        cell.setContentInfo(contentInfo);

                        if (taskInfo != null) {
                            cell.setBookingItemInfoList(taskInfo.getTaskItemList());
                        }
                    }
                    // With one slot both flags are set on the same pass. With more, the first pass
                    // sets first and the final pass sets last on the same cell.
                    if (i == 0) {
                        cell.setFirst(true);
                    }
                    if (i == num - 1) {
                        cell.setLast(true);
                    }
                }

                Intent intent = new Intent(BasicTableActivity.this, AddAppointInfoLatestActivity.class);
                if (mRb2.isChecked()) {
                    intent.putExtra("member_appoint", true);
                }
                intent.putExtra("key_update_appoint", true);
                intent.putExtra("key_cell_data", cell);
                intent.putExtra("key_doctor_id", checkedDoctorId);
                // Remembered so the next appointment redraw first clears this booking's old slots.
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

    /**
     * Enters copy mode and wires the copy bar. The source booking has already been placed on
     * appointTarget by the long press, and newCell holds the source cell.
     */
    private void refreshTopTitle(final Cell cell1) {
        // From here on, cell taps mark copy targets instead of opening screens.
        isCopyFlag = true;
        mCopyAppointTitleLayout.setVisibility(View.VISIBLE);
        // Tapping the doctor name in the copy bar lets copies go to another doctor. It opens or
        // closes the same doctor dropdown used by the tab button, and picking a doctor there
        // reloads the grid for that doctor.
        tvSwitchDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Cancel clears the pending list and, when any copy was pending, clears the pending flag
        // on every doctor-tab and member-tab cell and redraws.
        tvCancelCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(BasicTableActivity.this, R.string.cancel_copy_appoint, Toast.LENGTH_SHORT).show();
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                if (targetCellList != null && targetCellList.size() > 1) {
                    for (int i = 0; i < copyCellDataList.size(); i++) {
                        Cell cell2 = copyCellDataList.get(i);
                        cell2.isPreparingCopy = false;

                        Cell cell = targetCellList.get(i);
                        cell.isPreparingCopy = false;
                    }
                }
                if (myAppointInfoNews != null && myAppointInfoNews.size() > 0) {
                    myAppointInfoNews.clear();

                    for (int i = 0; i < ordersList.size(); i++) {
                        List<Cell> cellList = ordersList.get(i);
                        for (int j = 0; j < cellList.size(); j++) {
                            Cell cell = cellList.get(j);
                            cell.isPreparingCopy = false;
                        }
                    }
                    if (cellsMe != null) {
                        for (List<Cell> cellList : cellsMe) {
                            for (Cell cell : cellList) {
                                cell.isPreparingCopy = false;
                            }
                        }
                    }
                    mScrollablePanelAdapter.setOrdersList(mRb1.isChecked() ? ordersList : cellsMe);
                    mScrollablePanel.notifyDataSetChanged();
                }

                isCopyFlag = false;

            }
        });
        // Confirm hides the copy bar, sends every pending copy as one batch and shows the wait
        // dialog. The batch reply either reloads the appointments or clears the pending marks.
        tvConfirmCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                // Copies the pending list into a new list, so the request holds its own list
                // object rather than the field.
                List<MyAppointInfoNew> targetAppoints = new ArrayList<>();
                if (myAppointInfoNews != null) {
                    for (int i = 0; i < myAppointInfoNews.size(); i++) {
                        MyAppointInfoNew appointInfoNew = myAppointInfoNews.get(i);
                        targetAppoints.add(appointInfoNew);
                    }
                }
                appointTarget.setTargetAppointlist(targetAppoints);
                BaseEngine.singleton().getAppointMgrNew().requestAppointInfoBatchCopy(appointTarget);
                showWaitDialog();
                // Copy mode ends as soon as the batch is sent, so taps during the wait open
                // screens again.
                isCopyFlag = false;
            }
        });
    }

    /**
     * The doctor tab button shows the shown doctor's name after a fixed prefix.
     */
    private void updateTitle() {
        mRb1.setText("预约" + checkedDoctorName);
    }

    /**
     * Creates the shared adapter with its header, cell and long-press listeners, finds the views
     * and wires the tab group. It must run before anything that touches the buttons or the panel.
     */
    private void initView() {

        initTitle(getString(R.string.my_appoint));
        mScrollablePanelAdapter = new ScrollablePanelAdapter(this, topItemTitleClickListener, cellItemClickListener, blockLongClickListener);

        mScrollablePanel = (ScrollablePanel) findViewById(R.id.scrollable_panel);
        // Parsers used by the grid builders: a full date-time for overlap checks and "HH:mm" for
        // slot times.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");

        mCopyAppointTitleLayout = findViewById(R.id.rl_copy_appoint_title_layout);
        tvSwitchDoctor = findViewById(R.id.tv_switch_doctor);
        tvCancelCopy = findViewById(R.id.tv_cancel_copy);
        tvConfirmCopy = findViewById(R.id.tv_confirm_copy);
        mTvTopLeft = findViewById(R.id.rl_left_top);
        tvTopDate = mTvTopLeft.findViewById(R.id.tv_top_title);
        topView = LayoutInflater.from(this).inflate(R.layout.top_prompt_bar, null);
        // Dim overlay shown while the doctor dropdown is open.
        masking = findViewById(R.id.masking);

        // Empty so the first redraw resets no cells.
        updateBookingId = "";

        mTab = (RadioGroup) findViewById(R.id.tab);
        mRb1 = (RadioButton) findViewById(R.id.btn1);
        mRb2 = (RadioButton) findViewById(R.id.btn2);
        // Starts on the doctor tab. This runs before the group's listener is set, so it triggers
        // no reload.
        mRb1.setChecked(true);

        // Switching tabs reloads the matching grid. The doctor tab asks for the shown doctor's
        // schedule again. The member tab builds today's hospital-member rows and a free grid and
        // then asks for that day's bookings.
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btn1) {
                    // Marks that the tab changed, so the click on the same button does not also
                    // open the doctor dropdown.
                    isChange = true;
                    isCheckedDoctor = true;
                    mScrollablePanelAdapter.setParam(isCheckedDoctor);
                    mRb1.setTextColor(Color.WHITE);
                    mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
                    mRb2.setTextColor(getResources().getColor(R.color.main_bg));
                    // Member rows are dropped when leaving the member tab, and the member date
                    // icon is removed from the title bar.
                    if (rowTitlesMe != null) {
                        rowTitlesMe.clear();
                    }
                    MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, 0);
                    isMemberAppoint = false;
                    mTvTopLeft.setVisibility(View.GONE);
                    tvTopDate.setVisibility(View.GONE);
                } else if (checkedId == R.id.btn2) {
                    // The member tab always opens on today's date with the hospital user list.
                    isMemberAppoint = true;
                    isCheckedDoctor = false;
                    mTvTopLeft.setVisibility(View.VISIBLE);
                    tvTopDate.setVisibility(View.VISIBLE);
                    mScrollablePanelAdapter.setParam(isCheckedDoctor);
                    rowTitlesMe = new ArrayList<>();
                    Date date = new Date();
                    // Keeps the member date in both forms: "yyyy-MM-dd" for requests and "MM.dd"
                    // for the header and row dates.
                    myUserDateDay = dayFormatDay.format(date);
                    myUserDate = dayFormatDayMyUser.format(date);
                    tvTopDate.setText(myUserDate);
                    memberType = 2;

                    mRb2.setText(R.string.hospital_member);
                    mRb1.setTextColor(getResources().getColor(R.color.main_bg));
                    mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mRb2.setTextColor(Color.WHITE);
                    // Rows come from the user list the manager holds at call time. The grid reuses
                    // the doctor schedule's time columns, with every cell free until the bookings
                    // reply paints it.
                    updateRowTitleMe(rowTitlesMe, memberType);
                    cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
                    // An empty first argument with the member date asks for that day's
                    // hospital-member bookings. Its reply paints cellsMe and shows it.
                    BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                    showWaitDialog();
                    // The title bar image opens the member date picker.
                    mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_title_date);
                    mTitleBar.setOnClickImageListener(new TitleBar.OnClickImageListener() {
                        @Override
                        public void onClickImage(View view0) {
                            showDatePickerView(memberType);
                        }
                    });
                }

            }
        });
        // A tap on the already selected doctor button opens or closes the doctor dropdown. A tap
        // that just switched tabs is skipped through isChange.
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


        // Created once. Each long press sets its source and target doctor, and confirm adds the
        // pending copies.
        appointTarget = new AppointTarget();
    }

    /**
     * Date picker for the member tab. It starts on the selected member date, or on today if that
     * date cannot be parsed, and shows only year, month and day wheels.
     */
    private void showDatePickerView(int memberType) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date parse = dayFormatDay.parse(myUserDateDay);
            calendar.setTime(parse);
        } catch (Exception e) {
            calendar.setTime(new Date());
        }

        // On a picked date, both date forms are updated and the member rows and free grid are
        // rebuilt before the day's bookings are requested, so the reply paints onto the new grid.
        pvTime = new TimePickerView.Builder(BasicTableActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                myUserDate = dayFormatDayMyUser.format(date);
                myUserDateDay = dayFormatDay.format(date);
                pvTime.dismiss();
                rowTitlesMe = new ArrayList<>();
                updateRowTitleMe(rowTitlesMe, memberType);
                cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
                // The memberType 1 branch only reads the doctor id and sends no request. The
                // hospital-member branch requests the new day's bookings.
                if (memberType == 1) {
                    MyEngine.singleton().getConfig().getDoctorID();
                } else if (memberType == 2) {
                    BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

        }).setLayoutRes(R.layout.popwindow_date_select, new CustomListener() {
            @Override
            public void customLayout(View view) {
                // The custom layout's confirm button calls returnData, which hands the wheel date
                // to the select listener first, so the header text set afterwards shows the new
                // "MM.dd" value.
                final TextView finals = view.findViewById(R.id.tv_confirm);
                finals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pvTime.returnData();
                        tvTopDate.setText(myUserDate);
                        Log.d("MainTableActivity", myUserDate);
                    }
                });
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setDate(calendar)
                .setLabel("", "", "", "", "", "")
                .build();


        // A new picker is built on every open, replacing the previous one in pvTime.
        pvTime.show();

        tvTopDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(BasicTableActivity.this, "tvTopDate.getText():" + tvTopDate.getText(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Overlay view shown while the doctor dropdown is open and hidden when it is dismissed or a
     * doctor is picked.
     */
    private View masking;

    /**
     * Doctor dropdown under the anchor view. It is stored in the shared popup field so a second
     * tap on the anchor can close it.
     */
    private void showSelectWindow(View anchorView, boolean isShowAllTitle) {
        View contentView2 = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);
        handleTitleLogic(contentView2, isShowAllTitle);

        // Closing the dropdown hides the overlay and turns the arrows on the tab button and the
        // copy bar back down.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView2)
                .setBgDarkAlpha(0.7f)
                .size(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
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
                .create()//创建PopupWindow
                .showAsDropDown(anchorView);
        // While open, the overlay is shown and both arrows point up.
        masking.setVisibility(View.VISIBLE);

        mTitleBar.setTitleImg(0, 0, R.mipmap.ic_titlebar_close, 0, Utils.dp2px(1, BasicTableActivity.this));
        mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_up, 0);
        if (tvSwitchDoctor != null) {
            updateCopyAppointTitle(checkedDoctorName, R.mipmap.ic_arrow_up_black);
        }

    }

    /**
     * Shows the given name on the copy bar's doctor label with the given arrow icon on its left.
     */
    private void updateCopyAppointTitle(String name, int drawableId) {
        tvSwitchDoctor.setText(name);
        tvSwitchDoctor.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    /**
     * Same five-column department and doctor grid as the copy picker, but picking here switches
     * the doctor whose grid is shown.
     */
    private void handleTitleLogic(View contentView2, boolean isShowAllTitle) {
        RecyclerView rv_select = contentView2.findViewById(R.id.rv_select);

        // 等同于: GridLayoutManager manager = new GridLayoutManager(context, 5, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        View view_pop_bottom = contentView2.findViewById(R.id.view_pop_bottom);
        if (isShowAllTitle) {
            view_pop_bottom.setVisibility(View.GONE);
        } else {
            view_pop_bottom.setVisibility(View.VISIBLE);
        }

        // Department titles take all five columns, and doctors take one each.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // department headers span the whole row
                if (mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE) {
                    return 5;
                }
                return 1;
            }
        });
        rv_select.setLayoutManager(manager);


        TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);
        adapter.setOnTitleItemClickListener(new TitleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // A doctor pick closes the dropdown and the overlay, switches the shown doctor and
                // the copy target doctor to the picked one, and asks for that doctor's schedule.
                // The schedule reply then rebuilds the grid.
                if (mDepDoctorItems != null && mDepDoctorItems.size() > 0) {
                    mCustomPopWindow.dissmiss();
                    masking.setVisibility(View.GONE);
                    DeptDoctorItem deptDoctorItem = mDepDoctorItems.get(position);
                    checkedDoctorId = deptDoctorItem.doctorId;
                    // The task flag comes from the local doctor table. If the doctor is not there,
                    // the previous doctor's flag stays.
                    DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(new String[]{checkedDoctorId});
                    if (doctorInfo != null) {
                        Integer taskFlag = doctorInfo.getTaskFlag();
                        checkedDoctorTaskFlag = taskFlag;
                    }
                    checkedDoctorName = deptDoctorItem.value;
                    targetDoctorId = checkedDoctorId;
                    // The patient list is refreshed for the logged-in doctor, not the one just
                    // picked.
                    String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                    MyEngine.singleton().getUserMgr().getPatientList(doctorId, 0L, true, "");
                    updateTitle();
                    String name = deptDoctorItem.value;
                    mTitleBar.setTitle(getString(R.string.appointment) + name);
                    updateCopyAppointTitle(name, R.mipmap.ic_arrow_down_black);
                    // Reloads the grid for the new doctor. The wait dialog is hidden by a later
                    // reply handler.
                    MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
                    showWaitDialog();
                }
            }
        });
        rv_select.setAdapter(adapter);
    }

    /**
     * Long press on a cell. A booked cell is stored as newCell, so it replaces the copy source even
     * while copy mode is on. The menu is only shown for booked cells (1379), and never while copy
     * mode is on.
     */
    private ScrollablePanelAdapter.OnRecyclerViewItemLongClickListener blockLongClickListener = new ScrollablePanelAdapter.OnRecyclerViewItemLongClickListener() {

        @Override
        public void onCellItemLongClick(View view, Cell cell) {

            // Free, unavailable and occupied cells ignore long presses. Anything else counts as a
            // booked cell and becomes the copy source.
            if (cell.getCellStatus() == Cell.Status.APPOINT_BLANK || cell.getCellStatus() == Cell.Status.APPOINT_NOT || cell.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                return;
            } else {
                newCell = cell;
                if (isCopyFlag) {
                    return;
                } else {
                    // Builds the source booking for a copy from the cell. Later setters overwrite
                    // earlier ones, so the start time ends as the cell time plus ":00" and the
                    // doctor id ends as the cell's own doctor.
                    MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
                    myAppointInfoNew.setId(cell.getBookingId());

                    TaskInfo taskInfo = cell.getTaskInfo();
                    myAppointInfoNew.setTaskInfo(taskInfo);
                    myAppointInfoNew.setAppointInfoId("");
                    String cellDescr = cell.getDescr();
                    if (!TextUtils.isEmpty(cellDescr)) {
                        myAppointInfoNew.setDescr(cellDescr);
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
                    String memberName = cell.getMemberName();
                    UserInfo userInfo = new UserInfo();
                    userInfo.setName(memberName);
                    userInfo.setUid(cell.getPatientUid());
                    myAppointInfoNew.setUserInfo(userInfo);
                    myAppointInfoNew.setDay(cell.getDay());

                    String time = cell.getTime();
                    myAppointInfoNew.setStartTime(time + ":00");
                    myAppointInfoNew.setType(cell.getPatientType());
                    myAppointInfoNew.setUserId(cell.getUserId());
                    myAppointInfoNew.setDoctorId(cell.getDoctorId());
                    myAppointInfoNew.setTaskInfo(taskInfo);
                    // The source and target doctor are stored now, so choosing copy from the menu
                    // only needs to clear old pending state and open the copy bar.
                    appointTarget.setAppointInfo(myAppointInfoNew);
                    appointTarget.setTargetDoctorId(targetDoctorId);
                    // Menu of copy, delete and force booking. Forced cells get an empty copy
                    // label, and choosing it does nothing for them.
                    String[] items2 = new String[]{"拷贝", "删除", "强制预约"};

                    if (cell.isForceFlag) {
                        items2 = new String[]{"", "删除", "强制预约"};
                    }

                    BaseDialog.OnDlgListItemClickListener listener = new BaseDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(final int itemIndex) {
                            // Copy clears pending copies and marked targets from any earlier copy
                            // before entering copy mode.
                            if (itemIndex == 0) {
                                if (!cell.isForceFlag) {
                                    if (myAppointInfoNews != null) {
                                        myAppointInfoNews.clear();
                                    }
                                    if (targetCellList != null) {
                                        targetCellList.clear();
                                    }
                                    refreshTopTitle(cell);
                                }
                            } else if (itemIndex == 1) {        // 删除
                                // Cancelling a booking needs its id and a reason. The reason is
                                // updated as it is typed and checked when the confirm button is
                                // pressed.
                                MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
                                myAppointInfoNew.setId(cell.getBookingId());

                                AlertDialog.Builder builder = new AlertDialog.Builder(BasicTableActivity.this);
                                final View contentView = LayoutInflater.from(BasicTableActivity.this).inflate(R.layout.input_dialog, null);
                                builder.setTitle(R.string.enter_the_reason).setIcon(android.R.drawable.ic_dialog_info).setView(contentView);
                                final EditText etCancelDesc = contentView.findViewById(R.id.et_cancel_desc);
                                etCancelDesc.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        String cancelReason = editable.toString();
                                        myAppointInfoNew.setReason(cancelReason);
                                    }
                                });
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String trim = etCancelDesc.getText().toString().trim();
                                        // A blank reason only shows a toast and sends nothing. The
                                        // dialog still closes, because the alert dialog dismisses
                                        // on any button press.
                                        if (!TextUtils.isEmpty(trim)) {
                                            myAppointInfoNew.setReason(trim);
                                            // The request id is kept so the cancel receiver acts
                                            // only on the reply to this request.
                                            requestId = BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(myAppointInfoNew);
                                        } else {
                                            Toast.makeText(BasicTableActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                }).setNegativeButton(getResources().getText(R.string.cancel), null);

                                AlertDialog dialog = builder.show();

                            } else if (itemIndex == 2) {
                                // Force booking opens the book-or-occupy screen in force mode,
                                // with a new cell that carries only the day, doctor and start time
                                // of the pressed cell.
                                Cell cell2 = new Cell();
                                cell2.setDay(cell.getDay());
                                cell2.setDoctorId(cell.getDoctorId());
                                cell2.setBeginTime(cell.getBeginTime());
                                cell2.setTime(cell.getTime());
                                Intent intent = new Intent(BasicTableActivity.this, AppointAndOccupyActivity.class);
                                intent.putExtra("key_cell_data", cell2);
                                intent.putExtra("force_appoint", true);
                                intent.putExtra("key_doctor_id", checkedDoctorId);
                                startActivity(intent);
                            }
                        }
                    };
                    // The menu is only shown for booked cells, and the booking id is remembered so
                    // the next redraw clears its old slots.
                    if (cell.getCellStatus() == Cell.Status.APPOINT_DONE) {
                        updateBookingId = cell.getBookingId();
                        BaseDialog.showListDialog(BasicTableActivity.this, "", items2, true, listener);
                    }
                }
            }
        }
    };

    /**
     * Hands the doctor rows, columns and grid to the adapter and sets it on the panel again, which
     * makes the panel rebuild.
     */
    private void updateData() {
        mScrollablePanelAdapter.setParam(isCheckedDoctor);
        mScrollablePanelAdapter.setDateInfoList(rowTitles);
        mScrollablePanelAdapter.setRoomInfoList(columnTitles);
        mScrollablePanelAdapter.setOrdersList(ordersList);
        mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter);
    }

    /**
     * Same for the member tab, which keeps the column titles set earlier by the doctor grid.
     */
    private void updateDataMember() {
        mScrollablePanelAdapter.setParam(isCheckedDoctor);
        mScrollablePanelAdapter.setDateInfoList(rowTitlesMe);
        mScrollablePanelAdapter.setOrdersList(cellsMe);
        mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter);
    }


    /**
     * Builds a free member grid: one cell per member row and time column, with the row's "MM.dd"
     * date, the column time, the shown doctor and the row's user id. Bookings are painted over it
     * later.
     */
    private List<List<Cell>> genCellDataMe(List<RowTitle> rowTitles, List<ColumnTitle> columnTitles) {
        List<List<Cell>> cellsList = new ArrayList<>();
        for (int i = 0; i < rowTitles.size(); i++) {
            List<Cell> cells = new ArrayList<>();
            cellsList.add(cells);

            for (int j = 0; j < columnTitles.size(); j++) {
                Cell cell = new Cell();
                RowTitle rowTitle = rowTitles.get(i);
                ColumnTitle columnTitle = columnTitles.get(j);
                cell.setDay(rowTitle.getDateString());
                cell.setTime(columnTitle.getTime());
                cell.setDoctorId(checkedDoctorId);
                cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                cell.setUserId(rowTitle.getUserId());
                cells.add(cell);
            }

        }
        return cellsList;
    }

    /**
     * Fills the given list with one row per user. memberType 1 takes the logged-in doctor's
     * patients and 2 takes hospital users. Both read the manager's list right after asking for it,
     * so the rows show what the manager holds at that moment.
     */
    private void updateRowTitleMe(List<RowTitle> rowTitle, int memberType) {
        String doctorId = MyEngine.singleton().getConfig().getDoctorID();
        List<UserInfo> patientInfoDatas = null;
        if (memberType == 1) {
            MyEngine.singleton().getUserMgr().getPatientList(doctorId, 0L, true, "");
            patientInfoDatas = MyEngine.singleton().getUserMgr().getPatientInfoDatas();

        } else if (memberType == 2) {
            MyEngine.singleton().getUserMgr().requestHospitalUserList();
            patientInfoDatas = MyEngine.singleton().getUserMgr().getAllHospitalUserList();

        }
        // No rows are added when the manager has no list yet. A failure on one user skips only
        // that user.
        if (patientInfoDatas != null) {
            for (UserInfo patientInfoData : patientInfoDatas) {
                try {

                    RowTitle rowTitle1 = new RowTitle();
                    rowTitle1.setDateValue(patientInfoData.getName());
                    rowTitle1.setDateString(myUserDate);
                    rowTitle1.setName(patientInfoData.getName());
                    rowTitle1.setUserId(patientInfoData.getUserId());
                    rowTitle.add(rowTitle1);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Paints bookings onto a grid. It first clears the slots of the booking last opened for
     * editing, then, on the doctor tab, groups overlapping bookings and sets force flags. Finally
     * it writes each booking's details onto the cells from its start column, for as many cells as
     * its duration covers.
     */
    private void genAppointData(List<MyAppointInfoNew> myAppointInfoNews, List<RowTitle> rowTitleList, List<ColumnTitle> columnTitleList, List<List<Cell>> orderList, boolean isMemberAppoint) {
        // Reset cells only become free and lose their first and duration marks. Their other fields
        // stay until a booking or occupancy is painted over them.
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> cells : orderList) {
                for (Cell cell : cells) {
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

        // Start and end of the current overlap group as "yyyy-MM-dd HH:mm:ss" strings. The group
        // grows while bookings in list order keep overlapping it.
        String beginStartTimeDay = "";
        String endStartTimeDay = "";
        // Row and column of the last located booking. When no row or column matches, the values
        // from the previous booking are reused.
        int column = 0, day = 0;
        int cellIndex = -1;
        for (int i = 0; i < myAppointInfoNews.size(); i++) {
            MyAppointInfoNew myAppointInfoNew = myAppointInfoNews.get(i);
            TaskInfo taskInfo = myAppointInfoNew.getTaskInfo();
            String myStartDay = myAppointInfoNew.getDay();
            String startTime = myAppointInfoNew.getStartTime();
            String myEndTime = myAppointInfoNew.getEndTime();
            Integer duration = myAppointInfoNew.getDuration();

            // Only the doctor tab groups overlaps. The member tab goes straight to painting.
            if (!isMemberAppoint) {
                if (!TextUtils.isEmpty(endStartTimeDay) && !TextUtils.isEmpty(beginStartTimeDay)) {
                    try {
                        Date windowStartDate = dateFormat.parse(beginStartTimeDay);
                        Date windowEndDate = dateFormat.parse(endStartTimeDay);
                        Date appointStartDate = dateFormat.parse(myStartDay + " " + startTime);
                        Date appointEndDate = dateFormat.parse(myStartDay + " " + myEndTime);
                        long windowEnd = windowEndDate.getTime();
                        long appointStart = appointStartDate.getTime();
                        long windowStart = windowStartDate.getTime();
                        long appointEnd = appointEndDate.getTime();
                        // Two ranges overlap when each starts before the other ends. Example: a
                        // group 09:00 to 09:45 and a booking 09:30 to 10:00 overlap, so the group
                        // end moves to 10:00, the booking takes the group's id, and the 3 group
                        // cells and 2 booking cells are flagged as forced.
                        if (windowEnd > appointStart && windowStart < appointEnd) {
                            // overlaps the previous appointment: mark both as forced
                            if (appointEnd > windowEnd) {
                                endStartTimeDay = myStartDay + " " + myEndTime;
                            }
                            // The previous booking already carries the group's first id, so
                            // copying its id puts every member of an overlap group under one id.
                            int previous = i - 1;
                            myAppointInfoNew.setAppointInfoId(myAppointInfoNews.get(previous).getAppointInfoId());
                            myAppointInfoNew.getDay();
                            myAppointInfoNew.getStartTime();
                            myAppointInfoNew.getEndTime();
                            if (duration != null) {
                                for (int k = 0; k < rowTitleList.size(); k++) {
                                    if (rowTitleList.get(k).getDateString().equals(myStartDay)) {
                                        day = k;
                                    }
                                }
                                for (int l = 0; l < columnTitleList.size(); l++) {
                                    ColumnTitle columnTitle = columnTitleList.get(l);

                                    if (!TextUtils.isEmpty(columnTitle.getTime())) {
                                        if (columnTitle.getTime().equals(startTime.substring(0, 5))) {
                                            column = l;
                                        }
                                    }
                                }
                                // Cell count is duration / intervalTime. For example, 45 minutes
                                // at a 15-minute interval flags 3 cells from the start column, up
                                // to the last column.
                                int overlapNum = duration / (intervalTime);
                                for (int m = 0; m < overlapNum && column + m < columnTitleList.size(); m++) {
                                    orderList.get(day).get(column + m).isForceFlag = true;
                                }

                                // The previous booking's cells are flagged too, located from its
                                // start time on the row found for the current booking.
                                MyAppointInfoNew myAppointInfoNew2 = myAppointInfoNews.get(previous);
                                for (int u = 0; u < columnTitleList.size(); u++) {
                                    ColumnTitle columnTitle = columnTitleList.get(u);

                                    if (!TextUtils.isEmpty(columnTitle.getTime())) {
                                        if (columnTitle.getTime().equals(myAppointInfoNew2.getStartTime().substring(0, 5))) {
                                            column = u;
                                        }
                                    }
                                }
                                if (myAppointInfoNew2 != null) {
                                    Integer duration1 = myAppointInfoNew2.getDuration();
                                    if (duration1 != null) {
                                        int noOverlapNum = duration1 / (intervalTime);

                                        for (int m = 0; m < noOverlapNum && column + m < columnTitleList.size(); m++) {
                                            List<Cell> cells = orderList.get(day);
                                            Cell cell = cells.get(column + m);
                                            cell.isForceFlag = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            // A booking that does not overlap starts a new group with its own id,
                            // and its cells have any force flag from an earlier pass cleared.
                            beginStartTimeDay = myStartDay + " " + startTime;
                            endStartTimeDay = myStartDay + " " + myEndTime;
                            myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                            if (duration != null) {
                                for (int j = 0; j < rowTitleList.size(); j++) {
                                    RowTitle rowTitle = rowTitleList.get(j);
                                    String dateString = rowTitle.getDateString();

                                    if (dateString.equals(myStartDay)) {
                                        day = j;
                                    }
                                }

                                for (int j = 0; j < columnTitleList.size(); j++) {
                                    ColumnTitle columnTitle = columnTitleList.get(j);

                                    if (!TextUtils.isEmpty(columnTitle.getTime())) {
                                        if (columnTitle.getTime().equals(startTime.substring(0, 5))) {
                                            column = j;
                                        }
                                    }
                                }
                                int noOverlapNum = duration / (intervalTime);
                                for (int j = 0; j < noOverlapNum; j++) {
                                    int index = column + j;
                                    // An appointment running past the last column stops being
                                    // flagged there.
                                    if (index >= columnTitleList.size()) {
                                        break;
                                    }
                                    orderList.get(day).get(index).isForceFlag = false;
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The first appointment seeds the window and clears the flags on its own cells.
                    beginStartTimeDay = myStartDay + " " + startTime;
                    endStartTimeDay = myStartDay + " " + myEndTime;
                    myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                    for (int k = 0; k < rowTitleList.size(); k++) {
                        day = rowTitleList.get(k).getDateString().equals(myStartDay) ? k : day;
                    }
                    for (int l = 0; l < columnTitleList.size(); l++) {
                        column = startTime.substring(0, 5).equals(columnTitleList.get(l).getTime()) ? l : column;
                    }
                    int noOverlapNum = duration != null ? duration / (intervalTime) : 0;
                    for (int j = 0; j < noOverlapNum && column + j < columnTitleList.size(); j++) {
                        Cell cell = orderList.get(day).get(column + j);
                        cell.isForceFlag = false;
                    }
                }
            }
            // The member tab finds the row by the member's name, and the doctor tab finds it by
            // day string. When several rows match, the last one wins. cellIndex is -1 when nothing
            // matches, and the appointment is not drawn.
            cellIndex = -1;
            // Rows are matched by member name on the member tab and by day on the doctor tab.
            if (isMemberAppoint) {
                UserInfo userInfo = myAppointInfoNew.getUserInfo();
                if (userInfo != null) {
                    String name = userInfo.getName();
                    for (int n = 0; n < rowTitleList.size(); n++) {
                        RowTitle rowTitle = rowTitleList.get(n);
                        String rowName = rowTitle.getName();
                        if (rowName.equals(name)) {
                            cellIndex = n;
                        }
                    }
                }
            } else {
                for (int n = 0; n < rowTitleList.size(); n++) {
                    RowTitle rowTitle = rowTitleList.get(n);
                    String rowDay = rowTitle.getDateString();
                    if (rowDay.equals(myStartDay)) {
                        cellIndex = n;
                    }
                }
            }

            // The start column is the one whose time equals the booking's "HH:mm" start. Bookings
            // starting between columns are not drawn.
            for (int j = 0; j < columnTitleList.size(); j++) {
                ColumnTitle columnTitle = columnTitleList.get(j);

                if (!TextUtils.isEmpty(columnTitle.getTime())) {
                    if (columnTitle.getTime().equals(startTime.substring(0, 5))) {
                        // Cells covered: duration divided by intervalTime, for example 30 minutes
                        // at 15 gives 2. A missing duration gives 0 and draws nothing.
                        int noOverlapNum = duration != null ? duration / (intervalTime) : 0;
                        for (int k = 0; k < noOverlapNum; k++) {
                            if (cellIndex > -1) {
                                List<Cell> cells = orderList.get(cellIndex);
                                Cell cell;
                                if (cells != null) {
                                    // Slots past the last column are skipped, so a booking running
                                    // past the end of the day is cut off at the last column.
                                    if (j + k >= columnTitleList.size()) {
                                        continue;
                                    }
                                    cell = cells.get(j + k);
                                } else {
                                    cell = null;
                                }
                                if (cell != null) {
                                    Integer firstFlag = myAppointInfoNew.getFirstFlag();
                                    if (firstFlag != null) {
                                        cell.setFirstFlag(firstFlag);
                                    }
                                    Integer serviceDuration = null;
                                    if (taskInfo != null) {
                                        String rehabPackageId = taskInfo.getRehabPackageId();
                                        if (!TextUtils.isEmpty(rehabPackageId)) {
                                            cell.setRehabPackageId(rehabPackageId);
                                        }
                                        serviceDuration = taskInfo.getServiceDuration();
                                    }
                                    cell.setTaskInfo(myAppointInfoNew.getTaskInfo());
                                    String appointInfoId = myAppointInfoNew.getAppointInfoId();
                                    cell.setBookingOverlapId(appointInfoId);
                                    // Each covered cell gets the start column time as its begin
                                    // time and the booking's end time, so every cell of a block
                                    // carries the whole booking's range.
                                    cell.setBeginTime(columnTitle.getTime());
                                    cell.setEndTime(myEndTime);
                                    // The full booking duration goes into the interval time field,
                                    // and the bottom totals fall back to it when there is no
                                    // service duration.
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
                                        String memberName = userInfo.getName();
                                        cell.setMemberName(memberName);
                                        cell.setPatientType(userInfo.getType());
                                        String uid = userInfo.getUid();
                                        cell.setPatientUid(uid);
                                        cell.setAppointDuration("" + myAppointInfoNew.getDuration());
                                        cell.setPatientType(myAppointInfoNew.getType());
                                        if (serviceDuration != null) {
                                            cell.setServiceDuration(serviceDuration);
                                        }
                                        // Member-tab cells show the doctor name with the service
                                        // duration in 15-minute units, for example 60 minutes
                                        // shows "4U". Doctor-tab cells show the member name, units
                                        // and uid instead.
                                        if (isMemberAppoint) {
                                            String contentInfo = myAppointInfoNew.getDoctorName() + " \n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U";
                                            cell.setContentInfo(contentInfo);
                                        } else {
                                            if (uid == null) {
                                                uid = "";
                                            }
                                            if (serviceDuration != null) {
                                                String contentInfo = memberName + " " + "\n" + " " + serviceDuration / 15 + " U" + " " + "\n" + " " + uid;
                                                cell.setContentInfo(contentInfo);
                                            } else {
                                                String contentInfo = memberName + " " + "\n" + " " + "0U" + " " + "\n" + " " + uid;
                                                cell.setContentInfo(contentInfo);
                                            }

                                        }

                                        if (taskInfo != null) {
                                            cell.setBookingItemInfoList(taskInfo.getTaskItemList());
                                        }
                                        if (isMemberAppoint) {
                                            String contentInfo = myAppointInfoNew.getDoctorName() + " \n" + (serviceDuration != null ? serviceDuration / 15 : 0) + "U";
                                            cell.setContentInfo(contentInfo);
                                        }
                                    }
                                    // Only the first covered cell is a block start. The bottom
                                    // totals count just those cells, so each booking is counted
                                    // once.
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
        }


        // Setting the adapter on the panel again rebuilds it with the painted cells.
        mScrollablePanelAdapter.setOrdersList(orderList);
        mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter);
    }

    /**
     * Builds a new doctor grid, one cell per day row and time column. Each cell is free or
     * unavailable according to that day's schedule entry, hospital and morning or afternoon hours.
     */
    private void genCellData(List<SchedulesInfo> schedulesInfoList, List<RowTitle> rowTitles, List<ColumnTitle> columnTitles) {
        ordersList = new ArrayList<>();
        Cell cell;

        for (int i = 0; i < rowTitles.size(); i++) {
            List<Cell> cells = new ArrayList<>();
            for (int j = 0; j < columnTitles.size(); j++) {
                cell = new Cell();
                try {
                    RowTitle rowTitle = rowTitles.get(i);
                    ColumnTitle columnTitle = columnTitles.get(j);
                    String timeStr = columnTitle.getTime();
                    Date timeCurrent = timeFormat.parse(timeStr);
                    cell.setDay(rowTitle.getDateString());
                    cell.setTime(timeStr);
                    cell.setDoctorId(checkedDoctorId);
                    if (schedulesInfoList != null && schedulesInfoList.size() > 0) {
                        // Row i uses schedule entry i, which holds as long as the rows were built
                        // from this same list in the same order.
                        SchedulesInfo schedulesInfo = schedulesInfoList.get(i);
                        Date dateCurrent = dayFormatDay.parse(rowTitle.getDateString());
                        Date day = dayFormatDay.parse(schedulesInfo.getDay());
                        int apiHospitalId = schedulesInfo.getHospitalId();
                        // A schedule for another hospital makes every cell in that row
                        // unavailable.
                        if (hospitalId != apiHospitalId) {
                            cell.setCellStatus(Cell.Status.APPOINT_NOT);
                        } else {
                            // Periods only apply when the row day equals the schedule day.
                            // Otherwise the cell keeps the status a new Cell starts with.
                            int compareDay = DateUtils.compareDay(dateCurrent, day);
                            if (compareDay == 0) {
                                String amPeriodTime = schedulesInfo.getAmPeriodTime();
                                String pmPeriodTime = schedulesInfo.getPmPeriodTime();
                                // The slot's hour and minute decide the half of the day. Slots
                                // before 12:00, plus 12:00 itself, use the morning period, and the
                                // rest use the afternoon period.
                                String[] split = timeStr.split(":");
                                String timeHour = split[0];
                                String timeMinute = split[1];
                                int hourInfo = Integer.parseInt(timeHour);
                                int minutesInfo = Integer.parseInt(timeMinute);
                                if (hourInfo < 12 || (hourInfo == 12 && minutesInfo == 0)) {
                                    if (TextUtils.isEmpty(amPeriodTime)) {
                                        cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                    } else {
                                        String s = amPeriodTime.split("-")[0];
                                        String s1 = amPeriodTime.split("-")[1];
                                        Date date = timeFormat.parse(s);
                                        Date date2 = timeFormat.parse(s1);
                                        // Periods are "HH:mm-HH:mm" and a slot is free when start
                                        // <= slot < end. Example: with "08:00-12:00", 08:00 and
                                        // 11:45 are free and 12:00 is not.
                                        boolean result = (timeCurrent.after(date) && timeCurrent.before(date2)) || timeCurrent.equals(date);
                                        if (result) {
                                            cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                                        } else {
                                            cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                        }
                                    }
                                } else {
                                    if (TextUtils.isEmpty(pmPeriodTime)) {
                                        cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                    } else {
                                        String s = pmPeriodTime.split("-")[0];
                                        String s1 = pmPeriodTime.split("-")[1];
                                        Date date = timeFormat.parse(s);
                                        Date date2 = timeFormat.parse(s1);
                                        // Same rule for the afternoon, so with "13:30-17:00" the
                                        // 13:30 slot is free and 17:00 is not.
                                        boolean result = (timeCurrent.after(date) && timeCurrent.before(date2)) || timeCurrent.equals(date);
                                        if (result) {
                                            cell.setCellStatus(Cell.Status.APPOINT_BLANK);
                                        } else {
                                            cell.setCellStatus(Cell.Status.APPOINT_NOT);
                                        }
                                    }
                                }

                            }

                        }

                    }

                } catch (Exception e) {
                    // A failure on one cell only logs and hides the wait dialog. The cell is still
                    // added with whatever was set, so the row keeps its full width.
                    Log.e("cell", e.toString());
                    hideWaitDialog();
                }
                cells.add(cell);
            }
            ordersList.add(cells);
        }
        Log.d(TAG, "ordersList:" + ordersList.size());
    }

    /**
     * Rebuilds the picker list from the department reply: each department title with an empty
     * doctor id, followed by its non-null doctors. Null departments are skipped.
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

    /**
     * Registers the reply handlers. Most successful replies request fresh data, so the grid is
     * always repainted from the server's listing rather than edited in place.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    updateDoctorList();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(BasicTableActivity.this, msg);
                    BasicTableActivity.this.hideWaitDialog();
                }
            }
        });

        // Schedule reply: rebuilds rows, then columns, then the doctor grid. Columns go first
        // because they set intervalTime, which the later painting divides by.
        registerMsgReceiver("/schedule/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
                    mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();
                    rowTitles = new ArrayList<>();
                    updateRowDateTitle(mSchedulesInfoList, rowTitles);
                    columnTitles = new ArrayList<>();
                    updateColumnTitle(mWorkRestInfo, columnTitles);
                    long l = System.currentTimeMillis();
                    genCellData(mSchedulesInfoList, rowTitles, columnTitles);
                    long l1 = System.currentTimeMillis();
                    long l2 = l1 - l;
                    Log.d(TAG, "System.currentTimeMillis(): 差: " + l2);
                    // With no work-rest info or no schedule the grid is built but not shown, and
                    // the appointment and occupancy requests are skipped.
                    if (mWorkRestInfo == null || mSchedulesInfoList == null || mSchedulesInfoList.size() == 0) {
                        BasicTableActivity.this.hideWaitDialog();
                        Toast.makeText(BasicTableActivity.this, "暂未安排排班", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    updateData();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    // Appointments and occupancies are requested together. Each reply paints onto
                    // the same ordersList, and either may arrive first.
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(BasicTableActivity.this, msg);
                    BasicTableActivity.this.hideWaitDialog();
                }
            }
        });

        // Doctor appointment reply: paints bookings and forced overlaps, recomputes the bottom
        // totals, and re-centres today's column after 800 ms.
        registerMsgReceiver(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                BasicTableActivity.this.hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {

                    mMyAppointInfoNewList = BaseEngine.singleton().getAppointMgrNew().getMyAppointInfoList();
                    long start = SystemClock.uptimeMillis();
                    Log.d(TAG, "SystemClock.uptimeMillis() 100: " + start);
                    genAppointData(mMyAppointInfoNewList, rowTitles, columnTitles, ordersList, false);
                    long end = SystemClock.uptimeMillis();
                    Log.d(TAG, "SystemClock.uptimeMillis() 101: " + end);
                    Log.d(TAG, "l1-l 差: " + (end - start));
                    // A new totals list each time, so old totals do not pile up.
                    serviceDurations = new ArrayList<>();
                    refreshCellBottom(ordersList, serviceDurations);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    String today = DateUtils.getTodayShort();
                                    int selection = 0;

                                    if (rowTitles != null && rowTitles.size() > 0) {
                                        for (int i = 0; i < rowTitles.size(); i++) {
                                            RowTitle rowTitle = rowTitles.get(i);
                                            String dateString = rowTitle.getDateString();
                                            String dateValue = rowTitle.getDateValue();

                                            if (today.equals(dateString)) {
                                                selection = i;
                                            }
                                        }
                                        mScrollablePanel.headerRecyclerView.scrollToPosition(selection);
                                        ((LinearLayoutManager) mScrollablePanel.headerRecyclerView.getLayoutManager())
                                                .scrollToPositionWithOffset(selection, 0);
                                    }

                                }
                            });
                        }
                    }, 800);

                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(BasicTableActivity.this, msg);
                }
            }
        });

        // Member bookings reply: paints the selected day's bookings onto the member grid,
        // recomputes its totals and shows the member grid.
        registerMsgReceiver(CommonAPI.API_APPOINT_HOSPITAL_USER_DAY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                BasicTableActivity.this.hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {

                    List<MyAppointInfoNew> hospitalUserBookingList = MyEngine.singleton().getAppointMgrNew().getHospitalUserBookingList();
                    genAppointData(hospitalUserBookingList, rowTitlesMe, columnTitles, cellsMe, true);
                    serviceDurationsMe = new ArrayList<>();
                    refreshCellBottom(cellsMe, serviceDurationsMe);
                    updateDataMember();
                    BasicTableActivity.this.hideWaitDialog();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(BasicTableActivity.this, msg);
                    BasicTableActivity.this.hideWaitDialog();
                }
            }
        });

        registerMsgReceiver("/user/hospital/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                BasicTableActivity.this.hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    ListRes data = (ListRes) msg.obj;
                }
            }
        });

        // Booking added: closes the add screens that may still be open and asks again for the
        // listing of the current tab, member bookings by member kind or the doctor's appointments.
        registerMsgReceiver(CommonAPI.API_APPOINT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String errorCode = b.getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    AppManager instance = AppManager.getInstance();
                    Activity addAppointActivity = instance.getActivity(AddAppointInfoLatestActivity.class);
                    if (addAppointActivity != null) {
                        addAppointActivity.finish();
                    }
                    AppManager.getInstance().finishActivity(AddAppointInfoLatestActivity.class);
                    AppManager.getInstance().finishActivity(AppointAndOccupyActivity.class);
                    if (isMemberAppoint == true) {
                        if (memberType == 1) {
                            String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                            BaseEngine.singleton().getAppointMgrNew().requestUserAppointInfoShow(doctorId, myUserDateDay);
                        } else if (memberType == 2) {
                            BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                        }
                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    // On error the server's description is shown whenever there is a server
                    // response. The member tab only shows it when it is not empty.
                    BaseRes error = (BaseRes) msg.obj;
                    if (error != null) {
                        String apiMessage = error.getDescr();
                        String status = error.getStatus();
                        if (isMemberAppoint) {
                            if (!TextUtils.isEmpty(apiMessage)) {
                                PTLog.showToast(BasicTableActivity.this, apiMessage);
                            }
                        } else {
                            if (status.equals("E31012") || status.equals("E31008")) {
                                PTLog.showToast(BasicTableActivity.this, apiMessage);
                            } else if (status.equals("E31017")) {
                                PTLog.showToast(BasicTableActivity.this, apiMessage);
                            } else {
                                if(!TextUtils.isEmpty(apiMessage)){
                                    PTLog.showToast(BasicTableActivity.this, apiMessage);
                                }else {
                                    PTLog.showToast(BasicTableActivity.this, apiMessage);
                                }
                            }
                        }
                    }
                    BasicTableActivity.this.hideWaitDialog();
                }
            }
        });

        // Booking updated: reloads the current tab's listing. Hospital members are requested
        // through both appointment managers.
        registerMsgReceiver(CommonAPI.API_APPOINT_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String errorCode = b.getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        if (memberType == 1) {
                            String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                            BaseEngine.singleton().getAppointMgrNew().requestUserAppointInfoShow(doctorId, myUserDateDay);
                        } else if (memberType == 2) {
                            MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateDay);
                            BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                        }

                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseRes error = (BaseRes) msg.obj;
                    if (error != null) {
                        String apiMessage = error.getDescr();
                        Toast.makeText(BasicTableActivity.this, apiMessage, Toast.LENGTH_LONG).show();
                    }
                    BasicTableActivity.this.hideWaitDialog();
                }
            }
        });
        // Batch copy reply. Success reloads the doctor's appointments. Failure clears the pending
        // flag on every marked target, redraws, and shows the server description.
        registerMsgReceiver(CommonAPI.API_APPOINT_BATCH_COPY, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String errorCode = b.getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    BasicTableActivity.this.hideWaitDialog();
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                } else if (BaseActivity.isMsgError(msg)) {
                    BasicTableActivity.this.hideWaitDialog();
                    if (targetCellList != null && targetCellList.size() > 0) {
                        for (int i = 0; i < targetCellList.size(); i++) {
                            Cell cell = targetCellList.get(i);
                            cell.isPreparingCopy = false;
                            mScrollablePanel.notifyDataSetChanged();
                        }
                    }
                    BaseRes error = (BaseRes) msg.obj;
                    if (error != null) {
                        String apiMessage = error.getDescr();
                        Toast.makeText(BasicTableActivity.this, apiMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Single-day copy reply. Success reloads the doctor's appointments, and failure shows the
        // error code from the reply bundle.
        registerMsgReceiver(CommonAPI.API_APPOINT_DAY_COPY, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String errorCode = b.getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    BasicTableActivity.this.hideWaitDialog();
                    BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                } else if (BaseActivity.isMsgError(msg)) {
                    BasicTableActivity.this.hideWaitDialog();
                    Constant.showTipInfo(BasicTableActivity.this, "复制单天预约 失败: " + errorCode);
                }
            }
        });

        // Occupancy updated: the doctor tab reloads both appointments and occupancies. The member
        // tab asks for its listing through the older appointment manager.
        registerMsgReceiver("/occupancy/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String errorCode = b.getString("error_code", null);
                String apiMessage = null;
                BaseRes error = (BaseRes) msg.obj;
                if (error != null) {
                    apiMessage = error.getDescr();
                    String status = error.getStatus();

                }
                if (BaseActivity.isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        if (memberType == 1) {
                            String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                            BaseEngine.singleton().getAppointMgrNew().requestUserAppointInfoShow(doctorId, myUserDateDay);
                        } else if (memberType == 2) {
                            MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateDay);
                        }

                    } else {
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                        MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showTipInfo(BasicTableActivity.this, apiMessage);
                    BasicTableActivity.this.hideWaitDialog();
                }
            }
        });

        // Occupancy added: only occupancies are reloaded. An error with no description but status
        // E00007 shows an occupancy-exists message.
        registerMsgReceiver("/occupancy/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String errorCode = b.getString("error_code", null);
                String apiMessage = null;
                String status = null;
                BaseRes error = (BaseRes) msg.obj;
                if (error != null) {
                    apiMessage = error.getDescr();
                    status = error.getStatus();
                }
                if (BaseActivity.isMsgOK(msg)) {
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (BaseActivity.isMsgError(msg)) {
                    if (!TextUtils.isEmpty(apiMessage)) {
                        Constant.showTipInfo(BasicTableActivity.this, apiMessage);
                    } else {
                        if ("E00007".equals(status)) {
                            Constant.showTipInfo(BasicTableActivity.this, "占用已存在");
                        }
                    }

                    BasicTableActivity.this.hideWaitDialog();
                }
            }
        });


        // Cancel reply: replies from other requests are ignored by id. On success pending and
        // forced flags are cleared across the doctor grid before the listings are requested again.
        registerMsgReceiver("/appoint/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String errorCode = (String) b.get("error_code");
                int wwsMsgId1 = b.getInt("requestId", 0);
                if (requestId != wwsMsgId1) {
                    return;
                }
                if (BaseActivity.isMsgOK(msg)) {
                    if (isMemberAppoint) {
                        if (memberType == 1) {
                            String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                            BaseEngine.singleton().getAppointMgrNew().requestUserAppointInfoShow(doctorId, myUserDateDay);
                        } else if (memberType == 2) {
                            BaseEngine.singleton().getAppointMgrNew().requestHospitalUserAppointInfoDayShow("", myUserDateDay);
                        }
                        for (int i = 0; i < ordersList.size(); i++) {
                            List<Cell> cells = ordersList.get(i);
                            for (int j = 0; j < cells.size(); j++) {
                                Cell cell = cells.get(j);
                                cell.isPreparingCopy = false;
                                cell.isForceFlag = false;
                            }
                        }
                        mScrollablePanelAdapter.setOrdersList(ordersList);
                    } else {
                        for (int i = 0; i < ordersList.size(); i++) {
                            List<Cell> cells = ordersList.get(i);
                            for (int j = 0; j < cells.size(); j++) {
                                Cell cell = cells.get(j);
                                cell.isPreparingCopy = false;
                                cell.isForceFlag = false;
                            }
                        }
                        mScrollablePanelAdapter.setOrdersList(ordersList);
                        BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                        MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    BasicTableActivity.this.hideWaitDialog();
                    Constant.showError(BasicTableActivity.this, msg);
                }
            }
        });

        // Occupancy cancelled: occupancies are reloaded, and errors show the reply's error code.
        registerMsgReceiver("/occupancy/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle b = msg.getData();
                String errorCode = b.getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                } else if (BaseActivity.isMsgError(msg)) {
                    BasicTableActivity.this.hideWaitDialog();
                    Constant.showError(BasicTableActivity.this, errorCode, Toast.LENGTH_SHORT);
                }
            }
        });
        // Occupancy reply: paints occupied blocks onto the doctor grid. Any failure while painting
        // is logged and closes the wait dialog.
        registerMsgReceiver("/occupancy/doctor/nearest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    try {
                        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
                        genOccupancyData(mOccupancyInfoList, rowTitles, columnTitles, ordersList, false);
                    } catch (Exception e) {
                        Log.e("request_booking", e.toString());
                        BasicTableActivity.this.hideWaitDialog();
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(BasicTableActivity.this, msg);
                    BasicTableActivity.this.hideWaitDialog();
                }
            }
        });
    }

    /**
     * Paints occupancies onto a grid. It first frees the cells of the booking last opened for
     * editing, then marks each occupancy's slots from its start column as occupied with a type
     * label and description.
     */
    private void genOccupancyData(List<OccupancyInfo> occupancyInfoList, List<RowTitle> rowTitleList, List<ColumnTitle> columnTitleList, List<List<Cell>> ordersList, boolean isMemberAppoint) {
        // Freed cells only lose their status and last mark. Other fields stay until something else
        // is painted on them.
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> cells : ordersList) {
                for (Cell cell : cells) {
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

        // The early return checks the occupancy manager's current list, while the loop paints the
        // list passed in.
        mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();
        if (mOccupancyInfoList == null) {
            return;
        }

        String title = null;
        for (OccupancyInfo occupancyInfo : occupancyInfoList) {
            title = "";
            String allDay = occupancyInfo.getOccupyDay();
            String startTime = occupancyInfo.getOccupyStartTime();
            String startEndTime = occupancyInfo.getOccupyEndTime();
            int duration = occupancyInfo.getOccupyDuration();

            // The last row whose day matches wins. -1 means the occupancy's day has no row.
            int day = -1;
            for (int i = 0; i < rowTitleList.size(); i++) {
                RowTitle rowTitle = rowTitleList.get(i);
                String day1 = rowTitle.getDateString();
                if (day1.equals(allDay)) {
                    day = i;
                }
            }
            for (int i = 0; i < columnTitleList.size(); i++) {
                ColumnTitle columnTitle = columnTitleList.get(i);

                // Cell count is duration divided by intervalTime, for example 60 minutes at 15
                // marks 4 cells. Slots past the last column are skipped.
                if (columnTitle.getTime().equals(startTime.substring(0, 5))) {
                    int noOverlapNum = duration / (intervalTime);
                    for (int j = 0; j < noOverlapNum; j++) {
                        // An occupancy on a day that has no row is skipped.
                        if (day == -1) {
                            continue;
                        }
                        List<Cell> cells = ordersList.get(day);
                        Cell cell;
                        if (cells != null) {
                            if (i + j >= columnTitleList.size()) {
                                continue;
                            }
                            cell = cells.get(i + j);
                        } else {
                            cell = null;
                        }
                        if (cell != null) {
                            cell.setBeginTime(columnTitle.getTime());
                            cell.setIntervalTime(duration);
                            cell.setBookingId(occupancyInfo.getId());
                            cell.setCellStatus(Cell.Status.OCCUPY_DONE);
                            String descr = occupancyInfo.getDescr();
                            cell.setDescr(descr);
                            Integer type = occupancyInfo.getType();
                            cell.setOccupyType(type);
                            // Type n uses label n - 1. For example, type 3 gets the third label.
                            // A null or out-of-range type gives an empty label.
                            String[] stringsFour = {"调休", "年假", "外出", "培训", "文案", "会议", "其他"};
                            for (int k = 0; k < stringsFour.length; k++) {
                                String s = stringsFour[k];
                                if (type != null && type - 1 == k) {
                                    title = s;
                                }
                            }
                            if (TextUtils.isEmpty(descr)) {
                                descr = "";
                            }
                            cell.setContentInfo(title + "\n" + descr);
                            // Only the first marked cell starts the block, so an occupancy counts
                            // once in the bottom totals.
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

        mScrollablePanelAdapter.setOrdersList(ordersList);
        mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter);
    }

    /**
     * Computes one bottom total per row in 15-minute units, after a leading blank entry.
     */
    private void refreshCellBottom(List<List<Cell>> cellsList, List<String> serviceDurations) {
        // The leading blank entry is added even when there is no grid, so the list never starts
        // with a row total.
        serviceDurations.add("");
        if (cellsList == null) {
            return;
        }
        for (List<Cell> cells : cellsList) {
            int durationSum = 0;
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = cells.get(i);
                boolean begin = cell.isBegin();
                // serviceDuration is used when set. Otherwise the cell's interval time in minutes
                // is used.
                if (begin == true) {
                    // Example: a row with one booking of service duration 45 and one with none but
                    // a 30-minute interval gives (45 + 30) / 15 = 5.
                    int duration = 0;
                    int serviceDuration = cell.getServiceDuration();
                    if (serviceDuration != 0) {
                        duration = serviceDuration;
                    } else {
                        int intervalTime = cell.getIntervalTime();
                        duration = intervalTime;
                    }
                    durationSum += duration;
                }
            }
            // Integer division drops partial units, so 20 minutes counts as 1.
            serviceDurations.add(durationSum / 15 + "");
        }
        // The adapter gets the list object itself, and the next call replaces it with a new list.
        mScrollablePanelAdapter.setBottomTotalList(serviceDurations);
    }


    /**
     * Builds columns from the morning start up to, but not including, the afternoon end, stepping
     * by the work-rest interval. Example: 08:00 to 17:00 at 15 minutes gives 36 columns, 08:00
     * through 16:45.
     */
    private void updateColumnTitle(WorkRestInfo mWorkRestInfo, List<ColumnTitle> columnTitles) {
        String amStartTime = "";
        String pmEndTime = "";
        if (mWorkRestInfo != null) {
            amStartTime = mWorkRestInfo.getAmStartTime();
            pmEndTime = mWorkRestInfo.getPmEndTime();
            // The interval is stored in the field here, so every later cell count uses the
            // doctor's own slot length.
            intervalTime = mWorkRestInfo.getIntervalTime();
        }

        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        try {
            //用SimpleDateFormat中的parse格式化时间类型
            Date startTime = timeFormat.parse(amStartTime);
            Date endTime = timeFormat.parse(pmEndTime);
            startCalendar.setTime(startTime);
            endCalendar.setTime(endTime);

            // Lunch-break slots are included as columns. genCellData marks them unavailable
            // because they fall outside both periods.
            while (startCalendar.before(endCalendar)) {
                ColumnTitle columnTitle1 = new ColumnTitle();
                String format = timeFormat.format(startCalendar.getTime());
                columnTitle1.setTime(format);
                columnTitles.add(columnTitle1);
                startCalendar.add(Calendar.MINUTE, intervalTime);
            }

        } catch (Exception e) {
            String message = e.getMessage();
        }
    }

    /**
     * One row per schedule entry, labelled with the weekday name, a line break and the day of the
     * month. The raw "yyyy-MM-dd" day is kept as the row's date string for matching.
     */
    private void updateRowDateTitle(List<SchedulesInfo> mSchedulesInfoList, List<RowTitle> rowDateTitleList) {
        if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0) {
            for (SchedulesInfo mSchedulesInfo : mSchedulesInfoList) {
                try {
                    RowTitle rowTitle = new RowTitle();

                    String day = mSchedulesInfo.getDay();

                    // An entry whose day cannot be parsed is skipped, which leaves no row for it.
                    Date date = dayFormatDay.parse(day);

                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    CalendarUtil calendarUtil = new CalendarUtil();
                    String s = calendarUtil.getWeekFromCalendar(c);
                    int dateDay = c.get(Calendar.DATE);
                    rowTitle.setDateValue(s + "\n" + dateDay + "日");
                    rowTitle.setDateString(day);
                    rowDateTitleList.add(rowTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when the whole string parses with the pattern and false when parsing throws.
     */
    public boolean checkDate(String date, String pattern) {

        DateFormat dateFormat = new SimpleDateFormat(pattern);
        try {

            // Parsing with the given pattern is the only check made.
            Date d = dateFormat.parse(date);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    private void initData() {
    }

}
