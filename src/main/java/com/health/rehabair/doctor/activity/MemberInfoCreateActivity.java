/*
 * Builds a new member record on one screen and submits it. Each row opens either a text editor
 * screen (EditTextActivity), a doctor picker (SelectDoctorActivity) or an in-place list or date
 * dialog. Each result is written both to the row's TextView and to the shared mUserInfo. Save
 * checks the phone, name and doctor rows, then hands mUserInfo to the user manager as an
 * asynchronous request. The reply comes back through the "/user/info/add" message listener, which
 * closes the screen on success. The checks read the TextViews but the request sends mUserInfo, so
 * the handlers must keep the two in step.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.client.common.view.BaseDialog;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MemberInfoCreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes run consecutively from 10001: name 10001, address 10002, patient number 10003,
     * bed 10004, complaint 10005, remark 10006, doctor 10007, phone 10008. onActivityResult routes
     * results by these values, so each must stay distinct.
     */
    public static final int TYPE_NICK_REQUEST_CODE = 10001;
    public static final int TYPE_ADDRESS_REQUEST_CODE = TYPE_NICK_REQUEST_CODE + 1;
    public static final int TYPE_PATIENT_NUMBER_REQUEST_CODE = TYPE_ADDRESS_REQUEST_CODE + 1;
    public static final int TYPE_BED_ID_REQUEST_CODE = TYPE_PATIENT_NUMBER_REQUEST_CODE + 1;
    public static final int TYPE_COMPLAIN_REQUEST_CODE = TYPE_BED_ID_REQUEST_CODE + 1;
    public static final int TYPE_REMARK_REQUEST_CODE = TYPE_COMPLAIN_REQUEST_CODE + 1;
    public static final int WALLA_DOCTOR_REQUEST_CODE = TYPE_REMARK_REQUEST_CODE + 1;
    public static final int TYPE_PHONE_REQUEST_CODE = WALLA_DOCTOR_REQUEST_CODE + 1;


    private TextView mTvAddress;
    private TextView mTvBedIdNum;
    private TextView mTvBirth;
    private TextView mTvComplain;
    private TextView mTvCurativeCount;
    private TextView mTvGender;
    private TextView mTvIdType;
    private TextView mTvPatientNum;
    private TextView mTvPatientType;
    private TextView mTvPhone;
    private TextView mTvProfession;
    private TextView mTvRemark;
    private TextView mTvScreenName;
    private TextView mTvWallaDoctor;
    /**
     * The record being built. A fresh instance is created in initView, filled in piece by piece by
     * the dialogs and onActivityResult, and sent unchanged by addMemberInfo.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info_create);
        initView();
    }


    /**
     * Sets the title first, then turns the title bar's right tool into a dark "保存" button that
     * triggers addMemberInfo. Padding is in pixels. It keeps references to the value TextViews and
     * sends every clickable row to this activity's onClick.
     */
    private void initView() {
        initTitle("添加会员");
        Button button = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        button.setTextColor(Color.parseColor("#333333"));
        button.setText("保存");
        button.setPadding(40, 0, 60, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMemberInfo();
            }
        });
        // Created here and never replaced, so each launch starts with an empty record and only the
        // fields the user actually sets are filled.
        mUserInfo = new UserInfo();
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
    }

    /**
     * Validates in a fixed order (phone, then name, then doctor) and stops at the first empty one
     * with a tip. For example, a phone filled in with an empty name shows the input_name tip and
     * sends nothing. The checks use the trimmed TextView text, not mUserInfo. Only when all three
     * are present is the request sent; its outcome arrives later in the listener registered by
     * onRegisterMsgReceiver.
     */
    private void addMemberInfo() {
        String mobile = mTvPhone.getText().toString().trim();
        String userName = mTvScreenName.getText().toString().trim();
        String doctorName = mTvWallaDoctor.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            Constant.showTipInfo(this, R.string.str_input_phone_tip);
            return;
        } else if (!TextUtils.isEmpty(userName.trim())) {
            if (TextUtils.isEmpty(doctorName)) {
                Constant.showTipInfo(this, getString(R.string.select_walla_doctor));
                return;
            } else {
                // A null type means the patient-type dialog was never used, and the default 2
                // matches that dialog's second item.
                if (mUserInfo.getType() == null) {
                    mUserInfo.setType(2);
                }
                // Sends the same mUserInfo instance that the handlers have been filling in;
                // nothing is copied here.
                MyEngine.singleton().getUserMgr().requestMemberInfo(mUserInfo);
                return;
            }
        } else {
            Constant.showTipInfo(this, getString(R.string.input_name));
        }

    }

    @Override
    public void onClick(View view) {
        // Editor rows start EditTextActivity with "type" telling which field is edited, "data"
        // pre-filling the current text and "EXTRA_ADD" set to 100. The request code then routes
        // the returned text in onActivityResult. Gender, birth date and patient type use dialogs
        // that update the view and record at once, with no activity result.
        switch (view.getId()) {
            case R.id.view_name:
                Intent intent5 = new Intent(this, EditTextActivity.class);
                // Only the name row uses a named constant; the other rows pass literal types 4, 5,
                // 6, 8, 1 and 2.
                intent5.putExtra("type", Constant.EditType.TYPE_NAME);
                intent5.putExtra("EXTRA_ADD", 100);
                intent5.putExtra("data", mTvScreenName.getText().toString());
                startActivityForResult(intent5, TYPE_NICK_REQUEST_CODE);
                return;
            case R.id.view_address:
                Intent intent6 = new Intent(this, EditTextActivity.class);
                intent6.putExtra("EXTRA_ADD", 100);
                intent6.putExtra("type", 4);
                intent6.putExtra("data", mTvAddress.getText().toString());
                startActivityForResult(intent6, TYPE_ADDRESS_REQUEST_CODE);
                return;
            case R.id.view_complain_of:
                Intent intent = new Intent(this, EditTextActivity.class);
                intent.putExtra("type", 5);
                intent.putExtra("EXTRA_ADD", 100);
                intent.putExtra("data", mTvComplain.getText().toString());
                startActivityForResult(intent, TYPE_COMPLAIN_REQUEST_CODE);
                return;
            case R.id.view_remark:
                Intent intent2 = new Intent(this, EditTextActivity.class);
                intent2.putExtra("type", 6);
                intent2.putExtra("data", mTvRemark.getText().toString());
                intent2.putExtra("EXTRA_ADD", 100);
                startActivityForResult(intent2, TYPE_REMARK_REQUEST_CODE);
                return;
            case R.id.view_gender:
                showGenderChooseDlg();
                return;
            case R.id.view_birth_date_title:
                showBirthChooseDlg();
                return;
            case R.id.view_patient_type_title:
                showPatientTypeChooseDlg();
                return;
            case R.id.view_phone:
                Intent intent3 = new Intent(this, EditTextActivity.class);
                intent3.putExtra("EXTRA_ADD", 100);
                intent3.putExtra("type", 8);
                intent3.putExtra("data", mTvPhone.getText().toString());
                startActivityForResult(intent3, TYPE_PHONE_REQUEST_CODE);
                return;
            case R.id.view_patient_number:
                Intent intent7 = new Intent(this, EditTextActivity.class);
                intent7.putExtra("EXTRA_ADD", 100);
                intent7.putExtra("type", 1);
                intent7.putExtra("data", mTvPatientNum.getText().toString());
                startActivityForResult(intent7, TYPE_PATIENT_NUMBER_REQUEST_CODE);
                return;
            case R.id.view_bed_id:
                Intent intent8 = new Intent(this, EditTextActivity.class);
                intent8.putExtra("EXTRA_ADD", 100);
                intent8.putExtra("type", 2);
                intent8.putExtra("data", mTvBedIdNum.getText().toString());
                startActivityForResult(intent8, TYPE_BED_ID_REQUEST_CODE);
                return;
            case R.id.view_walla_doctor:
                // The doctor picker gets no extras and reports its choice back as "key_doctor_id".
                startActivityForResult(new Intent(this, SelectDoctorActivity.class), WALLA_DOCTOR_REQUEST_CODE);
                return;
            default:
                return;
        }
    }

    /**
     * Index 0 sets type 1 and shows the in-patient label; index 1 sets type 2 and shows the
     * out-patient label. Any other index changes nothing.
     */
    private void showPatientTypeChooseDlg() {
        final String[] items = new String[]{getResources().getString(R.string.in_patient), getResources().getString(R.string.out_patient)};
        BaseDialog.showListDialog(this, "患者类型", items, true, new BaseDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                if (index == 0) {
                    mUserInfo.setType(1);
                    mTvPatientType.setText(items[0]);
                } else if (index == 1) {
                    mUserInfo.setType(2);
                    mTvPatientType.setText(items[1]);
                }
            }
        });
    }

    /**
     * Pre-selects the date shown in the row by parsing it with the data_format_1 pattern. An empty
     * row, or text that fails to parse, falls back to today.
     */
    private void showBirthChooseDlg() {
        String dateStr = mTvBirth.getText().toString();
        Date tempDate = null;
        if (!TextUtils.isEmpty(dateStr)) {
            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
            try {
                tempDate = sdf.parse(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tempDate == null) {
            // Covers both the empty row and a parse failure, whose exception is only printed.
            tempDate = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(tempDate);
        // MONTH is passed zero-based, as Calendar stores it, so the picker gets the same month
        // that was parsed.
        BaseDialog.showDatePickerDialog(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), System.currentTimeMillis(), new BaseDialog.OnDlgDatePickerListener() {
            @Override
            public void onDateSeted(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // MONTH is zero-based, so 0 is January. The time of day stays at "now", but the
                // format below writes only the date.
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Uses the same data_format_1 pattern as the parser above, so the saved text reads
                // back correctly the next time the dialog opens.
                String dateStr = new SimpleDateFormat(getResources().getString(R.string.data_format_1)).format(cal.getTime());
                // The birthday is stored as the formatted string, not as a date or timestamp.
                mUserInfo.setBirthday(dateStr);
                if (!TextUtils.isEmpty(dateStr)) {
                    mTvBirth.setText(dateStr);
                } else {
                    mTvBirth.setText("");
                }
            }
        });
    }

    /**
     * The first item (male label) stores gender 1 and the second (female label) stores gender 2.
     * Other indexes are ignored.
     */
    private void showGenderChooseDlg() {
        final String[] items = new String[]{getResources().getString(R.string.str_gender_male), getResources().getString(R.string.str_gender_female)};
        BaseDialog.showListDialog(this, R.string.str_gender, items, true, new BaseDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                if (index == 0) {
                    mUserInfo.setGender(1);
                    mTvGender.setText(items[0]);
                } else if (index == 1) {
                    mUserInfo.setGender(2);
                    mTvGender.setText(items[1]);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled editor or picker changes nothing. A non-OK
        // result can arrive with a null Intent, and this check keeps that away from
        // data.getStringExtra below.
        if (resultCode == RESULT_OK) {
            // Read once for every case, although the doctor case uses a different extra. For
            // editor results, non-empty text sets both the row and the matching record field, and
            // empty text clears both.
            String strData = data.getStringExtra("input_content");
            switch (requestCode) {
                case TYPE_NICK_REQUEST_CODE:
                    if (!TextUtils.isEmpty(strData)) {
                        mUserInfo.setName(strData);
                        mTvScreenName.setText(strData);
                        return;
                    }
                    // An empty name clears only the text and leaves any earlier name in mUserInfo.
                    // Save still refuses, because it checks the row text.
                    mTvScreenName.setText("");
                    return;
                case TYPE_ADDRESS_REQUEST_CODE:
                    if (!TextUtils.isEmpty(strData)) {
                        mTvAddress.setText(strData);
                        mUserInfo.setAddress(strData);
                        return;
                    }
                    mTvAddress.setText("");
                    // Setting null rather than an empty string keeps a cleared optional field out
                    // of the record as if it had never been set.
                    mUserInfo.setAddress(null);
                    return;
                case TYPE_PATIENT_NUMBER_REQUEST_CODE:
                    if (!TextUtils.isEmpty(strData)) {
                        mTvPatientNum.setText(strData);
                        mUserInfo.setUid(strData);
                        return;
                    }
                    mTvPatientNum.setText("");
                    mUserInfo.setUid(null);
                    return;
                case TYPE_BED_ID_REQUEST_CODE:
                    if (!TextUtils.isEmpty(strData)) {
                        mTvBedIdNum.setText(strData);
                        mUserInfo.setBedNum(strData);
                        return;
                    }
                    mTvBedIdNum.setText("");
                    mUserInfo.setBedNum(null);
                    return;
                case TYPE_COMPLAIN_REQUEST_CODE:
                    if (!TextUtils.isEmpty(strData)) {
                        mTvComplain.setText(strData);
                        mUserInfo.setComplaint(strData);
                        return;
                    }
                    mTvComplain.setText("");
                    mUserInfo.setComplaint(null);
                    return;
                case TYPE_REMARK_REQUEST_CODE:
                    if (!TextUtils.isEmpty(strData)) {
                        mTvRemark.setText(strData);
                        mUserInfo.setDescr(strData);
                        return;
                    }
                    mTvRemark.setText("");
                    mUserInfo.setDescr(null);
                    return;
                case WALLA_DOCTOR_REQUEST_CODE:
                    // The picker returns an id rather than the text under "input_content". The
                    // name is looked up in the local DoctorDao.
                    String doctorId = data.getStringExtra("key_doctor_id");
                    if (!TextUtils.isEmpty(doctorId)) {
                        DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(new String[]{doctorId});
                        // When the id is not found locally, the row and the record both keep their
                        // previous values.
                        if (doctorInfo != null) {
                            mUserInfo.setDoctorId(doctorId);
                            mTvWallaDoctor.setText(doctorInfo.getName());
                            mUserInfo.setDoctorName(doctorInfo.getName());
                            return;
                        }
                        return;
                    }
                    // An empty id clears only the row, so a doctor id chosen earlier stays in
                    // mUserInfo. Save is then blocked by the doctor check, which reads the row
                    // text.
                    mTvWallaDoctor.setText("");
                    return;
                case TYPE_PHONE_REQUEST_CODE:
                    if (!TextUtils.isEmpty(strData)) {
                        mTvPhone.setText(strData);
                        mUserInfo.setPhone(strData);
                        // The zone code is fixed to "86" and set only together with a non-empty
                        // phone.
                        mUserInfo.setZoneCode("86");
                        return;
                    }
                    // As with the name, the record keeps any earlier phone, but the empty row
                    // blocks saving.
                    mTvPhone.setText("");
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Handles the reply to requestMemberInfo. On success it shows add_success and closes the
        // screen. On error it shows a fixed tip and stays open, so the user can change fields and
        // save again. A message that is neither OK nor an error is ignored.
        registerMsgReceiver("/user/info/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    Constant.showTipInfo(MemberInfoCreateActivity.this, getString(R.string.add_success));
                    finish();
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(MemberInfoCreateActivity.this, "会员已存在!");
                }
            }
        });
    }
}
