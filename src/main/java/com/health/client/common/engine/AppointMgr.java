/*
 * Wraps the booking, occupancy, service catalogue and service start/stop endpoints behind request
 * methods. Each one builds a parameter map or body, hands it to mRPCClient, and returns the int it
 * gets back. Each query method registers a listener whose afterResponse stores the reply's list in
 * a field when errCode is 0, and the matching getter reads that field; onResponse is left empty
 * everywhere. The write methods post their object with listeners that do nothing, so no state here
 * changes on a write. Each field holds whichever reply landed last, with no tie to the request
 * that sent it.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.engine.HttpCommand.OnResponseListener;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingParam;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.rehab.RehabCategory;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 预约管理器，使用 /booking 接口，另外负责服务项目目录(分类、项目、按名称搜索)和任务的开始、补签、结束。
 * The booking list replies are parsed straight into MyAppointInfo. Each getter returns null until
 * its request succeeds; a failed reply keeps the previous value.
 */
public class AppointMgr extends BaseMgr {

	/** 医生最近的预约 */
	private List<MyAppointInfo> appointInfoList;
	/** 医生的用户某一天的预约 */
	private List<MyAppointInfo> myUserBookingList;
	/** 医院某一天的预约 */
	private List<MyAppointInfo> hospitalUserBookingList;
	/** 医生最近的占位 */
	private List<OccupancyInfo> occupancyInfoList;
	/** 服务项目分类 */
	private List<RehabCategory> categoryInfoList;
	/** 某一分类/方案下的服务项目 */
	private List<RehabItemInfo> rehabItemInfoList;
	/** 按名称搜索到的服务项目 */
	private List<RehabItemInfo> searchRehabList;
	/**
	 * 预约计划缓存. No request fills it: the schedule plan paths (CommonAPI.API_SCHEDULE_PLAN_*)
	 * are disabled in this app, so it stays null.
	 */
	private List<SchedulePlan> bookingPlanInfoListCache;

	public AppointMgr() {
		super("AppointMgr");
	}

	/**
	 * init and uninit only pass through to BaseMgr; no state of this class is set up or cleared,
	 * so the stored lists remain after uninit.
	 */
	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	/**
	 * Filled by requestNearestDoctor.
	 */
	public List<MyAppointInfo> getAppointInfoList() {
		// The stored list is returned as is, not copied, so edits by one caller are seen by every
		// other reader until the next reply.
		return appointInfoList;
	}

	/**
	 * Filled by requestBookingUserDayShow.
	 */
	public List<MyAppointInfo> getMyUserBookingList() {
		return myUserBookingList;
	}

	/**
	 * Filled by requestBookingHospitalUserDayShow.
	 */
	public List<MyAppointInfo> getHospitalUserBookingList() {
		return hospitalUserBookingList;
	}

	/**
	 * Filled by requestOccupancyInfoShow.
	 */
	public List<OccupancyInfo> getOccupancyInfoList() {
		return occupancyInfoList;
	}

	/**
	 * Filled by requestRehabCategoryShow.
	 */
	public List<RehabCategory> getCategoryInfoList() {
		return categoryInfoList;
	}

	/**
	 * Filled by requestRehabSubItemShow, for the request answered last.
	 */
	public List<RehabItemInfo> getRehabItemInfoList() {
		return rehabItemInfoList;
	}

	/**
	 * Filled by requestRehabItemByName.
	 */
	public List<RehabItemInfo> getSearchRehabList() {
		return searchRehabList;
	}

	/**
	 * Always null in this app (see the field).
	 */
	public List<SchedulePlan> getBookingPlanInfoListCache() {
		return bookingPlanInfoListCache;
	}

	/**
	 * 查询医生最近的预约
	 */
	public int requestNearestDoctor(String doctorId) {
		// onResponse does nothing; the list is stored in afterResponse, and paramBundle is not
		// used.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// A non-zero errCode or a null response object keeps the previous list, but a
				// reply whose getList() is null does replace the list with null.
				if (errCode == 0) {
					ListRes<MyAppointInfo> response = (ListRes<MyAppointInfo>) retObj;
					if (response != null) {
						appointInfoList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("doctorId", doctorId);

		// The anonymous TypeToken keeps the full generic type, so each element is built as
		// MyAppointInfo, with its extra fields left null or false when the reply lacks them.
		Type type = new TypeToken<ListRes<MyAppointInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_BOOKING_DOCTOR_NEAREST_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 查询医生的用户某一天的预约
	 */
	public int requestBookingUserDayShow(String doctorId, String day) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<MyAppointInfo> response = (ListRes<MyAppointInfo>) retObj;
					if (response != null) {
						myUserBookingList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// An empty doctorId is left out of the map, while day is put even when it is null.
		if (!TextUtils.isEmpty(doctorId)) {
			paramMap.put("doctorId", doctorId);
		}
		paramMap.put("day", day);

		Type type = new TypeToken<ListRes<MyAppointInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_BOOKING_USER_DAY_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 查询医院某一天的预约
	 *
	 * @param doctorId 医生ID，null 或 "" 时不发送(查询全院)
	 * @param day      日期
	 */
	public int requestBookingHospitalUserDayShow(String doctorId, String day) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// Stored apart from myUserBookingList, so the doctor's day and the hospital's day
				// can both be held at once.
				if (errCode == 0) {
					ListRes<MyAppointInfo> response = (ListRes<MyAppointInfo>) retObj;
					if (response != null) {
						hospitalUserBookingList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		if (!TextUtils.isEmpty(doctorId)) {
			paramMap.put("doctorId", doctorId);
		}
		paramMap.put("day", day);

		Type type = new TypeToken<ListRes<MyAppointInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_BOOKING_HOSPITAL_USER_DAY_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 查询医生最近的占位(与 OccupyMgr 同一接口，结果存在本管理器中)
	 */
	public int requestOccupancyInfoShow(String doctorId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<OccupancyInfo> response = (ListRes<OccupancyInfo>) retObj;
					if (response != null) {
						occupancyInfoList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// doctorId is put unconditionally here, null included, unlike the optional doctorId of the
		// day queries.
		paramMap.put("doctorId", doctorId);

		Type type = new TypeToken<ListRes<OccupancyInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_OCCUPANCY_DOCTOR_NEAREST_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 创建预约
	 */
	public int requestBookingAdd(BookingInfo bookingInfo) {
		// Add, update, cancel, copy and batch add post the object as the body and ignore the
		// reply; the screens refresh the lists they show on success.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// The second argument is null for every POST here, with the body object third and the
		// reply type fourth; BaseRes.class means the reply is parsed only as a BaseRes.
		return mRPCClient.runPost(CommonAPI.API_BOOKING_ADD, null, bookingInfo, BaseRes.class, listener);
	}

	/**
	 * 修改预约
	 */
	public int requestBookingUpdate(BookingInfo bookingInfo) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// Update and cancel take the same BookingInfo body as add and differ from it only in the
		// endpoint.
		return mRPCClient.runPost(CommonAPI.API_BOOKING_UPDATE, null, bookingInfo, BaseRes.class, listener);
	}

	/**
	 * 取消预约
	 */
	public int requestBookingCancel(BookingInfo bookingInfo) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		return mRPCClient.runPost(CommonAPI.API_BOOKING_CANCEL, null, bookingInfo, BaseRes.class, listener);
	}

	/**
	 * 取消预约(表格中的预约)
	 */
	public int requestBookingCancel(MyAppointInfo myAppointInfo) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// A MyAppointInfo argument selects this overload at compile time because it is the more
		// specific type; both overloads post to the same cancel endpoint.
		return mRPCClient.runPost(CommonAPI.API_BOOKING_CANCEL, null, myAppointInfo, BaseRes.class, listener);
	}

	/**
	 * 基于时间段复制预约
	 */
	public int requestBookingCopy(BookingParam bookingParam) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		return mRPCClient.runPost(CommonAPI.API_BOOKING_COPY, null, bookingParam, BaseRes.class, listener);
	}

	/**
	 * 批量创建预约
	 */
	public int requestBookingBatchAdd(List<MyAppointInfo> myAppointInfos) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// The whole list is posted as one body in a single request, so one reply covers every
		// entry.
		return mRPCClient.runPost(CommonAPI.API_BOOKING_ADD_BATCH, null, myAppointInfos, BaseRes.class, listener);
	}

	/**
	 * 开始服务. CommonAPI.API_TASK_START is "" in this app, so the request fails at once with an
	 * invalid-parameter code.
	 */
	public int requestBookingServiceStart(BookingInfo bookingInfo) {
		// The screen reads the started TaskInfo from the message object.
		Type type = new TypeToken<InfoRes<TaskInfo>>() {
		}.getType();
		// Any TaskInfo the reply carries is not stored here.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// Unlike the other posts, the reply type is InfoRes of TaskInfo, given as a Type rather
		// than a class.
		return mRPCClient.runPost(CommonAPI.API_TASK_START, null, bookingInfo, type, listener);
	}

	/**
	 * 补签服务. CommonAPI.API_TASK_REMEDY is never assigned in this app, so the request fails at
	 * once with an invalid-parameter code.
	 */
	public int requestBookingServiceRemedy(TaskInfo taskInfo) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		return mRPCClient.runPost(CommonAPI.API_TASK_REMEDY, null, taskInfo, BaseRes.class, listener);
	}

	/**
	 * 结束服务(完成任务)
	 */
	public int requestBookingServiceStop(TaskInfo taskInfo) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}

		};

		// Stopping posts to the completion endpoint with the TaskInfo the caller holds.
		return mRPCClient.runPost(CommonAPI.API_TASK_COMPLETE, null, taskInfo, BaseRes.class, listener);
	}

	/**
	 * 获取服务项目分类列表
	 *
	 * @param doctorId 医生ID，null 或 "" 时不发送
	 */
	public int requestRehabCategoryShow(String doctorId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<RehabCategory> response = (ListRes<RehabCategory>) retObj;
					if (response != null) {
						// The category list is stored whatever the doctorId was, so a later call
						// for another doctor replaces it.
						categoryInfoList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		if (!TextUtils.isEmpty(doctorId)) {
			paramMap.put("doctorId", doctorId);
		}

		Type type = new TypeToken<ListRes<RehabCategory>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_CATEGORY_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 获取分类/方案下的服务项目列表. Null or "" arguments are left out of the request. Some screens
	 * pass a regimen id as the first argument.
	 *
	 * @param categoryId 分类ID
	 * @param regimenId  方案ID
	 * @param doctorId   医生ID
	 */
	public int requestRehabSubItemShow(String categoryId, String regimenId, String doctorId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				// A failed reply leaves the previous items in place, so after an error the getter
				// still returns items of an earlier request.
				if (errCode == 0) {
					ListRes<RehabItemInfo> response = (ListRes<RehabItemInfo>) retObj;
					if (response != null) {
						rehabItemInfoList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// requestRehabSubItemShow("5", null, "") sends only categoryId=5; with all three empty the
		// map stays empty.
		if (!TextUtils.isEmpty(categoryId)) {
			paramMap.put("categoryId", categoryId);
		}
		if (!TextUtils.isEmpty(regimenId)) {
			paramMap.put("regimenId", regimenId);
		}
		if (!TextUtils.isEmpty(doctorId)) {
			paramMap.put("doctorId", doctorId);
		}

		Type type = new TypeToken<ListRes<RehabItemInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_SHOW, paramMap, type, listener, null);
	}

	/**
	 * 根据名称查询服务项目列表
	 *
	 * @param name     名称(关键字)
	 * @param doctorId 医生ID，null 或 "" 时不发送
	 */
	public int requestRehabItemByName(String name, String doctorId) {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					ListRes<RehabItemInfo> response = (ListRes<RehabItemInfo>) retObj;
					if (response != null) {
						// Each successful search replaces the previous results, whatever they
						// were.
						searchRehabList = response.getList();
					}
				}
			}

		};

		HashMap<String, Object> paramMap = new HashMap<>();
		// name is put unconditionally, even when it is null or empty.
		paramMap.put("name", name);
		if (!TextUtils.isEmpty(doctorId)) {
			paramMap.put("doctorId", doctorId);
		}

		Type type = new TypeToken<ListRes<RehabItemInfo>>() {
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_SHOW_BY_NAME, paramMap, type, listener, null);
	}
}
