/*
 * Shows the details of the user held as the current UserInfo in the base engine config, and offers
 * a chat with that user. The avatar, name, age, gender icon, phone, uid and patient type are
 * filled in once from that record. If no record is set, the views keep their layout defaults and
 * the chat button gets no listener. The IM id that the chat button uses is resolved once here and
 * kept in imUserId.
 */
package com.health.rehabair.doctor.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.DateUtil;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.dao.PatientDao;
import com.health.rehabair.doctor.utils.Utils;
import com.jalvofen.health.core.domain.user.UserInfo;

import io.rong.imkit.RongIM;

public class UserInfoDetailActivity extends BaseActivity {
	/**
	 * IM id for the chat. When it is empty or null, the chat button only shows a toast.
	 */
	private String imUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_detail);
		initView();
	}

	private void initView() {
		initTitle(getString(R.string.user_details));
		ImageView ivAvatar = (ImageView) findViewById(R.id.iv_header);
		TextView tvName = (TextView) findViewById(R.id.tv_user_name);
		TextView tvAgeAndSex = (TextView) findViewById(R.id.tv_user_age);
		TextView tvPhone = (TextView) findViewById(R.id.tv_user_phone);
		TextView tvNumber = (TextView) findViewById(R.id.tv_patient_number);
		TextView tvType = (TextView) findViewById(R.id.tv_patient_type);
		Button btChat = (Button)findViewById(R.id.btn_chat);

		UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
		if (userInfo != null){
			// 优先使用本地患者记录中的 IM id，没有时使用当前用户信息中的
			UserInfo userInfo1 = PatientDao.getInstance().queryByPid(new String[]{userInfo.getUserId()});
			if (userInfo1 != null) {
				imUserId = userInfo1.getImUserId();
			} else {
				imUserId = userInfo.getImUserId();
			}

			String portraitUrl = userInfo.getPortrait();
			if (!TextUtils.isEmpty(portraitUrl)) {
				Utils.loadImage(portraitUrl, ivAvatar, R.mipmap.ic_default_avatar, R.mipmap.ic_default_avatar, 0);
			}
			
			if (!TextUtils.isEmpty(userInfo.getName())) {
				tvName.setText(userInfo.getName());
			}else{
				tvName.setText("");
			}

			String birthday = userInfo.getBirthday();
			// The age line is written only when a birthday string exists; otherwise it keeps its
			// layout text, though the gender icon below may still be attached to it.
			if(!TextUtils.isEmpty(birthday)){
				String age = DateUtil.birthdayToAge(birthday) + "";
				if (!TextUtils.isEmpty(age)) {
					tvAgeAndSex.setText(age + getString(R.string.unit_annum));
				}else{
					tvAgeAndSex.setText("");
				}
			}
			
			// Gender 2 shows the female icon and 1 the male icon to the right of the age text.
			// Null, -1 or any other value adds no icon.
			if (userInfo.getGender() != null && userInfo.getGender() != -1) {
				if (userInfo.getGender() == 2) {
					Drawable female = getResources().getDrawable(R.mipmap.ic_female);
					/// 这一步必须要做,否则不会显示.
					female.setBounds(0, 0, female.getMinimumWidth(),
							female.getMinimumHeight());
					tvAgeAndSex.setCompoundDrawables(null, null, female, null);
				} else if (userInfo.getGender() == 1) {
					Drawable male = getResources().getDrawable(R.mipmap.ic_male);
					/// 这一步必须要做,否则不会显示.
					male.setBounds(0, 0, male.getMinimumWidth(),
							male.getMinimumHeight());
					tvAgeAndSex.setCompoundDrawables(null, null, male, null);
				}
			}
			
			if (!TextUtils.isEmpty(userInfo.getPhone())) {
				tvPhone.setText(userInfo.getPhone());
			}else{
				tvPhone.setText("");
			}
			
			if (!TextUtils.isEmpty(userInfo.getUid())) {
				tvNumber.setText(userInfo.getUid());
			}else{
				tvNumber.setText("");
			}

			// Type 1 shows "住院" in white on the badge background, and 2 shows "门诊" with no
			// background. Any other non-null value leaves the text untouched, and null clears it.
			Integer type = userInfo.getType();
			if (type!=null){
				if (type==1){
					tvType.setText("住院");
					tvType.setTextColor(Color.WHITE);
					tvType.setBackgroundResource(R.drawable.bg_patient_type);
				} else if (type==2){
					tvType.setText("门诊");
					tvType.setBackgroundColor(Color.TRANSPARENT);
				}
			}else {
				tvType.setText("");
				tvType.setBackgroundColor(Color.TRANSPARENT);
			}

			userInfo.getImUserId();
			btChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// imUserId is read when the button is clicked, not when the listener is built.
					// If RongIM.getInstance() returns null, the click does nothing; otherwise the
					// user's name is passed along with the IM id to open the private chat.
					if (TextUtils.isEmpty(UserInfoDetailActivity.this.imUserId)) {
						Toast.makeText(UserInfoDetailActivity.this, R.string.login_APP_can_send_message, Toast.LENGTH_SHORT).show();
					} else if (RongIM.getInstance() != null) {
						RongIM.getInstance().startPrivateChat(UserInfoDetailActivity.this, UserInfoDetailActivity.this.imUserId, userInfo.getName());
					}
				}
			});
		}
	}

}
