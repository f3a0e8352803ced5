/*
 * Fetches the hospital list from the server and keeps the latest successful result in memory.
 * requestHospitalInfoList issues a GET through the inherited mRPCClient, passing a Gson type for
 * ListRes<HospitalInfo>. Its response listener stores the list, which getHospitalInfoList then
 * returns.
 */
package com.health.rehabair.doctor.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.hospital.HospitalInfo;

import java.util.List;

public class HospitalMgr extends BaseMgr {

    public static final int MAX_REQUEST_COUNT = 20;
    private List<HospitalInfo> hospitalInfoList;

    /**
     * Null until a request succeeds; after that, the list from the most recent successful
     * response.
     */
    public List<HospitalInfo> getHospitalInfoList() {
        return hospitalInfoList;
    }

    protected HospitalMgr() {
        super("HospitalMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    public int requestHospitalInfoList() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int errcode, int status, Object result){

            }

            @Override
            public void afterResponse(int errcode, int status, Object result, Bundle bdl) {
                // Compares the status argument, not errcode, against OK; failed or empty responses
                // leave the previous list in place.
                if(status == ErrorCode.OK) {
                    ListRes<HospitalInfo> res = (ListRes<HospitalInfo>) result;
                    if(res != null) {
                        hospitalInfoList = res.getList();
                    }
                }
            }
        };

        // The anonymous TypeToken subclass keeps the generic parameter, so the response can be
        // deserialized as ListRes<HospitalInfo>.
        java.lang.reflect.Type type = new TypeToken<ListRes<HospitalInfo>>() { }.getType();
        // Returns runGet's result unchanged; the list becomes available only after the listener
        // has run.
        return mRPCClient.runGet("/hospital/doctor/show",
                null,
                type,
                listener,
                null);
    }
}
