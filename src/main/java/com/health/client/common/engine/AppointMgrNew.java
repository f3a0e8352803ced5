/*
 * Wraps the appointment endpoints behind one request method each, all sent through mRPCClient from
 * BaseMgr. The four list queries send a GET and have the reply parsed as
 * ListRes<MyAppointInfoNew>. Their afterResponse callback, which runs before the reply is handed
 * to the screens, stores the list in one of three fields that the getters expose. The detail,
 * create, update, cancel and copy requests use listeners that do nothing, so their result reaches
 * the caller only through the reply itself. Each request method returns the int that runGet or
 * runPost gives back, so the caller can match the reply to its call.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.engine.HttpCommand.OnResponseListener;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.appoint.AppointTarget;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 会诊(预约)管理器，使用 /appoint 接口。
 * The list replies are parsed straight into MyAppointInfoNew, so the screens get their own bean.
 * Each getter returns null until its request succeeds; a failed reply keeps the previous list.
 */
public class AppointMgrNew extends BaseMgr {

	/** 医生最近的会诊 */
	private List<MyAppointInfoNew> myAppointInfoList;
	/** 医院某一天的会诊 */
	private List<MyAppointInfoNew> hospitalUserBookingList;
	/** 用户最近的会诊，或签约用户某一天的会诊(后到的回复为准) */
	private List<MyAppointInfoNew> myNearestBookingList;

	public AppointMgrNew() {
		super("AppointMgrNew");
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
	 * Filled by requestDoctorNearestAppointList.
	 */
	public List<MyAppointInfoNew> getMyAppointInfoList() {
		return myAppointInfoList;
	}

	/**
	 * Filled by requestHospitalUserAppointInfoDayShow.
	 */
	public List<MyAppointInfoNew> getHospitalUserBookingList() {
		return hospitalUserBookingList;
	}

	/**
	 * Filled by both requestBookingUserNearestShow and requestUserAppointInfoShow; it holds
	 * whichever reply arrived last.
	 */
	public List<MyAppointInfoNew> getMyNearestBookingList() {
		return myNearestBookingList;
	}

	/**
	 * 查询医生最近的会诊
	 */
	public int requestDoctorNearestAppointList(String doctorId) {
		// Sends doctorId as the only query parameter and, on success, stores the list in
		// myAppointInfoList for getMyAppointInfoList.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// A successful reply whose body is null leaves the field as it was. Otherwise the
				// field takes whatever getList returns, replacing the old list rather than merging
				// into it.
				if (errCode == 0) {
					// This unchecked cast holds only because the same ListRes<MyAppointInfoNew>
					// type is handed to runGet below. If one of them changes without the other,
					// the cast fails when the reply arrives.
					ListRes<MyAppointInfoNew> response = (ListRes<MyAppointInfoNew>) retObj;
					if (response != null) {
						myAppointInfoList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("doctorId", doctorId);

		// The anonymous TypeToken subclass captures the full generic type, which a plain class
		// literal cannot do. That is what lets Gson build MyAppointInfoNew items instead of
		// generic maps.
		Type type = new TypeToken<ListRes<MyAppointInfoNew>>() {
		}.getType();
		// The returned int is the request id from runGet. Callers can keep it to tell this reply
		// apart from others on the same endpoint.
		return mRPCClient.runGet(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 查询医院某一天的会诊
	 *
	 * @param doctorId 医生ID，null 或 "" 时不发送(查询全院)
	 * @param day      日期
	 */
	public int requestHospitalUserAppointInfoDayShow(String doctorId, String day) {
		// Same pattern as the doctor query, but the result goes to hospitalUserBookingList and the
		// query carries day plus an optional doctorId.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<MyAppointInfoNew> response = (ListRes<MyAppointInfoNew>) retObj;
					if (response != null) {
						hospitalUserBookingList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// TextUtils.isEmpty treats null and "" alike. For example, doctorId "" with day D gives a
		// map holding only day.
		if (!TextUtils.isEmpty(doctorId)) {
			paramMap.put("doctorId", doctorId);
		}
		paramMap.put("day", day);

		Type type = new TypeToken<ListRes<MyAppointInfoNew>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_APPOINT_HOSPITAL_USER_DAY_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 查询医生签约用户某一天的会诊
	 */
	public int requestUserAppointInfoShow(String doctorId, String day) {
		// Builds the same parameters as the hospital query but sends them to a different endpoint,
		// and writes myNearestBookingList instead.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<MyAppointInfoNew> response = (ListRes<MyAppointInfoNew>) retObj;
					if (response != null) {
						myNearestBookingList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// doctorId is optional here too, with the same null-or-empty rule as in the hospital
		// query.
		if (!TextUtils.isEmpty(doctorId)) {
			paramMap.put("doctorId", doctorId);
		}
		paramMap.put("day", day);

		Type type = new TypeToken<ListRes<MyAppointInfoNew>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_APPOINT_USER_DAY_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 查询用户最近的会诊
	 */
	public int requestBookingUserNearestShow(String userId) {
		// Keyed by userId instead of doctorId and day. Its reply overwrites the same field that
		// requestUserAppointInfoShow fills.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<MyAppointInfoNew> response = (ListRes<MyAppointInfoNew>) retObj;
					if (response != null) {
						myNearestBookingList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("userId", userId);

		Type type = new TypeToken<ListRes<MyAppointInfoNew>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_APPOINT_USER_NEAREST_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 获取会诊详情
	 */
	public int requestUserAppointInfoDetail(String appointId) {
		// Nothing is cached: the screen reads the AppointInfo from the message object.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("appointId", appointId);

		// The detail reply is a single InfoRes wrapping the domain AppointInfo, not a list of
		// MyAppointInfoNew.
		Type type = new TypeToken<InfoRes<AppointInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_APPOINT_DETAIL_GET, paramMap, type, listener, null);
	}

	/**
	 * 创建会诊
	 */
	public int requestAppointInfoAdd(AppointInfo appointInfo) {
		// Add, update, cancel and the copies post the object as the body and ignore the reply;
		// the screens refresh the lists they show on success.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// Params are null, so nothing goes into the query and the whole AppointInfo is the request
		// body. BaseRes.class is enough as the reply type because only the status matters here.
		return mRPCClient.runPost(CommonAPI.API_APPOINT_ADD, null, appointInfo, BaseRes.class, listener);
	}

	/**
	 * 修改会诊
	 */
	public int requestAppointInfoUpdate(AppointInfo appointInfo) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// Same call shape as add; only the endpoint differs.
		return mRPCClient.runPost(CommonAPI.API_APPOINT_UPDATE, null, appointInfo, BaseRes.class, listener);
	}

	/**
	 * 取消会诊
	 */
	public int requestAppointInfoCancel(AppointInfo appointInfo) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// Cancelling also posts the full AppointInfo rather than just an id.
		return mRPCClient.runPost(CommonAPI.API_APPOINT_CANCEL, null, appointInfo, BaseRes.class, listener);
	}

	/**
	 * 基于时间段批量复制会诊
	 */
	public int requestAppointInfoBatchCopy(AppointTarget appointTarget) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// Posts an AppointTarget instead of an AppointInfo. The batch and day copies differ only
		// in their endpoint.
		return mRPCClient.runPost(CommonAPI.API_APPOINT_BATCH_COPY, null, appointTarget, BaseRes.class, listener);
	}

	/**
	 * 基于时间段复制会诊(按天)
	 */
	public int requestAppointInfoDayCopy(AppointTarget appointTarget) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		return mRPCClient.runPost(CommonAPI.API_APPOINT_DAY_COPY, null, appointTarget, BaseRes.class, listener);
	}
}
