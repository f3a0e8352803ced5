/*
 * Login screen for the doctor app: the user picks a country dialling code, enters a phone number,
 * requests an SMS verification code and logs in with it. Text watchers on the two inputs switch
 * the code and login buttons between enabled and greyed backgrounds, while mHandler drives a
 * self-rescheduling one-second countdown on the code button. Login is asynchronous: loginClick
 * starts the request, the "/account/login" receiver then asks for doctor info, and the
 * "/doctor/info/get" receiver opens MainActivity and closes this screen. The code button's tag is
 * shared state: it is non-null while a countdown runs, so the phone watcher leaves the button
 * alone.
 */
package com.health.rehabair.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.web.WebActivity;
import com.health.rehabair.doctor.engine.DoctorMgr;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.Utils;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends BaseActivity  implements View.OnClickListener{

    private int mPushPlatform = 0;

    private LinearLayout mRlChoseCountry;
    private TextView mTVChoseCountryNum,mTVChoseCountryName;
    private EditText mETPhone;
    private TextView mTVCode;
    private EditText mETCode;
    private TextView mTvLogin;
    /**隐私条款*/
    private TextView mTvPrivacy;

    /**
     * Time in milliseconds of the last back press that showed the exit tip; a second press within
     * 2000 ms of it exits the app.
     */
    private long mExitTime;
    private String token;
    private boolean canBank = false;
    private boolean becomeVip = false;
    private boolean canVipJump = false; // vip 跳转

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving takes two back presses within 2000 ms: the first shows a tip and records its
        // time, and a second inside that window finishes the activity and ends the process with
        // System.exit(0). Returning true consumes the key in both cases.
        if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
            if((System.currentTimeMillis()-mExitTime) > 2000){  //System.currentTimeMillis()无论何时调用，肯定大于2000
                Constant.showTipInfo(this, R.string.exit_app);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /* 计时的 */
    private Handler mHandler = new Handler(){

        // Each message carries the remaining seconds in arg1. A non-zero value is shown as, for
        // example, "60s", and a new message with arg1 one lower is posted a second later. Starting
        // from 60, the button reads 60s, 59s … 1s and is reset by the message with arg1 0, about
        // 61 seconds after the click.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // At zero the button is re-enabled only if a phone number is present. Its tag is also
            // cleared, so the phone watcher may manage the button again.
            if(msg.arg1 == 0){
                if (!TextUtils.isEmpty(mETPhone.getText().toString())) {
                    mTVCode.setBackgroundResource(R.drawable.login_blue_bg);
                    mTVCode.setClickable(true);
                } else {
                    mTVCode.setBackgroundResource(R.drawable.login_gray_bg);
                    mTVCode.setClickable(false);
                }
                mTVCode.setText(R.string.verification);
                mTVCode.setTag(null);
            }else{
                mTVCode.setText(msg.arg1 + "s");
                android.os.Message msg2 = android.os.Message.obtain();
                msg2.arg1 = msg.arg1 - 1;
                mHandler.sendMessageDelayed(msg2, 1000);
            }
        };
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops the countdown chain from touching views after
        // destruction; otherwise the delayed message would keep re-posting itself.
        if( mHandler != null ){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 初始化话view
     */
    private void initViews() {
        // The default country comes from R.array.CountryCodes. Each entry is comma-separated, with
        // the dialling number at index 0, a country code compared against the locale's country at
        // index 1, and a display name at index 2; the first matching entry wins.
        mRlChoseCountry = (LinearLayout) findViewById(R.id.rl_chose_country);//选择国家电话号码
        mRlChoseCountry.setOnClickListener(this);
        mTVChoseCountryNum = (TextView) findViewById(R.id.tv_chose_country_num);
        mTVChoseCountryName = (TextView) findViewById(R.id.tv_chose_country_name);
        String[] carray = getResources().getStringArray(R.array.CountryCodes);
        String lan = getResources().getConfiguration().locale.getCountry();
        String countryName = null;
        String countryNum = null;
        for (int i=0;i<carray.length;i++){
            String[] countryStr = carray[i].split(",");
            if (countryStr[1].trim().equals(lan.trim())){
                countryNum = countryStr[0];
                countryName = countryStr[2];
                break;
            }
        }
        mTVChoseCountryName.setText(countryName);
        // The "+" prefix added here is stripped again in onClick with substring(1) to get the bare
        // number used in requests.
        mTVChoseCountryNum.setText("+"+countryNum);
        mETPhone = (EditText) findViewById(R.id.user_edittext);// 手机号
        mTVCode = (TextView) findViewById(R.id.click_identifying_code_Tv);// 验证码
        mTVCode.setOnClickListener(this);
        mETCode = (EditText) findViewById(R.id.identifying_code_edittext);
        mETCode.setOnClickListener(this);
        mTvLogin = (TextView) findViewById(R.id.tv_login);
        mTvLogin.setOnClickListener(this);
        mTvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        mTvPrivacy.setOnClickListener(this);

        mETPhone.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // When the number grows past 11 characters, the range from one before the cursor
                // to the selection end is deleted, which removes the character just typed. setText
                // then re-runs this watcher on the trimmed text.
                editStart = mETPhone.getSelectionStart();
                editEnd = mETPhone.getSelectionEnd();
                //当输入的字符长度大于11时
                if (s.length() > 11) {
                    //删除超过的字符
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editEnd;
                    mETPhone.setText(s);
                    mETPhone.setSelection(tempSelection);
                }
                //当一个字符数为11位时，判断语句
                if(s.length() != 11 ){
                    //灰色的获取验证码按钮
                    mTVCode.setBackgroundResource(R.drawable.login_gray_bg);
                    // At any length other than 11 the code button is greyed. The login button's
                    // state is then decided by the code field alone: it is usable only when the
                    // code holds exactly 4 characters.
                    mTVCode.setClickable(false);
                    //判断输入验证码长度是否等于4，等于时为黄色的
                    mTvLogin.setBackgroundResource(R.drawable.bg_button_gradient_color_circle_not_check);
                    mTvLogin.setClickable(false);
                    if (mETCode.length() == 4) {
                        mTvLogin.setBackgroundResource(R.drawable.login_yellow_bg);
                        mTvLogin.setClickable(true);
                    } else {
                        mTvLogin.setBackgroundResource(R.drawable.bg_button_gradient_color_circle_not_check);
                        mTvLogin.setClickable(false);
                    }
                } else {
                    // A non-null tag means a countdown is running, so an 11-digit number must not
                    // re-enable the button until mHandler clears the tag.
                    if (mTVCode.getTag() == null){
                        mTVCode.setBackgroundResource(R.drawable.login_blue_bg);
                        mTVCode.setClickable(true);
                    }
                }
            }
        });
        mETCode.addTextChangedListener(new TextWatcher() {
            private int editEnd;
            private int editStart;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This applies the same trimming as the phone field, capped at 4 characters. This
                // watcher enables the login button when the code has exactly 4 characters,
                // whatever the phone field holds.
                editStart = mETCode.getSelectionStart();
                editEnd = mETCode.getSelectionEnd();
                //当输入的字符长度大于4时
                if (s.length() > 4) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editEnd;
                    mETCode.setText(s);
                    mETCode.setSelection(tempSelection);
                }
                //当输入的字符数不为4时，不能登录
                if (s.length() != 4) {
                    mTvLogin.setBackgroundResource(R.drawable.bg_button_gradient_color_circle_not_check);
                    mTvLogin.setClickable(false);
                } else {
                    mTvLogin.setBackgroundResource(R.drawable.login_yellow_bg);
                    mTvLogin.setClickable(true);
                }
            }
        });
    }

    /**登录事件*/
    private void loginClick(String country_code,String mobile,String code){
        // 提示转圈
        showWaitDialog();
        // The result arrives later on the "/account/login" receiver. The wait dialog shown here is
        // hidden either by that receiver's error branch or by the doctor info receiver.
        MyEngine.singleton().getUserMgr().login(country_code,mobile,code);
    }
    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/account/login", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(android.os.Message msg) {
                // error_code may be null. The checks below treat a null code the same way as the
                // codes E00005 and E00012: each of them calls doAuth.
                String code = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    // On success the current time is saved as the app launch time in yyyy-MM-dd
                    // HH:mm:ss form, and doctor info is then requested. Navigation waits for the
                    // "/doctor/info/get" reply.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String nowtime = sdf.format(new Date());
                    BaseEngine.singleton().getConfig().setAppLaunchTime(nowtime);
                    Log.d("BaseApplication_L", nowtime);
                    DoctorMgr doctorMgr = MyEngine.singleton().getDoctorMgr();
                    doctorMgr.getDoctorInfo();
                    doctorMgr.getDoctorInfoAndImUserInfo();

                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    if (code != null) {
                        if (code.equals("E00005") || code.equals("E00012")) {
                            MyEngine.singleton().doAuth();
                        }
                    } else {
                        MyEngine.singleton().doAuth();
                    }
                    // E00006 gets a fixed "user does not exist" toast. Every other error,
                    // including an empty code, goes to Constant.showError.
                    if (!TextUtils.isEmpty(code)) {
                        if(code.equals("E00006")){
                            Toast.makeText(LoginActivity.this,"该用户不存在",Toast.LENGTH_SHORT).show();
                        }else {
                            Constant.showError(LoginActivity.this, msg);
                        }
                    } else {
                        Constant.showError(LoginActivity.this, msg);
                    }
                }
            }
        });
        registerMsgReceiver("/doctor/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(android.os.Message msg) {
                // The dialog is hidden before this check so that it closes even when another
                // activity is in front. The rest is skipped unless this screen is the current
                // activity.
                Activity activity = AppManager.getInstance().currentActivity();
                hideWaitDialog();
                if(activity != LoginActivity.this){
                    return;
                }
                if (isMsgOK(msg)) {
                    MyEngine.singleton().getDoctorMgr();
                    Intent intent = new Intent();
                    DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();

                    MyEngine.singleton().getUserMgr().requestIMToken();

                    // Without stored doctor info, the user stays on this screen with a tip.
                    // Otherwise MainActivity is started, this activity is finished both through
                    // AppManager and directly, and the push client is updated.
                    if( doctorInfo == null){
                        Constant.showTipInfo(LoginActivity.this, "医生信息设置不完整,请联系管理员");
                    }else{
                        canBank = false;
                        intent.setClass(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        if( !canBank){
                            AppManager.getInstance().finishActivity(LoginActivity.class);
                            LoginActivity.this.finish();
                        }
                        MyEngine.singleton().getUserMgr().updatePushClient(LoginActivity.this);
                    }
                } else {
                    Constant.showError(LoginActivity.this, msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The dialling number is read with the leading "+" removed, so "+86" gives "86". This
        // relies on the label starting with "+", as initViews writes it.
        String num = mTVChoseCountryNum.getText().toString().trim().substring(1);
        switch (v.getId()){
            /** 获取验证码 login*/
            case R.id.click_identifying_code_Tv:// 验证码
                String mobile = mETPhone.getText().toString().trim();
                // The phone format is checked here only when the dialling code equals
                // R.string.country_code_china; for other countries the number is sent unchecked.
                if( !TextUtils.isEmpty(num) && num.equals(getString(R.string.country_code_china))){// 国家为中国，需要验证手机号正确性
                    if (!Utils.isVaildPhonum(mobile)) {
                        Constant.showTipInfo(this, R.string.str_invalid_phone);
                        return;
                    }
                }
                // 非中国的时候，可以不用验证手机号的合法性
                mTvLogin.setBackgroundResource(R.drawable.login_gray_bg);
                // Starting at 60, the first tick arrives after one second. The tag set to 1 marks
                // the countdown as running for the phone watcher.
                android.os.Message msg = android.os.Message.obtain();
                msg.arg1 = 60;
                mHandler.sendMessageDelayed(msg, 1000);
                mTVCode.setBackgroundResource(R.drawable.login_gray_bg);
                mTVCode.setClickable(false);
                mTVCode.setTag(1);
                getCheckPhone(num,mobile);
                break;
            /** 登录login*/
            case R.id.tv_login:// 登录
                String phone = mETPhone.getText().toString().trim();
                String code = mETCode.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) { // 验证手机号不能为空
                    Constant.showTipInfo(this, R.string.str_input_phone_tip);
                    return;
                }
                // Unlike the code request, login checks the phone format for every country.
                if( !Utils.isVaildPhonum(phone)){
                    Constant.showTipInfo(this, R.string.str_invalid_phone);
                    return;
                }
                if (TextUtils.isEmpty(code)) { // 验证码不能为空
                    Constant.showTipInfo(this, R.string.str_input_check_code_tip);
                    return;
                }
                loginClick(num,phone,code);
                break;
            case R.id.tv_privacy:// 隐私条款
                // Opens the privacy terms in WebActivity, passing Constant.PRIVACY_URL as web_url
                // and web_type 0.
                intent.setClass(LoginActivity.this, WebActivity.class);
                intent.putExtra("web_url", Constant.PRIVACY_URL);
                intent.putExtra("web_type", 0);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Asks the user manager to send a verification code for the given dialling number and mobile.
     * onClick calls it after the countdown has started.
     */
    public void getCheckPhone(String country_code,String mobile){
        // 获取验证码
        MyEngine.singleton().getUserMgr().check(country_code, mobile);
    }
}
