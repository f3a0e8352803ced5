/*
 * Fetches and caches a user's rehab summaries and history tasks, fetches booking details, and
 * posts new or changed summaries. The two list GETs add userId only when it is non-empty, and
 * their afterResponse stores the reply's list in a field that the matching getter returns. The
 * booking detail request and the two summary posts use listeners that do nothing, so only the two
 * list requests touch the cached state. Each request method returns the int from mRPCClient.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.HttpCommand.OnResponseListener;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 康复总结管理器：康复总结、历史任务和预约详情。
 * Each getter returns null until its request succeeds. A failed reply keeps the previous value.
 */
public class SummaryMgr extends BaseMgr {

	/** 康复总结列表 */
	private List<RehabSummary> rehabSummaryList;
	/** 历史任务列表 */
	private List<TaskInfo> rehabPlanList;

	protected SummaryMgr() {
		super("SummaryMgr");
	}

	@Override
	public void init(Context context) {
		// Only forwards to BaseMgr; uninit leaves both cached lists set.
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	/**
	 * Filled by requestRehabSummaryList.
	 */
	public List<RehabSummary> getRehabSummaryList() {
		return rehabSummaryList;
	}

	/**
	 * Filled by requestTaskHistoryShowList. The entries are tasks, not rehab plans.
	 */
	public List<TaskInfo> getRehabPlanList() {
		// The field name says plan, but it holds the TaskInfo list from the task history endpoint.
		return rehabPlanList;
	}

	/**
	 * 获取用户的康复总结列表
	 */
	public int requestRehabSummaryList(String userId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<RehabSummary> response = (ListRes<RehabSummary>) retObj;
					if (response != null) {
						// If getList returns null, the previous summary list is replaced with
						// null.
						rehabSummaryList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// Null or "" leaves the parameter out.
		if (!TextUtils.isEmpty(userId)) {
			paramMap.put("userId", userId);
		}

		Type type = new TypeToken<ListRes<RehabSummary>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_REHAB_SUMMARY_HISTORY_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 获取用户的历史任务
	 */
	public int requestTaskHistoryShowList(String userId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<TaskInfo> response = (ListRes<TaskInfo>) retObj;
					if (response != null) {
						// The unchecked cast matches the ListRes<TaskInfo> TypeToken built below;
						// change both together.
						rehabPlanList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// Null or "" leaves userId out.
		if (!TextUtils.isEmpty(userId)) {
			paramMap.put("userId", userId);
		}

		Type type = new TypeToken<ListRes<TaskInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_TASK_HISTORY_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 获取预约详情
	 */
	public int requestBookingDetail(String bookingId) {
		// Nothing is cached: the screens read the RehabPlan from the message object.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// bookingId is put even when null or empty, unlike userId in the list requests.
		paramMap.put("bookingId", bookingId);

		// The reply is parsed as InfoRes<RehabPlan>, but the listener above drops it and no field
		// keeps it.
		Type type = new TypeToken<InfoRes<RehabPlan>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_BOOKING_DETAIL_GET, paramMap, type, listener, null);
	}

	/**
	 * 添加康复总结 (RehabSummary without id). The list screen re-lists on the reply.
	 */
	public int requestRehabSummaryAdd(RehabSummary rehabSummary) {
		// The summary object is sent as the body with no null check.
		return mRPCClient.runPost(CommonAPI.API_REHAB_SUMMARY_ADD, null, rehabSummary, BaseRes.class, emptyListener());
	}

	/**
	 * 修改康复总结 (RehabSummary with id).
	 */
	public int requestRehabSummaryUpdate(RehabSummary rehabSummary) {
		// Differs from the add only in the endpoint.
		return mRPCClient.runPost(CommonAPI.API_REHAB_SUMMARY_UPDATE, null, rehabSummary, BaseRes.class, emptyListener());
	}

	/** Nothing is cached for the posts above: screens read the reply from the message. */
	private OnResponseListener emptyListener() {
		// A new listener is made on each call, so the two posts share no listener instance.
		return new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}
		};
	}
}
