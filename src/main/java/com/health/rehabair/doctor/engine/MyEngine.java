/*
 * Application-wide engine that owns the doctor client's managers and its database helper as one
 * shared instance created on demand. init must run before any getter returns a manager; it builds
 * each manager and initializes it with the same Context. The engine also holds a flag recording
 * whether token and authorization checks passed.
 */
package com.health.rehabair.doctor.engine;

import android.content.Context;

import com.health.client.common.engine.AppointMgr;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.TaskMgr;
import com.health.rehabair.doctor.engine.dao.MyDatabaseHelper;

public class MyEngine extends BaseEngine {
	private static final String TAG = MyEngine.class.getName();

	private UserMgr mUserMgr;
	private OccupyMgr mOccupyMgr;
	private DoctorMgr mDoctorMgr;
	private OrderMgr mOrderMgr;
	private HospitalMgr mHospitalMgr;
	private AppointMgr mAppointMgr;
	private TaskMgr mTaskMgr;
	/**
	 * Fully qualified because this package declares its own SystemMgr; the engine uses the common
	 * one.
	 */
	private com.health.client.common.engine.SystemMgr mSystemMgr;
	private MyDatabaseHelper mMyDatabaseHelper;

	// 是否通过令牌和授权的验证
	private boolean mAuthDone = false;

	/**
	 * 获取单件实例
	 */
	public static MyEngine singleton() {
		// Creates the instance on the first call; after releaseSingletion, the next call builds a
		// new instance that has not yet been initialized.
		if (sEngine == null) {
			sEngine = new MyEngine();
		}
		return (MyEngine) sEngine;
	}

	public static void releaseSingletion() {
		sEngine = null;
	}

	@Override
	public void init(Context context) throws IllegalArgumentException {
		// Base initialization runs first, then each manager is constructed and initialized in
		// turn; calling init again replaces every manager.
		super.init(context);

		this.mContext = context;
		this.mConfig = new Config(context);
		mMyDatabaseHelper = new MyDatabaseHelper(context);

		mUserMgr = new UserMgr();
		mUserMgr.init(context);

		mSystemMgr = new com.health.client.common.engine.SystemMgr();
		mSystemMgr.init(context);

		mAppointMgr = new AppointMgr();
		mAppointMgr.init(context);

		mOccupyMgr = new OccupyMgr();
		mOccupyMgr.init(context);

		mDoctorMgr = new DoctorMgr();
		mDoctorMgr.init(context);

		mOrderMgr = new OrderMgr();
		mOrderMgr.init(context);

		mHospitalMgr = new HospitalMgr();
		mHospitalMgr.init(context);

		mTaskMgr = new TaskMgr();
		mTaskMgr.init(context);
	}

	public MyDatabaseHelper getMyDatabaseHelper() {
		return mMyDatabaseHelper;
	}

	public UserMgr getUserMgr() {
		return mUserMgr;
	}

	public OccupyMgr getOccupyMgr() {
		return mOccupyMgr;
	}

	public DoctorMgr getDoctorMgr() {
		return mDoctorMgr;
	}

	public OrderMgr getOrderMgr() {
		return mOrderMgr;
	}

	public HospitalMgr getHospitalMgr() {
		return mHospitalMgr;
	}

	@Override
	public TaskMgr getTaskMgr() {
		return mTaskMgr;
	}

	@Override
	public void setAuthDone(boolean isAuthDone) {
		mAuthDone = isAuthDone;
	}

	@Override
	public boolean isAuthDone() {
		return mAuthDone;
	}

	@Override
	public void resetAuthDone() {
		mAuthDone = false;
	}

	@Override
	public void deleteAllDB() {
		// Only the user manager's stored data is deleted.
		mUserMgr.deleteAll();
	}
}
