/*
 * Fetches training-task data from the server and keeps the latest results in fields read through
 * getters, and also posts task changes. Each request method builds an OnResponseListener and the
 * query map or body, then hands them with the expected response type to mRPCClient.runGet or
 * runPost and returns the int it gives back. Listeners that cache write into their field in
 * afterResponse, and only when errCode is 0 and the response is non-null. Getters return the last
 * stored value, or null before any success, so callers must read after the matching response. The
 * complete, revoke, notes-update and items-by-list requests store nothing here.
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
import com.jalvofen.health.core.domain.rehab.RehabItemDevice;
import com.jalvofen.health.core.domain.task.AcographyDay;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class TaskMgr extends BaseMgr {

	/**
	 * Filled by requestTaskItemList.
	 */
	private List<TaskItemInfo> taskItemInfoList;
	/**
	 * Filled by requestTaskItemParamList; holds a single TaskItemInfo.
	 */
	private TaskItemInfo taskItemParamInfo;
	/**
	 * Filled by requestTaskInfoDetail.
	 */
	private TaskInfo taskInfoDetail;
	/**
	 * Filled by requestTaskDeviceUseNearestList.
	 */
	private List<RehabItemDevice> rehabItemDeviceList;
	/**
	 * Filled by requestTaskInfoNearestList.
	 */
	private List<TaskItemInfo> nearestTaskInfoList;
	/**
	 * Filled by requestTaskAcographyList.
	 */
	private List<AcographyDay> acographyDayList;

	public List<TaskItemInfo> getNearestTaskInfoList() {
		return nearestTaskInfoList;
	}

	public TaskMgr() {
		super("TaskMgr");
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	public List<TaskItemInfo> getTaskItemInfoList() {
		return taskItemInfoList;
	}

	public List<AcographyDay> getAcographyList() {
		return acographyDayList;
	}

	/**
	 * Returns the single TaskItemInfo stored by requestTaskItemParamList, not a list.
	 */
	public TaskItemInfo getTaskItemParamList() {
		return taskItemParamInfo;
	}

	public TaskInfo getTaskInfoDetail() {
		return taskInfoDetail;
	}

	public List<RehabItemDevice> getRehabItemDeviceList() {
		return rehabItemDeviceList;
	}

	/**
	 * 获取患者日志统计
	 */
	public int requestTaskAcographyList(String userId, String startTime, String endTime) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// On an error code the previous acographyDayList is kept, so a failed reload still
				// shows older days.
				if (errCode == 0) {
					ListRes<AcographyDay> response = (ListRes<AcographyDay>) retObj;
					if (response != null) {
						acographyDayList = response.getList();
					}
				}
			}

		};

		// All three keys are put even when a value is null or empty, unlike the requests below
		// that leave out empty values.
		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("userId", userId);
		paramMap.put("startTime", startTime);
		paramMap.put("endTime", endTime);

		Type type = new TypeToken<ListRes<AcographyDay>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_TASK_ACOGRAPHY_LIST_GET, paramMap, type, listener, null);
	}

	/**
	 * 完成训练任务
	 */
	public int requestTaskComplete(TaskInfo taskInfo) {
		// Both callbacks are empty, so the outcome of completing a task is not recorded in this
		// manager.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}
		};

		return mRPCClient.runPost(CommonAPI.API_TASK_COMPLETE, null, taskInfo, BaseRes.class, listener);
	}

	/**
	 * 撤销任务
	 */
	public int requestTaskRevocation(TaskInfo taskInfo) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// The descr and status of the reply are read but not kept.
				if (errCode == 0) {
					BaseRes response = (BaseRes) retObj;
					if (response != null) {
						response.getDescr();
						response.getStatus();
					}
				}
			}
		};

		return mRPCClient.runPost(CommonAPI.API_TASK_REVOKE, null, taskInfo, BaseRes.class, listener);
	}

	/**
	 * 获取一个模块里面的子模块列表
	 */
	public int requestTaskItemParamByTaskItemInfos(List<TaskItemInfo> taskItemInfos) {
		// The reply is parsed as ListRes<TaskItemInfo>, but neither callback keeps it, so no
		// getter exposes it.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		Type type = new TypeToken<ListRes<TaskItemInfo>>() {
		}.getType();
		// The whole list of TaskItemInfo objects is posted as the request body.
		return mRPCClient.runPost(CommonAPI.API_TASK_ITEM_SHOW_BY_ITEMS, null, taskItemInfos, type, listener);
	}

	/**
	 * 获取任务详细
	 */
	public int requestTaskInfoDetail(String taskId) {
		// Inside this listener, the callback's own taskId parameter hides the method's taskId
		// argument.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// Replaces taskInfoDetail as a whole with the info object of the reply; a null
				// response keeps the older detail.
				if (errCode == 0) {
					InfoRes<TaskInfo> response = (InfoRes<TaskInfo>) retObj;
					if (response != null) {
						taskInfoDetail = response.getInfo();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// taskId is sent even when null or empty.
		paramMap.put("taskId", taskId);

		Type type = new TypeToken<InfoRes<TaskInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_TASK_DETAIL_GET, paramMap, type, listener, null);
	}

	/**
	 * 获取任务项目列表（类似疗程）
	 */
	public int requestTaskItemList(String taskId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// A successful reply replaces the whole taskItemInfoList, so items from an earlier
				// task do not remain mixed in.
				if (errCode == 0) {
					ListRes<TaskItemInfo> response = (ListRes<TaskItemInfo>) retObj;
					if (response != null) {
						taskItemInfoList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("taskId", taskId);

		Type type = new TypeToken<ListRes<TaskItemInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_TASK_ITEM_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 获取一个模块的属性
	 */
	public int requestTaskItemParamList(String taskItemId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// The reply is InfoRes, so a single TaskItemInfo is stored rather than a list.
				if (errCode == 0) {
					InfoRes<TaskItemInfo> response = (InfoRes<TaskItemInfo>) retObj;
					if (response != null) {
						taskItemParamInfo = response.getInfo();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("taskItemId", taskItemId);

		Type type = new TypeToken<InfoRes<TaskItemInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_TASK_ITEM_PARAM_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 获取最近N天训练设备列表
	 */
	public int requestTaskDeviceUseNearestList(String rehabItemId, String startDay) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<RehabItemDevice> response = (ListRes<RehabItemDevice>) retObj;
					if (response != null) {
						rehabItemDeviceList = response.getList();
					}
				}
			}

		};
		HashMap<String, Object> paramMap = new HashMap<>();
		// Null or empty filters are left out of the query, so calling with both empty sends no
		// parameters.
		if (!TextUtils.isEmpty(rehabItemId)) {
			paramMap.put("rehabItemId", rehabItemId);
		}
		if (!TextUtils.isEmpty(startDay)) {
			paramMap.put("startDay", startDay);
		}
		Type type = new TypeToken<ListRes<RehabItemDevice>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_TASK_ITEM_DEVICE_NEAREST_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 获取最近任务
	 */
	public int requestTaskInfoNearestList(String userId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<TaskItemInfo> response = (ListRes<TaskItemInfo>) retObj;
					if (response != null) {
						nearestTaskInfoList = response.getList();
					}
				}
			}

		};
		HashMap<String, Object> paramMap = new HashMap<>();
		// A null or empty userId sends no userId parameter at all.
		if (!TextUtils.isEmpty(userId)) {
			paramMap.put("userId", userId);
		}
		Type type = new TypeToken<ListRes<TaskItemInfo>>() {
		}.getType();
		// The reply is parsed as a list of TaskItemInfo, not TaskInfo, even though this asks for
		// recent tasks.
		return mRPCClient.runGet(CommonAPI.API_TASK_ITEM_NEAREST_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 更新任务说明：只发送任务 id 和 notes (TaskInfo{id,notes})。
	 */
	public int requestTaskNotesUpdate(String taskId, String notes) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}
		};

		// A fresh TaskInfo is used so the body carries no fields beyond the two set here.
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setId(taskId);
		taskInfo.setNotes(notes);
		return mRPCClient.runPost(CommonAPI.API_TASK_NOTES_UPDATE, null, taskInfo, BaseRes.class, listener);
	}

}
