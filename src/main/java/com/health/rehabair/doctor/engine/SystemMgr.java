/*
 * Issues system-level requests: checking for a newer app version and reporting an app launch.
 * checkVersion posts the platform and the current version. On a successful reply outside the
 * launcher flow, it hands the update flag, description and URL to UpdateManager. getAppLaunchCount
 * sends a GET and ignores the reply.
 */
package com.health.rehabair.doctor.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.client.common.utils.UpdateManager;
import com.health.rehabair.doctor.utils.Utils;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.constant.SysConsts;
import com.jalvofen.health.core.domain.system.AppVersionInfo;

/**
 * 系统管理类.
 * 
 * <p>
 * 该类用于包含所有与系统相关的请求.
 */
public class SystemMgr extends BaseMgr {
	public SystemMgr() {
		super("SystemMgr");
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void unInit() {
		super.unInit();
	}

	public int checkVersion(final Context context, final boolean isLauncher) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {

			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {
				if (errorCode == ErrorCode.OK) {
					// When called from the launcher the reply is ignored; otherwise res.getInfo()
					// must be non-null.
					if (!isLauncher) {
						@SuppressWarnings("unchecked")
						InfoRes<AppVersionInfo> res = (InfoRes<AppVersionInfo>) resObj;
						// A missing update flag is treated as 0, which, like 1, triggers nothing.
						Integer mUpdateFlag = res.getInfo().getUpdateFlag() == null ? 0
								: res.getInfo().getUpdateFlag();
						String mDescr = res.getInfo().getDescr();
						String mUpdateUrl = res.getInfo().getUpdateUrl();
						if (mUpdateFlag == 0 || mUpdateFlag == 1) {
						} else if (mUpdateFlag == UpdateManager.FLAG_OPTIONAL) {
							UpdateManager mUpdateManager = new UpdateManager(
									context);
							mUpdateManager.checkUpdateInfo(mUpdateFlag,
									mDescr, mUpdateUrl);
						} else if (mUpdateFlag == UpdateManager.FLAG_FORCE) {
							UpdateManager mUpdateManager = new UpdateManager(
									context);
							mUpdateManager.checkUpdateInfo(mUpdateFlag,
									mDescr, mUpdateUrl);
						}
					}
				}
			}

		};

		// The request body names the Android platform and the installed version read by
		// Utils.getVersion.
		AppVersionInfo appVersionInfo = new AppVersionInfo();
		appVersionInfo.setPlatform(SysConsts.ClientOSEnum.ANDROID.getValue());
		appVersionInfo.setVersion(Utils.getVersion(context));

		return mRPCClient.runPost("/system/app/version/newest/get", null,
				appVersionInfo, new TypeToken<InfoRes<AppVersionInfo>>() {
				}.getType(), listener);
	}

	public int getAppLaunchCount() {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {

			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {

			}

		};
		// Returns runGet's result rather than a count; the reply is parsed as BaseRes and
		// discarded.
		return mRPCClient.runGet("/system/app/launch/add", null,
				BaseRes.class, listener, null);
	}
}
