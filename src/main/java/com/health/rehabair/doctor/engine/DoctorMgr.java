/*
 * Sends the doctor-side HTTP requests through the inherited mRPCClient and keeps the latest
 * results in fields that callers read through the getters. Each request method builds a listener
 * whose afterResponse acts only when the result is ErrorCode.OK, storing the decoded response
 * either in a field of this class or in the BaseEngine config. The getters trigger no requests, so
 * they return null (or the previous data) until a matching request has completed successfully.
 * Department data is also filtered by open flags and written to DoctorDao in onResponse, and
 * workspace entries are paged and gathered into one list.
 */
package com.health.rehabair.doctor.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.HttpCommand;
import com.health.client.common.engine.dao.DoctorDao;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DeptInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;
import com.jalvofen.health.core.domain.schedule.SchedulesInfo;
import com.jalvofen.health.core.domain.schedule.SchedulesRes;
import com.jalvofen.health.core.domain.schedule.WorkRestInfo;
import com.jalvofen.health.core.domain.system.HeadPortraitParam;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;
import com.jalvofen.health.doctor.domain.DoctorInitRes;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存所有数据
 *
 */
public class DoctorMgr extends BaseMgr {
    /**
     * Department list from the last successful /doctor/dept/group/show response; the doctor lists
     * inside it may have had closed doctors removed by onResponse.
     */
    private List<DeptInfo> mDeptInfoList;
    List<String> rowTitles = new ArrayList<String>();
    List<String> colTitles = new ArrayList<String>();
    /**
     * Shared buffer that updateTimeListData clears and refills on every call, so a list it
     * returned earlier changes on the next call.
     */
    List<String> timeList = new ArrayList<String>();
    private List<DoctorInfo> mDoctorInfoList;
    private List<DoctorInfo> mBookDoctorList;
    Map<String, SchedulesInfo> infoMapCache;
    private List<WorkspaceInfo> mSchedulesInfoPlanFutureList;
    private List<SchedulePlan> mSchedulesInfoHistoryList;

    private WorkRestInfo mWorkRestInfo;
    /**
     * Starts empty and is only ever replaced by a non-null list, so getWorkspaceInfoData never
     * returns null.
     */
    private List<WorkspaceInfo> mWsItemInfoCache = new ArrayList<WorkspaceInfo>();
    private List<SchedulesInfo> mSchedulesInfoList;
    private WorkRestInfo mMyWorkRestInfo;

    /**
     * Page size reported back to the caller through the "count" key of the response bundle in
     * requestWorkspaceListShow.
     */
    public static final int MAX_REQUEST_COUNT = 20;

    protected DoctorMgr() {
        super("DoctorMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    public WorkRestInfo getMyWorkRestInfo() {
        return mMyWorkRestInfo;
    }

    public List<DeptInfo> getDeptInfoList() {
        return mDeptInfoList;
    }

    public List<DoctorInfo> getBookDoctorList() {
        return mBookDoctorList;
    }

    public List<DoctorInfo> getDoctorInfoList() {
        return mDoctorInfoList;
    }

    public List<SchedulePlan> getSchedulesInfoHistoryList() {
        return mSchedulesInfoHistoryList;
    }

    public List<WorkspaceInfo> getSchedulesInfoPlanFutureList() {
        if (mSchedulesInfoPlanFutureList != null && !mSchedulesInfoPlanFutureList.isEmpty()) {
            return mSchedulesInfoPlanFutureList;
        }
        return mSchedulesInfoPlanFutureList;
    }

    public List<SchedulesInfo> getSchedulesInfoList() {
        return mSchedulesInfoList;
    }

    public WorkRestInfo getWorkRestInfo() {
        return mWorkRestInfo;
    }

    /**
     * Fetches all departments with their doctors; onResponse filters each department's doctors and
     * inserts them into DoctorDao, and afterResponse caches the whole department list.
     */
    public int requestDoctorDeptGroupShow() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {
                if (result == ErrorCode.OK) {
                    @SuppressWarnings("unchecked")
                    ListRes<DeptInfo> res = (ListRes<DeptInfo>) data;
                    if (res != null) {
                        List<DeptInfo> list = res.getList();
                        // The open flag is read from the config's doctor info, so getDoctorInfo
                        // must have stored that info before this response arrives.
                        for (int index = 0; index < list.size(); index++) {

                            List<DoctorInfo> doctorInfo = list.get(index).getDoctotList();

                            /**
                             * 状态判定：0-关闭，1-开启
                             * 根据 openFlag 首先对数据集做筛选 -》 关闭的全部从当前的数据集中移除
                             */
                            Integer openFlag = BaseEngine.singleton().getConfig().getDoctorInfo().getOpenFlag();

                            // When the logged-in doctor's flag is 1, doctors whose own flag is 0
                            // are dropped; a null or 0 flag keeps every doctor.
                            if( openFlag != null){
                                if( 1 == openFlag.intValue() ){//状态开启，过滤出关闭的doctor
                                    for (int j = 0; j < doctorInfo.size(); j++) {
                                        DoctorInfo info = doctorInfo.get(j);
                                        Integer doctorOpenFlag = info.getOpenFlag();

                                        // A doctor with a null flag is kept; only an explicit 0
                                        // removes it.
                                        if( doctorOpenFlag != null && 0 == doctorOpenFlag.intValue() ){
                                            //从当前doctor数据集列表中移除
                                            doctorInfo.remove(info);
                                            // Removing shifts later items left by one, so the
                                            // index is stepped back to avoid skipping the next
                                            // doctor; for example, removing item 2 of [a,b,c,d]
                                            // puts d at index 2, which is then checked again.
                                            j--;
                                        }
                                    }
                                }
                                else{//状态关闭，开放所有数据
                                    if( 0 == openFlag.intValue() ){

                                    }
                                }
                            }

                            // Runs for each department, so DoctorDao receives the filtered doctors
                            // one department at a time.
                            DoctorDao.getInstance().insert(doctorInfo);

                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    @SuppressWarnings("unchecked")
                    ListRes<DeptInfo> res = (ListRes<DeptInfo>) data;
                    if (res != null) {
                        List<DeptInfo> list = res.getList();
                        // Stores the same list objects that onResponse filtered in place, so the
                        // cached departments also lack the closed doctors.
                        mDeptInfoList = list;
                    }
                }
            }
        };
        return mRPCClient.runGet(
                "/doctor/dept/group/show",
                null,
                new TypeToken<ListRes<DeptInfo>>() {
                }.getType(),
                listener, null);
    }

    /**
     * Asks which doctors fit a given day, start time and duration; the three strings are sent as
     * query parameters unchanged, and the list is cached for getDoctorInfoList.
     */
    public int requestDoctorByBookingShow(String day, String startTime, String duration) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    @SuppressWarnings("unchecked")
                    ListRes<DoctorInfo> res = (ListRes<DoctorInfo>) data;
                    if (res != null) {
                        mDoctorInfoList = res.getList();
                    }
                }
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("day", day);
        params.put("startTime", startTime);
        params.put("duration", duration);
        return mRPCClient.runGet(
                "/doctor/show/by/appoint",
                params,
                new TypeToken<ListRes<DoctorInfo>>() {
                }.getType(),
                listener, null);
    }

    /**
     * Loads the logged-in doctor's profile into the shared config, where other requests such as
     * requestDoctorDeptGroupShow and requestUpdateHead read it.
     */
    public int getDoctorInfo() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    @SuppressWarnings("unchecked")
                    InfoRes<DoctorInfo> res = (InfoRes<DoctorInfo>) data;
                    if (res != null) {
                        BaseConfig config = BaseEngine.singleton().getConfig();
                        DoctorInfo doctorInfo = res.getInfo();
                        if (doctorInfo != null) {
                            config.setDoctorInfo(doctorInfo);
                            // The doctor id is stored both as the doctor id and as the UID, so
                            // both config values identify the same doctor.
                            config.setDoctorID(doctorInfo.getDoctorId());
                            config.setUID(doctorInfo.getDoctorId());
                        }

                    }
                }
            }
        };
        return mRPCClient.runGet(
                "/doctor/info/get",
                null,
                new TypeToken<InfoRes<DoctorInfo>>() {
                }.getType(),
                listener, null);
    }

    /**
     * Fetches the init data with a plain class type rather than a TypeToken; only the IM user info
     * from the response is stored in the config.
     */
    public int getDoctorInfoAndImUserInfo() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    DoctorInitRes res = (DoctorInitRes) data;
                    if (res != null) {
                        BaseConfig config = BaseEngine.singleton().getConfig();
                        res.getDoctorInfo();
                        IMUserInfo mImUserInfo = res.getImUserInfo();
                        config.setIMUserInfo(mImUserInfo);
                    }
                }
            }
        };
        return mRPCClient.runGet(
                "/doctor/info/init/get",
                null,
                DoctorInitRes.class,
                listener, null);
    }
    /**
     * Loads one doctor's schedule; a successful response replaces both the work-rest info and the
     * schedule list together.
     */
    public int requestDoctorSchedulesShow(String doctorId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    SchedulesRes res = (SchedulesRes) data;
                    if (res != null) {
                        mWorkRestInfo = res.getWorkRestInfo();
                        mSchedulesInfoList = res.getScheduleList();

                    }
                }
            }

        };
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("doctorId", doctorId);

        return mRPCClient.runGet(
                "/schedule/doctor/show",
                params,
                SchedulesRes.class,
                listener, null);
    }

    public Map<String, SchedulesInfo> getInfoMapCache() {
        if (infoMapCache != null) {
            return infoMapCache;
        }
        return null;
    }

    /**
     * Loads the future workspace plan for a doctor; the result is read later through
     * getSchedulesInfoPlanFutureList.
     */
    public int getDoctorSchedulePlanFutureListShow(String doctorId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    @SuppressWarnings("unchecked")
                    ListRes<WorkspaceInfo> res = (ListRes<WorkspaceInfo>) data;
                    if (res != null) {
                        mSchedulesInfoPlanFutureList = res.getList();
                    }
                }
            }
        };
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("doctorId", doctorId);

        return mRPCClient.runGet(
                "/workspace/future/show",
                params,
                new TypeToken<ListRes<WorkspaceInfo>>() {
                }.getType(),
                listener, null);
    }

    public int getDoctorSchedulePlanHistoryListShow(String doctorId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    @SuppressWarnings("unchecked")
                    ListRes<SchedulePlan> res = (ListRes<SchedulePlan>) data;
                    if (res != null) {
                        mSchedulesInfoHistoryList = res.getList();
                    }
                }
            }
        };
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("doctorId", doctorId);

        return 0;
    }

    /**
     * Pages through workspace entries: start is the page offset as a string, where "0" means the
     * first page, and isRefresh says whether a first page replaces the cached list.
     */
    public int requestWorkspaceListShow(final String start, final boolean isRefresh) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {

                    @SuppressWarnings("unchecked")
                    ListRes<WorkspaceInfo> res = (ListRes<WorkspaceInfo>) data;
                    if (res != null) {
                        List<WorkspaceInfo> source = res.getList();
                        // Only a refresh that starts at "0" replaces the cache; any other page is
                        // appended. For example, a refresh at "0" returning 20 items, then a call
                        // at "20" returning 5, leaves 25 cached.
                        if (isRefresh) {
                            if (start.equals("0")) {
                                mWsItemInfoCache = source != null ? source : new ArrayList<WorkspaceInfo>();
                            } else {
                                if (source != null) {
                                    mWsItemInfoCache.addAll(source);
                                }
                            }
                        } else {
                            if (source != null) {
                                mWsItemInfoCache.addAll(source);
                            }
                        }
                    }
                }
                // Written even when the result is not OK, so the caller always gets the page size
                // in the bundle.
                bundle.putInt("count", MAX_REQUEST_COUNT);
            }
        };
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The first page is requested without a startIndex parameter; later pages pass start as
        // given.
        if (!"0".equals(start)) {
            params.put("startIndex", start);
        }
        return mRPCClient.runGet(
                "/workspace/show",
                params,
                new TypeToken<ListRes<WorkspaceInfo>>() {
                }.getType(),
                listener, null);
    }

    public List<WorkspaceInfo> getWorkspaceInfoData() {
        return mWsItemInfoCache;
    }


    /**
     * Builds 15-minute slot labels from startTime up to but excluding endTime, both parsed with
     * dateFormat. For example, "09:00" to "10:00" with "HH:mm" gives 09:00, 09:15, 09:30 and
     * 09:45.
     */
    private List<String> updateTimeListData(String startTime, String endTime, String dateFormat) {
        timeList.clear();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            Date beginTime = sdf.parse(startTime);
            Date finishTime = sdf.parse(endTime);
            begin.setTime(beginTime);
            end.setTime(finishTime);
            // An end time equal to or before the start yields an empty list rather than null.
            while (begin.before(end)) {
                // 时间累加
                String temp = sdf.format(begin.getTime());
                timeList.add(temp);
                begin.add(Calendar.MINUTE, 15);
            }

        } catch (Exception e) {
            // Any parse failure returns null, though timeList has already been cleared.
            return null;
        }
        return timeList;
    }

    /**
     * Posts the booking object as the request body and caches the matching doctors for
     * getBookDoctorList.
     */
    public int requestDoctorListByBooking(BookingInfo booking) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    @SuppressWarnings("unchecked")
                    ListRes<DoctorInfo> res = (ListRes<DoctorInfo>) data;
                    if (res != null) {
                        mBookDoctorList = res.getList();
                    }
                }
            }
        };
        return mRPCClient.runPost(
                "/doctor/appoint/show",
                null,
                booking,
                new TypeToken<ListRes<DoctorInfo>>() {
                }.getType(),
                listener);
    }

    /**
     * Uploads a new portrait URL and, on success, updates the local doctor info and the IM user
     * profile to match.
     */
    public int requestUpdateHead(final String portraitUrl) {
        HeadPortraitParam headPortraitParam = new HeadPortraitParam();
        headPortraitParam.setPortrait(portraitUrl);

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    DoctorInfo info = BaseEngine.singleton().getConfig().getDoctorInfo();
                    // An empty URL leaves both the portrait and the IM profile untouched, but the
                    // doctor info is still written back below.
                    if (!TextUtils.isEmpty(portraitUrl)) {
                        if (info != null) {
                            info.setPortrait(portraitUrl);
                        }
                        //更新im的用户头像，上传成功之后
                        IMUserInfo mIMUserInfo = MyEngine.singleton().getConfig().getIMUserInfo();
                        // The IM name is copied from the config's doctor info and the portrait is
                        // set to the new URL, then RongIM's cached user entry is refreshed so chat
                        // views show both.
                        if (mIMUserInfo != null) {
                            mIMUserInfo.setImUserName(BaseEngine.singleton().getConfig().getDoctorInfo().getName());
                            mIMUserInfo.setImPortrait(portraitUrl);
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(mIMUserInfo.getImUserId(), mIMUserInfo.getImUserName(), Uri.parse(mIMUserInfo.getImPortrait())));
                        }
                    }
                    // The same doctor info object is stored in both engine configs so they stay in
                    // step.
                    BaseEngine.singleton().getConfig().setDoctorInfo(info);
                    MyEngine.singleton().getConfig().setDoctorInfo(info);
                }
            }
        };
        return mRPCClient.runPost(
                "/doctor/head/portrait/update",
                null,
                headPortraitParam,
                BaseRes.class, listener);
    }

    /**
     * Loads the logged-in doctor's own work-rest info, kept apart from mWorkRestInfo, which holds
     * the schedule of whichever doctor was last requested.
     */
    public int requestMyDoctorSchedulesShow() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int result, Object data) {

            }

            @Override
            public void afterResponse(int id, int result, Object data, Bundle bundle) {
                if (result == ErrorCode.OK) {
                    @SuppressWarnings("unchecked")
                    InfoRes<WorkRestInfo> res = (InfoRes<WorkRestInfo>) data;
                    if (res != null) {
                        mMyWorkRestInfo = res.getInfo();
                    }
                }
            }
        };

        return mRPCClient.runGet(
                "/schedule/work/rest/show",
                null,
                new TypeToken<InfoRes<WorkRestInfo>>() {
                }.getType(),
                listener, null);
    }
}
