/*
 * Wraps one of four sources (a plain title, a doctor workspace entry, a rehab plan or a schedule
 * plan) as a list item and keeps that source in its own field. The workspace, rehab and schedule
 * constructors look for work that has started but not finished. When they find it, they pass the
 * start time, minus its last two characters, to timeDifference. They store the absolute gap in
 * whole seconds in number and set shouldDoing true and isStart false. Only a booking-type
 * workspace is read further: its JSON content is parsed into an AppointInfo that supplies the
 * booking day and times.
 */
package com.health.rehabair.doctor.item;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.health.client.common.item.BaseItem;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppointPlanInfoItem extends BaseItem {
    public String mTitle;
    public RehabPlan mRehabPlan;
    public SchedulePlan mSchedulePlan;
    public WorkspaceInfo mWorkspaceInfo;
    /**
     * These defaults describe an item with nothing in progress; the constructors flip shouldDoing
     * and isStart together when they find running work.
     */
    public boolean shouldDoing = false;
    public boolean isStart = true;
    public boolean isShow = true;
    public boolean isRemedy=false;
    /**
     * Seconds elapsed since the running work started, or 0 when none was found; a start 90,500 ms
     * before now gives 90 after integer division.
     */
    public long number;
    Integer occupyDuration;
    /**
     * Day and start time joined by a space; stays null unless a booking workspace with parseable
     * content was given.
     */
    String startTime=null;
    String scheduleEndTime;
    String bookStartTime;
    String bookDay;
    String occupyStartTime;
    String occupyEndTime;
    String occupyDay;
    BookingInfo bookingInfo;
    OccupancyInfo occupancyInfo;

    public AppointPlanInfoItem(String title,int itemType) {
        super(itemType);
        mTitle = title;
    }

    public AppointPlanInfoItem(WorkspaceInfo workspaceInfo,int itemType) {
        super(itemType);
        mWorkspaceInfo = workspaceInfo;
        // Workspace entries of any other type keep only mWorkspaceInfo and the default flags.
        if (mWorkspaceInfo.getType()==BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()){
            Gson gson = new Gson();
            // Gson maps the JSON content onto AppointInfo; null content gives null, which the next
            // check turns into an item holding only the workspace.
            AppointInfo appointInfo = gson.fromJson(workspaceInfo.getContent(),AppointInfo.class);
            if (appointInfo==null){
                return;
            }
            bookDay = appointInfo.getDay();
            bookStartTime = appointInfo.getStartTime();
            startTime = bookDay+" "+bookStartTime;
            scheduleEndTime = appointInfo.getEndTime();
            TaskInfo taskInfo = appointInfo.getTaskInfo();
            if (taskInfo!=null){
                String taskStartTime = taskInfo.getStartTime();
                String endTime = taskInfo.getEndTime();
                // Only a task with a start time and an empty end time counts as in progress.
                if (!TextUtils.isEmpty(taskStartTime)&&TextUtils.isEmpty(endTime)){
                    // timeDifference parses with the yyyy-MM-dd HH:mm:ss pattern, so the start
                    // string is passed without its last two characters; Math.abs keeps number
                    // positive even if the start lies after the current time.
                    long l = timeDifference(taskStartTime.substring(0, taskStartTime.length() - 2));
                    number = Math.abs(l)/1000;
                    shouldDoing = true;
                    isStart = false;
                }
            }
        }
    }

    public AppointPlanInfoItem(RehabPlan rehabPlan, int itemType) {
        super(itemType);
        mRehabPlan = rehabPlan;
        TaskInfo taskInfo = rehabPlan.getTaskInfo();
        if (taskInfo!=null){
            String rehabStartTime = taskInfo.getStartTime();
            String rehabEndTime = taskInfo.getEndTime();
            if (!TextUtils.isEmpty(rehabStartTime)&&TextUtils.isEmpty(rehabEndTime)){
                long l = timeDifference(rehabStartTime.substring(0, rehabStartTime.length() - 2));
                number = Math.abs(l)/1000;
                shouldDoing = true;
                isStart = false;
            }
        }
    }

    public AppointPlanInfoItem(SchedulePlan schedulePlan, int itemType) {
        super(itemType);
        mSchedulePlan = schedulePlan;
        String scheduleStartTime = schedulePlan.getActualStartTime();
        String scheduleDay = schedulePlan.getScheduleDay();
        // Nothing is tracked when the plan has no actual start time or already has an actual
        // duration recorded.
        if (TextUtils.isEmpty(scheduleStartTime)||schedulePlan.getActualDuration()!=null){
            return;
        }
        long l = timeDifference(scheduleStartTime.substring(0, scheduleStartTime.length() - 2));
        number = Math.abs(l)/1000;
        shouldDoing = true;
        isStart = false;
    }

    /**
     * Returns now minus start in milliseconds, positive when start is in the past;
     * TimeUtil.getNowTime must use the same pattern, and if either string fails to parse the trace
     * is printed and 0 is returned, so callers then record 0 seconds.
     */
    public static long timeDifference(String start){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long difference=0;
        Date nowDate;
        Date startDate;
        try {
            nowDate = simpleDateFormat.parse(TimeUtil.getNowTime());
            startDate = simpleDateFormat.parse(start);
            difference = nowDate.getTime() - startDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return difference;
    }
}
