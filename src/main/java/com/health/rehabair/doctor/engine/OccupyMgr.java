/*
 * Sends occupancy requests for the doctor client through the RPC client inherited from BaseMgr.
 * Only the nearest-occupancy query keeps its response: its listener stores the returned list for
 * getOccupancyInfoList. The add, cancel and update calls post an OccupancyInfo body and parse a
 * BaseRes, and their listeners take no action, so the manager keeps no state from them.
 */
package com.health.rehabair.doctor.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class OccupyMgr extends BaseMgr {
	/**
	 * Null until a nearest-occupancy request succeeds; a failed request leaves the previous list
	 * in place.
	 */
	private List<OccupancyInfo> mOccupancyInfoList;

	protected OccupyMgr() {
		super("OccupyMgr");
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void unInit() {
		super.unInit();
	}

	public List<OccupancyInfo> getOccupancyInfoList() {
		return mOccupancyInfoList;
	}

	public int requestNearestDoctorOccupancyInfo(String doctorId) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {
				// Only an OK code with a non-null result replaces the list, and the list it
				// carries may itself be null.
				if (errorCode == ErrorCode.OK) {
					@SuppressWarnings("unchecked")
					ListRes<OccupancyInfo> res = (ListRes<OccupancyInfo>) resObj;
					if (res != null) {
						mOccupancyInfoList = res.getList();
					}
				}
			}

		};

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The doctor id is the only query parameter.
		params.put("doctorId", doctorId);

		// The TypeToken carries the generic ListRes<OccupancyInfo> type so the reply can be parsed
		// into it; the cast in afterResponse relies on this.
		Type resType = new TypeToken<ListRes<OccupancyInfo>>() {
		}.getType();

		return mRPCClient.runGet("/occupancy/doctor/nearest/show", params,
				resType, listener, null);
	}

	public int requestOccupancyAdd(OccupancyInfo occupancyInfo) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {

			}

		};

		// The OccupancyInfo is sent as the request body with no query parameters; the method
		// returns whatever runPost returns.
		return mRPCClient.runPost("/occupancy/add", null, occupancyInfo,
				BaseRes.class, listener);
	}

	public int requestOccupancyInfoCancel(OccupancyInfo occupancyInfo) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {

			}

		};

		return mRPCClient.runPost("/occupancy/cancel", null, occupancyInfo,
				BaseRes.class, listener);
	}

	public int requestOccupancyInfoUpdate(OccupancyInfo oi) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {

			}

		};

		return mRPCClient.runPost("/occupancy/update", null, oi, BaseRes.class,
				listener);
	}
}
