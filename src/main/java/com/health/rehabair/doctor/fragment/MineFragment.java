/*
 * Shows the signed-in doctor's profile screen and handles its actions: it fills the name, age,
 * gender icon, phone, hospital and avatar from cached doctor info, and routes taps to avatar
 * change, hospital switch, order list or settings. Changing the avatar is a chain of steps. The
 * picker result stores the cropped file and asks for an OSS token. The "/oss/token/get" receiver
 * starts the upload. uploadSuccess sends the new URL to the server, and
 * "/doctor/head/portrait/update" reloads the cached info. Switching hospital runs from list
 * request to picker to "/account/change". Fields such as mAvatarFile, requestOssId,
 * hospitalInfoList and hospitalInfo carry state from one step to the next.
 */
package com.health.rehabair.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseFragment;
import com.health.client.common.adapter.GridImageAdapter;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.view.tdialog.TDialog;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.SettingActivity;
import com.health.rehabair.doctor.bean.SelectBean;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.order.MyOrderListActivity;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.hospital.HospitalInfo;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener, UploadUtil.OnUploadListener {

    private final static String TAG = "MineFragment";
    /**
     * Created in initView with this fragment as its listener, so upload results come back through
     * uploadSuccess and uploadFail.
     */
    private UploadUtil uploadUtil;
    private LinearLayout mLlRightArrow;
    private ImageView mIvDoctorAvatar;
    private TextView mTvName;
    private ImageView mIvDoctorType;
    private TextView mTvAge;
    private ImageView mIvDoctorSex;
    private TextView mTvPhone;
    private RelativeLayout mRlOrder;
    private TextView mTvHospitalName;
    private RelativeLayout mRlHospital;
    private RelativeLayout mRlSetting;
    /**
     * Path of the cropped avatar, set in onActivityResult and read later by the OSS token receiver
     * when it starts the upload.
     */
    private String mAvatarFile;
    /**
     * Request id returned by UploadUtil.initOss; token replies that carry a different requestId
     * are ignored, so only this fragment's request triggers an upload.
     */
    private int requestOssId;
    private TDialog tDialog;
    private DoctorInfo mDoctorInfo;
    /**
     * Hospitals from the last "/hospital/doctor/show" reply; it is built in the same order as
     * hospitalList, so a picker position indexes both lists.
     */
    private List<HospitalInfo> hospitalInfoList;
    private OptionsPickerView pvCustomOptions;
    /**
     * checkedIndex is the wheel's starting position; checkedPosition is the last option picked and
     * is what the confirm button uses.
     */
    private int checkedIndex, checkedPosition;
    /**
     * Hospital chosen on confirm; the "/account/change" receiver reads it again to update the
     * cached doctor info.
     */
    private HospitalInfo hospitalInfo;
    private List<SelectBean> hospitalList = new ArrayList<>();

    /**
     * Upload and token callbacks post MSG_WHAT_DIALOG_HIDE_CODE here instead of dismissing the
     * dialog themselves, so the dismiss runs on the thread that owns this handler.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The hide message is only sent after onActivityResult has called loadingDialog, so
            // tDialog is already set when this runs.
            if (msg.what == MSG_WHAT_DIALOG_HIDE_CODE){
                tDialog.dismiss();
            }
        }
    };
    private final int MSG_WHAT_DIALOG_HIDE_CODE = 5000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // The helper must be created and registered before any upload can start in the token
        // receiver.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);
        mIvDoctorAvatar = (ImageView) findViewById(R.id.iv_doctor_avatar);
        mIvDoctorAvatar.setOnClickListener(this);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvDoctorType = (ImageView) findViewById(R.id.iv_doctor_type);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mIvDoctorSex = (ImageView) findViewById(R.id.iv_doctor_sex);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mLlRightArrow = (LinearLayout) findViewById(R.id.ll_right_arrow);
        mLlRightArrow.setOnClickListener(this);
        mRlOrder = (RelativeLayout) findViewById(R.id.rl_order);
        mRlOrder.setOnClickListener(this);
        mTvHospitalName = (TextView)findViewById(R.id.tv_hospital_name);
        mTvHospitalName.setOnClickListener(this);
        mRlHospital = (RelativeLayout)findViewById(R.id.rl_hospital);
        mRlHospital.setOnClickListener(this);
        mRlSetting = (RelativeLayout) findViewById(R.id.rl_setting);
        mRlSetting.setOnClickListener(this);


        // If no doctor info is cached, every view keeps its layout default.
        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        if (doctorInfo != null) {
            String headUrl = doctorInfo.getPortrait();
            if (!TextUtils.isEmpty(headUrl)) {
                Utils.loadImage(headUrl, mIvDoctorAvatar, R.mipmap.ic_mine_default_icon, R.mipmap.ic_mine_default_icon, 360);
            }
            String name = doctorInfo.getName();
            if (!TextUtils.isEmpty(name)) {
                mTvName.setText(name);
            }else {
                mTvName.setText("");
            }


            String birthday = doctorInfo.getBirthday();
            // Appending the age to an empty string turns it into text; for example, an age of 35
            // shows as "35" followed by the unit string. An empty birthday leaves mTvAge
            // untouched.
            String age = "";
            if (!TextUtils.isEmpty(birthday)) {
                age += DateUtil.birthdayToAge(birthday);
                if (!TextUtils.isEmpty(age)) {
                    mTvAge.setText(age + getString(R.string.unit_annum));
                } else {
                    mTvAge.setText("");
                }
            }

            // 2 shows the female icon and 1 the male icon. Any other value, including -1, keeps
            // the layout's image. Only a null gender hides the icon.
            Integer gender = doctorInfo.getGender();
            if(gender != null){
                if (gender != -1) {
                    if (gender == 2) {
                        mIvDoctorSex.setImageResource(R.mipmap.ic_female);
                    } else if (gender == 1) {
                        mIvDoctorSex.setImageResource(R.mipmap.ic_male);
                    }
                }
            }else {
                mIvDoctorSex.setVisibility(View.GONE);
            }

            String mobilePhone = doctorInfo.getPhone();
            if (!TextUtils.isEmpty(mobilePhone)){
                mTvPhone.setText(mobilePhone);
            }else {
                mTvPhone.setText("");
            }

            String hospitalName = doctorInfo.getHospitalName();
            if(!TextUtils.isEmpty(hospitalName)){
                mTvHospitalName.setText(hospitalName);
            }else {
                // An empty name clears the hint rather than the text.
                mTvHospitalName.setHint("");
            }
        }
    }

    /**
     * Only sends the request; the list comes back through the "/hospital/doctor/show" receiver,
     * which opens the picker.
     */
    private void getHospitalListData() {
        MyEngine.singleton().getHospitalMgr().requestHospitalInfoList();
    }

    /**
     * Preselects the entry whose name matches the hospital on screen, then builds and shows a
     * single-level picker. Its confirm button commits the choice and asks the server to switch the
     * account's hospital.
     */
    private void showHospitalList(List<SelectBean> hospitalList) {
        if(hospitalList == null)return;

        // If no name matches, checkedIndex keeps its previous value, which starts at 0.
        for (int i=0;i < hospitalList.size(); i++){
            String hospitalName = mTvHospitalName.getText().toString();
            if(hospitalList.get(i).getName().equals(hospitalName)){
                checkedIndex = i;
                break;
            }
        }
        // options1 indexes hospitalList, and because both lists share order, the same index is
        // later used on hospitalInfoList.
        pvCustomOptions = new OptionsPickerView.Builder(mActivity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx =  hospitalList.get(options1).getPickerViewText();
                mTvHospitalName.setText(tx);
                checkedPosition = options1;
            }
        })
                .setLayoutRes(R.layout.popwindow_select_hospital, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel position to onOptionsSelect,
                                // which updates checkedPosition. It must run before
                                // checkedPosition is read on the next lines.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                                hospitalInfo = hospitalInfoList.get(checkedPosition);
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
                .setLineSpacingMultiplier(3.f)
                .isDialog(false)
                .build();


        // The wheel starts at the index found by the name match above.
        pvCustomOptions.setSelectOptions(checkedIndex);
        pvCustomOptions.setPicker(hospitalList);//一级选择器
        pvCustomOptions.show(mIvDoctorAvatar);
    }

    /**
     * Shows a 300 by 300 loading dialog while the avatar token and upload are in progress; the
     * handler dismisses it on success, failure or token error.
     */
    public void loadingDialog() {
        tDialog = new TDialog.Builder(mActivity.getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_loading)
                .setHeight(300)
                .setWidth(300)
                .setCancelableOutside(true)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Opens a single-image gallery with the camera option, compression and a 1:1 crop. Request
     * code 188 must match the check in onActivityResult.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(MineFragment.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(1)
                    .previewImage(true)         //查看图片大图
                    .isCamera(true)             //支持拍照
                    .isZoomAnim(true)
                    .compress(true)
                    .glideOverride(100,100)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .enableCrop(true)
                    .withAspectRatio(1, 1)
                    .forResult(188);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_doctor_avatar:
                // 选择头像
                onAddPicClickListener.onAddPicClick();
                break;
            case R.id.tv_hospital_name:
            // The hospital name text and its row both start the same list request.
            case R.id.rl_hospital:
                //切换医院
                getHospitalListData();
                break;
            case R.id.rl_order:
                startActivity(new Intent(mActivity, MyOrderListActivity.class));
                break;
            case R.id.rl_setting:
                Intent intent = new Intent(mActivity, SettingActivity.class);
                mActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 188 continues. The picker is limited to
        // exactly one image, so index 0 is read, and the cropped path is used because cropping is
        // enabled.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            mAvatarFile = selectList.get(0).getCutPath();
            loadingDialog();
            // The upload itself waits for the token reply that matches this id.
            requestOssId = UploadUtil.initOss(mActivity);
        }
    }

    @Override
    public void uploadSuccess(String bucketKeyHead, String objKey, Object objExtend) {
        handler.sendEmptyMessage(MSG_WHAT_DIALOG_HIDE_CODE);
        String avatarUrl = Constant.OSS_URL_HEAD + bucketKeyHead + objKey;
        MyEngine.singleton().getDoctorMgr().requestUpdateHead(avatarUrl);
        Toast.makeText(mActivity, "更新头像: " + avatarUrl, Toast.LENGTH_SHORT).show();
        Log.d(TAG, "更新头像: " + avatarUrl);
    }

    @Override
    public void uploadFail() {
        handler.sendEmptyMessage(MSG_WHAT_DIALOG_HIDE_CODE);
        Constant.showTipInfo(mActivity, R.string.upload_fail);
    }

    /**
     * Refreshes only the name and avatar, reading the config through BaseEngine. When no info is
     * cached it asks the server instead and leaves the views as they are.
     */
    private void loadDoctorInfo(){
        mDoctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
        if(mDoctorInfo != null){
            if(!TextUtils.isEmpty(mDoctorInfo.getName())){
                mTvName.setText(mDoctorInfo.getName());
            }else {
                mTvName.setText("");
            }

            String avatarUrl = mDoctorInfo.getPortrait();
            if (!TextUtils.isEmpty(avatarUrl)) {
                Utils.loadImage(avatarUrl, mIvDoctorAvatar, R.mipmap.ic_mine_default_icon, R.mipmap.ic_mine_default_icon, 360);
            }
        }else{
            // 请求服务器
            MyEngine.singleton().getDoctorMgr().getDoctorInfo();
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver("/oss/token/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A reply without a requestId reads as 0.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestOssId != requestId){
                    return;
                }

                if (isMsgOK(msg)){
                    // The object name is the MD5 of the UID joined with the current milliseconds,
                    // plus ".png", so uploads by the same user at different times get different
                    // names.
                    String objKey = MD5Util.MD5Encode(BaseEngine.singleton().getConfig().getUID() + System.currentTimeMillis()) + ".png";
                    uploadUtil.uploadFileToOss(mActivity, Constant.OSS_URL_PATIENT_PORTRAIT, objKey, mAvatarFile, null);
                }else if (isMsgError(msg)){
                    // A token error only hides the dialog; no tip is shown.
                    handler.sendEmptyMessage(MSG_WHAT_DIALOG_HIDE_CODE);
                }
            }
        });

        registerMsgReceiver("/doctor/head/portrait/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = (String) msg.getData().get("error_code");
                // On success the cached doctor info is reread to show the new avatar. On error the
                // raw error code is shown as the tip in both branches.
                if(isMsgOK(msg)){
                    loadDoctorInfo();
                }else if(isMsgError(msg)){
                    if ("E00001".equals(errorCode)) {
                        Constant.showTipInfo(mActivity, "E00001");
                    }else {
                        String info = errorCode;
                        Constant.showTipInfo(mActivity, info);
                    }
                }
            }
        });

        // 接收请求医院列表信息
        registerMsgReceiver("/hospital/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Each success rebuilds hospitalList from scratch. A null or empty list leaves it
                // cleared and opens no picker.
                String errorCode = msg.getData().getString("error_code");
                if(isMsgOK(msg)){
                    ListRes listRes = (ListRes<HospitalInfo>) msg.obj;
                    hospitalInfoList = listRes.getList();
                    hospitalList.clear();
                    if(hospitalInfoList != null && hospitalInfoList.size() > 0){
                        for (int i =0; i < hospitalInfoList.size(); i++){
                            HospitalInfo hospitalInfo = hospitalInfoList.get(i);
                            // Each SelectBean gets its list position as id and the hospital name
                            // as picker text.
                            hospitalList.add(new SelectBean(i,hospitalInfo.getName()));
                        }
                        showHospitalList(hospitalList);
                    }
                }else if(isMsgError(msg)){
                    Constant.showTipInfo(mActivity, errorCode);
                }
            }
        });

        // 切换医院
        registerMsgReceiver("/account/change", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The reply is cast before the status check so that descr is available for the
                // error tip.
                BaseRes res = (BaseRes) msg.obj;
                String descr = res.getDescr();
                res.getStatus();
                if(isMsgOK(msg)){
                    // Local databases of both engines are cleared before the cached doctor info is
                    // rewritten with the newly chosen hospital.
                    MyEngine.singleton().deleteAllDB();
                    BaseEngine.singleton().deleteAllDB();

                    // Copies the name and id of the hospital chosen in the picker into the cached
                    // doctor info and saves it back to the config.
                    DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
                    doctorInfo.setHospitalName(hospitalInfo.getName());
                    doctorInfo.setHospitalId(hospitalInfo.getId());
                    MyEngine.singleton().getConfig().setDoctorInfo(doctorInfo);

                    String doctorId = MyEngine.singleton().getConfig().getDoctorID();
                    // 更新患者列表
                    MyEngine.singleton().getUserMgr().getPatientList2(doctorId, 0L, true);
                    MyEngine.singleton().getDoctorMgr().requestWorkspaceListShow("0",false);
                }else if (isMsgError(msg)){
                    Constant.showTipInfo(mActivity, descr);
                }
            }
        });
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_mine;
    }
}
