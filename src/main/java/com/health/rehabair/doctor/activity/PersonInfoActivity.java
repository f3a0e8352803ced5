/*
 * Shows one patient's profile to the doctor and starts edits of single fields, sending each change
 * through the user manager's updateUserInfo. loadPersonInfo fills the text views from the user
 * held in the engine config, or from the "user_info" intent extra when the config has none, and
 * notifies an optional OnRefreshPersonUIListener. Text fields open EditTextActivity, while gender,
 * birth date and doctor choices go through dialogs or SelectDoctorActivity and show a wait dialog.
 * Replies on "/user/info/update" refresh the doctor's patient list, and "/user/signed/show" or
 * "/user/show" replies reload the view.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.client.common.view.BaseDialog;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, OnTabActivityResultListener {

	public static final int REQUEST_CODE = 1000;

	private TextView mTvScreenName, mTvGender, mTvBirth, mTvPatientType, mTvPhone, mTvPatientNum, mTvBedIdNum,
			mTvWallaDoctor, mTvAddress, mTvCurativeCount, mTvComplain, mTvIdType, mTvProfession, mTvRemark;
	private UserInfo mUserInfo;
	/**
	 * Read once when the activity object is built; the update reply handler uses it to re-request
	 * this doctor's patient list.
	 */
	String doctorID = MyEngine.singleton().getConfig().getDoctorID();
	private ArrayList<Object> mDepDoctorItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		init();
	}

	public void init() {
		mTvScreenName = (TextView) findViewById(R.id.tv_screen_name);
		mTvGender = (TextView) findViewById(R.id.tv_gender);
		mTvBirth = (TextView) findViewById(R.id.tv_birth_date);
		mTvPatientType = (TextView) findViewById(R.id.tv_patient_type);
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mTvPatientNum = (TextView) findViewById(R.id.tv_patient_number);
		mTvBedIdNum = (TextView) findViewById(R.id.tv_bed_id_number);
		mTvWallaDoctor = (TextView) findViewById(R.id.tv_walla_doctor);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mTvCurativeCount = (TextView) findViewById(R.id.tv_curative_count);
		mTvComplain = (TextView) findViewById(R.id.tv_complain_of);
		mTvRemark = (TextView) findViewById(R.id.tv_remark);

		findViewById(R.id.view_name).setOnClickListener(this);
		findViewById(R.id.view_gender).setOnClickListener(this);
		findViewById(R.id.view_phone).setOnClickListener(this);
		findViewById(R.id.view_patient_number).setOnClickListener(this);
		findViewById(R.id.view_birth_date_title).setOnClickListener(this);
		findViewById(R.id.view_patient_type_title).setOnClickListener(this);
		findViewById(R.id.view_bed_id).setOnClickListener(this);
		findViewById(R.id.view_walla_doctor).setOnClickListener(this);
		findViewById(R.id.view_address).setOnClickListener(this);
		findViewById(R.id.view_curative_count).setOnClickListener(this);
		findViewById(R.id.view_complain_of).setOnClickListener(this);
		findViewById(R.id.view_remark).setOnClickListener(this);
		
		loadPersonInfo();
	}
	
	/**
	 * Runs from init and again after each successful show reply, so every step sets its view
	 * explicitly rather than relying on layout defaults.
	 */
	private void loadPersonInfo(){
		mUserInfo = MyEngine.singleton().getConfig().getUserInfo();
		Intent data = getIntent();
		if (mUserInfo == null) {
			mUserInfo = (UserInfo) data.getSerializableExtra("user_info");
		}
		
		// The listener receives the user before the views below are filled, and again on every
		// reload.
		if(mPersonUIListener!=null){
			mPersonUIListener.onRefreshUI(mUserInfo);
		}

		if (!TextUtils.isEmpty(mUserInfo.getName())) {
			mTvScreenName.setText(mUserInfo.getName());
		} else {
			mTvScreenName.setText("");
		}
		// A null gender is treated as 0, which shows the unknown label; 1 and 2 match the codes
		// sent by showGenderChooseDlg.
		int gender = 0;
		if (mUserInfo.getGender() != null) {
			gender = mUserInfo.getGender();
		}
		if (gender == 1) {
			mTvGender.setText(R.string.str_gender_male);
		} else if (gender == 2) {
			mTvGender.setText(R.string.str_gender_female);
		} else {
			mTvGender.setText(R.string.str_gender_unknow);
		}

		if (!TextUtils.isEmpty(mUserInfo.getBirthday())) {
			mTvBirth.setText(mUserInfo.getBirthday());
		} else {
			mTvBirth.setText("");
		}

		Integer type = mUserInfo.getType();
		// When type is null the label is left untouched, so it keeps any earlier text.
		if (type != null) {
			if (type == 1) {
				mTvPatientType.setText("住院");
			} else if (type == 2) {
				mTvPatientType.setText("门诊");
			} else {
				mTvPatientType.setText("");
			}
		}
		if (!TextUtils.isEmpty(mUserInfo.getAddress())) {
			mTvAddress.setText(mUserInfo.getAddress());
		} else {
			mTvAddress.setText("");
		}
		Integer cureMaxAmount = mUserInfo.getCureMaxAmount();
		// The stored amount is divided by 15 with integer division: 45 shows "3U", 20 shows "1U",
		// 10 shows "0U"; null or non-positive values show nothing.
		if (cureMaxAmount != null && cureMaxAmount > 0) {
			mTvCurativeCount.setText(cureMaxAmount / 15 + "U");
		} else {
			mTvCurativeCount.setText("");
		}

		String phone = mUserInfo.getPhone();
		if (!TextUtils.isEmpty(phone)) {
			mTvPhone.setText(phone);
			mTvPhone.setTextColor(Color.parseColor("#b1b1b1"));
		} else {
			mTvPhone.setText("");
		}

		if (!TextUtils.isEmpty(mUserInfo.getUid())) {
			mTvPatientNum.setText(mUserInfo.getUid());
			mTvPatientNum.setTextColor(Color.parseColor("#b1b1b1"));
		} else {
			mTvPatientNum.setText("");
		}

		if (!TextUtils.isEmpty(mUserInfo.getBedNum())) {
			mTvBedIdNum.setText(mUserInfo.getBedNum());
			mTvBedIdNum.setTextColor(Color.parseColor("#b1b1b1"));
		} else {
			mTvBedIdNum.setText("");
		}
		String did = mUserInfo.getDoctorId();
		if (!TextUtils.isEmpty(did)) {
			// If the assigned doctor is the signed-in doctor, the name stored on the user is used;
			// otherwise the name comes from the local doctor table, and the label is left
			// unchanged when that lookup finds nothing.
			if (did.equals(MyEngine.singleton().getConfig().getDoctorID())) {
				mTvWallaDoctor.setText(mUserInfo.getDoctorName());
			} else {
				DoctorInfo queryByDid = DoctorDao.getInstance().queryByDid(new String[] { did });
				if (queryByDid != null) {
					mTvWallaDoctor.setText(queryByDid.getName());
				}
			}
		} else {
			mTvWallaDoctor.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.view_name: // 输入姓名
			// The editor gets an edit type and the current text; types 4, 6 and 7 below are passed
			// as bare numbers.
			intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("type", Constant.EditType.TYPE_NAME);
			intent.putExtra("data", mTvScreenName.getText().toString());
			startActivity(intent);
			break;
		case R.id.view_gender: // 输入性别
			showGenderChooseDlg();
			break;
		case R.id.view_birth_date_title: // 输入出生日期
			showBirthChooseDlg();
			break;
		case R.id.view_patient_type_title: // 输入病人类型(门诊、住院)
			break;
		case R.id.view_phone: // 输入电话
			break;
		case R.id.view_patient_number:// 输入病历号
			break;
		case R.id.view_bed_id: // 输入床位号
			break;
		case R.id.view_walla_doctor: // 输入责任医生
			intent = new Intent(this, SelectDoctorActivity.class);
			// Started through the parent activity, so the result goes to the parent;
			// onTabActivityResult handles REQUEST_CODE results delivered through
			// OnTabActivityResultListener.
			getParent().startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.view_address: // 输入联系地址
			intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("data", mTvAddress.getText().toString());
			startActivity(intent);
			break;
		case R.id.view_curative_count: // 输入治疗量
			intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("type", 7);
			intent.putExtra("data", mTvCurativeCount.getText().toString());
			startActivity(intent);
			break;
		case R.id.view_complain_of: // 主要诉求

			break;
		case R.id.view_remark: // 病历备注
			intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("data", mTvRemark.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showPatientTypeChooseDlg() {
		BaseDialog.showListDialog(this, "患者类型",
				new String[] { getResources().getString(R.string.in_patient), getResources().getString(R.string.out_patient) }, true,
				new BaseDialog.OnDlgListItemClickListener() {

					@Override
					public void onListItemClick(int i) {
						if (i == 0) {
							MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, null, null, null, null, null, 1, 0);
						} else if (i == 1) {
							MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, null, null, null, null, null, 2, 0);
						}
						showWaitDialog();
					}
				});
	}

	/**
	 * 
	 * <br>
	 * 类描述: <br>
	 * 功能描述: 选择责任医生列表的时候选择界面跳转返回 <br>
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return before super is called.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE: // 指定责任医生
			// The picked doctor ("key_doctor_id") goes as the sixth argument of the update.
			Bundle bundle = data.getExtras();
			String docId = bundle.getString("key_doctor_id");
			// Every other field is passed as null or 0, so only the doctor id carries a chosen
			// value.
			MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, null, docId, null, null, null, 0, 0);
			showWaitDialog();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * <br>
	 * 类描述: <br>
	 * 功能描述: 获取三级科室列表 <br>
	 * 
	 */
	private void showWallaDoctorChooseDlg() {
		Toast.makeText(this, "选择责任医生", Toast.LENGTH_SHORT).show();
		MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
	}

	private void showBirthChooseDlg() {
		String dateStr = mTvBirth.getText().toString();
		Date date = null;
		if (!TextUtils.isEmpty(dateStr)) {
			// The same resource pattern formats the chosen date below, so text written by this
			// dialog can be parsed back here.
			SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
			try {
				date = sdf.parse(dateStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Empty text or a parse failure opens the picker on today's date.
		if (date == null) {
			date = new Date();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// Calendar.MONTH is zero-based, matching the picker's monthOfYear.
		BaseDialog.showDatePickerDialog(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), System.currentTimeMillis(),
				new BaseDialog.OnDlgDatePickerListener() {

					@Override
					public void onDateSeted(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// A fresh Calendar keeps the current year and time of day until the three
						// date fields are overwritten; only the formatted date is sent.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
						MyEngine.singleton().getUserMgr()
								.updateUserInfo(null, 0, sdf.format(cal.getTime()), null, null, null, null, null, null, 0, 0);
						showWaitDialog();
					}
				});
	}

	private void showGenderChooseDlg() {
		BaseDialog.showListDialog(this, R.string.str_gender, new String[] { getResources().getString(R.string.str_gender_male),
				getResources().getString(R.string.str_gender_female) }, true, new BaseDialog.OnDlgListItemClickListener() {

			@Override
			public void onListItemClick(int i) {
				// List index 0 sends gender 1 and index 1 sends gender 2, the same codes
				// loadPersonInfo maps to male and female.
				if (i == 0) {
					MyEngine.singleton().getUserMgr().updateUserInfo(null, 1, null, null, null, null, null, null, null, 0, 0);
				} else if (i == 1) {
					MyEngine.singleton().getUserMgr().updateUserInfo(null, 2, null, null, null, null, null, null, null, 0, 0);
				}
				showWaitDialog();
			}
		});
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				// Read before the success check so a failed update can pass the server's code to
				// Constant.showError.
				String errorCode = msg.getData().getString("error_code", null);
				if (isMsgOK(msg)) {
					// A successful update does not redraw this screen directly; it re-requests the
					// patient list for doctorID.
					MyEngine.singleton().getUserMgr().getPatientList(doctorID, 0L, true, "");
				} else {
					Constant.showError(PersonInfoActivity.this, errorCode, 0);
				}
			}
		});
		registerMsgReceiver("/user/signed/show", new BaseMsgLooper.OnMsgListener() {

			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (isMsgOK(msg)) {
					loadPersonInfo();
				}
			}
		});

		registerMsgReceiver("/user/show", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (isMsgOK(msg)) {
					loadPersonInfo();
				}
			}
		});
	}

	/**
	 * Unlike onActivityResult, this path reads the id straight from the intent extras and shows no
	 * wait dialog.
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE: // 指定责任医生
			if (resultCode == RESULT_OK) {
				String doctorId = data.getStringExtra("key_doctor_id");
				MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, null, doctorId, null, null, null, 0, 0);
			}
			break;
		}
	}
	
	/**
	 * Set from outside; null means loadPersonInfo skips the callback.
	 */
	OnRefreshPersonUIListener mPersonUIListener;
	public void setOnRefreshPersonUIListener(OnRefreshPersonUIListener Listener){
		mPersonUIListener = Listener;
	}
	public interface OnRefreshPersonUIListener{
		void onRefreshUI(final UserInfo userInfo);
	}

}
