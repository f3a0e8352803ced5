/*
 * Fetches and caches three lists: risk categories, the risk items of one category, and a user's
 * risks, and posts a replacement of a user's risks. Each GET method builds optional parameters and
 * a TypeToken for ListRes, and its listener's afterResponse writes one field, which the matching
 * getter returns. requestUpdateUserRisk turns the given RiskInfo list into an id list for the
 * body, and its listener does nothing. Each request method returns the int from mRPCClient.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.HttpCommand.OnResponseListener;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.risk.RiskInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 风险管理器：风险分类、分类下的风险项和用户的风险列表。
 * Each getter returns null until its request succeeds. A failed reply keeps the previous value.
 */
public class RiskMgr extends BaseMgr {

	/** 风险分类列表 */
	private List<CategoryInfo> riskCategoryInfoList;
	/** 某一分类下的风险项列表，每次切换分类时被替换 */
	private List<RiskInfo> riskInfoList;
	/** 用户的风险列表 */
	private List<RiskInfo> riskList;

	protected RiskMgr() {
		super("RiskMgr");
	}

	@Override
	public void init(Context context) {
		// Only forwards to BaseMgr; uninit leaves the three cached lists set.
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	/**
	 * Filled by requestRiskCategoryList.
	 */
	public List<CategoryInfo> getRiskCategoryInfoList() {
		return riskCategoryInfoList;
	}

	/**
	 * Filled by requestRiskSubList, for the category requested last.
	 */
	public List<RiskInfo> getRiskInfoList() {
		return riskInfoList;
	}

	/**
	 * Filled by requestRiskList.
	 */
	public List<RiskInfo> getRiskList() {
		return riskList;
	}

	/**
	 * 获取风险分类列表
	 */
	public int requestRiskCategoryList() {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<CategoryInfo> response = (ListRes<CategoryInfo>) retObj;
					if (response != null) {
						// The unchecked cast relies on the TypeToken built below asking for
						// ListRes<CategoryInfo>.
						riskCategoryInfoList = response.getList();
					}
				}
			}

		};

		Type type = new TypeToken<ListRes<CategoryInfo>>() {
		}.getType();
		// No parameters are sent, so null is passed instead of a map.
		return mRPCClient.runGet(CommonAPI.API_RISK_CATEGORY_SHOW, null, type, listener, null);
	}

	/**
	 * 获取某一分类下的风险项列表
	 */
	public int requestRiskSubList(String categoryId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<RiskInfo> response = (ListRes<RiskInfo>) retObj;
					if (response != null) {
						// No category id is stored with the list, so when two requests overlap the
						// field holds whichever successful reply is handled later.
						riskInfoList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// Null or "" leaves the parameter out.
		if (!TextUtils.isEmpty(categoryId)) {
			paramMap.put("categoryId", categoryId);
		}

		Type type = new TypeToken<ListRes<RiskInfo>>() {
		}.getType();
		// An empty map is still passed when categoryId is missing.
		return mRPCClient.runGet(CommonAPI.API_RISK_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 获取用户的风险列表
	 */
	public int requestRiskList(String userId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<RiskInfo> response = (ListRes<RiskInfo>) retObj;
					if (response != null) {
						riskList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// Null or "" leaves userId out, so the request goes out without a user.
		if (!TextUtils.isEmpty(userId)) {
			paramMap.put("userId", userId);
		}

		Type type = new TypeToken<ListRes<RiskInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_RISK_USER_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 更新用户的风险列表：用 riskList 整体替换该用户的风险 (body {userId, riskIds})。
	 * Nothing is cached; request the list again with requestRiskList after the reply.
	 */
	public int requestUpdateUserRisk(String userId, List<RiskInfo> riskList) {
		// The riskList parameter hides the field of the same name; the field is not changed here.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// Only entries with a non-empty id are kept, e.g. [null, item with id "", item with id
		// "a"] becomes ["a"]. A null or all-skipped list sends an empty riskIds.
		List<String> riskIds = new ArrayList<>();
		if (riskList != null) {
			for (RiskInfo riskInfo : riskList) {
				if (riskInfo != null && !TextUtils.isEmpty(riskInfo.getId())) {
					riskIds.add(riskInfo.getId());
				}
			}
		}
		HashMap<String, Object> body = new HashMap<>();
		// Unlike the GET requests, userId is put even when it is null or empty.
		body.put("userId", userId);
		body.put("riskIds", riskIds);

		// The body is the map, not the RiskInfo list, and the reply is parsed as BaseRes.
		return mRPCClient.runPost(CommonAPI.API_RISK_USER_UPDATE, null, body, BaseRes.class, listener);
	}
}
