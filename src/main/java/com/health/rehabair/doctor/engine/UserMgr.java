/*
 * Keeps the doctor app's session and patient lists in step with the server through the inherited
 * mRPCClient. Each public request method builds parameters, calls runGet or runPost with a
 * listener, and returns the int that call gives back. In the listener, onResponse writes some
 * pages into PatientDao, and afterResponse filters, sorts and stores lists in fields that the
 * getters read. Session state lives in the shared engine config: login clears the logout flag,
 * logout wipes UID, tokens and local databases, and requestIMToken stores IM credentials and uses
 * isFirstConnect to connect RongIM once per session. Getters return what the last successful reply
 * stored, which is null before one arrives; getAllPatientListData instead falls back to
 * PatientDao.
 */
package com.health.rehabair.doctor.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.HttpCommand;
import com.health.rehabair.doctor.bean.EaseUser;
import com.health.rehabair.doctor.engine.dao.PatientDao;
import com.health.rehabair.doctor.utils.PinyinComparator;
import com.igexin.sdk.PushManager;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.constant.SysConsts;
import com.jalvofen.health.core.domain.hospital.HospitalInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;
import com.jalvofen.health.core.domain.login.LoginParam;
import com.jalvofen.health.core.domain.push.PushClient;
import com.jalvofen.health.core.domain.system.PhoneParam;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds in-memory lists fetched from the server. Each request method updates one list in
 * afterResponse, and only when resultCode is ErrorCode.OK.
 */
public class UserMgr extends BaseMgr {
    /**
     * Context handed to init; updatePushClient takes its own context argument rather than reading
     * this field.
     */
    Context mContext;
    /**
     * Protected, so only code in this package or a subclass can create the manager.
     */
    protected UserMgr() {
        super("UserMgr");
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    @Override
    public void init(Context context) {
        // The base class is set up first, and only then is the context kept.
        super.init(context);
        mContext = context;
    }


    /**
     * Set to false after the first IM token; reset on logout and when the token is rejected.
     */
    private boolean isFirstConnect = true;
    /**
     * Log tag taken from MyEngine's class name, so the IM user id logged by requestIMToken appears
     * under that engine's tag.
     */
    private static final String TAG = MyEngine.class.getSimpleName();

    /**
     * Replaced whole by each successful requestTodayAppointList reply; unlike the other lists, it
     * is never filtered by the open flag.
     */
    private List<EaseUser> mTodayAppointList;
    /**
     * Signed-patient list from getPatientList: replaced when isFirstRequest is true and extended
     * otherwise. deleteAll clears it and sets it to null.
     */
    private List<UserInfo> mPatientInfoCache;
    /**
     * Same endpoint as mPatientInfoCache, but decoded as EaseUser by getPatientList2 and filtered
     * without sorting.
     */
    private List<EaseUser> mPatientInfoCache2;
    /**
     * All-patients list from getAllPatientList; getAllPatientListData reloads it from PatientDao
     * whenever it is null or empty.
     */
    private List<UserInfo> mAllPatientInfoList;
    /**
     * Hospital members from requestHospitalMemberList, decoded as EaseUser from the same endpoint
     * that fills mAllHospitalUserList.
     */
    private  List<EaseUser> mAllHospitalMemberList;
    /**
     * Hospital users decoded as UserInfo by requestHospitalUserList and replaced whole on each
     * successful reply.
     */
    private List<UserInfo> mAllHospitalUserList;
    /**
     * Shared by requestSearchPhoneList and requestSearchKeyWordList, so whichever search succeeds
     * last decides what getSearchPatientListData returns.
     */
    private List<UserInfo> mSearchPatientInfoList;

    /**
     * Logged in means the config UID is not the empty string that logout writes, and the logout
     * flag that login clears is false.
     */
    public boolean isLogin(){
        return !"".equals(BaseEngine.singleton().getConfig().getUID()) && !MyEngine.singleton().getConfig().isLogout();
    }
    /**
     * Read from the config on every call, so after logout it returns the empty string.
     */
    public String getUid(){
        return MyEngine.singleton().getConfig().getUID();
    }

    public List<EaseUser> getTodayAppointList() {
        return mTodayAppointList;
    }

    /**
     * Returns the field itself, not a copy; the empty check does nothing, so null or an empty list
     * is passed through unchanged.
     */
    public List<UserInfo> getPatientInfoDatas() {
        if(mPatientInfoCache==null || mPatientInfoCache.isEmpty()){

        }
        return mPatientInfoCache;
    }
    /**
     * Same pass-through as getPatientInfoDatas, for the EaseUser list that getPatientList2 fills.
     */
    public List<EaseUser> getPatientInfoDatas2() {
        if(mPatientInfoCache2==null || mPatientInfoCache2.isEmpty()){

        }
        return mPatientInfoCache2;
    }

    /**
     * An empty result is mapped to null, so callers can test for null alone to detect both no
     * search yet and a search with no matches.
     */
    public List<UserInfo> getSearchPatientListData() {
        if(mSearchPatientInfoList!=null && !mSearchPatientInfoList.isEmpty()){
            return  mSearchPatientInfoList;
        }

        return null;
    }

    public List<UserInfo> getAllHospitalUserList() {
        return mAllHospitalUserList;
    }

    public List<EaseUser> getAllHospitalMemberList() {
        return mAllHospitalMemberList;
    }

    /**
     * When memory holds nothing, the list is loaded from PatientDao, which the onResponse
     * callbacks of getAllPatientList and getPatientList fill. The loaded list then stays cached
     * until a later reply replaces it.
     */
    public List<UserInfo> getAllPatientListData() {
        if (mAllPatientInfoList == null || mAllPatientInfoList.isEmpty()) {
            mAllPatientInfoList = PatientDao.getInstance().queryList();
        }
        return mAllPatientInfoList;
    }

    /**
     * Posts the login form; the only local effect is clearing the logout flag on success, and
     * nothing here sets the UID.
     */
    public int login(String mobileNo, String mobileCode,String checkCode) {
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                // Clearing the logout flag is one of the two conditions isLogin checks. A failed
                // login leaves the flag as logout set it.
                if (resultCode == ErrorCode.OK) {
                    BaseRes res = (BaseRes) data;
                    if (res != null) {
                        BaseEngine.singleton().getConfig().setLogout(false);
                        res.getDescr();
                        res.getStatus();
                    }
                }
            }
        };
        // Arguments map across fields: mobileNo goes into the zone code, mobileCode into the
        // phone, and checkCode into the check code.
        LoginParam loginParam =new LoginParam();
        loginParam.setZoneCode(mobileNo);
        loginParam.setCheckCode(checkCode);
        loginParam.setPhone(mobileCode);
        return mRPCClient.runPost("/account/login",null, loginParam, BaseRes.class, listener);
    }

    ///account/code/send
    public int check(String checkCode, String phone) {
        // Sends the phone and check code to the code-sending endpoint with no listener, so nothing
        // local changes whatever the reply.
        LoginParam loginParam =new LoginParam();
        loginParam.setCheckCode(checkCode);
        loginParam.setPhone(phone);
        return mRPCClient.runPost("/account/code/send", null, loginParam, BaseRes.class, null);
    }

    /**
     * Ends the session on the server and then tears down every piece of local session state.
     */
    public int logout() {
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                // Runs whatever the resultCode is, so the local session is wiped even when the
                // server call fails.
                BaseConfig config = BaseEngine.singleton().getConfig();
                config.setUID("");
                config.setUserInfo(null);
                config.setToken(null);
                config.setIMToken("");
                config.setLogout(true);
                // Resetting the flag lets the first requestIMToken after the next login call
                // connect again.
                isFirstConnect = true;
                // The null check is on RongIMClient; when an instance exists, both the client
                // connection and the RongIM kit session are closed.
                if (RongIMClient.getInstance() != null) {
                    RongIMClient.getInstance().disconnect();
                    RongIM.getInstance().logout();
                }
                // Local databases of both engines are removed last, after the config no longer
                // holds a user or tokens.
                MyEngine.singleton().deleteAllDB();
                BaseEngine.singleton().deleteAllDB();
            }
        };
        return mRPCClient.runGet("/account/logout", null, BaseRes.class, listener, null);
    }
    /**
     * Fetches one user's info as InfoRes<UserInfo>; the listener only reads the config and stores
     * nothing, so this class keeps no copy of the result.
     */
    public int requestUserInfoByUserId(String userId){
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    InfoRes res = (InfoRes) data;
                    if (res != null) {
                        BaseEngine.singleton().getConfig();
                    }
                }
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return mRPCClient.runGet("/user/info/get", params, new TypeToken<InfoRes<UserInfo>> () {
        }.getType(), listener, null);
    }

    /**
     * Looks up a user by IM user id, decoded as InfoRes<UserInfo>; like requestUserInfoByUserId,
     * the listener stores nothing here.
     */
    public int requestIMUserInfoById(String imUserId) {
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    InfoRes res = (InfoRes) data;
                    if (res != null) {
                        BaseEngine.singleton().getConfig();
                    }
                }
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("imUserId", imUserId);
        return mRPCClient.runGet("/im/user/account/get", params, new TypeToken<InfoRes<UserInfo>> () {
        }.getType(), listener, null);
    }

    /**
     * Registers the device's push client id with the server only when it has changed, and returns
     * 0 when no request is sent.
     */
    public int updatePushClient(Context context) {
        int pushPlatform = MyEngine.singleton().getConfig().getPushPlatForm();
        PushClient pushClient = new PushClient();
        pushClient.setPlatform(pushPlatform);
        final BaseConfig setting = MyEngine.singleton().getConfig();
        // The stored id is kept separately as the value to compare against before currentClientId
        // may be overwritten.
        String pushClientId = setting.getPushClientId();
        String currentClientId = pushClientId;
        // Getui and Xiaomi ids are read from their SDKs. For any other platform value,
        // currentClientId stays equal to the stored id.
        if (pushPlatform == SysConsts.PushPlatformTypeEnum.GETUI.getValue()) {
            currentClientId = PushManager.getInstance().getClientid(context);
        } else if (pushPlatform == SysConsts.PushPlatformTypeEnum.XIAOMI.getValue()) {
            currentClientId = MiPushClient.getRegId(context);
        } else if (pushPlatform == SysConsts.PushPlatformTypeEnum.HUAWEI.getValue()) {
            //TODO  HUAWEI push
        }
        // Final copy so the listener can save exactly the id that was sent.
        final String pushClientIdNew = currentClientId;
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    // The stored id only changes after the server accepts it, so a failed request
                    // is retried on the next call.
                    setting.setPushClientId(pushClientIdNew);
                }
            }
        };
        Log.e("UpdatePush", "pushPlatform:" + pushPlatform + "  pushClientId：" + pushClientId + "  pushClientIdNew:" + pushClientIdNew);
        // Example: stored "abc" and current "xyz" posts "xyz"; stored "abc" and current "abc", or
        // an empty current id, return 0. Because other platforms keep current equal to stored,
        // they also return 0 whenever an id is stored.
        if (pushClientId != null && !pushClientId.equals("")) {
            if (pushClientIdNew != null && !pushClientIdNew.equals("")) {
                if (!pushClientId.equals(pushClientIdNew)) {
                    //更新推送ClientId
                    pushClient.setClientId(pushClientIdNew);
                    pushClient.setUid("" + getUid());
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }else {
            // With no stored id, a request is sent even if the current id is null or empty.
            pushClient.setClientId(pushClientIdNew);
            pushClient.setUid("" + getUid());
        }
        //请求推送服务器
        return mRPCClient.runPost("/push/client/update", null, pushClient, BaseRes.class, listener);
    }

    /**
     * Requests one page of the doctor's signed patients of the given type. onResponse saves the
     * page to PatientDao, and afterResponse sorts it into mPatientInfoCache.
     */
    public int getPatientList(String doctorId, long startIndex, boolean isFirstRequest,String signType) {
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<UserInfo> patientInfoList = res.getList();
                        // When the doctor's open flag is 1, only patients whose own flag is not 0
                        // are kept. A null flag on either side keeps the patient.
                        Integer openFlag = BaseEngine.singleton().getConfig().getDoctorInfo().getOpenFlag();
                        //1表示开发模式，0表示非开发模式
                        if (openFlag!=null&&openFlag==1&&patientInfoList!=null) {
                            // Stepping i back after a removal re-checks the item that shifted into
                            // the slot. Example: flags [1, 0, 0]. At i=0 the entry is kept; at i=1
                            // it is removed and i returns to 0, then to 1, so the last entry is
                            // removed too, leaving [1].
                            for(int i=0;i<patientInfoList.size();i++){
                                UserInfo userInfo = patientInfoList.get(i);
                                Integer openFlag2 = userInfo.getOpenFlag();
                                //0表示不是模拟患者
                                if(openFlag2!=null&&openFlag2==0){
                                    patientInfoList.remove(userInfo);
                                    i--;
                                }
                            }

                        }
                        // A null page ends here without touching the DAO.
                        if(patientInfoList==null){
                            return;
                        }
                        PatientDao instance = PatientDao.getInstance();
                        // This local shadows the doctorId parameter, so rows are stored under the
                        // config's doctor id, parsed as a long, not under the id that was
                        // requested.
                        String doctorId = MyEngine.singleton().getConfig().getDoctorInfo().getDoctorId();
                        if (doctorId==null){
                            return;
                        }
                        instance.insert(patientInfoList,Long.parseLong(doctorId));
                    }
                }
            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<UserInfo> patientInfoList = res.getList();
                        // Applies the same open-flag filter as onResponse before the list reaches
                        // the cache; an openFlag of 0 leaves the list unfiltered.
                        Integer openFlag = BaseEngine.singleton().getConfig().getDoctorInfo().getOpenFlag();
                        //1表示开发模式，0表示非开发模式
                        if (openFlag!=null) {
                            if(openFlag==1 && patientInfoList!=null){
                                for(int i=0;i<patientInfoList.size();i++){
                                    UserInfo userInfo = patientInfoList.get(i);
                                    Integer openFlag2 = userInfo.getOpenFlag();
                                    //0表示不是模拟患者
                                    if(openFlag2!=null&&openFlag2==0){
                                        patientInfoList.remove(userInfo);
                                        i--;
                                    }
                                }
                            }else if (openFlag==0){

                            }

                        }
                        // Each page is sorted by PinyinComparator on its own; appended pages are
                        // not merged into one sorted order.
                        if (patientInfoList != null && patientInfoList.size() > 0) {
                            Collections.sort(patientInfoList, new PinyinComparator());
                        }
                        // isFirstRequest decides whether the page starts a new cache or is
                        // appended to the existing one.
                        if (isFirstRequest) {
                            mPatientInfoCache = patientInfoList;
                        } else {
                            mPatientInfoCache.addAll(patientInfoList);
                        }
                    }
                }
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("startIndex", startIndex);
        params.put("doctorId", doctorId);
        params.put("type", signType);

        return mRPCClient.runGet("/user/signed/show", params, new TypeToken<ListRes<UserInfo>>() {
        }.getType(), listener, null);
    }

    /**
     * Same signed-patient endpoint as getPatientList, but with no type parameter, decoded as
     * EaseUser, not sorted and not written to PatientDao.
     */
    public int getPatientList2(String doctorId, long startIndex, boolean isFirstRequest) {
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                }
            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<EaseUser> patientInfoList = res.getList();
                        // Each EaseUser is read as a UserInfo, so the same open-flag filter and
                        // index step-back apply.
                        Integer openFlag = BaseEngine.singleton().getConfig().getDoctorInfo().getOpenFlag();
                        //1表示开发模式，0表示非开发模式
                        if (openFlag!=null) {
                            if(openFlag==1 && patientInfoList!=null){
                                for(int i=0;i<patientInfoList.size();i++){
                                    UserInfo userInfo = patientInfoList.get(i);
                                    Integer openFlag2 = userInfo.getOpenFlag();
                                    //0表示不是模拟患者
                                    if(openFlag2!=null&&openFlag2==0){
                                        patientInfoList.remove(userInfo);
                                        i--;
                                    }
                                }
                            }else if (openFlag==0){

                            }

                        }
                        // As in getPatientList, the first request replaces the cache and later
                        // ones append.
                        if (isFirstRequest) {
                            mPatientInfoCache2 = patientInfoList;
                        } else {
                            mPatientInfoCache2.addAll(patientInfoList);
                        }
                    }
                }
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("startIndex", startIndex);
        params.put("doctorId", doctorId);
        return mRPCClient.runGet("/user/signed/show", params, new TypeToken<ListRes<EaseUser>>() {
        }.getType(), listener, null);
    }

    /**
     * Pages through all of the doctor's patients from /user/show. onResponse stores every page in
     * PatientDao, and afterResponse handles the in-memory list.
     */
    public int getAllPatientList(String doctorId, long start, boolean isClear) {
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<UserInfo> patientInfoList = res.getList();
                        PatientDao instance = PatientDao.getInstance();
                        // The whole unfiltered page goes to PatientDao under the config's doctor
                        // id, parsed as a long.
                        instance.insertAll(patientInfoList,Long.parseLong(MyEngine.singleton().getConfig().getDoctorInfo().getDoctorId()));

                    }
                }
            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        // A start index of 1 leaves mAllPatientInfoList untouched, so the first
                        // page reaches callers only through PatientDao in getAllPatientListData.
                        if (start == 1) {

                        } else {
                            List<UserInfo> patientInfoList = res.getList();
                            Integer openFlag = BaseEngine.singleton().getConfig().getDoctorInfo().getOpenFlag();
                            //1表示开发模式，0表示非开发模式
                            if (openFlag!=null) {
                                if(openFlag==1 && patientInfoList!=null){
                                    for(int i=0;i<patientInfoList.size();i++){
                                        UserInfo userInfo = patientInfoList.get(i);
                                        Integer openFlag2 = userInfo.getOpenFlag();
                                        //0表示不是模拟患者
                                        if(openFlag2!=null&&openFlag2==0){
                                            patientInfoList.remove(userInfo);
                                            i--;
                                        }
                                    }
                                }else if (openFlag==0){

                                }

                            }
                            if (patientInfoList != null && patientInfoList.size() > 0) {
                                Collections.sort(patientInfoList, new PinyinComparator());
                            }
                            // isClear replaces the list with this page; otherwise the filtered and
                            // sorted page is appended.
                            if (isClear) {
                                mAllPatientInfoList = patientInfoList;
                            } else {
                                mAllPatientInfoList.addAll(patientInfoList);
                            }
                        }
                    }
                }
            }
        };
        HashMap<String,Object> params = new HashMap<>();
        params.put("startIndex", start);
        params.put("doctorId", doctorId);
        return mRPCClient.runGet("/user/show", params, new TypeToken<ListRes<UserInfo>>() {
        }.getType(), listener, null);
    }

    /**
     * Fetches the hospital's users as UserInfo, filters them by the open flag and replaces
     * mAllHospitalUserList.
     */
    public int requestHospitalUserList(){
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<UserInfo> patientInfoList = res.getList();
                    }
                }
            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<UserInfo> patientInfoList = res.getList();
                        Integer openFlag = BaseEngine.singleton().getConfig().getDoctorInfo().getOpenFlag();
                        //1表示开发模式，0表示非开发模式
                        if (openFlag!=null) {
                            if(openFlag==1 && patientInfoList!=null){
                                for(int i=0;i<patientInfoList.size();i++){
                                    UserInfo userInfo = patientInfoList.get(i);
                                    Integer openFlag2 = userInfo.getOpenFlag();
                                    //0表示不是模拟患者
                                    if(openFlag2!=null&&openFlag2==0){
                                        patientInfoList.remove(userInfo);
                                        i--;
                                    }
                                }
                            }else if (openFlag==0){

                            }

                        }
                        // The list is stored as received after filtering, including null when the
                        // reply has none.
                        mAllHospitalUserList = patientInfoList;
                    }
                }
            }
        };
        HashMap<String,Object> params = new HashMap<>();
        return mRPCClient.runGet("/user/hospital/show", null, new TypeToken<ListRes<UserInfo>>() {
        }.getType(), listener, null);
    }

    /**
     * Same endpoint as requestHospitalUserList, decoded as EaseUser and stored in
     * mAllHospitalMemberList after the same filter.
     */
    public int requestHospitalMemberList(){
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<EaseUser> patientInfoList = res.getList();
                    }
                }
            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<EaseUser> patientInfoList = res.getList();
                        Integer openFlag = BaseEngine.singleton().getConfig().getDoctorInfo().getOpenFlag();
                        //1表示开发模式，0表示非开发模式
                        if (openFlag!=null) {
                            if(openFlag==1 && patientInfoList!=null){
                                for(int i=0;i<patientInfoList.size();i++){
                                    UserInfo userInfo = patientInfoList.get(i);
                                    Integer openFlag2 = userInfo.getOpenFlag();
                                    //0表示不是模拟患者
                                    if(openFlag2!=null&&openFlag2==0){
                                        patientInfoList.remove(userInfo);
                                        i--;
                                    }
                                }
                            }else if (openFlag==0){

                            }

                        }
                        mAllHospitalMemberList = patientInfoList;
                    }
                }
            }
        };
        HashMap<String,Object> params = new HashMap<>();
        return mRPCClient.runGet("/user/hospital/show", null, new TypeToken<ListRes<EaseUser>>() {
        }.getType(), listener, null);
    }
    /**
     * Fetches today's appointments as EaseUser and replaces mTodayAppointList with the reply's
     * list, unfiltered and unsorted.
     */
    public int requestTodayAppointList(){
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<EaseUser> patientInfoList = res.getList();
                    }
                }
            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<EaseUser> patientInfoList = res.getList();
                        mTodayAppointList = patientInfoList;
                    }
                }
            }
        };
        HashMap<String,Object> params = new HashMap<>();
        return mRPCClient.runGet("/user/today/appoint/show", null, new TypeToken<ListRes<EaseUser>>() {
        }.getType(), listener, null);
    }

    /**
     * Fetches the IM token and user info, stores them in the config and RongIM, and opens the IM
     * connection once per session.
     */
    public int requestIMToken() {
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    InfoRes res = (InfoRes) data;
                    if (res != null) {
                        IMUserInfo info = (IMUserInfo) res.getInfo();
                        if (info != null) {
                            // Token, full info and user id are all written to the config, where
                            // onTokenIncorrect later reads the info back.
                            MyEngine.singleton().getConfig().setIMToken(info.getImToken());
                            MyEngine.singleton().getConfig().setIMUserInfo(info);
                            MyEngine.singleton().getConfig().setIMUserId(info.getImUserId());
                            // Current user info is set only when the RongIM instance exists; the
                            // true flag makes RongIM attach that info to outgoing messages.
                            if (RongIM.getInstance() != null) {
                                // A null portrait is passed as a null Uri.
                                RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.
                                        UserInfo(info.getImUserId(), info.getImUserName(), info.getImPortrait() == null ? null : Uri.parse(info.getImPortrait())));
                                RongIM.getInstance().setMessageAttachedUserInfo(true);
                            }
                            Log.d(TAG, info.getImUserId());
                            // connect runs for the first token after start, logout or a
                            // rejected token. Other token requests only refresh config and
                            // RongIM user info.
                            if (isFirstConnect) {
                                isFirstConnect = false;
                                connect(info.getImToken());
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGet("/im/user/token/get", null, new TypeToken<InfoRes<IMUserInfo>>() {
        }.getType(), listener, null);
    }

    /**
     * Connects RongIM with the token; a rejected token starts the token request again, while
     * success and other errors are only logged.
     */
    private void connect(String token) {

        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

                Log.d("LoginActivity", "--onTokenIncorrect");
                // Setting the flag before requesting again makes the next successful token reply
                // call connect, so a rejected token leads to another connection attempt.
                isFirstConnect = true;
                requestIMToken();
                // The info read here is whatever the config holds when requestIMToken returns.
                IMUserInfo info = MyEngine.singleton().getConfig().getIMUserInfo();
                if (info != null) {
                    // The cache is refreshed only when id, name and portrait are all non-empty,
                    // since the portrait is parsed as a Uri without a null check.
                    if (!TextUtils.isEmpty(info.getImUserId()) &&
                            !TextUtils.isEmpty(info.getImUserName()) &&
                            !TextUtils.isEmpty(info.getImPortrait())) {
                        RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.
                                UserInfo(info.getImUserId(), info.getImUserName(), Uri.parse(info.getImPortrait())));
                    }
                }
            }
            @Override
            public void onSuccess(String userid) {
                Log.d("LoginActivity", "--onSuccess" + userid);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("LoginActivity", "--onError" + errorCode);
            }
        });
    }

    /**
     * Clears the signed-patient cache and PatientDao, but only when the cache is non-null; with a
     * null cache, the DAO rows stay.
     */
    public void deleteAll() {
        if (null != mPatientInfoCache){
            mPatientInfoCache.clear();
            mPatientInfoCache = null;
            PatientDao.getInstance().deleteAll();
        }
    }

    /**
     * Sends a partial update of the logged-in user; only non-empty strings and positive numbers go
     * into the request, and the cached user is patched after success.
     */
    public int updateUserInfo(final String name, final int gender, final String birth, final String patientNum,String bedNum,String wallaDoctor,String address,String extra1,String extra2,int patientType,int cureMaxCount){
        // The cached user supplies the id for the request and is also the object patched in
        // afterResponse.
        final UserInfo cacheInfo = MyEngine.singleton().getConfig().getUserInfo();
        UserInfo info = new UserInfo();
        // Example: name "A", gender 0 and empty birth send only the name, so unset fields are not
        // overwritten on the server.
        if(!TextUtils.isEmpty(name)){
            info.setName(name);
        }
        if(gender>0){
            info.setGender(gender);
        }
        if(!TextUtils.isEmpty(birth)){
            info.setBirthday(birth);
        }
        if(!TextUtils.isEmpty(address)){
            info.setAddress(address);
        }
        if(!TextUtils.isEmpty(birth)){
            info.setBirthday(birth);
        }
        if(patientType>0){
            info.setType(patientType);
        }
        if(!TextUtils.isEmpty(patientNum)){
            // patientNum is sent as the uid field, and wallaDoctor as the doctor id.
            info.setUid(patientNum);
        }
        if(!TextUtils.isEmpty(wallaDoctor)){
            info.setDoctorId(wallaDoctor);
        }
        if(cureMaxCount>0){
            info.setCureMaxAmount(cureMaxCount);
        }
        if(!TextUtils.isEmpty(bedNum)){
            info.setBedNum(bedNum);
        }

        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                // The cached user is updated only after success, one field at a time, using the
                // same empty or positive checks.
                if (resultCode == ErrorCode.OK) {
                    if(!TextUtils.isEmpty(name) && cacheInfo!=null){
                        cacheInfo.setName(name);
                    }
                    if(gender>0 && cacheInfo!=null){
                        cacheInfo.setGender(gender);
                    }
                    if(!TextUtils.isEmpty(birth) && cacheInfo!=null){
                        cacheInfo.setBirthday(birth);
                    }
                    if(patientType>0 && cacheInfo!=null){
                        cacheInfo.setType(patientType);
                    }
                    if(!TextUtils.isEmpty(patientNum) && cacheInfo!=null){
                        cacheInfo.setUid(patientNum);
                    }
                    if(!TextUtils.isEmpty(bedNum) && cacheInfo!=null){
                        cacheInfo.setBedNum(bedNum);
                    }
                    if(!TextUtils.isEmpty(wallaDoctor) && cacheInfo!=null){
                        cacheInfo.setDoctorId(wallaDoctor);
                    }
                    if(!TextUtils.isEmpty(address) && cacheInfo!=null){
                        cacheInfo.setAddress(address);
                    }
                    if(cureMaxCount>0 && cacheInfo!=null){
                        cacheInfo.setCureMaxAmount(cureMaxCount);
                    }
                    // The patched object is handed back to the config so that later reads see the
                    // update.
                    MyEngine.singleton().getConfig().setUserInfo(cacheInfo);
                }
            }
        };
        // The user id always comes from the cached user, not from any argument.
        info.setUserId(cacheInfo.getUserId());
        return mRPCClient.runPost("/user/info/update", null, info, BaseRes.class, listener);
    }

    /**
     * Searches patients by phone; a successful reply replaces the shared search list, even with an
     * empty or null list.
     */
    public int requestSearchPhoneList(String phone) {
        //查询患者
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<UserInfo> patientInfoList = res.getList();
                        mSearchPatientInfoList = patientInfoList;
                    }
                }
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        return mRPCClient.runGet("/user/info/phone_show", params, new TypeToken<ListRes<UserInfo>>() {
        }.getType(), listener, null);
    }

    /**
     * Keyword search that writes to the same list as the phone search.
     */
    public int requestSearchKeyWordList(String keyword) {
        HttpCommand.OnResponseListener listener =new HttpCommand.OnResponseListener(){
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    ListRes res = (ListRes) data;
                    if (res != null) {
                        List<UserInfo> patientInfoList = res.getList();
                        mSearchPatientInfoList=patientInfoList;
                    }
                }
            }
        };
        //查询患者
        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword",keyword);
        return mRPCClient.runGet("/user/info/keyword_show", params, new TypeToken<ListRes<UserInfo>>() {
        }.getType(), listener, null);
    }

    /**
     * Posts the phone change; the listener does nothing, so no local state is updated.
     */
    public int changePhone(PhoneParam param) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runPost("/doctor/phone/update", null, param, BaseRes.class, listener);
    }

    /**
     * Posts a new user to /user/info/add; the reply's description is read, but no list or config
     * is updated.
     */
    public int requestMemberInfo(UserInfo param) {
        //请求 添加用户
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    BaseRes res = (BaseRes) data;
                    if (res != null) {
                        String descr = res.getDescr();
                    }
                }
            }
        };
        return mRPCClient.runPost("/user/info/add", null, param, BaseRes.class, listener);
    }

    /**
     * Posts the chosen hospital to /account/change; on success only the reply's description is
     * read, and no local state changes.
     */
    public int requestAccountChange(HospitalInfo param) {
        //请求 切换账号
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int response, int resultCode, Object data) {

            }

            @Override
            public void afterResponse(int response, int resultCode, Object data, Bundle bundle) {
                if (resultCode == ErrorCode.OK) {
                    BaseRes res = (BaseRes) data;
                    if (res != null) {
                        String descr = res.getDescr();
                    }
                }
            }
        };
        return mRPCClient.runPost("/account/change", null, param, BaseRes.class, listener);
    }
}
