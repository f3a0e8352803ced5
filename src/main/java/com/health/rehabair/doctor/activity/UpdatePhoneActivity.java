/*
 * Lets the doctor replace the bound phone number by verifying a code sent to the new number. Two
 * text watchers keep the number at most 11 characters and the code at most 4, and they enable or
 * grey out the two buttons. The get-code button's tag marks a running 60-second countdown driven
 * by mHandler, so the number watcher does not re-enable the button meanwhile. The change request
 * goes to the user manager, and its result returns as a "/doctor/phone/update" message; on success
 * the app logs out unless it is already logged out.
 */
package com.health.rehabair.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.Utils;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.system.PhoneParam;

/**
 * 绑定手机号码 获取验证码 页面
 * 
 */
public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mRlChoseCountry;
	private TextView mTVChoseCountryNum;
	private TextView mTVChoseCountryName;
	private Context mContext;
	private TextView mTVCurrentPhone;
	private EditText mNumber;
	private EditText mCode;
	private TextView mGetCode;

	private TextView mChangePhone;
	/**
	 * Request code that onActivityResult expects for a country pick. The result extras
	 * "countryName" and "countryNumber" fill the two country labels.
	 */
	public static final int REQUEST_CODE_TO_COUNTRY_CODE = 1000;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		initViews();
	}

	private void initViews() {
		mContext = this;
		mRlChoseCountry = (LinearLayout) findViewById(R.id.rl_chose_country);
		mRlChoseCountry.setOnClickListener(this);
		mTVChoseCountryNum = (TextView) findViewById(R.id.tv_chose_country_num);
		mTVChoseCountryName = (TextView) findViewById(R.id.tv_chose_country_name);
		// Starts with the China country code label, whose text onClick passes to the code check.
		mTVChoseCountryNum.setText(R.string.country_code_china);
		TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.change_phone);
		titleBar.setLeftTool(TitleBar.TOOL_BACK);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View view) {
				finish();
			}
		});
		mTVCurrentPhone = (TextView) findViewById(R.id.current_phone);
		mNumber = (EditText)findViewById(R.id.et_number);
		mGetCode = (TextView) findViewById(R.id.btn_getcode);
		mGetCode.setOnClickListener(this);
		mCode = (EditText) findViewById(R.id.et_code);
		mChangePhone = (TextView) findViewById(R.id.btn_changephone);
		mChangePhone.setOnClickListener(this);
		DoctorInfo userInfo = MyEngine.singleton().getConfig().getDoctorInfo();
		mTVCurrentPhone.setText(mContext.getString(R.string.you_current_number)+ userInfo.getPhone());
		mNumber.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mNumber.getSelectionStart();
				editEnd = mNumber.getSelectionEnd();
				// Trims input over 11 characters by deleting the character just before the cursor,
				// which is the one just typed. setText then re-enters this watcher with the
				// shortened text.
				if (s.length() > 11) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editEnd;
					mNumber.setText(s);
					mNumber.setSelection(tempSelection);
				}
				// Any length other than 11 greys out and disables both buttons. At exactly 11,
				// only the get-code button is re-enabled, and only when no countdown tag is set;
				// the change button is left to the code watcher.
				if (s.length() != 11) {// 判断输入的位数
					mGetCode.setBackgroundResource(R.drawable.login_gray_bg);
					mGetCode.setClickable(false);
					mChangePhone.setBackgroundResource(R.drawable.login_gray_bg);
					mChangePhone.setClickable(false);
				} else {
					if(mGetCode.getTag()==null){
						mGetCode.setBackgroundResource(R.drawable.login_blue_bg);
						mGetCode.setClickable(true);
					}
				}
			}
		});
		mCode.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mCode.getSelectionStart();
				editEnd = mCode.getSelectionEnd();
				// Same trimming as the number field, capped at 4 characters.
				if (s.length() > 4) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editEnd;
					mCode.setText(s);
					mCode.setSelection(tempSelection);
				}
				// The change button is enabled only on the code having 4 characters. The number is
				// checked again only on click, through Utils.isVaildPhonum.
				if (s.length() != 4) {// 判断输入的位数
					mChangePhone.setBackgroundResource(R.drawable.login_gray_bg);
					mChangePhone.setClickable(false);
				} else {
					mChangePhone.setBackgroundResource(R.drawable.login_blue_bg);
					mChangePhone.setClickable(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		String countryNum = mTVChoseCountryNum.getText().toString().trim();
		switch (v.getId()) {
			case R.id.rl_chose_country:// 输入新手机号的国家
				break;
			case R.id.btn_getcode://获取验证码
				// Starts the countdown: the first message arrives after one second carrying 60.
				// The tag keeps the number watcher from re-enabling the button until the countdown
				// ends.
				Message message = Message.obtain();
				message.arg1 = 60;
				mHandler.sendMessageDelayed(message, 1000);
				mGetCode.setBackgroundResource(R.drawable.login_gray_bg);
				mGetCode.setClickable(false);
				mGetCode.setTag(1);
				getCheckPhone(countryNum, mNumber.getText().toString());
				break;
			case R.id.btn_changephone://点击完成按钮
				// The wait dialog opens before validation, so the invalid-phone branch must hide
				// it again.
				showWaitDialog();
				PhoneParam param = new PhoneParam();
				String phone = mNumber.getText().toString().trim();
				if(!Utils.isVaildPhonum(phone)){
					Constant.showTipInfo(this, R.string.str_invalid_phone);
					hideWaitDialog();
					return;
				}
				param.setUid(String.valueOf(MyEngine.singleton().getConfig().getUID()));
				param.setPhone(phone);
				// The zone code sent is fixed at "86", whatever country label is shown.
				param.setZoneCode("86");
				param.setCheckCode(mCode.getText().toString());
				MyEngine.singleton().getUserMgr().changePhone(param);
				break;

		}
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message shows its seconds and posts another one second later with one less, so
			// 60 counts down to 0 in about 61 seconds. At 0 the label resets and the tag is
			// cleared. The button is then enabled only if the number field has text.
			if (msg.arg1 == 0) {
				if(!TextUtils.isEmpty(mNumber.getText().toString())){
					mGetCode.setBackgroundResource(R.drawable.login_blue_bg);
					mGetCode.setClickable(true);
				}else{
					mGetCode.setBackgroundResource(R.drawable.login_gray_bg);
					mGetCode.setClickable(false);
				}
				mGetCode.setText(R.string.verification);
				mGetCode.setTag(null);
			} else {
				mGetCode.setText(msg.arg1 + "s");
				Message message = Message.obtain();
				message.arg1 = msg.arg1 - 1;
				mHandler.sendMessageDelayed(message, 1000);
			}

		}

	};
	private void getCheckPhone(String countryNum, String phoneNumber) {
		MyEngine.singleton().getUserMgr().check(countryNum, phoneNumber);
	}

	@Override
	protected void onDestroy() {
		// Drops queued countdown messages so the handler stops touching views once the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_TO_COUNTRY_CODE) {// 选择国家or地区
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String countryName = bundle.getString("countryName");
				String countryNumber = bundle.getString("countryNumber");
				mTVChoseCountryNum.setText(countryNumber);
				mTVChoseCountryName.setText(countryName);
			}
		}
	}

	@Override
	public void onRegisterMsgReceiver() {
		super.onRegisterMsgReceiver();
		registerMsgReceiver("/doctor/phone/update", new BaseMsgLooper.OnMsgListener(){
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (isMsgOK(msg)) {
					Constant.showTipInfo(mContext, R.string.change_success);
					// A successful change is followed by a logout through the user manager, unless
					// the config already records a logout.
					if(!MyEngine.singleton().getConfig().isLogout()){
						MyEngine.singleton().getUserMgr().logout();
					}
				} else if(isMsgError(msg)) {
					BaseRes res = (BaseRes) msg.obj;
					res.getStatus();
					Constant.showTipInfo(mContext, R.string.change_fail);
				}

			}
		});
	}
}
