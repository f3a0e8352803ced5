/*
 * Shows one doctor's outpatient schedule as a scrollable grid, where each scheduled day holds one
 * cell per time slot and each cell is unbookable, blank or booked. onCreate requests the schedule.
 * The schedule message handler builds the day titles, the slot titles and the base cell grid, then
 * requests the nearest appointments and occupancy. The appointment handler paints bookings over
 * that same grid, totals each day and refreshes the panel. ordersList, indexed [day][slot], is
 * shared by both handlers and both cell listeners. A long-press menu on a booked cell starts copy
 * mode, cancels the booking or force-books it, and copy mode gathers pending appointments in
 * myAppointInfoNews until they are sent as one batch.
 */
package com.health.rehabair.doctor.scrollablepanel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.view.BaseDialog;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.AddAppointInfoLatestActivity;
import com.health.rehabair.doctor.activity.AddOccupyActivity;
import com.health.rehabair.doctor.activity.AppointAndOccupyActivity;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.scrollablepanel.sample.ScrollablePanelAdapter;
import com.health.rehabair.doctor.utils.CalendarUtil;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.jalvofen.health.core.domain.appoint.AppointTarget;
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
 * Screen state lives in fields that the message handlers fill and the click listeners read, so the
 * listeners only work after the schedule response has built ordersList.
 */
public class OutPatientAppointActivity extends BaseActivity {

    private static final String TAG = "OutPatientAppoint";

    private ScrollablePanel mScrollablePanel;
    private ScrollablePanelAdapter mScrollablePanelAdapter;
    /**
     * One title per schedule day, in schedule order; genCellData pairs rowTitles index i with
     * mSchedulesInfoList index i.
     */
    private List<RowTitle> rowTitles;
    /**
     * One "HH:mm" title per slot, from the morning start up to but not including the afternoon
     * end, stepping by intervalTime minutes.
     */
    private List<ColumnTitle> columnTitles;
    /**
     * Full date-time pattern that genAppointData uses to compare appointment spans across the
     * whole day.
     */
    private SimpleDateFormat dateFormat;

    /**
     * The logged-in doctor's id, used for every request and written into each generated cell.
     */
    private String checkedDoctorId;

    //预约服务期时长
    private List<String> serviceDurations;
    private List<String> durations;

    /**
     * Parses only hour and minute, so every parsed slot and period boundary falls on the same base
     * day and Date comparisons reduce to time-of-day comparisons.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private List<SchedulesInfo> mSchedulesInfoList;
    private List<MyAppointInfoNew> mMyAppointInfoNewList;
    private WorkRestInfo mWorkRestInfo;
    /**
     * The cell grid: ordersList.get(d) is the list of cells for rowTitles[d], with one cell per
     * columnTitles entry.
     */
    private List<List<Cell>> ordersList;
    /**
     * The doctor's own hospital; genCellData marks every slot of a schedule at another hospital as
     * not bookable.
     */
    private Integer hospitalId;

    /**
     * The booked cell that was most recently long-pressed, which is the source whose data,
     * duration and patient every copy click reuses.
     */
    private Cell newCell;
    private RelativeLayout mCopyAppointTitleLayout;
    private TextView tvCancelCopy;
    private TextView tvConfirmCopy;
    /**
     * Minutes per slot: 15 until updateColumnTitle replaces it from the work-rest info. It is the
     * divisor that turns every duration into a cell count, e.g. 45 minutes / 15 = 3 cells.
     */
    private int intervalTime = 15;
    /**
     * Parses the "yyyy-MM-dd" day strings of schedules and row titles.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dayFormatDayMyUser = new SimpleDateFormat("MM.dd");

    /**
     * Booking id of the appointment last opened for editing or long-pressed. On each repaint
     * genAppointData first turns that booking's cells back to blank, so a moved booking does not
     * leave its old cells painted.
     */
    private String updateBookingId;

    ScrollablePanelAdapter.OnRecyclerViewTopItemClickListener itemTopTitleClickListener;

    // 复制预约
    private boolean isCopyFlag = false;
    /**
     * Appointments waiting to be created by the copy batch. Entries are added and removed per
     * target click and sent when copy is confirmed.
     */
    private List<MyAppointInfoNew> myAppointInfoNews = new ArrayList<>();

    /**
     * Buffer, cleared on each use, that holds the cells unmarked by the latest click that undoes a
     * pending copy.
     */
    List<Cell> targetCancelCellList = new ArrayList<>();
    List<Cell> copyCellDataList = new ArrayList<>();
    /**
     * Cells flagged isPreparingCopy while copying. The list is cleared each time copy mode starts
     * from the menu.
     */
    List<Cell> targetCellList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestData runs before initView, but the schedule handler uses the adapter and panel
        // that initView creates, so that handler must not be dispatched before initView returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_patient_appoint);
        requestData();
        initView();
    }

    /**
     * Reads the doctor id and hospital id from the engine config, then asks for the doctor's
     * schedule; the reply arrives on the "/schedule/doctor/show" handler.
     */
    private void requestData() {
        checkedDoctorId = MyEngine.singleton().getConfig().getDoctorID();
        hospitalId = MyEngine.singleton().getConfig().getDoctorInfo().getHospitalId();
        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
    }

    /**
     * Sets up the date formats, the panel and its adapter, the copy-mode title bar and the overlay
     * layout parameters.
     */
    private void initView() {
        initTitle(getString(R.string.out_patient_appoint));

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");

        mScrollablePanel = (ScrollablePanel) findViewById(R.id.scrollable_panel);
        // The click and long-click listeners are field initializers, so they already exist when
        // the adapter is built here.
        mScrollablePanelAdapter = new ScrollablePanelAdapter(this,itemTopTitleClickListener, cellItemClickListener, blockLongClickListener);
        mCopyAppointTitleLayout = (RelativeLayout) findViewById(R.id.rl_copy_appoint_title_layout);
        tvCancelCopy = (TextView) findViewById(R.id.tv_cancel_copy);
        tvConfirmCopy = (TextView) findViewById(R.id.tv_confirm_copy);

        // The prompt view and the parameters below describe a full-width, wrap-height overlay
        // anchored top-left, which does not take focus and lets touches outside it pass through.
        topView= LayoutInflater.from(this).inflate(R.layout.top_prompt_bar, null);

        wManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.RGBA_8888;

        // Screen size is cached once, when the view is set up.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
    }

    private List<SchedulesInfo> mTenInfoList;

    private int screenWidth;
    private int screenHeight;

    private WindowManager wManager;
    private View topView;
    private WindowManager.LayoutParams mParams;

    // 进入复制预约状态, 设置标题栏的取消/确认按钮
    private void refreshTopTitle(final Cell cellData) {
        isCopyFlag = true;
        mCopyAppointTitleLayout.setVisibility(View.VISIBLE);
        tvCancelCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OutPatientAppointActivity.this, R.string.cancel_copy_appoint, Toast.LENGTH_SHORT).show();
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                // This loop walks copyCellDataList by index and clears the matching entry in
                // targetCellList at the same position.
                if (targetCellList != null && targetCellList.size()> 1) {
                    for (int i=0; i<copyCellDataList.size(); i++) {
                        copyCellDataList.get(i).isPreparingCopy = false;
                        targetCellList.get(i).isPreparingCopy = false;
                    }
                }
                // Only when copies are pending does it clear the pending list and the prepare flag
                // on every cell of the grid, then hand the grid back to the adapter and repaint,
                // so no partial copy stays drawn.
                if (myAppointInfoNews != null && myAppointInfoNews.size() > 0) {
                    myAppointInfoNews.clear();
                    for (int i=0; i<ordersList.size(); i++) {
                        List<Cell> orderList = ordersList.get(i);
                        for (int j=0; j<orderList.size(); j++) {
                            Cell cellData = orderList.get(j);
                            cellData.isPreparingCopy = false;
                        }
                    }
                    mScrollablePanelAdapter.setOrdersList(ordersList);
                    mScrollablePanel.notifyDataSetChanged();
                }
                // From here on, cell clicks take the normal path (open editor or force lookup)
                // again.
                isCopyFlag = false;
            }
        });

        tvConfirmCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar first; the batch below carries whatever targets were collected,
                // which may be none.
                mCopyAppointTitleLayout.setVisibility(View.GONE);
                AppointTarget appointTarget = new AppointTarget();
                // The request gets its own list, so a later clear() of myAppointInfoNews, for
                // example when the next copy starts, does not change it.
                appointTarget.setTargetAppointlist(new ArrayList<>(myAppointInfoNews));
                // Sends the pending copies in one batch request and leaves copy mode.
                BaseEngine.singleton().getAppointMgrNew().requestAppointInfoBatchCopy(appointTarget);
                // Only the mode flag is reset here. The pending list and the cell flags stay until
                // a new copy is started from the menu.
                isCopyFlag = false;
            }
        });
    }

    private void updateCopyAppointTitle(String desc, int size) {
    }

    /**
     * 刷新左侧列标题信息
     */
    private void updateColumnTitle(WorkRestInfo mWorkRestInfo, List<ColumnTitle> columnTitles) {
        // With no work-rest info both strings stay empty, the parse throws, the catch ignores it,
        // and columnTitles stays empty with the adapter not updated.
        String amStartTime = "";
        String pmEndTime = "";

        if (mWorkRestInfo != null) {
            amStartTime =  mWorkRestInfo.getAmStartTime();
            pmEndTime = mWorkRestInfo.getPmEndTime();
            // This overwrites the shared interval, which later drives slot spans in
            // genAppointData, the copy span and the label arithmetic.
            intervalTime = mWorkRestInfo.getIntervalTime();
        }

        try {
            Calendar cBegin = Calendar.getInstance();
            Calendar cEnd = Calendar.getInstance();

            Date beginDate = timeFormat.parse(amStartTime);
            Date endDate = timeFormat.parse(pmEndTime);

            cBegin.setTime(beginDate);
            cEnd.setTime(endDate);

            // before() stops at the end time, so the last title is the final start that still fits
            // before pmEndTime.
            while (cBegin.before(cEnd)) {

                ColumnTitle columnTitle = new ColumnTitle();
                String format = timeFormat.format(cBegin.getTime());

                columnTitle.setTime(format);
                columnTitles.add(columnTitle);

                cBegin.add(Calendar.MINUTE, intervalTime);
            }
            // Reached only when both times parsed; the filled list is passed to the adapter as the
            // left-hand labels.
            mScrollablePanelAdapter.setLeftColumnTitleInfoList(columnTitles);
        } catch (Exception e) {
        }
    }

    /**
     * 刷新上侧行标题信息
     * @param rowTitles
     */
    private void updateRowTitle(List<SchedulesInfo> mSchedulesInfoList, List<RowTitle> rowTitles) {
        if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0) {
            for (SchedulesInfo schedulesInfo : mSchedulesInfoList) {
                try {
                    RowTitle rowTitle = new RowTitle();
                    String day = schedulesInfo.getDay();

                    // The day string must match "yyyy-MM-dd"; the Calendar it sets supplies the
                    // weekday and the day of month.
                    Date date = dayFormatDay.parse(day);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    CalendarUtil calendarUtil = new CalendarUtil();
                    String weekFromCalendar = calendarUtil.getWeekFromCalendar(cal);
                    StringBuilder stringBuilder = new StringBuilder();
                    // The label is the weekday text, a line break, then the day of month followed
                    // by 日; a day whose day-of-month is 7 ends in "7日".
                    StringBuilder builder = stringBuilder.append(weekFromCalendar).append("\n").append(cal.get(Calendar.DAY_OF_MONTH)).append("日");
                    rowTitle.setDateValue(builder.toString());
                    // The raw day string is kept because appointments are matched to rows by exact
                    // string equality with it.
                    rowTitle.setDateString(day);
                    rowTitles.add(rowTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mScrollablePanelAdapter.setDateInfoList(rowTitles);
        }
    }

    //初始化数据
    private void genCellData(List<SchedulesInfo> mSchedulesInfoList, List<RowTitle> rowTitles, List<ColumnTitle> columnTitles) {
        // A new list replaces the shared grid reference, so the adapter has to be given it again;
        // updateData does that right after this call.
        ordersList = new ArrayList<>();
        for (int i = 0; i < rowTitles.size(); i++) {
            List<Cell> orders = new ArrayList<>();
            for (int j = 0; j < columnTitles.size(); j++) {
                Cell cellData = new Cell();
                try {
                    RowTitle rowTitle = rowTitles.get(i);
                    String time = columnTitles.get(j).getTime();
                    // Each slot is parsed with timeFormat so it can be compared with the period
                    // boundaries parsed the same way.
                    Date date = timeFormat.parse(time);
                    cellData.setDay(rowTitle.getDateString()); //保存预约日期
                    cellData.setTime(time);
                    cellData.setDoctorId(checkedDoctorId);

                    SchedulesInfo schedulesInfo = null;
                    if (mSchedulesInfoList != null && mSchedulesInfoList.size() > 0) {
                        // The schedule is taken by the same index as the row title, which assumes
                        // both lists have the same order and length.
                        schedulesInfo = mSchedulesInfoList.get(i);

                        Date stringDate = dayFormatDay.parse(rowTitle.getDateString());
                        Date scheduleDate = dayFormatDay.parse(schedulesInfo.getDay());
                        int hospitalId = schedulesInfo.getHospitalId();
                        // The local hospitalId shadows the field, so this.hospitalId is needed to
                        // reach the doctor's own hospital.
                        int reqHospitalId = this.hospitalId;

                        if (reqHospitalId == hospitalId) {
                            // 判断时间是否下班
                            int result = DateUtils.compareDay(stringDate, scheduleDate);
                            if (result == 0) {

                                String amPeriodTime = schedulesInfo.getAmPeriodTime(); //上午排班
                                String pmPeriodTime = schedulesInfo.getPmPeriodTime(); //下午排班
                                String[] split = time.split(":");
                                int hour = Integer.parseInt(split[0]);
                                int minute = Integer.parseInt(split[1]);
                                // Slots up to and including 12:00 are checked against the morning
                                // period and later slots against the afternoon one, e.g. 12:00 is
                                // morning and 12:15 is afternoon.
                                if(hour < 12 || (hour==12  && minute == 0)) {
                                    // An empty morning period means no morning shift, so every
                                    // morning slot is not bookable.
                                    if (TextUtils.isEmpty(amPeriodTime)) {
                                        cellData.setCellStatus(Cell.Status.APPOINT_NOT);
                                    } else {
                                        // The period text is split at "-" into start and end
                                        // times, which timeFormat parses even with a one-digit
                                        // hour such as "9:00".
                                        String[] split1 = amPeriodTime.split("-");//9:00-12:00
                                        String startAmTime = split1[0];
                                        String endAmTime = split1[1];
                                        Date amStartTime = timeFormat.parse(startAmTime);
                                        Date amEndTime = timeFormat.parse(endAmTime);
                                        // Start is inclusive and end exclusive. With 9:00-12:00
                                        // and 15-minute slots, 09:00 and 11:45 are blank while
                                        // 12:00 is not.
                                        if (((date.after(amStartTime) && date.before(amEndTime))) || date.equals(amStartTime) ) {
                                            cellData.setCellStatus(Cell.Status.APPOINT_BLANK);
                                        } else {
                                            cellData.setCellStatus(Cell.Status.APPOINT_NOT);
                                        }
                                    }
                                } else {
                                    // An empty afternoon period makes every afternoon slot not
                                    // bookable.
                                    if (TextUtils.isEmpty(pmPeriodTime)) {
                                        cellData.setCellStatus(Cell.Status.APPOINT_NOT);
                                    } else {
                                        String[] split1 = pmPeriodTime.split("-");
                                        String startPmTime = split1[0];
                                        String endPmTime = split1[1];
                                        Date amStartTime = timeFormat.parse(startPmTime);
                                        Date amEndTime = timeFormat.parse(endPmTime);

                                        // Same half-open test for the afternoon period, e.g.
                                        // 13:30-17:00 opens 13:30 but not 17:00.
                                        if (((date.after(amStartTime) && date.before(amEndTime))) || date.equals(amStartTime) ) {
                                            cellData.setCellStatus(Cell.Status.APPOINT_BLANK);
                                        } else {
                                            cellData.setCellStatus(Cell.Status.APPOINT_NOT);
                                        }
                                    }
                                }
                            }
                        } else { // 未在该分院工作
                            cellData.setCellStatus(Cell.Status.APPOINT_NOT);
                        }
                    }
                } catch (Exception e) {
                    // On a parse or split failure the cell still gets added with the fields set so
                    // far, so every day list keeps one cell per column title.
                    Log.e("cell",e.toString());
                    hideWaitDialog();
                }

                orders.add(cellData);
            }
            ordersList.add(orders);
        }
    }

    /**
     * Paints appointments onto the existing grid. When isReminder is false, it also groups
     * overlapping appointments: each appointment gets a group id in appointInfoId, and cells of
     * overlapping runs get isForceFlag. Each appointment's span of duration / intervalTime cells
     * is then filled with booking details and marked done. isReminder picks the row by patient
     * name instead of by day.
     */
    private void genAppointData(List<MyAppointInfoNew> myAppointInfoList, List<RowTitle> rowTitles, List<ColumnTitle> columnTitles, List<List<Cell>> ordersList, boolean isReminder) {

        //重置正在修改的预约所占的单元格
        if (!TextUtils.isEmpty(updateBookingId)) {

            for (List<Cell> orderList : ordersList) {
                for (Cell cellData : orderList) {
                    if (!TextUtils.isEmpty(cellData.getBookingId()) && cellData.getBookingId().equals(updateBookingId)) {
                        cellData.setCellStatus(Cell.Status.APPOINT_BLANK);
                        cellData.setLast(false);
                        cellData.setBegin(false);
                        cellData.setServiceDuration(0);
                    }
                }
            }
        }

        // A null list leaves the grid as reset above, without handing it to the adapter.
        if (myAppointInfoList == null) return;
        // row and colum carry over between appointments: when a day or start time is not found,
        // the previous appointment's position is reused.
        int row = 0;
        int colum = 0;
        int targetRow = -1;

        // The span, as "yyyy-MM-dd HH:mm:ss", of the current run of overlapping appointments. Each
        // appointment is compared only with this running span, so grouping follows list order.
        String orderStartTime = "";
        String orderEndTime = "";


        for (int i = 0; i < myAppointInfoList.size(); i++) {
            MyAppointInfoNew myAppointInfoNew = myAppointInfoList.get(i);

            TaskInfo taskInfo = myAppointInfoNew.getTaskInfo(); //后台存服务时长
            String day = myAppointInfoNew.getDay();
            String startTime = myAppointInfoNew.getStartTime();
            String endTime = myAppointInfoNew.getEndTime();
            Integer duration = myAppointInfoNew.getDuration();

            if (!isReminder){
                // The first appointment opens the span, becomes its own group, and clears
                // isForceFlag on the cells it covers.
                if (TextUtils.isEmpty(orderEndTime) || TextUtils.isEmpty(orderStartTime)) {
                    orderStartTime = day + " " + startTime;
                    orderEndTime = day + " " + endTime;
                    myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                    if (duration != null) {
                        // Cells covered by the appointment, e.g. a 45-minute booking with a
                        // 15-minute interval covers 3 cells.
                        int forceDuration = duration / intervalTime;
                        for (int k = 0; k < rowTitles.size(); k++) {
                            // The last matching day wins; start times are compared on their
                            // "HH:mm" prefix with the column titles.
                            row = rowTitles.get(k).getDateString().equals(day) ? k : row;
                        }
                        for (int p = 0; p < columnTitles.size(); p++) {
                            colum = startTime.substring(0, 5).equals(columnTitles.get(p).getTime()) ? p : colum;
                        }
                        // The span is clipped at the last slot, so a booking that runs past the
                        // final title only touches the cells that exist.
                        for (int k = 0; k < forceDuration && colum + k < columnTitles.size(); k++) {
                            ordersList.get(row).get(colum + k).isForceFlag = false;
                        }
                    }
                } else {

                    try {
                        Date resultStartDate = dateFormat.parse(orderStartTime);
                        Date resultEndDate = dateFormat.parse(orderEndTime);

                        long resultEndTime = resultEndDate.getTime();
                        Date startDate = dateFormat.parse(day + " " + startTime);
                        Date endDate = dateFormat.parse(day + " " + endTime);
                        long endTime1 = startDate.getTime();

                        // There is no overlap when the span ends at or before this start, or
                        // starts at or after this end. Span 09:00–09:45 followed by 09:45–10:15
                        // starts a new group; a following 10:00–10:30 then overlaps and joins it.
                        if (resultEndTime <= endTime1 || resultStartDate.getTime() >= endDate.getTime()) {
                            orderStartTime = day + " " + startTime;
                            orderEndTime = day + " " + endTime;
                            // A non-overlapping appointment starts a new group under its own id
                            // and its cells lose the force flag.
                            myAppointInfoNew.setAppointInfoId(myAppointInfoNew.getId());
                            if (duration != null) {
                                int forceDuration = duration / intervalTime;
                                for (int k = 0; k < rowTitles.size(); k++) {
                                    if (rowTitles.get(k).getDateString().equals(day)) {
                                        row = k;
                                    }
                                }
                                for (int p = 0; p < columnTitles.size(); p++) {
                                    ColumnTitle columnTitle = columnTitles.get(p);
                                    if (!TextUtils.isEmpty(columnTitle.getTime())
                                            && columnTitle.getTime().equals(startTime.substring(0, 5))) {
                                        colum = p;
                                    }
                                }
                                for (int k = 0; k < forceDuration && colum + k < columnTitles.size(); k++) {
                                    ordersList.get(row).get(colum + k).isForceFlag = false;
                                }
                            }
                        } else {
                            // 与前一个预约时间重叠
                            if (endDate.getTime() > resultEndTime) {
                                // The span only grows: its end moves out when the overlapping
                                // appointment ends later and is otherwise kept.
                                orderEndTime = day + " " + endTime;
                            }
                            int j = i - 1;
                            // The previous entry already carries its group id, so a chain of
                            // overlaps all share the id of the first appointment in the run.
                            myAppointInfoNew.setAppointInfoId(myAppointInfoList.get(j).getAppointInfoId());
                            if (duration != null) {
                                int forceDuration = duration / intervalTime;
                                for (int k = 0; k < rowTitles.size(); k++) {
                                    if (rowTitles.get(k).getDateString().equals(day)) {
                                        row = k;
                                    }
                                }
                                for (int p = 0; p < columnTitles.size(); p++) {
                                    ColumnTitle columnTitle = columnTitles.get(p);
                                    if (!TextUtils.isEmpty(columnTitle.getTime())
                                            && columnTitle.getTime().equals(startTime.substring(0, 5))) {
                                        colum = p;
                                    }
                                }
                                for (int k = 0; k < forceDuration && colum + k < columnTitles.size(); k++) {
                                    // Cells of the overlapping appointment are flagged for the
                                    // force path of the click listener.
                                    ordersList.get(row).get(colum + k).isForceFlag = true;
                                }
                                MyAppointInfoNew myAppointInfoNew1 = myAppointInfoList.get(j);
                                String myAppointTime = myAppointInfoNew1.getStartTime();
                                // The column is recomputed for the previous appointment's start so
                                // that its cells, on the same row, are flagged too.
                                for (int k = 0; k < columnTitles.size(); k++) {
                                    ColumnTitle columnTitle = columnTitles.get(k);
                                    if (!TextUtils.isEmpty(columnTitle.getTime())) {
                                        if (columnTitle.getTime().equals(myAppointTime.substring(0, 5))) {
                                            colum = k;
                                        }
                                    }
                                }
                                if (myAppointInfoNew1 != null) {
                                    Integer seTime = myAppointInfoNew1.getDuration();
                                    if (seTime != null) {
                                        int forceDuration1 = seTime / intervalTime;
                                        for (int k = 0; k < forceDuration1 && colum + k < columnTitles.size(); k++) {
                                            ordersList.get(row).get(colum + k).isForceFlag = true;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Picks the row to paint: by patient name in reminder mode, else by day string. The
            // last match wins, and -1 (no match) paints nothing.
            targetRow = -1;
            if (isReminder) {
                UserInfo userInfo = myAppointInfoNew.getUserInfo();
                if (userInfo != null) {
                    String name = userInfo.getName();
                    for (int k = 0; k < rowTitles.size(); k++) {
                        if (rowTitles.get(k).getName().equals(name)) {
                            targetRow = k;
                        }
                    }
                }
            } else {
                for (int k = 0; k < rowTitles.size(); k++) {
                    if (rowTitles.get(k).getDateString().equals(day)) {
                        targetRow = k;
                    }
                }
            }

            for (int j = 0; j < columnTitles.size(); j++) {
                // The first five characters of a "HH:mm:ss" start time give the "HH:mm" key that
                // column titles use.
                String subStartTime = startTime.substring(0, 5);
                if (TextUtils.isEmpty(subStartTime)) {
                    // This returns from the whole method, so the remaining appointments and the
                    // final setOrdersList are skipped.
                    return;
                }
                ColumnTitle columnTitle = columnTitles.get(j);
                if (!TextUtils.isEmpty(columnTitle.getTime())) {
                    if (columnTitle.getTime().equals(subStartTime)) {
                        // Span length in cells; a null duration gives 0, so the appointment paints
                        // nothing.
                        int sTime = duration != null ? duration / intervalTime : 0;
                        //根据时间确定列
                        //根据预约时间长度画跨度
                        for (int k = 0; k < sTime; k++) {
                            if (targetRow > -1) {
                                Cell cellData = null;
                                if (ordersList.get(targetRow) != null) {
                                    // Cells past the last slot are skipped instead of indexed.
                                    if (j + k < columnTitles.size()){
                                        cellData = ordersList.get(targetRow).get(j + k);
                                    }
                                }
                                if (cellData != null) {
                                    Integer firsFlag = myAppointInfoNew.getFirstFlag();
                                    if (firsFlag != null) {
                                        cellData.setFirstFlag(firsFlag);
                                    }
                                    if (taskInfo != null) {
                                        String packId = taskInfo.getRehabPackageId();
                                        if (!TextUtils.isEmpty(packId)) {
                                            cellData.setRehabPackageId(packId);
                                        }
                                    }
                                    cellData.setHospitalId(myAppointInfoNew.getHospitalId());
                                    String appointInfoId = myAppointInfoNew.getAppointInfoId();
                                    // The group id stored here is what the force branch of the
                                    // click listener matches against appointInfoId.
                                    cellData.setBookingOverlapId(appointInfoId);
                                    // Every cell of the span records the span's start column time
                                    // and the appointment's own end time.
                                    cellData.setBeginTime(columnTitle.getTime());
                                    cellData.setEndTime(endTime);
                                    cellData.setIntervalTime(duration);
                                    cellData.setBookingId(myAppointInfoNew.getId());
                                    cellData.setUserId(myAppointInfoNew.getUserId());
                                    // The cell is marked booked whatever status genCellData gave
                                    // it.
                                    cellData.setCellStatus(Cell.Status.APPOINT_DONE);
                                    cellData.setAppointStatus(myAppointInfoNew.getStatus());
                                    String desc = myAppointInfoNew.getDescr();
                                    cellData.setDescr(desc);
                                    String doctorName = myAppointInfoNew.getDoctorName();
                                    cellData.setDoctorName(doctorName);
                                    String doctorId = myAppointInfoNew.getDoctorId();
                                    cellData.setDoctorId(doctorId);
                                    // 保存就诊人的名称和类型
                                    UserInfo userInfo = myAppointInfoNew.getUserInfo();
                                    if (userInfo != null) {
                                        String name1 = userInfo.getName();
                                        cellData.setMemberName(name1);
                                        cellData.setPatientType(userInfo.getType());
                                        String userInfoUid = userInfo.getUid();
                                        cellData.setPatientUid(userInfoUid);

                                        Integer appoinTime = myAppointInfoNew.getDuration();
                                        // The appointment duration is kept as text because the
                                        // copy path later parses it back into a cell count.
                                        cellData.setAppointDuration(appoinTime + "");

                                        // This overwrites the user type set above with the
                                        // appointment's type.
                                        cellData.setPatientType(myAppointInfoNew.getType());//预约类型

                                        if (taskInfo != null) {
                                            //服务时长
                                            Integer serviceTime = taskInfo.getServiceDuration();
                                            if (serviceTime != null) {
                                                cellData.setServiceDuration(serviceTime);
                                            }
                                            if (isReminder) {
                                                // Reminder text is the doctor name and the service
                                                // duration divided by 15, e.g. 45 gives "3U".
                                                cellData.setContentInfo(doctorName + " \n" + (serviceTime != null ? serviceTime / 15 : 0) + "U");
                                            } else {
                                                if (TextUtils.isEmpty(userInfoUid)) {
                                                    userInfoUid = "";
                                                }
                                                // Patient text is the name, the service duration
                                                // divided by 15 and the patient uid; for example 45
                                                // minutes with no uid gives "name \n 3 U \n ".
                                                cellData.setContentInfo(name1 + " \n " + (serviceTime != null ? serviceTime / 15 : 0) + " U \n " + userInfoUid);
                                            }
                                            cellData.setBookingItemInfoList(taskInfo.getTaskItemList());
                                            if (isReminder) {
                                                cellData.setContentInfo(doctorName + " \n" + (serviceTime != null ? serviceTime / 15 : 0) + "U");
                                            } else {
                                                if (TextUtils.isEmpty(userInfoUid)) {
                                                }
                                            }
                                        }
                                    }

                                    // Only the first cell of a span has begin set, and
                                    // refreshCellBottom counts only those cells, so each booking
                                    // is counted once.
                                    if (k == 0) {
                                        cellData.setBegin(true);
                                    } else {
                                        cellData.setBegin(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The grid is handed back to the adapter, which the caller then redraws.
        mScrollablePanelAdapter.setOrdersList(ordersList);
    }

    /**
     * 预约单元格底部总计
     * @param ordersList
     * @param columnCountTotal
     */
    private void refreshCellBottom(List<List<Cell>> ordersList, List<String> columnCountTotal) {
        //统计列总数
        columnCountTotal.add("");
        // A null grid leaves the list holding only the empty entry and does not update the
        // adapter.
        if (ordersList == null) return;

        for (List<Cell> orders1 : ordersList) {
            int count = 0;
            for (int k = 0; k < orders1.size(); k++) {
                Cell cellData = orders1.get(k);
                boolean begin = cellData.isBegin();
                if (begin) {
                    int serviceTime = cellData.getServiceDuration();
                    // A cell without a service duration adds its interval time instead.
                    if (serviceTime == 0) {
                        Integer interTime1 = cellData.getIntervalTime();
                        serviceTime += interTime1;
                    }
                    // For example, bookings of service 45 and of service 0 with interval 30 on one
                    // day add up to 75, and 75 / 15 = 5; integer division drops remainders, so 50
                    // gives 3.
                    count += serviceTime;
                }
            }
            columnCountTotal.add(String.valueOf(count / 15));
        }
        mScrollablePanelAdapter.setBottomTotalInfoList(columnCountTotal);
    }

    /**
     * Pushes the titles and grid into the adapter and attaches it to the panel; it must run after
     * genCellData so the adapter holds the new grid reference.
     */
    private void updateData() {
        mScrollablePanelAdapter.setDateInfoList(rowTitles);
        mScrollablePanelAdapter.setLeftColumnTitleInfoList(columnTitles);
        mScrollablePanelAdapter.setOrdersList(ordersList);
        mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter, true);

    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // 排班
        registerMsgReceiver("/schedule/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // On success the screen is rebuilt from the engine's cached schedule and work-rest
                // info.
                if (isMsgOK(msg)) {
                    mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
                    mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();

                    // Title lists are recreated on each response so repeated responses never
                    // append to old titles.
                    rowTitles = new ArrayList<>();
                    updateRowTitle(mSchedulesInfoList, rowTitles);
                    columnTitles = new ArrayList<>();
                    updateColumnTitle(mWorkRestInfo, columnTitles);
                    // genCellData needs both title lists filled, and the appointment handler needs
                    // the grid it creates.
                    genCellData(mSchedulesInfoList, rowTitles, columnTitles);
                    updateData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The follow-up requests go out only after the grid exists, because
                            // their replies are painted onto ordersList.
                            MyEngine.singleton().getOccupyMgr().requestNearestDoctorOccupancyInfo(checkedDoctorId);
                            BaseEngine.singleton().getAppointMgrNew().requestDoctorNearestAppointList(checkedDoctorId);
                        }
                    });
                    // The notice for an empty schedule is shown even though the follow-up requests
                    // were already sent.
                    if (mWorkRestInfo  == null || mSchedulesInfoList == null || mSchedulesInfoList.size() == 0) {
                        hideWaitDialog();
                        Toast.makeText(OutPatientAppointActivity.this, "暂未安排排班", Toast.LENGTH_SHORT).show();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(OutPatientAppointActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        // 医生最近的预约列表
        registerMsgReceiver(CommonAPI.API_BOOKING_DOCTOR_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The wait dialog is hidden whether the reply succeeds or fails.
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    mMyAppointInfoNewList = BaseEngine.singleton().getAppointMgrNew().getMyAppointInfoList(); // 预约列表
                    boolean isReminder = false; // 是否是提醒
                    // isReminder is false here, so appointments are placed by day and overlap
                    // groups are computed.
                    genAppointData(mMyAppointInfoNewList, rowTitles, columnTitles, ordersList, isReminder);

                    // A fresh totals list each time keeps the leading empty entry at index 0.
                    serviceDurations = new ArrayList<>();
                    refreshCellBottom(ordersList, serviceDurations);

                    // 刷新面板
                    Log.d("OutPatientAppoint", "SystemClock.uptimeMillis()555:" + SystemClock.uptimeMillis());
                    // The adapter is attached again with false before the full redraw.
                    mScrollablePanel.setPanelAdapter(mScrollablePanelAdapter, false);
                    mScrollablePanel.notifyDataSetChanged();
                    Log.d("OutPatientAppoint", "SystemClock.uptimeMillis()666:" + SystemClock.uptimeMillis());
                } else if (isMsgError(msg)) {
                    Constant.showError(OutPatientAppointActivity.this, msg);
                }
            }
        });
    }

    private ScrollablePanel.PanelLineAdapter adapter;

    /**
     * Duration of the latest copied appointment in minutes; it keeps the last value when the
     * source has none.
     */
    private int bookDuration;

    /**
     * 点击回调监听事件
     */
    ScrollablePanelAdapter.OnRecyclerViewItemClickListener cellItemClickListener = new ScrollablePanelAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onCellItemClick(View view, final Cell cellData, int row, int column) {
            // In copy mode this is never null, because copy mode is only entered from the menu of
            // a booked cell, and that long-press has just stored it in newCell.
            Cell preparingCellData = newCell; //长按准备复制的
            MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
            TaskInfo taskInfo = new TaskInfo();


            Cell targetCellData = ordersList.get(row - 1).get(column - 1);// 复制的目标单元格

            if (isCopyFlag){ // 复制状态
                Log.d(TAG, "System.currentTimeMillis()1: " + System.currentTimeMillis());
                // The source duration in minutes, as text, sets how many cells a copy needs, e.g.
                // "45" with 15-minute slots gives 3.
                String appointDuration = preparingCellData.getAppointDuration();
                if (cellData.getCellStatus() == Cell.Status.APPOINT_BLANK ) {
                    List<Boolean> preparingCopy = new ArrayList<>();
                    // The copy needs addCount cells starting at the clicked one. After this loop
                    // targetCellData points at the last cell of that span, or at the first cell
                    // in it that is not blank.
                    int addCount = Integer.parseInt(appointDuration) / intervalTime;
                    for (int i = 0; i < addCount; i++) {
                        // A span that would run past the last slot of the day is refused.
                        if (column - 1 + i >= ordersList.get(row - 1).size()) {
                            Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.cannot_be_booked));
                            return;
                        }
                        targetCellData = ordersList.get(row - 1).get(column - 1 + i);
                        preparingCopy.add(targetCellData.isPreparingCopy);
                        if (targetCellData.getCellStatus() != Cell.Status.APPOINT_BLANK) break;
                    }
                    List<Cell> bookCell = ordersList.get(row - 1);

                    //循环目标天, 判断目标时间是否可预约
                    Log.d(TAG, "System.currentTimeMillis()2: " + System.currentTimeMillis());
                    // The row is scanned for the cell matching targetCellData, and that cell's status
                    // decides whether the copy may be placed.
                    for (Cell cellData2 : bookCell) {
                        if (cellData2.getDay().equals(targetCellData.getDay()) && cellData2.getTime().equals(targetCellData.getTime())){
                            if (cellData2.getCellStatus() == Cell.Status.APPOINT_BLANK) { //可预约时间

                                // A span that mixes cells already prepared for a copy with free
                                // ones is refused, e.g. a 3-cell span whose first cell is prepared
                                // and whose third is not. A span that is entirely prepared falls
                                // through to the undo path below.
                                if (preparingCopy.get(0) && preparingCopy.contains(false) && preparingCopy.contains(true)) {
                                    Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                } else if (targetCellData.isPreparingCopy && preparingCopy.contains(false) && preparingCopy.contains(true)) {
                                    Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                }
                            } else if (cellData2.getCellStatus() == Cell.Status.APPOINT_DONE) {
                                Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.cannot_be_booked));
                                return;
                            } else {
                                // Other statuses refuse the copy; occupied cells get their own
                                // message.
                                if (targetCellData.isPreparingCopy) { //预约
                                    Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                } else if (cellData2.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                                    Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.already_booked));//已占用
                                    return;
                                } else {
                                    Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.cannot_be_booked));
                                    return;
                                }
                            }
                        }
                    }

                    Log.d(TAG, "System.currentTimeMillis()50: " + System.currentTimeMillis());
                    // Same cell count as addCount, recomputed for the undo and place loops.
                    int columnSpan = 0;
                    if (appointDuration != null) {
                        int intAppointTime = Integer.parseInt(appointDuration);
                        columnSpan = intAppointTime / intervalTime;
                    }
                    Log.d(TAG, "System.currentTimeMillis()3: " + System.currentTimeMillis());
                    // Tapping onto cells that are already prepared undoes that copy: columnSpan
                    // cells from the tapped one lose their flags, and pending appointments
                    // starting on those cells are dropped.
                    if (targetCellData.isPreparingCopy) { //取消
                        targetCancelCellList.clear();
                        for (int k = 0; k < columnSpan; k++) {
                            Cell targetCancelCellData = ordersList.get(row - 1).get(column - 1 + k);

                            targetCancelCellData.isPreparingCopy = false;
                            targetCancelCellData.isFirst = false;
                            targetCancelCellList.add(targetCancelCellData);
                            mScrollablePanel.notifyItemChanged(column -1 + k);
                        }
                        Log.d(TAG, "System.currentTimeMillis()4: " + System.currentTimeMillis());

                        if (targetCancelCellList != null && targetCancelCellList.size() > 0) {
                            for (int i = 0; i < targetCancelCellList.size(); i++) {
                                Cell celDataLat = targetCancelCellList.get(i);
                                // Iterates backwards so removing an entry does not shift entries
                                // not yet visited.
                                for (int j = myAppointInfoNews.size() - 1; j >= 0; j--){
                                    MyAppointInfoNew myAppointInfoNew1 = myAppointInfoNews.get(j);
                                    String appointInfoDay = myAppointInfoNew1.getDay();
                                    String appointInfoTime = myAppointInfoNew1.getStartTime();
                                    // Pending start times carry seconds, so a cell time "10:00"
                                    // matches the start "10:00:00".
                                    if (appointInfoDay.equals(celDataLat.getDay())&&appointInfoTime.equals(celDataLat.getTime()+":00")){
                                        myAppointInfoNews.remove(myAppointInfoNew1);
                                    }
                                }
                            }
                        }
                    } else { //预约
                        // Builds the pending appointment from the source cell (patient, doctor,
                        // items, description, type) with the tapped cell's day and start time.
                        String preparingDesc = preparingCellData.getDescr();
                        if (!TextUtils.isEmpty(preparingDesc)) {
                            myAppointInfoNew.setDescr(preparingDesc);
                        }
                        // An empty group id marks this as a new appointment rather than one tied
                        // to an existing group.
                        myAppointInfoNew.setAppointInfoId("");

                        taskInfo.setTaskItemList(preparingCellData.getBookingItemInfoList());
                        String userId = preparingCellData.getUserId();
                        myAppointInfoNew.setUserId(userId);
                        String doctorId = preparingCellData.getDoctorId();
                        myAppointInfoNew.setDoctorId(doctorId);
                        taskInfo.setServiceDuration(Integer.valueOf(appointDuration));

                        //添加就诊人名称
                        String memberName = preparingCellData.getMemberName();
                        UserInfo userInfo = new UserInfo();
                        userInfo.setName(memberName);
                        String patientUid = preparingCellData.getPatientUid();
                        userInfo.setUid(patientUid);
                        myAppointInfoNew.setUserInfo(userInfo);

                        String day = cellData.getDay();
                        myAppointInfoNew.setDay(day);
                        String time = cellData.getTime();
                        // Start times are stored with seconds, the same format the undo path
                        // matches on.
                        myAppointInfoNew.setStartTime(time + ":00");

                        if (appointDuration != null) {
                            bookDuration = Integer.parseInt(appointDuration);
                        }
                        myAppointInfoNew.setDuration(bookDuration);

                        myAppointInfoNew.setType(preparingCellData.getPatientType()); //增加类型

                        if (!TextUtils.isEmpty(preparingDesc)) {
                            preparingCellData.setDescr(preparingDesc);
                        }

                        // After the scan loop, targetCellData is the last cell of the span, so
                        // that cell receives the source's booking details.
                        targetCellData.setIntervalTime(bookDuration);
                        targetCellData.setUserId(preparingCellData.getUserId());
                        targetCellData.setDoctorId(preparingCellData.getDoctorId());
                        targetCellData.setBookingItemInfoList(preparingCellData.getBookingItemInfoList());
                        targetCellData.setAppointDuration(appointDuration);
                        //保存名称
                        targetCellData.setMemberName(preparingCellData.getMemberName());
                        targetCellData.setPatientUid(preparingCellData.getPatientUid());

                        // The first cell of the span is marked isFirst and the rest isLast; all
                        // get isPreparingCopy and are recorded in targetCellList.
                        for (int k = 0; k < columnSpan; k++) {

                            Cell targetPreparCellData = ordersList.get(row - 1).get(column - 1 + k);
                            if (k == 0) {   //第一个
                                targetPreparCellData.isFirst = true;
                                targetPreparCellData.isLast = false;
                            } else {
                                targetPreparCellData.isFirst = false;
                                targetPreparCellData.isLast = true;
                            }
                            targetPreparCellData.isPreparingCopy = true;
                            targetCellList.add(targetPreparCellData);

                            mScrollablePanel.notifyItemChanged(column -1 + k);
                        }

                        // myAppointInfoNew is a new object on every tap, so whether contains finds
                        // it depends on MyAppointInfoNew.equals.
                        if (!myAppointInfoNews.contains(myAppointInfoNew)) {
                            myAppointInfoNews.add(myAppointInfoNew);
                        } else {
                            myAppointInfoNews.remove(myAppointInfoNew);
                        }
                    }
                }

                else if (cellData.getCellStatus() == Cell.Status.APPOINT_DONE) {
                    //已预约
                    Toast.makeText(OutPatientAppointActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                } else {
                    // This branch covers a tap in copy mode on a cell that is neither blank nor
                    // booked.
                    if (targetCellData.isPreparingCopy) {
                        Toast.makeText(OutPatientAppointActivity.this, "已预约", Toast.LENGTH_SHORT).show();
                    } else {
                        if (cellData.getCellStatus() == Cell.Status.OCCUPY_DONE) {
                            Toast.makeText(OutPatientAppointActivity.this, "已占用", Toast.LENGTH_SHORT).show();
                        } else {
                            Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.cannot_be_booked));
                        }
                    }
                }
            }
            else if (cellData.isForceFlag) {

                List<MyAppointInfoNew> locationAppointInfos = new ArrayList<>();
                Cell firstCellData = ordersList.get(row - 1).get(column - 1);
                String bookingOverlapId = firstCellData.getBookingOverlapId();

                List<Cell> orderList = ordersList.get(row - 1);
                if (orderList != null && orderList.size() > 0) {
                    for (int i = 0; i < orderList.size(); i++) {
                        Cell cellData1 = orderList.get(i);
                        String bookingOverlapId1 = cellData1.getBookingOverlapId();
                        if (!TextUtils.isEmpty(bookingOverlapId1)) {
                            if (bookingOverlapId1.equals(bookingOverlapId)) {
                                boolean first = cellData1.isFirst;
                            }
                        }
                    }
                    // Group ids were assigned by genAppointData, so this matches all appointments
                    // painted into the same overlap run.
                    for (int i = 0; i < mMyAppointInfoNewList.size(); i++) {
                        MyAppointInfoNew myAppointInfoNew1 = mMyAppointInfoNewList.get(i);
                        String appointInfoId1 = myAppointInfoNew1.getAppointInfoId();
                        if (bookingOverlapId.equals(appointInfoId1)) {
                            locationAppointInfos.add(myAppointInfoNew1);
                        }
                    }
                }
            }
            else{
                Intent intent = null;
                // A blank cell opens the booking editor with the cell, carrying its day, time and
                // doctor.
                if (cellData != null && cellData.getCellStatus() == Cell.Status.APPOINT_BLANK) {//预约
                    intent = new Intent(OutPatientAppointActivity.this, AddAppointInfoLatestActivity.class);
                    intent.putExtra("member_appoint",true);
                    intent.putExtra("key_cell_data", cellData);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                } else { //修改预约
                    if (cellData.getCellStatus() == Cell.Status.APPOINT_DONE) {

                        intent = new Intent(OutPatientAppointActivity.this, AddAppointInfoLatestActivity.class);
                        intent.putExtra("member_appoint",true);
                        intent.putExtra("key_update_appoint", true);
                        intent.putExtra("key_cell_data", cellData);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        // The edited booking's id is remembered so the next appointment repaint
                        // clears its old cells before drawing it again.
                        updateBookingId = cellData.getBookingId();
                    }

                    else if (cellData.getCellStatus() == Cell.Status.OCCUPY_DONE) {//占用

                        // An occupied cell opens the occupancy editor in update mode and also
                        // remembers its id for the repaint reset.
                        intent = new Intent(OutPatientAppointActivity.this, AddOccupyActivity.class);//占用时间
                        intent.putExtra("key_update_appoint", true);
                        intent.putExtra("key_cell_data", cellData);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        updateBookingId = cellData.getBookingId();
                    } else {
                        // Any other status shows a tip, and a status of 3 uses the already_booked
                        // text.
                        if (cellData.getStatus() == 3) {
                            Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.already_booked));
                        } else {
                            Constant.showTipInfo(OutPatientAppointActivity.this, getString(R.string.cannot_be_booked));
                        }
                    }
                }
                // Only the blank, booked and occupied cases create an intent; tips never start an
                // activity.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 单元格的长按
     */
    ScrollablePanelAdapter.OnRecyclerViewItemLongClickListener blockLongClickListener = new ScrollablePanelAdapter.OnRecyclerViewItemLongClickListener() {
        @Override
        public void onCellItemLongClick(View view, final Cell cellData) {

            // newCell is replaced even while copying, so later copy clicks use the span of
            // whichever booked cell was long-pressed last.
            if (cellData.getCellStatus() == Cell.Status.APPOINT_DONE) newCell = cellData;
            // While copying, no menu appears; the tap above has already switched the copy source.
            if (isCopyFlag) return;
            String[] items = {"拷贝","删除","强制预约"};
            if (cellData.isForceFlag) {
                // Force-flagged cells show an empty first item, and selecting it returns without
                // starting a copy.
                items = new String[]{"", "删除", "强制预约"};
            }
            BaseDialog.OnDlgListItemClickListener listener = new BaseDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int which) {

                    if (which == 0) {
                        if (cellData.isForceFlag) {
                            return;
                        }
                        // Starting a copy drops any earlier pending copies and prepared-cell
                        // records before entering copy mode.
                        if(myAppointInfoNews!=null){
                            myAppointInfoNews.clear();
                        }
                        if (targetCellList != null) {
                            targetCellList.clear();
                        }
                        refreshTopTitle(cellData);
                    } else if (which == 1) {

                        // The cancel request carries only the booking id and the reason typed in
                        // the dialog.
                        final MyAppointInfoNew myAppointInfoNew = new MyAppointInfoNew();
                        String bookingId = cellData.getBookingId();
                        myAppointInfoNew.setId(bookingId);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(OutPatientAppointActivity.this);
                        View view1 = LayoutInflater.from(OutPatientAppointActivity.this).inflate(R.layout.input_dialog, null);
                        builder.setTitle(R.string.enter_the_reason).setIcon(android.R.drawable.ic_dialog_info).setView(view1);


                        final EditText etCancelDesc = (EditText) view1.findViewById(R.id.et_cancel_desc);
                        etCancelDesc.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String input = s.toString();
                                // The watcher keeps the reason in step with the text as it is
                                // typed; the confirm button reads it again, trimmed.
                                myAppointInfoNew.setReason(input);
                            }
                        });

                        builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String inputs = etCancelDesc.getText().toString().trim();
                                // An empty or blank reason sends nothing and only shows a toast;
                                // the dialog still closes.
                                if (!TextUtils.isEmpty(inputs)) {
                                    myAppointInfoNew.setReason(inputs);
                                    BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(myAppointInfoNew);
                                } else {
                                    Toast.makeText(OutPatientAppointActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton(getResources().getText(R.string.cancel), null);
                        builder.show();

                    } else if (which == 2) {

                        // The force-booking screen gets a new cell holding only the day, doctor,
                        // begin time and slot time of the pressed cell.
                        Cell cellData1 = new Cell();
                        cellData1.setDay(cellData.getDay());
                        cellData1.setDoctorId(cellData.getDoctorId());
                        cellData1.setBeginTime(cellData.getBeginTime());
                        cellData1.setTime(cellData.getTime());
                        Intent intent = new Intent(OutPatientAppointActivity.this, AppointAndOccupyActivity.class);
                        intent.putExtra("key_cell_data", cellData1);
                        intent.putExtra("force_appoint", true);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        startActivity(intent);
                    }
                }
            };

            // A long-press on a booked cell sets updateBookingId, so the next repaint clears that
            // booking's cells first, and opens the menu.
            if (cellData.getCellStatus() == Cell.Status.APPOINT_DONE) { // 修改预约
                // Only booked cells reach the menu, so blank, unbookable and occupied cells ignore
                // long-presses apart from the copy-mode return above.
                updateBookingId = cellData.getBookingId(); //预约Id
                BaseDialog.showListDialog(OutPatientAppointActivity.this, "", items, true, listener);
            }
        }
    };

    private final int TIPS_COPY_SUCCESS = 1000;
}
