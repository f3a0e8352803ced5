/*
 * Reads and writes rehab target progress records through the inherited mRPCClient. The list
 * request sends an optional targetId filter and, on a zero result, keeps the parsed
 * ListRes<TargetProgress> in targetProgressList for getTargetProgressList. The delete, update and
 * add requests post the TargetProgress object as the body with a null query map and parse a
 * BaseRes. Their listeners store nothing, so each of these methods only hands back the request id.
 * No method in this class assigns rehabTargetList, so getRehabTargetList returns whatever the
 * field already holds.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabTarget;
import com.jalvofen.health.core.domain.rehab.TargetProgress;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 康复目标进度记录
 */
public class RehabProgressMgr extends BaseMgr {

    //康复进度信息列表
    private List<TargetProgress> targetProgressList;

    public List<TargetProgress> getTargetProgressList() {
        return targetProgressList;
    }

    /**
     * Protected, so only this package or a subclass can create it; the name is passed up to
     * BaseMgr.
     */
    protected RehabProgressMgr() {
        super("RehabProgressMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    private List<RehabTarget> rehabTargetList;
    public List<RehabTarget> getRehabTargetList() {
        return rehabTargetList;
    }
    /**
     * 查看康复进度表
     * GET
     */
    public int requestRehabProgressList(String targetId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                // Only a zero result replaces the list; a failure keeps the earlier list, or null.
                if (result == 0) {
                    ListRes listRes = (ListRes) data;
                    if (listRes != null) {
                        targetProgressList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        BaseEngine.singleton().getConfig().getUserInfo();

        // With an empty targetId the query has no filter at all.
        if (!TextUtils.isEmpty(targetId)) {
            params.put("targetId", targetId);
        }
        // The TypeToken keeps the element type TargetProgress through erasure, so list items are
        // parsed as progress records.
        Type type = new TypeToken<ListRes<TargetProgress>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_PROGRESS_SHOW, params, type, listener, null);
    }

    /**
     * 康复进度删除
     */
    public int requestRehabProgressInfoDelete(TargetProgress targetProgress) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    BaseRes res = (BaseRes)data;
                    if (res != null) {
                        String description = res.getDescr();//	描述	String
                        String status = res.getStatus();//	状态	String
                    }
                }
            }
        };

        // The progress record itself is the body, and the query map is null rather than empty.
        return mRPCClient.runPost(CommonAPI.API_REHAB_PROGRESS_DELETE, null, targetProgress, BaseRes.class, listener);
    }


    /**
     * 康复进度修改
     */
    public int requestRehabProgressInfoUpdate(TargetProgress targetProgress) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    BaseRes res = (BaseRes)data;
                    if (res != null) {
                        String description = res.getDescr();//	描述	String
                        String status = res.getStatus();//	状态	String
                    }
                }
            }
        };

        // Update posts the full record in the same way as delete and add; only the endpoint is
        // different.
        return mRPCClient.runPost(CommonAPI.API_REHAB_PROGRESS_UPDATE, null, targetProgress, BaseRes.class, listener);
    }
    /**
     * 康复进度添加
     */
    public int requestRehabProgressAdd(TargetProgress rehabProgress) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    BaseRes res = (BaseRes)data;
                    String status = res.getStatus();//	状态	String
                }
            }
        };

        return mRPCClient.runPost(CommonAPI.API_REHAB_PROGRESS_ADD, null, rehabProgress, BaseRes.class, listener);
    }
}
