/*
 * A doctor's settings screen. It shows the app version and opens the phone-change screen. It
 * checks for updates, logs out after a confirmation dialog, and switches the doctor's hospital.
 * Every server action is a request sent through the MyEngine singleton, and its answer comes back
 * to a receiver registered by path in onRegisterMsgReceiver. Switching hospitals takes a chain of
 * steps. Tapping the hospital name asks for the hospital list, and the reply opens a picker.
 * Confirming in the picker sends an account change, and the reply to that clears local data and
 * saves the new hospital in the doctor config.
 */
package com.health.rehabair.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.rehabair.doctor.activity.UpdatePhoneActivity;
import com.health.rehabair.doctor.bean.SelectBean;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.hospital.HospitalInfo;
import com.jalvofen.health.core.domain.system.AppVersionInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mIvAppIcon;

    private TextView mTvVersionCode;
    private TextView mTvVersionBuild;
    /**
     * Id returned by the last version check; the version receiver drops any reply whose id
     * differs, so only the newest check shows a tip.
     */
    private int requestId;

    /**
     * Hospital chosen at picker confirm, read again when the account-change reply arrives to
     * update the stored doctor info.
     */
    private HospitalInfo hospitalInfo;

    private TextView tvHospitalName;

    /**
     * Count of taps recorded in the current window, used as the next write index into times.
     */
    int sIsAlive = 0;
    /**
     * Tap timestamps in milliseconds, indexed by tap order; unfilled slots stay 0.
     */
    long[] times = new long[100];
    /**
     * Picker rows built from hospitalInfoList, where each SelectBean holds its list index and the
     * hospital name.
     */
    private List<SelectBean> hospitalList = new ArrayList<>();

    private List<HospitalInfo> hospitalInfoList;

    private OptionsPickerView pvCustomOptions;

    /**
     * Index of the wheel position reported at confirm; it indexes hospitalInfoList, which lines up
     * with hospitalList.
     */
    private int checkedPosition;
    /**
     * Picker row to preselect; it stays -1 until some row's name matches the label and keeps an
     * earlier match across later openings.
     */
    private int checkedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting);

        initViews();
    }

    private void initViews() {
        initTitle(this.getString(R.string.str_navigation_setting));

        mTvVersionCode = (TextView) findViewById(R.id.tv_version_code);
        mTvVersionBuild = (TextView) findViewById(R.id.tv_version_build);

        // set version code and build
        mTvVersionCode.setText("V" + Utils.getVersion(this));
        // The build label joins the runtime version with a fixed build number, so only the version
        // part follows the installed app.
        mTvVersionBuild.setText("V" + Utils.getVersion(this) + " Build 20200211");

        // set app icon
        mIvAppIcon = (ImageView) this.findViewById(R.id.iv_app_icon);
        mIvAppIcon.setOnClickListener(this);

        this.findViewById(R.id.tv_change_phone).setOnClickListener(this);
        tvHospitalName=findViewById(R.id.tv_hospital_name);//所在医院
        tvHospitalName.setOnClickListener(this);
        this.findViewById(R.id.tv_update).setOnClickListener(this);
        this.findViewById(R.id.tv_logout).setOnClickListener(this);
        mTvVersionBuild.setOnClickListener(this);

        // With no stored doctor info, the label keeps whatever the layout defines.
        DoctorInfo doctorInfo= MyEngine.singleton().getConfig().getDoctorInfo();
        if (doctorInfo!=null){
            String hospitalName=doctorInfo.getHospitalName();
            if (!TextUtils.isEmpty(hospitalName)){
                tvHospitalName.setText(hospitalName);
            }else{
                // An empty hospital name also clears the hint, so the label shows blank.
                tvHospitalName.setHint("");
            }
        }

    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logout:
                showCancelDlg();
                break;
            case R.id.iv_app_icon:
                // hide device
                new HideClick().start();
                break;

            case R.id.tv_version_build:
                // hide device
                new HideDeviceThread().start();
                break;
            case R.id.tv_change_phone:
                Intent intent = new Intent(this,UpdatePhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_update:
                // The id is kept so the reply on /system/app/version/newest/get can be matched to
                // this tap.
                requestId = MyEngine.singleton().getSystemMgr().checkVersion(this,false);

                break;
            case R.id.tv_hospital_name://切换医院
                getHospitalListData();
                break;
            default:

                break;
        }
    }


    private void showHospitalList(final List<SelectBean> hospitalList){
        if (hospitalList==null)return;

        // Finds the row whose name equals the label text, e.g. rows [A, B] with label B give
        // checkedIndex 1.
        for (int i = 0; i < hospitalList.size(); i++) {
            String hospitalName=tvHospitalName.getText().toString();
            SelectBean bean=hospitalList.get(i);
            if (bean.getName().equals(hospitalName)){
                checkedIndex=i;
                break;
            }
        }

        //条件选择器初始化，自定义布局
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = hospitalList.get(options1).getPickerViewText();
                tvHospitalName.setText(tx);
                checkedPosition=options1;
            }
        })
                .setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = v.findViewById(R.id.tv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData reports the wheel position through onOptionsSelect,
                                // which sets checkedPosition, so it has to run before
                                // checkedPosition is read below.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                                hospitalInfo=hospitalInfoList.get(checkedPosition);
                                // The label already shows the new name, but the config only
                                // changes when /account/change reports success.
                                MyEngine.singleton().getUserMgr().requestAccountChange(hospitalInfo);

                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });
                    }
                })
                .setLineSpacingMultiplier(3)
                .isDialog(false)//是否显示为对话框样式
                .build();

        // The preselection is set before the data, using the index found by name above.
        pvCustomOptions.setSelectOptions(checkedIndex);
        pvCustomOptions.setPicker(hospitalList);

        // The picker is shown with the version-build view as its anchor view.
        pvCustomOptions.show(mTvVersionBuild);//弹出自定义条件选择器
    }
    private void getHospitalListData() {
        MyEngine.singleton().getHospitalMgr().requestHospitalInfoList();
    }

    private void showCancelDlg(){

        BaseDialog.showCommonDialog(this,
                R.string.presentation, R.string.str_setting_logout_sure, null, true,
                R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        MyEngine.singleton().getUserMgr().logout();
                        // The wait dialog appears after the logout request is sent; nothing on
                        // this screen dismisses it.
                        SettingActivity.this.showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }) ;
    }

    class HideDeviceThread extends Thread
    {
        @Override
        public void run()
        {
            // Stores this tap's time at the slot for its order, then checks the gaps between taps
            // one to four. Those must be under 200 ms, 200 ms, between 1 and 2 s, and 200 ms, and
            // a sixth tap must be recorded.
            times[sIsAlive] = System.currentTimeMillis();
            if (times[1] - times[0] < 200 &&
                    times[2] - times[1] < 200 &&
                    times[3] - times[2] > 1000 && times[3] - times[2] < 2000 &&
                    times[4] - times[3] < 200 &&
                    times[5] > 0) {
                long last = times[5];
                long previous = times[4];
            }
            sIsAlive++;

            try
            {
                // Each thread waits 2.8 s, so a tap pattern must fit within that time from the
                // first tap before a reset happens.
                Thread.sleep(2800); // 2.8 seconds
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // After its sleep, any thread clears the counter and replaces the array, which ends
            // the window for taps made by other threads too.
            if (sIsAlive > 0) {
                // reset
                sIsAlive = 0;

                times = new long[100];
            }

            super.run();
        }

    }

    class HideClick extends Thread
    {
        @Override
        public void run()
        {
            // Same tap timing rules as HideDeviceThread, driven by the app icon instead of the
            // build label; both classes share one counter and timestamp array.
            times[sIsAlive] = System.currentTimeMillis();
            if (times[1] - times[0] < 200 &&
                    times[2] - times[1] < 200 &&
                    times[3] - times[2] > 1000 && times[3] - times[2] < 2000 &&
                    times[4] - times[3] < 200 &&
                    times[5] > 0) {
                long last = times[5];
                long previous = times[4];
            }
            sIsAlive++;

            try
            {
                Thread.sleep(2800); // 2.8 seconds
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            if (sIsAlive > 0) {
                // reset
                sIsAlive = 0;

                times = new long[100];
            }

            super.run();
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        this.registerMsgReceiver("/system/app/version/newest/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A missing requestId reads as 0, which only matches if the stored id is also 0.
                int requestId = msg.getData().getInt("requestId", 0);
                if (SettingActivity.this.requestId != requestId) {
                    return;
                }

                if (isMsgOK(msg)) {
                    InfoRes<AppVersionInfo> infoRes = (InfoRes<AppVersionInfo>) msg.obj;
                    int updateFlag = infoRes.getInfo().getUpdateFlag();
                    String descr = infoRes.getInfo().getDescr();
                    String apkDownloadUrl = infoRes.getInfo().getUpdateUrl();

                    // Flags 0 and 1 both count as already up to date; other flag values get no tip
                    // here.
                    if (updateFlag == 0 || updateFlag == 1) {
                        Constant.showTipInfo(SettingActivity.this,SettingActivity.this.getString(R.string.str_update_newest));
                    }
                } else if (isMsgError(msg)) {

                    Constant.showTipInfo(SettingActivity.this,SettingActivity.this.getString(R.string.str_update_check_fail));
                }
            }
        });

        registerMsgReceiver("/hospital/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The error code is read up front because the error branch shows it directly as
                // the tip text.
                String errorCode = msg.getData().getString("error_code");
                if (isMsgOK(msg)) {
                    ListRes<HospitalInfo> listRes = (ListRes<HospitalInfo>) msg.obj;
                    hospitalInfoList = listRes.getList();
                    hospitalList.clear();
                    // A null or empty list leaves the rows cleared and opens no picker.
                    if (!(hospitalInfoList == null || hospitalInfoList.size() <= 0)) {
                        for (int i = 0; i < hospitalInfoList.size(); i++) {
                            HospitalInfo hospitalInfo = hospitalInfoList.get(i);
                            // Each row stores its index i, so a picker position maps straight back
                            // into hospitalInfoList.
                            hospitalList.add(new SelectBean(i, hospitalInfo.getName()));
                        }
                        showHospitalList(hospitalList);
                    }

                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(SettingActivity.this,errorCode);
                }

            }
        });

        registerMsgReceiver("/account/change", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // msg.obj is cast to BaseRes before the status check, so the description is
                // available for the error tip.
                BaseRes baseRes = (BaseRes) msg.obj;
                String descr = baseRes.getDescr();
                baseRes.getStatus();

                if (isMsgOK(msg)) {
                     // Local data in both engines is deleted before the new hospital is saved to
                     // the config.
                     MyEngine.singleton().deleteAllDB();

                    BaseEngine.singleton().deleteAllDB();

                    DoctorInfo doctorInfo=MyEngine.singleton().getConfig().getDoctorInfo();
                    // Uses the hospitalInfo stored at picker confirm, so this reply must follow
                    // that request.
                    doctorInfo.setHospitalName(hospitalInfo.getName());
                    doctorInfo.setHospitalId(hospitalInfo.getId());
                    MyEngine.singleton().getConfig().setDoctorInfo(doctorInfo);

                    // Reloads the workspace list for the new hospital once the config has been
                    // updated.
                    MyEngine.singleton().getDoctorMgr().requestWorkspaceListShow("0", false);
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(SettingActivity.this,descr);
                }

            }
        });
    }
}
