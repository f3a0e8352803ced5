package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.HttpCommand.OnResponseListener;
import com.health.client.common.engine.dao.WorkspaceDao;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户工作空间管理器：所选患者(config getMyUserInfo)的时间线，包括会诊(type 1)和日记(type 2)。
 * The first page of each patient is also kept in WorkspaceDao.
 */
public class WorkspaceMgr extends BaseMgr {

	/**
	 * Written into the response args as "count" after every response, so the screen can tell a
	 * full page. It is never sent as a request parameter.
	 */
	public static final int MAX_REQUEST_COUNT = 20;

	/**
	 * Null until a first-page response succeeds. Later pages are appended to this same list.
	 */
	private List<WorkspaceInfo> workspaceInfoList;

	/** 按天分组的康复计划，由界面整理后存入 */
	private Map<String, List<AppointInfo>> rehabPlanMap;

	protected WorkspaceMgr() {
		super("WorkspaceMgr");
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
	 * Returns the live list, so screens see pages appended later.
	 */
	public List<WorkspaceInfo> getWorkspaceInfoList() {
		return workspaceInfoList;
	}

	public void setRehabPlanMap(Map<String, List<AppointInfo>> rehabPlanMap) {
		this.rehabPlanMap = rehabPlanMap;
	}

	/**
	 * Shows an entry the screen has just created or edited until the next reply replaces the
	 * list: an entry with the same id is replaced in place, any other entry goes first.
	 */
	public void setWorkspaceInfo(WorkspaceInfo workspaceInfo) {
		if (workspaceInfo == null) {
			return;
		}
		if (workspaceInfoList == null) {
			workspaceInfoList = new ArrayList<WorkspaceInfo>();
		}
		String workId = workspaceInfo.getId();
		if (!TextUtils.isEmpty(workId)) {
			for (int i = 0; i < workspaceInfoList.size(); i++) {
				if (workId.equals(workspaceInfoList.get(i).getId())) {
					workspaceInfoList.set(i, workspaceInfo);
					return;
				}
			}
		}
		workspaceInfoList.add(0, workspaceInfo);
	}

	/**
	 * Removes the entry locally, from the list and from WorkspaceDao. Nothing is sent.
	 */
	public void delete(String workId) {
		if (TextUtils.isEmpty(workId)) {
			return;
		}
		if (workspaceInfoList != null) {
			for (int i = workspaceInfoList.size() - 1; i >= 0; i--) {
				if (workId.equals(workspaceInfoList.get(i).getId())) {
					workspaceInfoList.remove(i);
				}
			}
		}
		WorkspaceDao.getInstance().delete(workId);
	}

	/**
	 * 获取所选患者的工作空间(分页)
	 *
	 * @param startIndex 上一页最后一条的ID；null、"" 或 "0" 表示第一页
	 * @param loadCache  true 时先用本地保存的第一页填充列表(仅第一页)，再发请求. Every caller passes
	 *                   false.
	 * @return 请求ID
	 */
	public int requestWorkspaceShow(final String startIndex, boolean loadCache) {
		final boolean firstPage = TextUtils.isEmpty(startIndex) || "0".equals(startIndex);

		String selectedUserId = null;
		UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
		if (userInfo != null) {
			selectedUserId = userInfo.getUserId();
		}
		final String userId = selectedUserId;

		if (loadCache && firstPage && !TextUtils.isEmpty(userId)) {
			workspaceInfoList = WorkspaceDao.getInstance().queryList(userId);
		}

		OnResponseListener listener = new OnResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
				// Worker thread: keeps the patient's first page for loadCache.
				if (errCode == 0 && firstPage && !TextUtils.isEmpty(userId)) {
					ListRes<WorkspaceInfo> response = (ListRes<WorkspaceInfo>) retObj;
					if (response != null && response.getList() != null) {
						WorkspaceDao.getInstance().replaceList(userId, response.getList());
					}
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<WorkspaceInfo> response = (ListRes<WorkspaceInfo>) retObj;
					if (response != null) {
						if (firstPage) {
							workspaceInfoList = response.getList();
						} else if (workspaceInfoList != null && response.getList() != null) {
							// A later page is dropped if no first page has been stored yet.
							workspaceInfoList.addAll(response.getList());
						}
					}
				}
				// Also runs for failed responses, so the screen always receives the count.
				paramBundle.putInt("count", MAX_REQUEST_COUNT);
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// userId is left out when no patient is selected.
		if (!TextUtils.isEmpty(userId)) {
			paramMap.put("userId", userId);
		}
		if (!firstPage) {
			paramMap.put("startIndex", startIndex);
		}

		Type type = new TypeToken<ListRes<WorkspaceInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_USER_WORKSPACE_SHOW, paramMap, type, listener, null);
	}
}
