/*
 * Shows a read-only timetable of when a rehab device is in use, with one row per distinct day, one
 * 15-minute column from 08:00 up to 18:00, and booked slots marked. On create it reads the task
 * and a start day from the intent and draws at once from the device-use list TaskMgr already
 * holds. It then asks TaskMgr for the nearest use list for the task id and shows a wait dialog.
 * When the API_TASK_ITEM_DEVICE_NEAREST_SHOW reply arrives, the grid is rebuilt from TaskMgr's
 * list. updateList fills the row, column and cell fields in a fixed order before handing them to
 * the adapter.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.ColTitle;
import com.health.client.common.appointment.bean.RowTitle;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.TaskMgr;
import com.health.client.common.utils.CalendarUtil;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.appointment.adapter.CustomDeviceAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.view.excelpanel.ExcelPanel;
import com.jalvofen.health.core.domain.rehab.RehabItemDevice;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceUseTableActivity extends BaseActivity {

    private ExcelPanel excelPanel;
    private CustomDeviceAdapter customDeviceAdapter;
    private List<RowTitle> rowTitles;
    private List<ColTitle> columnTitles;
    private List<List<Cell>> lists; //所有时间list
    private List<List<Cell>> ordersList; //预约时间list;
    /**
     * Column labels use this HH:mm form, and a booking is placed by matching the first five
     * characters of its start time against them.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Each booking's day string must be in yyyy-MM-dd form to build its row label.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Minutes per column, and also the divisor that turns a booking's duration into a count of
     * columns, so a 45-minute booking covers 3.
     */
    private int intervalTime = 15;
    private TaskItemInfo taskItemInfo;
    /**
     * Sent with the request only; the grid's rows come from the days present in the returned list.
     */
    private String startDay;
    private TaskMgr taskMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_use_table);
        initData();
    }

    /**
     * The view has to be built first, because updateList pushes data into the adapter created
     * there. Drawing the cached list straight away keeps the screen filled while the fresh request
     * is pending.
     */
    private void initData() {
        Intent intent = getIntent();
        taskItemInfo = (TaskItemInfo) intent.getSerializableExtra("task_info");
        startDay  =  intent.getStringExtra("data");
        taskMgr = BaseEngine.singleton().getTaskMgr();
        initView();
        List<RehabItemDevice> rehabItemDeviceList = taskMgr.getRehabItemDeviceList();
        if (rehabItemDeviceList !=null && rehabItemDeviceList.size()>0) {
            updateList();
        }
        if (taskItemInfo != null) {
            String id = taskItemInfo.getId();
            // The reply is handled by the listener registered in onRegisterMsgReceiver.
            taskMgr.requestTaskDeviceUseNearestList(id, startDay);
            showWaitDialog();
        }
    }

    private void initView() {
        String name = taskItemInfo.getName();
        if (!TextUtils.isEmpty(name)) {
            initTitle(name);
        }else {
            initTitle("设备名称");
        }
        excelPanel = findViewById(R.id.content_container);
        timeFormat = new SimpleDateFormat("HH:mm");
        customDeviceAdapter = new CustomDeviceAdapter(this, null);
        customDeviceAdapter.disableHeader();
        customDeviceAdapter.disableFooter();
        excelPanel.setAdapter(customDeviceAdapter);
    }

    /**
     * Adapter exceptions are only logged, and the wait dialog is hidden either way.
     */
    private void updateData(List<RowTitle> rowTitles, List<ColTitle> columnTitles, List<List<Cell>> lists){
        try{
            customDeviceAdapter.setAllData(columnTitles, rowTitles, lists, null, false);
        }catch (Exception e){
            Log.e("updateDateFail---",e.toString());
        }
        hideWaitDialog();
    }

    /**
     * Columns and deduplicated rows must be in the fields before genCellData reads them, and
     * updateCellAppoint indexes cells by row position after deduplication. The grid is pushed once
     * empty and again after bookings are marked in the same cell lists. A null or empty list
     * changes nothing, so an earlier grid stays shown.
     */
    private void updateList() {
        List<RehabItemDevice> rehabItemDeviceList = taskMgr.getRehabItemDeviceList();
        if (rehabItemDeviceList != null && rehabItemDeviceList.size() > 0) {
            rowTitles = genRowData(rehabItemDeviceList);
            columnTitles = updateColumnTitle();
            // one row per day: drop duplicate days before building the cell rows
            rowTitles = removeDuplicate(rowTitles);
            lists = genCellData();
            updateData(rowTitles,columnTitles,lists);
            updateCellAppoint(rehabItemDeviceList, rowTitles, columnTitles, lists);
            updateData(rowTitles,columnTitles,lists);
        }
    }

    /**
     * For each booking, the row is found by exact day string and the first column by the first
     * five characters of the start time, so a start time shorter than five characters throws. It
     * marks duration / 15 cells, rounded down: a 09:30 start lasting 40 minutes marks 09:30 and
     * 09:45, and a 10-minute booking marks nothing. Each marked cell gets the first column's time,
     * the full duration, status 1 and the booking name plus doctor name. A booking whose day has
     * no row makes the method return, leaving later bookings unmarked.
     */
    private void updateCellAppoint(List<RehabItemDevice> userDoctorAppointInfo, List<RowTitle> rowTitle, List<ColTitle> colTitle, List<List<Cell>> lists) {
        if (lists == null || lists.size() == 0) {
            return;
        }
        if (null == userDoctorAppointInfo) {
            return;
        }
        for (RehabItemDevice appoint : userDoctorAppointInfo) {
            String day = appoint.getDay();
            String startTime = appoint.getStartTime();
            int duration = appoint.getDuration();
            int dayPosition = -1;
            for (int i = 0; i < rowTitle.size(); i++) {
                RowTitle rowTitle1 = rowTitle.get(i);
                if (rowTitle1.getDateString().equals(day)) {
                    dayPosition = i;
                }
            }
            for (int i = 0; i < colTitle.size(); i++) {
                ColTitle colTitle1 = colTitle.get(i);
                if (colTitle1.getTime().equals(startTime.substring(0, 5))) {
                    int x = duration / intervalTime;
                    MyEngine.singleton().getUserMgr().getUid();
                    for (int j = 0; j < x && i + j < colTitle.size(); j++) {
                        if (dayPosition < 0) {
                            return;
                        }
                        // A booking running past 18:00, the end of the last column, is marked only
                        // up to the last column.
                        Cell cell = lists.get(dayPosition).get(i + j);
                        cell.setBeginTime(colTitle1.getTime());
                        cell.setIntervalTime(duration);
                        cell.setStatus(1);
                        cell.setContentInfo(appoint.getName() + " " + appoint.getDoctorName());
                        // Only the first cell of a booking gets the first flag; every later cell
                        // of it gets the last flag, not just the final one.
                        if (j > 0) {
                            cell.setLast(true);
                        }
                        if (j == 0) {
                            cell.setFirst(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a rows-by-columns matrix of status-0 cells, each tagged with its day and column time;
     * 3 days and 40 columns give 3 lists of 40 cells. With no rows the result is empty.
     */
    private List<List<Cell>> genCellData() {
        List<List<Cell>> cells = new ArrayList<>();
        if (rowTitles != null && rowTitles.size() > 0) {
            for (int i = 0; i < rowTitles.size(); i++) {
                List<Cell> cellList = new ArrayList<>();
                cells.add(cellList);
                for (int j = 0; j < columnTitles.size(); j++) {
                    Cell cell = new Cell();
                    cell.setStatus(0);
                    RowTitle rowTitle = rowTitles.get(i);
                    ColTitle colTitle = columnTitles.get(j);
                    cell.setDay(rowTitle.getDateString());
                    cell.setTime(colTitle.getTime());
                    cellList.add(cell);
                }
            }
        }
        return cells;
    }

    /**
     * Removes in place every later entry whose date string equals an earlier one, so [A, B, A]
     * becomes [A, B]. The inner loop runs from the end so a removal does not shift an index still
     * to be checked. The same list is returned.
     */
    public static List removeDuplicate(List<RowTitle> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getDateString().equals(list.get(i).getDateString())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * One row per booking, so days repeat until removeDuplicate runs. The raw day string is kept
     * as the key that cells and bookings match on; the label is the weekday, a line break and the
     * day of month.
     */
    private List<RowTitle> genRowData(List<RehabItemDevice> userDoctorAppointInfo) {
        List<RowTitle> rowTitles = new ArrayList<>();
        for (int i = 0; i < userDoctorAppointInfo.size(); i++) {
            RowTitle rowTitle = new RowTitle();
            RehabItemDevice appointInfo = userDoctorAppointInfo.get(i);
            Date date = null;
            try {
                date = dayFormatDay.parse(appointInfo.getDay());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            rowTitle.setDateValue(new CalendarUtil().getWeekFromCalendar(calendar) + "\n" + calendar.get(Calendar.DAY_OF_MONTH)+"日");
            rowTitle.setDateString(appointInfo.getDay());
            rowTitles.add(rowTitle);
        }
        return rowTitles;
    }

    /**
     * Steps from 08:00 by 15 minutes while before 18:00, giving 40 columns from 08:00 to 17:45.
     * Both ends are parsed with the same format, so they share one base date and compare by time
     * of day. A parse failure is swallowed, leaving whatever columns were built.
     */
    private List<ColTitle> updateColumnTitle() {
        List<ColTitle> columnTitles = new ArrayList<>();
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        try {
            Date startTimeDate = timeFormat.parse("08:00");
            Date endTimeDate = timeFormat.parse("18:00");
            calendarStart.setTime(startTimeDate);
            calendarEnd.setTime(endTimeDate);
            while (calendarStart.before(calendarEnd)) {
                ColTitle columnTitle = new ColTitle();
                Date date = calendarStart.getTime();
                columnTitle.setTime(timeFormat.format(date));
                columnTitles.add(columnTitle);
                calendarStart.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {
        }
        return columnTitles;
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_TASK_ITEM_DEVICE_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // On success the grid is rebuilt from the list TaskMgr now holds; both outcomes
                // hide the wait dialog opened in initData.
                if (isMsgOK(msg)) {
                    updateList();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    Constant.showError(DeviceUseTableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });
    }
}
