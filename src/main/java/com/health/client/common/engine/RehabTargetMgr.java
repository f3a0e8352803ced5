/*
 * Caches one patient's rehab targets fetched from the server and sends add, update and delete
 * requests for single targets. Each request method builds an OnResponseListener, hands the
 * endpoint, parameters or body, expected response type and listener to mRPCClient, and returns
 * whatever int mRPCClient gives back. When a list request succeeds with a non-null response,
 * afterResponse replaces rehabTargetList, and getRehabTargetList reads it, so callers must wait
 * for that response before reading. The add, update and delete requests leave the cache as it is,
 * so a fresh list needs another requestRehabTargetList call.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.HttpCommand.OnResponseListener;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabTarget;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class RehabTargetMgr extends BaseMgr {

	/**
	 * Last list received from the server; null until the first successful list response, then
	 * replaced as a whole on each later success.
	 */
	private List<RehabTarget> rehabTargetList;

	protected RehabTargetMgr() {
		super("RehabTargetMgr");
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
	 * Folds "never loaded" and "server returned an empty list" into one null result, so callers
	 * need a single check; a cached list of size 0 gives null, a list of size 3 is returned as is.
	 */
	public List<RehabTarget> getRehabTargetList() {
		if (rehabTargetList != null && rehabTargetList.size() == 0) {
			return null;
		}
		return rehabTargetList;
	}

	/**
	 * 获取常规训练能力列表
	 */
	public int requestRehabTargetList(String patId) {
		// onResponse does nothing; the cache is written in afterResponse.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// A nonzero errCode or a null response leaves the previous list in place, so
				// earlier data stays readable after a failed refresh.
				if (errCode == 0) {
					ListRes<RehabTarget> response = (ListRes<RehabTarget>) retObj;
					if (response != null) {
						rehabTargetList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();

		BaseEngine.singleton().getConfig().getUserInfo();
		// A null or empty patId sends no userId parameter at all rather than an empty value.
		if (!TextUtils.isEmpty(patId)) {
			paramMap.put("userId", patId);
		}
		// The anonymous TypeToken subclass keeps the full generic type ListRes<RehabTarget> at run
		// time, which a plain ListRes.class would lose, so the parser can build typed list
		// elements.
		Type type = new TypeToken<ListRes<RehabTarget>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_REHAB_TARGET_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 删除指定康复能力
	 */
	public int requestRehabTargetInfoDelete(RehabTarget rehabTarget) {

		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					BaseRes response = (BaseRes) retObj;
					if (response != null) {
						response.getDescr();
						response.getStatus();
					}
				}
			}

		};

		// The whole RehabTarget object is posted as the body of the delete request, not just an
		// id.
		return mRPCClient.runPost(CommonAPI.API_REHAB_TARGET_DELETE, null, rehabTarget, BaseRes.class, listener);
	}

	/**
	 * 更新康复能力信息
	 */
	public int requestRehabTargetInfoUpdate(RehabTarget rehabTarget) {

		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					BaseRes response = (BaseRes) retObj;
					if (response != null) {
						response.getDescr();
						response.getStatus();
					}
				}
			}

		};

		// The updated RehabTarget is posted whole; nothing from the reply is stored in this
		// manager.
		return mRPCClient.runPost(CommonAPI.API_REHAB_TARGET_UPDATE, null, rehabTarget, BaseRes.class, listener);
	}

	/**
	 * 新增康复能力
	 */
	public int requestRehabTargetAdd(RehabTarget rehabTarget) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					BaseRes response = (BaseRes) retObj;
					response.getStatus();
				}
			}

		};

		// The new target is posted as the body; rehabTargetList is not refreshed by this call.
		return mRPCClient.runPost(CommonAPI.API_REHAB_TARGET_ADD, null, rehabTarget, BaseRes.class, listener);
	}
}
