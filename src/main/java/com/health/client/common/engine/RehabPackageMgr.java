/*
 * Fetches and caches the rehab package list for the user held in the engine config, and posts adds
 * and updates of a package. requestRehabPackageList builds its GET parameters, and its listener's
 * afterResponse stores the reply's list in rehabPackageInfoList, which getRehabPackageInfoList
 * hands out. The add and update posts send the package as the body, expect BaseRes, and use
 * listeners that do nothing, so they never change the cached list. Each request method returns the
 * int that mRPCClient gives back.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.HttpCommand.OnResponseListener;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabPackage;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 康复包(套餐)管理器。The list is that of the selected patient (config getMyUserInfo).
 */
public class RehabPackageMgr extends BaseMgr {

	/** 康复包列表，null until the first successful reply */
	private List<RehabPackage> rehabPackageInfoList;

	protected RehabPackageMgr() {
		super("RehabPackageMgr");
	}

	@Override
	public void init(Context context) {
		// init and uninit only forward to BaseMgr, so uninit leaves rehabPackageInfoList in place
		// and an earlier list stays readable.
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	/**
	 * The stored reference is returned as is; a later successful reply replaces the field with a
	 * new reference rather than editing this list.
	 */
	public List<RehabPackage> getRehabPackageInfoList() {
		return rehabPackageInfoList;
	}

	/**
	 * 查询康复包
	 */
	public int requestRehabPackageList() {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// On failure the previous list is kept.
				if (errCode == 0) {
					// The cast is unchecked and holds only because the TypeToken below asks for
					// ListRes<RehabPackage>, so both must change together.
					ListRes<RehabPackage> response = (ListRes<RehabPackage>) retObj;
					if (response != null) {
						// If getList returns null, a previously cached list is replaced with null.
						rehabPackageInfoList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		String userId = null;
		// The user is read when the request is built, so changing the user afterwards does not
		// alter this request.
		UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
		if (userInfo != null) {
			userId = userInfo.getUserId();
		}
		// userId is left out when no patient is selected.
		if (!TextUtils.isEmpty(userId)) {
			paramMap.put("userId", userId);
		}

		Type type = new TypeToken<ListRes<RehabPackage>>() {
		}.getType();
		// The int from runGet is returned unchanged.
		return mRPCClient.runGet(CommonAPI.API_REHAB_PACKAGE_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 添加康复包
	 */
	public int requestRehabPackageAdd(RehabPackage rehabPackage) {
		// The cached list is not touched; the screens request the list again on success.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// The package is sent as the body with no null check, and the reply is parsed as BaseRes.
		return mRPCClient.runPost(CommonAPI.API_REHAB_PACKAGE_ADD, null, rehabPackage, BaseRes.class, listener);
	}

	/**
	 * 修改康复包
	 */
	public int requestRehabPackageUpdate(RehabPackage rehabPackage) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// Same as the add request except for the endpoint.
		return mRPCClient.runPost(CommonAPI.API_REHAB_PACKAGE_UPDATE, null, rehabPackage, BaseRes.class, listener);
	}
}
