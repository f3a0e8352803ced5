/*
 * Receives callbacks from the WeChat SDK. onCreate builds an IWXAPI for the app id and passes it
 * the launching intent, and the SDK then calls onReq or onResp on this activity. onResp turns the
 * result code into a share message, shows it, and closes the screen.
 */
package com.health.rehabair.doctor.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.utils.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * <p>Description: 微信回调页</p>
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String appid = Constant.APPID_WECHAT;
		Toast.makeText(this, appid, Toast.LENGTH_SHORT).show();
		mApi = WXAPIFactory.createWXAPI(this, appid, false);
		// This activity is the event handler, so the SDK delivers the parsed request or response
		// from this intent to onReq or onResp.
		mApi.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		// Success and cancel use string resources, and a banned result gets a fixed message about
		// key and signature.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = getString(R.string.str_share_success);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = getString(R.string.str_share_cancel);
			break;
		case BaseResp.ErrCode.ERR_BAN:
			result = "错误原因: \n  1.申请key不正确\n2.可能签名不正确";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			break;
		default:
			Log.d("WXEntryActivity", "");
			break;
		}
		BaseConstant.showTipInfo(this, result);
		// Finishing here closes this callback screen once the result has been shown.
		WXEntryActivity.this.finish();
	}

}
