/*
 * Fetches and updates diagnosis data through the mRPCClient inherited from BaseMgr, and keeps the
 * latest disease search result and a user's diagnosis list in fields for later reads. Each request
 * method builds an anonymous listener, assembles GET parameters or a POST body, and returns at
 * once with the request id from mRPCClient. The fields change only inside afterResponse when
 * resultCode is 0, so a getter returns null or the previous result until a successful response
 * arrives.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.diagnosis.DiagnosisInfo;
import com.jalvofen.health.core.domain.diagnosis.DiseaseCode;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

//诊断信息管理类
public class DiagnosisMgr extends BaseMgr
{

	// 疾病存储
	private List<DiseaseCode> mDiseaseCodeList;
	// 风险列表
	private List<DiagnosisInfo> mDiagnosisList;
	// 诊断信息列表
	private List<DiagnosisInfo> mDiagnosisInfoList;
	// 风险类型列表
	private List<CategoryInfo> mCategoryInfoList;

	/**
	 * Protected, so only this package and subclasses can construct it; the fixed name
	 * "DiagnosisMgr" is handed to BaseMgr.
	 */
	protected DiagnosisMgr()
	{
		super("DiagnosisMgr");
	}

	@Override
	public void init(Context context)
	{
		super.init(context);
	}

	@Override
	public void uninit()
	{
		super.uninit();
	}

	public List<DiseaseCode> getDiseaseCodeList()
	{
		return mDiseaseCodeList;
	}

	/**
	 * Returns mDiagnosisList, a field separate from the mDiagnosisInfoList that
	 * getDiagnosisInfoList returns and requestDiagnosisInfoList fills.
	 */
	public List<DiagnosisInfo> getRiskList()
	{
		return mDiagnosisList;
	}

	public List<DiagnosisInfo> getDiagnosisInfoList()
	{
		return mDiagnosisInfoList;
	}

	public List<CategoryInfo> getRiskCategoryInfoList()
	{
		return mCategoryInfoList;
	}

	/**
	 * 搜索疾病列表
	 */
	public int requestSearchDiseaseList(String keyword)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				// 0 表示请求成功
				if (resultCode == 0)
				{
					@SuppressWarnings("unchecked")
					ListRes<DiseaseCode> res = (ListRes<DiseaseCode>) restObject;
					if (res != null)
					{
						// Replaces the cached list wholesale rather than merging, so each
						// successful search discards the previous results.
						mDiseaseCodeList = res.getList();
					}
				}
			}

			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};

		HashMap<String, Object> paramMap = new HashMap<String, Object>();

		// A null or empty keyword sends no keyword parameter at all, rather than an empty one.
		if (!TextUtils.isEmpty(keyword))
		{
			paramMap.put("keyword", keyword);
		}

		// The anonymous TypeToken subclass captures the full generic type ListRes<DiseaseCode>,
		// which a class literal cannot express, so the response is parsed into typed elements.
		Type res = new TypeToken<ListRes<DiseaseCode>>()
		{
		}.getType();
		// Returns runGet's request id right away; the list reaches mDiseaseCodeList only later,
		// through afterResponse.
		return mRPCClient.runGet(CommonAPI.API_DISEASE_SHOW, paramMap, res, listener, null);
	}

	/**
	 * 获取用户的诊断信息列表，未指定用户时取当前登录用户
	 */
	public int requestDiagnosisInfoList(final String targetUserId)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				if (resultCode == 0)
				{
					@SuppressWarnings("unchecked")
					ListRes<DiagnosisInfo> res = (ListRes<DiagnosisInfo>) restObject;
					if (res != null)
					{
						mDiagnosisInfoList = res.getList();
					}
				}
			}

			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};

		HashMap<String, Object> paramMap = new HashMap<String, Object>();

		// get the userId
		BaseConfig config = BaseEngine.singleton().getConfig();
		UserInfo userInfo = config.getUserInfo();
		// An explicit targetUserId takes priority; only when it is null or empty does the code
		// fall back to the logged-in user from getMyUserInfo.
		if (!TextUtils.isEmpty(targetUserId))
		{
			paramMap.put("userId", targetUserId);
		} else
		{
			userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
			// With no user info, or with an empty user id, the request is still sent but without a
			// userId parameter; only the empty-id case is logged.
			if (userInfo != null)
			{
				String userId = userInfo.getUserId();
				if (!TextUtils.isEmpty(userId))
				{
					paramMap.put("userId", userId);
				} else
				{
					Log.e("DiagnosisMgr", "获取诊断列表 userId==null ");
				}
			}
		}

		Type res = new TypeToken<ListRes<DiagnosisInfo>>()
		{
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_DIAGNOSIS_USESR_SHOW, paramMap, res, listener, null);
	}

	/**
	 * 是否存在诊断信息
	 */
	public int requestDiagnosisInfoIsExist(final String targetUserId)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				if (resultCode == 0)
				{
					@SuppressWarnings("unchecked")
					InfoRes<Integer> res = (InfoRes<Integer>) restObject;
					if (res != null)
					{
						Integer isExist = res.getInfo();
					}
				}
			}

			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};

		HashMap<String, Object> paramMap = new HashMap<String, Object>();

		// get the userId
		BaseConfig config = BaseEngine.singleton().getConfig();
		UserInfo userInfo = config.getUserInfo();
		// Unlike requestDiagnosisInfoList there is no fallback here: an empty targetUserId sends
		// the request with no userId parameter.
		if (!TextUtils.isEmpty(targetUserId))
		{
			paramMap.put("userId", targetUserId);
		}

		Type res = new TypeToken<InfoRes<Integer>>()
		{
		}.getType();
		// The reply is parsed as InfoRes<Integer>, an integer payload instead of a list.
		return mRPCClient.runGet(CommonAPI.API_DIAGNOSIS_USESR_ISEXIST, paramMap, res, listener, null);
	}

	/**
	 * 批量修改诊断信息
	 */
	public int requestDiagnosisInfoListUpdate(List<DiagnosisInfo> diagnosisInfoList)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				if (resultCode == 0)
				{
					BaseRes res = (BaseRes) restObject;
					if (res != null)
					{
						String msg = res.getDescr();

						String status = res.getStatus();
					}
				}
			}

			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		// The whole list is posted as the request body with no query parameters, and the reply is
		// parsed as a plain BaseRes.
		return mRPCClient.runPost(CommonAPI.API_DIAGNOSIS_UPDATE, null, diagnosisInfoList, BaseRes.class, listener);
	}

	/**
	 * 添加诊断信息
	 */
	public int requestDiagnosisInfoAdd(DiagnosisInfo diagnosisInfo)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				if (resultCode == 0)
				{
					BaseRes res = (BaseRes) restObject;
					String status = res.getStatus();
				}
			}

			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		// Posts a single DiagnosisInfo as the body; unlike the batch update, there is no list
		// wrapper.
		return mRPCClient.runPost(CommonAPI.API_DIAGNOSIS_ADD, null, diagnosisInfo, BaseRes.class, listener);
	}

}
