/*
 * Fetches prescription and rehab-item data from the server through the inherited mRPCClient and
 * keeps the latest answers in fields that the getters return. Each request method builds a query
 * map, gives runGet a Gson TypeToken type so the body is parsed into ListRes or InfoRes of the
 * right element class, and returns the request id it gets back. The results arrive later in the
 * listener, so a getter returns null, or the previous result, until its matching request finishes
 * with result 0. The three range requests also write the downloaded lists to database tables
 * through DAO singletons in onResponse. deleteAll empties the three tables that the all-in-one
 * range request fills.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.RehabItemDosageRangeDao;
import com.health.client.common.engine.dao.RehabItemParamRangeChildDao;
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.engine.dao.RehabItemParamRangeMapRelationDao;
import com.health.client.common.engine.dao.RehabItemParamRangeParentDao;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeAll;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategory;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategoryRel;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 处方，方案，个性化康复,训练方案（个人）
 */
public class PrescriptionMgr extends BaseMgr{

    /**
     * Log tag, used when the prescription list is requested without any userId.
     */
    private static final String TAG = "PrescriptionMgr";

    //处方列表
    private List<PrescriptionInfo> prescriptionInfoList;

    //处方详情
    private PrescriptionItemInfo prescriptionItemInfo;

    //康复项目信息
    private RehabItemInfo rehabItemInfo;

    //康复参数各种库 key对应的值
    private RehabParamRangeAll paramRangeAllInfo;

    //访问中的 剂量范围列表
    private List<RehabItemDosageRange> dosageRangeList;

    //访问中的 参数范围列表
    private List<RehabItemParamRange> paramRangeList;

    /**
     * Filled by requestPrescriptionServiceShowList and returned by getPrescriptionInfoServiceList,
     * not by getPrescriptionInfoList.
     */
    private List<PrescriptionItemInfo> prescriptionItemInfoList;

    //按预约获取处方项列表
    private List<PrescriptionItemInfo> prescriptionItemInfos;

    /**
     * Protected, so only this package or a subclass can create it; the name is passed up to
     * BaseMgr.
     */
    protected PrescriptionMgr() {
        super("PrescriptionMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Clears only the child, parent and map-relation tables that requestRehabItemParamRangeAllShow
     * fills; the RehabItemParamRangeDao and RehabItemDosageRangeDao tables are left as they are.
     */
    public void deleteAll() {
        RehabItemParamRangeChildDao.getInstance().deleteAll();
        RehabItemParamRangeParentDao.getInstance().deleteAll();
        RehabItemParamRangeMapRelationDao.getInstance().deleteAll();
    }

    public RehabItemInfo getRehabItemInfo() {
        return rehabItemInfo;
    }

    public RehabParamRangeAll getParamRangeAllInfo() {
        return paramRangeAllInfo;
    }

    public List<PrescriptionInfo> getPrescriptionInfoList() {
        return prescriptionInfoList;
    }

    /**
     * Returns the list from requestPrescriptionServiceShowList, even though the getter name says
     * "Info".
     */
    public List<PrescriptionItemInfo> getPrescriptionInfoServiceList() {
        return prescriptionItemInfoList;
    }
    public List<PrescriptionItemInfo> getPrescriptionItemListByAppoint() {
        return prescriptionItemInfos;
    }

    public List<RehabItemParamRange> getRehabItemParamRangeList() {
        return paramRangeList;
    }

    public List<RehabItemDosageRange> getRehabItemDosageRangeList() {
        return dosageRangeList;
    }

    public PrescriptionItemInfo getPrescriptionItemInfo() {
        return prescriptionItemInfo;
    }

    /**
     * Posts prescriptionInfo as the request body. Both listener methods are empty, so no field
     * changes; the caller only gets the request id from runPost.
     */
    public int requestAddPrescriptionInfo(PrescriptionInfo prescriptionInfo) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {

            }
        };
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Arguments in order: endpoint, empty query map, body object, response class, listener.
        return mRPCClient.runPost(CommonAPI.API_PRESCRIPTION_ADD, params, prescriptionInfo, BaseRes.class, listener);
    }

    /**
     * Sends the whole parameter list as one body in a single post; as with the add above, the
     * response changes no state.
     */
    public int requestAddPrescriptionParams(List<PrescriptionItemParam> prescriptionItemParams ) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {

            }
        };
        HashMap<String, Object> params = new HashMap<String, Object>();
        return mRPCClient.runPost(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_ADD, params, prescriptionItemParams, BaseRes.class, listener);
    }

    /**
     * 获取处方列表
     * GET
     */
    public int requestPrescriptionInfoList(String userId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                // Only a zero result replaces the cached list. Any other result keeps the old
                // value, which is null before the first success.
                if (result == 0) {
                    ListRes listRes = (ListRes) data;
                    if (listRes != null) {
                        prescriptionInfoList = listRes.getList();
                    }
                }
            }
        };

        //已登录时使用使用者自身的 userId
        UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        // When a user is logged in, the argument is overwritten. For example, a caller passing "A"
        // while user "B" is logged in queries "B", so the argument only counts when nobody is
        // logged in.
        if (userInfo != null) {
            userId = userInfo.getUserId();
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // An empty id does not stop the request: it is still sent with userId set to "" and an
        // error is logged.
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        } else {
            params.put("userId", "");
            Log.e(TAG, "获取处方列表时 userId 为空");
        }

        // The anonymous TypeToken subclass keeps the generic type ListRes<PrescriptionInfo> at
        // runtime, which erasure would otherwise lose, so Gson builds PrescriptionInfo elements.
        Type type = new TypeToken<ListRes<PrescriptionInfo>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_PRESCRIPTION_SHOW, params, type, listener, null);
    }

    /**
     * 功能描述: 查看处方康复方案列表
     */
    public int requestPrescriptionServiceShowList(String prescriptionId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    ListRes listRes = (ListRes) data;
                    if (listRes != null) {
                        prescriptionItemInfoList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        // prescriptionId is put in as given, with no empty check, unlike the userId and doctorId
        // filters elsewhere.
        params.put("prescriptionId", prescriptionId);
        Type type = new TypeToken<ListRes<PrescriptionItemInfo>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_PRESCRIPTION_ITEM_SHOW, params, type, listener, null);
    }

    /**
     * 获取处方详情
     * GET
     */
    public int requestPrescriptionInfoDetail(String prescriptionItemId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    InfoRes infoRes = (InfoRes)data;
                    if (infoRes != null) {
                        // The cast holds because the type passed to runGet below declares
                        // InfoRes<PrescriptionItemInfo>.
                        prescriptionItemInfo = ((PrescriptionItemInfo)infoRes.getInfo());
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("prescriptionItemId", prescriptionItemId);

        Type type = new TypeToken<InfoRes<PrescriptionItemInfo>>() {}.getType();
        // The item detail is read from the item-param endpoint, keyed by prescriptionItemId.
        return mRPCClient.runGet(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, params, type, listener, null);
    }

    /**
     * 获取 康复项目信息详情
     * GET
     */
    public int requestRehabItemInfoDetail(String rehabItemId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    InfoRes infoRes = (InfoRes)data;
                    if (infoRes != null) {
                        // Overwritten only on a zero result, so a failed lookup leaves the
                        // previous item's info in place.
                        rehabItemInfo = ((RehabItemInfo)infoRes.getInfo());
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("rehabItemId", rehabItemId);

        Type type = new TypeToken<InfoRes<RehabItemInfo>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_INFO_GET, params, type, listener, null);
    }

    /**
     * 康复项目参数范围库
     * GET
     */
    public int requestRehabItemParamRangeAllShow(String startTime) {
        // Both listener methods read the same parsed InfoRes: onResponse writes its three lists to
        // the database, and afterResponse keeps the whole object in paramRangeAllInfo.
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {
                if (result == 0) {
                    InfoRes infoRes = (InfoRes)data;
                    if (infoRes != null) {
                        RehabParamRangeAll paramRangeAll = (RehabParamRangeAll)infoRes.getInfo();
                        // A null info skips all three writes, so the tables keep their old rows.
                        if (paramRangeAll != null) {
                            List<RehabItemParamRange> itemParamRangeList = paramRangeAll.getRehabItemParamRangeList();
                            // Each part of the bundle goes to its own table: item ranges to the
                            // child DAO, categories to the parent DAO, and category relations to
                            // the map-relation DAO.
                            RehabItemParamRangeChildDao.getInstance().insertOrUpdateList(itemParamRangeList);

                            List<RehabParamRangeCategory> paramRangeCategoryList = paramRangeAll.getRehabParamRangeCategoryList();
                            RehabItemParamRangeParentDao.getInstance().insertOrUpdateList(paramRangeCategoryList);

                            List<RehabParamRangeCategoryRel> paramRangeCategoryRelList = paramRangeAll.getRehabParamRangeCategoryRelList();
                            RehabItemParamRangeMapRelationDao.getInstance().insertOrUpdateList(paramRangeCategoryRelList);
                        }
                    }
                    SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    String date = simpleDateFormat.format(new Date());
                }
            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    InfoRes infoRes = (InfoRes)data;
                    if (infoRes != null) {
                        paramRangeAllInfo = ((RehabParamRangeAll)infoRes.getInfo());
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        // startTime is sent exactly as passed, even when it is null or empty.
        params.put("startTime", startTime);

        Type type = new TypeToken<InfoRes<RehabParamRangeAll>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_PARAM_RANGE_ALL_SHOW, params, type, listener, null);
    }



    /**
     * 功能描述: 康复项目的默认康复参数获取
     */
    public int requestRehabItemParamRangeShow(String startTime) {
        // Same pattern as the all-in-one request, but with one list: onResponse writes it to
        // RehabItemParamRangeDao and afterResponse keeps it in paramRangeList.
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {
                if (result == 0) {
                    ListRes listRes = (ListRes)data;
                    if (listRes != null) {
                        List<RehabItemParamRange> rehabItemParamRanges = listRes.getList();
                        // The parsed list goes to the database without a null or empty check.
                        RehabItemParamRangeDao.getInstance().insertOrUpdateList(rehabItemParamRanges);
                    }
                    SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    String date = simpleDateFormat.format(new Date());
                }
            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    ListRes listRes = (ListRes)data;
                    if (listRes != null) {
                        // This is the same list just written in onResponse, kept so
                        // getRehabItemParamRangeList can return it.
                        paramRangeList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startTime", startTime);

        Type type = new TypeToken<ListRes<RehabItemParamRange>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_PARAM_RANGE_SHOW, params, type, listener, null);
    }

    /**
     * 功能描述: 康复项目的剂量范围获取
     */
    public int requestRehabItemDosageRangeShow(String startTime) {
        // Dosage ranges follow the same two steps: onResponse writes them to
        // RehabItemDosageRangeDao, and afterResponse keeps them in dosageRangeList.
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {
                if (result == 0) {
                    ListRes listRes = (ListRes)data;
                    if (listRes != null) {
                        List<RehabItemDosageRange> rehabItemDosageRanges = listRes.getList();
                        RehabItemDosageRangeDao.getInstance().insertOrUpdateList(rehabItemDosageRanges);
                    }
                    SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    String date = simpleDateFormat.format(new Date());
                }
            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    ListRes listRes = (ListRes)data;
                    if (listRes != null) {
                        dosageRangeList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startTime", startTime);

        Type type = new TypeToken<ListRes<RehabItemDosageRange>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_DOSAGE_RANGE_SHOW, params, type, listener, null);
    }

    /**
     * 根据医生id和使用者id获取处方项列表
     *
     * @param doctorId
     * @param id 使用者 userId
     * @return 单次请求Id
     */
    public int requestPrescriptionItemListByAppoint(String doctorId,String id) {
        // On success the list is kept in prescriptionItemInfos, which
        // getPrescriptionItemListByAppoint returns.
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    ListRes listRes = (ListRes)data;
                    if (listRes != null) {
                        prescriptionItemInfos = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Each filter is sent only when it is non-empty. For example, doctorId "d1" with an empty
        // id sends only doctorId=d1, and two empty values send no filters at all.
        if (!TextUtils.isEmpty(id)) {
            params.put("userId", id);
        }
        if (!TextUtils.isEmpty(doctorId)) {
            params.put("doctorId", doctorId);
        }

        Type type = new TypeToken<ListRes<PrescriptionItemInfo>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT, params, type, listener, null);
    }

}
