/*
 * Holds one process-wide engine that builds and hands out the app's shared services: a message
 * looper, a database helper, an HTTP command, an image loader and one manager per feature.
 * singleton creates the instance lazily, and init must then be called with a Context to build the
 * services; every getter returns null until init has run. doAuth sends the device's identifiers to
 * the token endpoint through the shared HttpCommand. On success it stores the returned token in
 * the config, which isAuth later checks.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.BaseDatabaseHelper;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.device.DeviceInfo;

import java.lang.reflect.Type;

/**
 * 客户端全局环境定义，包括各管理器、配置信息和缓存等
 *
 */
public class BaseEngine {
	private static final String TAG = BaseEngine.class.getName();
	/**
	 * Shared instance, created by singleton and cleared by releaseSingletion; a fresh instance
	 * built after a release has all services null until init runs on it again.
	 */
	protected static BaseEngine sEngine;
	
	protected Context mContext;
	protected BaseConfig mConfig;
	
	private BaseMsgLooper mMsgLooper;
	
	private HttpCommand mHttpCommand;

    private BaseDatabaseHelper mBaseDatabaseHelper;

    private ImageLoader mImageLoader;

	private SystemMgr mSystemMgr;
	private AppointMgr mAppointMgr;
	private AppointMgrNew mAppointMgrNew;
	private UploadMgr mUploadMgr;
	private WorkspaceMgr mWorkspaceMgr;
	private DiaryMgr mDiaryMgr;
	private DiagnosisMgr mDiagnosisMgr;
	private SummaryMgr mSummaryMgr;
	private TaskMgr mTaskMgr;
	private RiskMgr mRiskMgr;
	private RehabProgressMgr mRehabProgressMgr;
	private RehabTargetMgr mRehabTargetMgr;
	private RehabSchemeMgr mRehabSchemeMgr;
	private RehabPackageMgr mRehabPackageMgr;
	private PrescriptionMgr mPrescriptionMgr;
    private DayBillMgr mDayBillMgr;

    /** 获取单例模式的全局环境，若没有实例则创建一个 */
	public static BaseEngine singleton() {
		if(sEngine == null) {
			sEngine = new BaseEngine();
		}
		
		return sEngine;
	}
	
	/**
	 * Only clears the static reference; the old instance and its managers are not uninitialised,
	 * and code still holding that instance keeps using it.
	 */
	public static void releaseSingletion() {
		sEngine = null;
	}
	
	/** 客户端全局环境初始化 */
	public void init(Context context) throws IllegalArgumentException {
		// Stored first because every service built below receives this same context.
		mContext = context;

		mMsgLooper = new BaseMsgLooper();
        mBaseDatabaseHelper = new BaseDatabaseHelper(mContext);

        // HttpCommand is constructed with a null argument and only then given the context; doAuth
        // sends its token request through this instance.
        mHttpCommand = new HttpCommand(null);
        mHttpCommand.init(mContext);

        mImageLoader = new ImageLoader();

		// Each manager is constructed and then given the context through init, in this fixed
		// order, so a manager's getter returns null until its pair of lines here has run.
		mSystemMgr = new SystemMgr();
		mSystemMgr.init(mContext);

        mAppointMgr = new AppointMgr();
		mAppointMgr.init(mContext);

        mAppointMgrNew = new AppointMgrNew();
        mAppointMgrNew.init(mContext);
		mUploadMgr = new UploadMgr();
		mUploadMgr.init(mContext);

		mWorkspaceMgr = new WorkspaceMgr();
		mWorkspaceMgr.init(mContext);

		mDiaryMgr = new DiaryMgr();
		mDiaryMgr.init(mContext);

		mDiagnosisMgr = new DiagnosisMgr();
		mDiagnosisMgr.init(mContext);

		mSummaryMgr = new SummaryMgr();
		mSummaryMgr.init(mContext);

		mTaskMgr = new TaskMgr();
		mTaskMgr.init(mContext);

		mRiskMgr = new RiskMgr();
		mRiskMgr.init(mContext);

		mRehabPackageMgr = new RehabPackageMgr();
		mRehabPackageMgr.init(mContext);

		mRehabProgressMgr = new RehabProgressMgr();
		mRehabProgressMgr.init(mContext);

		mRehabTargetMgr = new RehabTargetMgr();
		mRehabTargetMgr.init(mContext);

		mRehabSchemeMgr = new RehabSchemeMgr();
		mRehabSchemeMgr.init(mContext);

		mPrescriptionMgr = new PrescriptionMgr();
		mPrescriptionMgr.init(mContext);

        mDayBillMgr = new DayBillMgr();
        mDayBillMgr.init(mContext);
	}
	
	public BaseMsgLooper getMsgLooper() {
		return mMsgLooper;
	}
	
	public HttpCommand getHttpCommand() {
		return mHttpCommand;
	}
	
	public BaseConfig getConfig() {
		return mConfig;
	}

    public BaseDatabaseHelper getBaseDatabaseHelper() {
        return mBaseDatabaseHelper;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

	public SystemMgr getSystemMgr() {
		return mSystemMgr;
	}

    public AppointMgr getAppointMgr() {
		return mAppointMgr;
	}

    public AppointMgrNew getAppointMgrNew() {
        return mAppointMgrNew;
    }

	public UploadMgr getUploadMgr() {
		return mUploadMgr;
	}

    public WorkspaceMgr getWorkspaceMgr() {
		return mWorkspaceMgr;
	}

	public DiaryMgr getDiaryMgr() {
		return mDiaryMgr;
	}

	public DiagnosisMgr getDiagnosisMgr() {
		return mDiagnosisMgr;
	}

	public SummaryMgr getSummaryMgr() {
		return mSummaryMgr;
	}

	public TaskMgr getTaskMgr() {
		return mTaskMgr;
	}

	public RiskMgr getRiskMgr() {
		return mRiskMgr;
	}

	public RehabProgressMgr getRehabProgressMgr() {
		return mRehabProgressMgr;
	}

	public RehabTargetMgr getRehabTargetMgr() {
		return mRehabTargetMgr;
	}

	public RehabSchemeMgr getRehabSchemeMgr() {
		return mRehabSchemeMgr;
	}

	public RehabPackageMgr getRehabPackageMgr() {
		return mRehabPackageMgr;
	}

	public PrescriptionMgr getPrescriptionMgr() {
		return mPrescriptionMgr;
	}

    public DayBillMgr getDayBillMgr() {
        return mDayBillMgr;
    }

	/**
	 * Non-zero while a token request is pending, holding the id runPost returned; zero means none
	 * is pending.
	 */
	private int mAuthRequestId = 0;
	private boolean mAuthDone = false;
	
	/**
	 * Depends only on a non-empty token in the config, not on mAuthDone, so a token already stored
	 * in the config counts even if doAuth never ran in this process.
	 */
	public boolean isAuth() {
		return (!TextUtils.isEmpty(getConfig().getToken()));
	}
	
	public void setAuthDone(boolean done) {
		mAuthDone = done;
	}
	
	public boolean isAuthDone() {
		return mAuthDone;
	}
	
	public void resetAuthDone() {
		mAuthDone = false;
	}
	
	/** 以设备信息请求访问令牌 */
	public int doAuth() {
		// While a request is pending, repeat calls return its id instead of sending another; e.g.
		// if the first call returned 7, a second call before the response also returns 7.
		if(mAuthRequestId != 0) {
			return mAuthRequestId;
		}
		
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int requestId, int code, Object response, Bundle args) {
				// Auth is marked done and the token saved only for code 0 with a non-null
				// response; any other outcome leaves both the flag and the stored token unchanged.
				if(code == 0) {
					InfoRes<String> infoRes = (InfoRes<String>) response;
					if(infoRes != null) {
						BaseEngine.this.setAuthDone(true);
						String token = infoRes.getInfo();
						BaseEngine.this.getConfig().setToken(token);
					}
				}
				
				// Cleared on every outcome, so after a failure the next doAuth call sends a new
				// request.
				mAuthRequestId = 0;
			}

			// Left empty; all handling is in afterResponse.
			@Override
			public void onResponse(int requestId, int code, Object response) {}
		};
		
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setImei(Utils.getIMEI(mContext));
		deviceInfo.setMac(Utils.getMacAddress(mContext));
		deviceInfo.setImsi(Utils.getIMSI(mContext));
		deviceInfo.setUuid(Utils.getDeviceUuid());
		deviceInfo.setModel(Build.MODEL);
		deviceInfo.setOs(Integer.decode("2"));
        deviceInfo.setOsversion(Build.VERSION.RELEASE);
        
		// Index 0 is used as the width and index 1 as the height.
		int[] resolution = Utils.getDeviceResolution(mContext);
		deviceInfo.setResolutionw(resolution[0]);
		deviceInfo.setResolutionh(resolution[1]);
		
		// Must come after every field above is set, because it reads them back from deviceInfo.
		setHideParams(deviceInfo);
		
		// The TypeToken keeps the generic type, so the response is parsed as InfoRes<String>,
		// matching the cast in the listener.
		Type type = new TypeToken<InfoRes<String>>() {
			}.getType();
		
		// No query params are passed; deviceInfo is sent as the request body.
		mAuthRequestId = mHttpCommand.runPost(CommonAPI.API_OAUTH_TOKEN_GET, null, deviceInfo, type, listener);
		
		return mAuthRequestId;
	}
	
	/**
	 * Concatenates, with no separators, the resolution height, IMEI, IMSI, MAC, UUID and model,
	 * skipping any that are null or empty; e.g. height 1920, IMEI "A", no IMSI, MAC "M" and
	 * nothing else gives "1920AM".
	 */
	private void setHideParams(DeviceInfo deviceInfo) {
	    String hideParams = "";
	    
	    if(deviceInfo.getResolutionh() != null) {
	        hideParams += deviceInfo.getResolutionh();
	    }
	    
	    if(!TextUtils.isEmpty(deviceInfo.getImei())) {
	        hideParams += deviceInfo.getImei();
	    }
	    
	    if(!TextUtils.isEmpty(deviceInfo.getImsi())) {
	        hideParams += deviceInfo.getImsi();
	    }
	    
	    if(!TextUtils.isEmpty(deviceInfo.getMac())) {
	        hideParams += deviceInfo.getMac();
	    }
	    
	    if(!TextUtils.isEmpty(deviceInfo.getUuid())) {
	        hideParams += deviceInfo.getUuid();
	    }
	    
	    if(!TextUtils.isEmpty(deviceInfo.getModel())) {
            hideParams += deviceInfo.getModel();
        }

	    // Written through singleton() rather than this, which is the same config only when this
	    // engine is the singleton instance.
	    BaseEngine.singleton().getConfig().setHideParams(hideParams);
	}
	
	/**
	 * Only the prescription manager's data is deleted here; the other managers are not touched.
	 */
	public void deleteAllDB(){
        mPrescriptionMgr.deleteAll();
    }

}
