/*
 * Manages rehab schemes and the list of scheme goal catalogs through the inherited mRPCClient.
 * requestRehabSchemeList and requestRehabSchemeObjectiveCatalogList are GET requests: on a zero
 * result, their listeners replace rehabSchemeList and catalogList, which the two getters return.
 * Delete, update and add post a RehabScheme as the body with a null query map and parse a BaseRes,
 * but they store nothing. Until a list request succeeds, its getter returns null.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabScheme;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 康复方案，目标类目
 */
public class RehabSchemeMgr extends BaseMgr {

    //康复方案列表
    private List<RehabScheme> rehabSchemeList;

    //目标类目
    private List<String> catalogList;

    /**
     * Protected, so only this package or a subclass can create it; the name is passed up to
     * BaseMgr.
     */
    protected RehabSchemeMgr() {
        super("RehabSchemeMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public List<RehabScheme> getRehabSchemeList() {
        return rehabSchemeList;
    }
    /**
     * 查看康复方案表 GET
     */
    public int requestRehabSchemeList(String userId) {
        // On a zero result the parsed ListRes<RehabScheme> replaces rehabSchemeList, and any other
        // result keeps the old value.
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    ListRes listRes = (ListRes) data;
                    if (listRes != null) {
                        rehabSchemeList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        BaseEngine.singleton().getConfig().getUserInfo();

        // The userId is sent only when non-empty and is taken exactly as the caller gives it; it
        // is not replaced by the logged-in user's id.
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        Type type = new TypeToken<ListRes<RehabScheme>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_SCHEME_SHOW, params, type, listener, null);
    }

    /**
     * 康复方案删除
     */
    public int requestRehabSchemeDelete(RehabScheme rehabScheme) {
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

        // The scheme object is the whole request, with no query map. The listener only reads the
        // status fields, so the cached list stays the same until requestRehabSchemeList runs
        // again.
        return mRPCClient.runPost(CommonAPI.API_REHAB_SCHEME_DELETE, null, rehabScheme, BaseRes.class, listener);
    }


    /**
     * 康复方案修改
     */
    public int requestRehabSchemeUpdate(RehabScheme rehabScheme) {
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

        // Update posts the full scheme in the same way as delete; only the endpoint is different.
        return mRPCClient.runPost(CommonAPI.API_REHAB_SCHEME_UPDATE, null, rehabScheme, BaseRes.class, listener);
    }
    /**
     * 康复方案添加
     */
    public int requestRehabSchemeAdd(RehabScheme rehabScheme) {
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

        // Add works like update and delete, posting the scheme as the body to the add endpoint.
        return mRPCClient.runPost(CommonAPI.API_REHAB_SCHEME_ADD, null, rehabScheme, BaseRes.class, listener);
    }

    /**
     * 康复方案目标目录获取
     * GET
     */
    public int requestRehabSchemeObjectiveCatalogList() {
        // The catalog response is parsed as ListRes<String>, so each entry is a plain string; on a
        // zero result it replaces catalogList.
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int result, Object data, Bundle bundle) {
                if (result == 0) {
                    ListRes listRes = (ListRes) data;
                    if (listRes != null) {
                        catalogList = listRes.getList();
                    }
                }
            }
        };

        // No query parameters are set, so the request goes out with an empty map.
        HashMap<String, Object> params = new HashMap<String, Object>();
        BaseEngine.singleton().getConfig().getUserInfo();

        Type type = new TypeToken<ListRes<String>>() {}.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_SCHEME_OBJECTIVE_CATALOG_SHOW, params, type, listener, null);
    }
    /**
     * Returns null until requestRehabSchemeObjectiveCatalogList has finished with result 0.
     */
    public List<String> getCatalogList() {
        return catalogList;
    }
}
