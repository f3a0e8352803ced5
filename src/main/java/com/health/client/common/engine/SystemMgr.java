/*
 * Asks the server whether a newer app version exists and reports app launches. checkVersion posts
 * the platform and the installed version, and on success first stores the current time as the last
 * update check in the engine config. When the call is not from the launcher, it then reads the
 * update flag from the reply and may start UpdateManager with an optional or forced update.
 * systemAppUseingOpen sends a GET with no parameters and ignores the reply.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.HttpCommand.OnResponseListener;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.constant.SysConsts;
import com.open.hule.library.entity.AppUpdate;
import com.open.hule.library.utils.UpdateManager;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.system.AppVersionInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemMgr extends BaseMgr {

	public SystemMgr() {
		super("SystemMgr");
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
	 * 获取app升级信息
	 */
	public int checkVersion(final Context context,final boolean isLauncher) {
		// isLauncher and context are captured by this listener, which is why both parameters are
		// final.
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
				if (errCode == 0) {
					// Formats the current time as a 24-hour string with second precision; it is
					// stored before the isLauncher check, so checks made from the launcher also
					// count as a completed check.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
					String time = df.format(new Date());
					BaseEngine.singleton().getConfig().setCheckUpdateTime(time);
					// From the launcher, only the check time is recorded and no update dialog is
					// started.
					if (isLauncher) {
						return;
					}
					InfoRes<AppVersionInfo> response = (InfoRes<AppVersionInfo>) retObj;				
					Integer updateFlag = response.getInfo().getUpdateFlag();
					// A missing flag is treated as 0, which leads to the early return below.
					if (updateFlag == null) {
						updateFlag = 0;
					}
					String descr = response.getInfo().getDescr();
					String url = response.getInfo().getUpdateUrl();
					// Flags 0 and 1 start no update; 2 and 3 start one, and any other value, such
					// as 4, falls through both branches with nothing done.
					if (updateFlag == 1 || updateFlag == 0){
						return;
					}
					AppUpdate appUpdate;
					if (updateFlag == 2){
						appUpdate = new AppUpdate
										.Builder()
										.newVersionUrl(url)
										.updateInfo(descr)
										.isSilentMode(false)
										.build();
						UpdateManager updateManager = new UpdateManager();
						updateManager.startUpdate(context, appUpdate);
					} else if (updateFlag == 3){
						// Same build as flag 2 except for forceUpdate(1), which puts the library's
						// update into forced mode.
						appUpdate = new AppUpdate
							    		.Builder()
							    		.newVersionUrl(url)
							    		.updateInfo(descr)
							    		.isSilentMode(false)
							    		.forceUpdate(1)
							    		.build();
						UpdateManager updateManager = new UpdateManager();
						updateManager.startUpdate(context, appUpdate);
					}
				}
			}
		};

		// Request body: the Android platform value from SysConsts plus the version string read
		// from the installed app.
		AppVersionInfo appVersionInfo = new AppVersionInfo();
		appVersionInfo.setPlatform(SysConsts.ClientOSEnum.ANDROID.getValue());
		appVersionInfo.setVersion(Utils.getVersion(context));
		// TypeToken keeps the generic InfoRes<AppVersionInfo> type so the reply's info field
		// parses as AppVersionInfo.
		Type type = new TypeToken<InfoRes<AppVersionInfo>>() {
		}.getType();
		return mRPCClient.runPost(CommonAPI.API_SYSTEM_APP_VERSION_NEWEST_GET, null, appVersionInfo, type, listener);
	}

	/**
	 * 上报app启动
	 */
	public int systemAppUseingOpen() {

		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(int taskId, int errCode, Object retObj) {
			}

			@Override
			public void afterResponse(int taskId, int errCode, Object retObj, Bundle paramBundle) {
			}
		};

		// BaseRes is not generic, so its class object serves directly as the response type.
		Type type = BaseRes.class;

		// No parameters are sent, and the empty listener means the reply is not used.
		return mRPCClient.runGet(CommonAPI.API_SYSTEM_APP_LAUNCH_ADD, null, type, listener, null);
	}

}
