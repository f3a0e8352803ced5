/*
 * Manages diary data: network requests for diaries, praises and comments through mRPCClient, and a
 * local table of DiaryItem rows held through DiaryListDao and selected by the current user's id.
 * After requestDiaryAdd or requestDiaryUpdate gets a response, the diary is inserted into that
 * table tagged "2" on success or "3" otherwise, and an "action.upload" broadcast is sent either
 * way. Comment and photo requests cache their results in fields that the getters read. The comment
 * history loads in pages, replacing the list when startIndex is empty and appending when it is
 * not.
 */
package com.health.client.common.engine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.DiaryListDao;
import com.health.client.common.item.DiaryItem;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.diary.CommentInfo;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.diary.PraiseInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

//日记信息管理类
public class DiaryMgr extends BaseMgr
{
	// 当前日记信息
	private DiaryInfo mDiaryInfo;
	// 存放要上传的日记
	private List<DiaryInfo> muploadDiaryList;
	// 最近的图片列表
	private List<MultimediaInfo> mediaInfoPhotoList;
	// 评论列表
	private List<CommentInfo> mCommentHistoryList;
	// 未读评论列表
	private List<CommentInfo> mUnreadCommentList;

	//每页最大数量
	public final static int MAX_REQUEST_COUNT = 20;

	protected DiaryMgr()
	{
		super("DiaryMgr");
	}

	public List<CommentInfo> getUnreadCommentList()
	{
		return mUnreadCommentList;
	}

	/**
	 * Lets callers replace or clear the unread list; requestCommentUnreadShow treats a null or
	 * empty list as "replace" and a non-empty one as "prepend".
	 */
	public void setUnreadCommentList(List<CommentInfo> unreadCommentList)
	{
		mUnreadCommentList = unreadCommentList;
	}

	public List<MultimediaInfo> getMediaInfoPhotoList()
	{
		return mediaInfoPhotoList;
	}

	public List<CommentInfo> getCommentHistoryList()
	{
		return mCommentHistoryList;
	}

	public DiaryInfo getDiaryInfo()
	{
		return mDiaryInfo;
	}

	/*
	 * Enter or modify the diary to upload, need to query the database
	 */
	public List<DiaryItem> getUploadDiaryList()
	{
		// Requires a logged-in user: getUserInfo() is dereferenced with no null check, so its user
		// id becomes the only selection value.
		String[] columns = {
			BaseEngine.singleton().getConfig().getUserInfo().getUserId()
		};
		return DiaryListDao.getInstance().queryList(columns);
	}

	/**
	 * @param status
	 *            keys
	 * @see  DiaryListDao
	 */
	public List<DiaryItem> getUploadDiaryListByStatus(String status)
	{
		// get by status
		String[] columns =
			{
				BaseEngine.singleton().getConfig().getUserInfo().getUserId(),
				status
			};
		// Two selection values are passed in this order, user id then status, to
		// queryListByStatus.
		return DiaryListDao.getInstance().queryListByStatus(columns);
	}

	public void setUploadDiryClicked(DiaryItem diaryItem)
	{
		// The row is matched on user id plus the diary's happenTime, so the happenTime of the item
		// passed in must match the one stored.
		String[] columns =
			{
				BaseEngine.singleton().getConfig().getUserInfo().getUserId(),
				diaryItem.mDiaryInfo.getHappenTime()
			};
		DiaryListDao.getInstance().update(columns, diaryItem);
	}

	public void setUploadDiary(DiaryItem diaryItem)
	{

		// A plain insert with no lookup first; both the add and the update responses route their
		// DiaryItem through here.
		DiaryListDao.getInstance().insert(diaryItem);

	}

	public int delete(String happenTime)
	{
		String[] columns =
			{
				happenTime
			};
		// Unlike the queries, the delete matches on happenTime alone, with no user id; the DAO's
		// int result is returned unchanged.
		return DiaryListDao.getInstance().delete(columns);
	}

	/**
	 * 添加子康状态信息
	 */
	public int requestDiaryAdd(final DiaryInfo diaryInfo)
	{

		// diaryInfo is final so this listener can store the same object that was posted once the
		// response comes back.
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				// 0 表示请求成功
				if (resultCode == 0)
				{
					// Success path: the posted diary goes into the local table tagged "2", with an
					// empty string and 0 for DiaryItem's other arguments.
					DiaryItem diaryItem = new DiaryItem(diaryInfo, "", "2", 0);
					// Reaches the manager through the engine singleton rather than through the
					// enclosing instance.
					BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
					Intent intent = new Intent();
					intent.setAction("action.upload");
					// The broadcast is sent on both branches, so receivers hear about the table
					// change whether the upload worked or not.
					BaseApplication.getContext().sendBroadcast(intent);
				} else
				{
					// Failure path: any non-zero resultCode still stores the diary, tagged "3"
					// instead of "2".
					DiaryItem diaryItem = new DiaryItem(diaryInfo, "", "3", 0);
					BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
					Intent intent = new Intent();
					intent.setAction("action.upload");
					BaseApplication.getContext().sendBroadcast(intent);
				}
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		return mRPCClient.runPost(CommonAPI.API_DIARY_ADD, null, diaryInfo, BaseRes.class, listener);
	}

	/**
	 * 修改子康状态信息
	 */
	public int requestDiaryUpdate(final DiaryInfo diaryInfo)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				if (resultCode == 0)
				{
					// Same success and failure handling as requestDiaryAdd; only the endpoint
					// differs.
					DiaryItem diaryItem = new DiaryItem(diaryInfo, "", "2", 0);
					BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
					Intent intent = new Intent();
					intent.setAction("action.upload");
					BaseApplication.getContext().sendBroadcast(intent);

				} else
				{
					DiaryItem diaryItem = new DiaryItem(diaryInfo, "", "3", 0);
					BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
					Intent intent = new Intent();
					intent.setAction("action.upload");
					BaseApplication.getContext().sendBroadcast(intent);
				}
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		return mRPCClient.runPost(CommonAPI.API_DIARY_UPDATE, null, diaryInfo, BaseRes.class, listener);
	}

	/**
	 * 删除子康状态信息
	 */
	public int requestDiaryDelete(final DiaryInfo diaryInfo)
	{
		// This listener, like those for praises, comment delete and unread count, does nothing, so
		// the caller learns nothing beyond the request id runPost returns.
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		return mRPCClient.runPost(CommonAPI.API_DIARY_DELETE, null, diaryInfo, BaseRes.class, listener);
	}

	/**
	 * 添加赞
	 */
	public int requestPraiseAdd(final PraiseInfo praiseInfo)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		return mRPCClient.runPost(CommonAPI.API_PRAISE_ADD, null, praiseInfo, BaseRes.class, listener);
	}

	/**
	 * 删除赞
	 */
	public int requestPraiseDelete(final PraiseInfo praiseInfo)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		return mRPCClient.runPost(CommonAPI.API_PRAISE_DELETE, null, praiseInfo, BaseRes.class, listener);
	}

	/**
	 * 添加评论
	 */
	public int requestCommentAdd(final CommentInfo commentInfo)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};

		// Comment add is parsed as InfoRes<String>, not BaseRes, so the reply carries a string
		// payload even though the listener ignores it.
		Type res = new TypeToken<InfoRes<String>>()
		{
		}.getType();
		return mRPCClient.runPost(CommonAPI.API_COMMENT_ADD, null, commentInfo, res, listener);
	}

	/**
	 * 删除评论
	 */
	public int requestCommentDelete(final CommentInfo commentInfo)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		return mRPCClient.runPost(CommonAPI.API_COMMENT_DELETE, null, commentInfo, BaseRes.class, listener);
	}

	/**
	 * 当前登录用户所有子康的未读评论
	 */
	public int requestCommentUnreadShow()
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				if (resultCode == 0)
				{
					@SuppressWarnings("unchecked")
					ListRes<CommentInfo> res = (ListRes<CommentInfo>) restObject;
					if (res != null)
					{
						// A null or empty current list is replaced outright; otherwise the new
						// comments go in at index 0, ahead of those already held. Example: holding
						// [c1, c2] and receiving [n1, n2] gives [n1, n2, c1, c2].
						if (mUnreadCommentList == null || mUnreadCommentList.size() <= 0)
						{
							mUnreadCommentList = res.getList();
						} else if (res.getList() != null)
						{
							mUnreadCommentList.addAll(0, res.getList());
						}
					}
				}
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};

		Type res = new TypeToken<ListRes<CommentInfo>>()
		{
		}.getType();
		// Sent with a null parameter map, so the request itself names no user.
		return mRPCClient.runGet(CommonAPI.API_COMMENT_UNREAD_SHOW, null, res, listener, null);
	}

	/**
	 * 获取当前登录用户所有子康的未读评论的数量
	 */
	public int requestCommentUnreadCount()
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		Type res = new TypeToken<InfoRes<Integer>>()
		{
		}.getType();
		// The count is parsed as InfoRes<Integer>, but the empty listener discards it.
		return mRPCClient.runGet(CommonAPI.API_COMMENT_UNREAD_COUNT_GET, null, res, listener, null);
	}

	/**
	 * 获取历史评论，startIndex 为空时重新加载
	 */
	public int requestCommentHistoryShow(final String startIndex)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				if (resultCode == 0)
				{
					@SuppressWarnings("unchecked")
					ListRes<CommentInfo> res = (ListRes<CommentInfo>) restObject;
					if (res != null)
					{
						// An empty startIndex starts over by replacing the list; a non-empty one
						// appends the next page at the end. Example: a call with "" loads the
						// first page, then a call with a start index adds the following page after
						// it.
						if (TextUtils.isEmpty(startIndex))
						{
							mCommentHistoryList = res.getList();
						} else if (res.getList() != null)
						{
							mCommentHistoryList.addAll(res.getList());
						}
					}
				}
				// Runs on every response, success or failure, writing MAX_REQUEST_COUNT (20) into
				// reqData under "count" for whoever reads that Bundle.
				reqData.putInt("count", MAX_REQUEST_COUNT);
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Put unconditionally, so a null or empty startIndex is sent as the parameter's value
		// instead of being left out.
		paramMap.put("startIndex", startIndex);
		Type res = new TypeToken<ListRes<CommentInfo>>()
		{
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_COMMENT_HISTORY_SHOW, paramMap, res, listener, null);
	}

	/**
	 * 当前登录亲友获取任意可见日记
	 */
	public int requestDiaryInfo(String diaryId)
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				if (resultCode == 0)
				{
					@SuppressWarnings("unchecked")
					InfoRes<DiaryInfo> res = (InfoRes<DiaryInfo>) restObject;
					if (res != null)
					{
						// Overwrites mDiaryInfo, so getDiaryInfo returns the diary from whichever
						// successful response arrived last.
						mDiaryInfo = res.getInfo();
					}
				}
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("diaryId", diaryId);

		Type res = new TypeToken<InfoRes<DiaryInfo>>()
		{
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_DIARY_INFO_GET, paramMap, res, listener, null);
	}

	/**
	 * 当前登录用户所有子康最近的多媒体日记信息（图片类）
	 */
	public int requestDiaryLatestPhotoList()
	{
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener()
		{
			@Override
			public void afterResponse(int requestId, int resultCode, Object restObject, Bundle reqData)
			{
				if (resultCode == 0)
				{
					@SuppressWarnings("unchecked")
					ListRes<MultimediaInfo> res = (ListRes<MultimediaInfo>) restObject;
					if (res != null)
					{
						// The photo list is replaced wholesale on each successful response.
						mediaInfoPhotoList = res.getList();
					}
				}
			}

			@Override
			public void onResponse(int requestId, int resultCode, Object restObject)
			{
			}
		};

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Uses getMyUserInfo; if that is null or its id is empty, the request goes out with no
		// userId parameter.
		UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
		if (userInfo != null)
		{
			String userId = userInfo.getUserId();
			if (!TextUtils.isEmpty(userId))
			{
				paramMap.put("userId", userId);
			}
		}

		Type res = new TypeToken<ListRes<MultimediaInfo>>()
		{
		}.getType();
		return mRPCClient.runGet(CommonAPI.API_DIARY_USER_PHOTO_SHOW, paramMap, res, listener, null);
	}
}
