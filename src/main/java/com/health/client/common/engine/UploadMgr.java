package com.health.client.common.engine;

import android.content.Context;

/**
 * 上传管理器。Holds no state and sends no request of its own: OSS uploads go through UploadUtil
 * (token from CommonAPI.API_OSS_TOKEN_GET). BaseEngine only creates and initialises it.
 */
public class UploadMgr extends BaseMgr {

	protected UploadMgr() {
		super("UploadMgr");
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}
}
