/*
 * Lists upcoming booking plans for the patient passed in the "user_info" intent extra, building
 * one appointment row per SchedulePlan held in the appointment manager's cache. init fills the
 * list only when that patient has a non-empty user id, and a successful "/booking/user/day/show"
 * message rebuilds it from the cache. A Handler can keep a per-second counter on one row by
 * re-posting itself.
 */
package com.health.rehabair.doctor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.DoctorMgr;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.health.rehabair.doctor.view.MainListItemView;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RecentHomeworkActivity extends BaseListActivity {
	private UserInfo mUserInfo;
	private String mUserId;
	private DoctorMgr mDoctorMgr;
	private TaskAdapter mTaskAdapter;
	public static final int TYPE_APPOINT = 0;
	/**
	 * Row index and starting count of the last started counter; they are kept but never read back.
	 */
	long countTime;
	int timerPos;
	/**
	 * Increments on every post, so each counter message carries a new what value.
	 */
	private int msgWhat = 0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_homework);
		init();
	}

	public void init() {
		initTitle("将来作业");
		initView();
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
		if (mUserInfo != null) {
			mUserId = mUserInfo.getUserId();
			// With an empty user id the list is never built and only a debug log is written.
			if (!TextUtils.isEmpty(mUserId)) {
				updateList();
				initData();
			} else {
				Log.d("RecentHomework mUserId", String.valueOf(mUserId));
			}
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.list);
		mProgress = findViewById(R.id.progress);
		mProgress.setVisibility(View.GONE);
		mEmpty = findViewById(R.id.empty);
	}

	/**
	 * Runs after updateList; a non-empty cache rebuilds the list again and marks loading finished,
	 * otherwise tv_empty_data becomes the list's empty view.
	 */
	private void initData() {
		List<SchedulePlan> bookingPlanInfoListCache = BaseEngine.singleton().getAppointMgr().getBookingPlanInfoListCache();
		if (bookingPlanInfoListCache != null && !bookingPlanInfoListCache.isEmpty()) {
			updateList();
			setState(BaseConstant.GET_FINISH, false, false);
			return;
		} else{
			mListView.setEmptyView(findViewById(R.id.tv_empty_data));
		}

	}

	private void updateList() {
		List<SchedulePlan> bookingPlanInfoListCache = MyEngine.singleton().getAppointMgr().getBookingPlanInfoListCache();
		List<BaseItem> list = new ArrayList<BaseItem>();
		if (bookingPlanInfoListCache != null && bookingPlanInfoListCache.size() > 0) {
			// Rows are built only when the first cached plan is non-null; otherwise the list is
			// emptied.
			if (bookingPlanInfoListCache.get(0) != null) {
				for (int i = 0; i < bookingPlanInfoListCache.size(); i++) {
					SchedulePlan bookingPlanInfo = bookingPlanInfoListCache.get(i);
					list.add(new AppointPlanInfoItem(bookingPlanInfo, TYPE_APPOINT));
				}
			}
		}
		mItems = list;
		// The adapter reads mItems directly, so replacing the list and notifying is enough after
		// the first call creates it.
		if (mTaskAdapter == null) {
			mTaskAdapter = new TaskAdapter(this);
			mListView.setAdapter(mTaskAdapter);
		} else {
			mTaskAdapter.notifyDataSetChanged();
		}
		if (mItems != null && mItems.size() > 0) {
			setEmptyVisible(false, false);
		} else {
			setEmptyVisible(false, false);
		}
	}

	/**
	 * arg1 carries the count to show and arg2 the row index: startTimer(2, 5) shows 5 on row 2 at
	 * once, then 6 a second later, then 7, and so on.
	 */
	private void startTimer(int id, long time) {
		Message msg = Message.obtain();
		msg.arg1 = (int) time;
		msg.arg2 = id;
		msg.what = msgWhat++;
		mHandler.sendMessage(msg);

		timerPos = id;
		countTime = time;
	}

	// 每秒将对应条目的计数加一并刷新列表
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int id = msg.arg2;
			// The row index in arg2 must still be inside mItems, and that row must be an
			// AppointPlanInfoItem.
			if (mItems != null && mItems.size() > 0) {
				AppointPlanInfoItem appointInfoItem = (AppointPlanInfoItem) mItems.get(id);
				appointInfoItem.number = msg.arg1;
				mTaskAdapter.notifyDataSetChanged();
			}
			Message message = Message.obtain();
			message.arg1 = msg.arg1 + 1;
			message.arg2 = msg.arg2;

			// Before re-posting, queued messages with the current msgWhat are removed; that value
			// then tags the new message and is incremented.
			mHandler.removeMessages(msgWhat);
			message.what = msgWhat++;
			mHandler.sendMessageDelayed(message, 1000);
		}
	};

	@Override
	protected String getLocalCacheDir() {
		// No local cache directory is used, and image and avatar callbacks do nothing because rows
		// are drawn by MainListItemView.
		return null;
	}

	@Override
	protected void onImageLoaded(View v, int position, String url, int state, Bitmap bitmap) {
	}

	@Override
	protected void onAvatarLoaded(View v, int position, String url, Bitmap bitmap) {

	}

	class TaskAdapter extends BaseAdapter {
		private Context mContext;

		public TaskAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			if (mItems == null) {
				return 0;
			}
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions or a null list give null, which makes getView return null.
			if (mItems != null && position >= 0 && position < mItems.size()) {
				return mItems.get(position);
			}
			return null;
		}

		@Override
		public int getItemViewType(int position) {
			BaseItem item = (BaseItem) getItem(position);
			return item.type;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types are declared, but only TYPE_APPOINT rows get an inflated layout.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BaseItem item = (BaseItem) getItem(position);
			if (item == null) {
				return null;
			}

			// Recycled views are reused as they are; only a new view is inflated from
			// main_list_item_appoint.
			if (convertView == null) {
				if (item.type == TYPE_APPOINT) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_item_appoint, parent, false);
				}
			}
			AppointPlanInfoItem item2 = (AppointPlanInfoItem) item;

			if (item.type == TYPE_APPOINT) {
				MainListItemView view = (MainListItemView) convertView;
				view.setInfo(item2, position);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

	}

	@Override
	protected int getMoreType() {
		return 0;
	}

	@Override
	public void onRegisterMsgReceiver() {
		super.onRegisterMsgReceiver();
		
		// Each successful day-booking reply rebuilds the rows from the current cache.
		registerMsgReceiver("/booking/user/day/show", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				if (BaseActivity.isMsgOK(msg)) {
					updateList();
				}
			}
		});

	}

}
