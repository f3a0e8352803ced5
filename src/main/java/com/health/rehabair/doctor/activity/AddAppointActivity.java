/*
 * Screen for creating or editing one appointment slot taken from the Cell passed in the intent.
 * Start and duration choices are built from the cell, and the member list is read from the local
 * PatientDao. A patient-list request is fired at startup, and its reply on "/user/signed/show"
 * swaps the grid over to patients and, in update mode, preselects the booked patient and enables
 * cancel. A BookingInfo and an AppointInfo are filled in parallel with the same user, remark, day,
 * time and duration. Confirm sends both, as add or update according to the intent flag, and closes
 * the screen.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.MemberAdapter;
import com.health.rehabair.doctor.adapter.PatientAdapter;
import com.health.rehabair.doctor.bean.MemberInfo;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.engine.dao.PatientDao;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Deprecated
public class AddAppointActivity extends BaseActivity {

    public RecyclerView mRecyclerView;
    public TextView mTvAppointTime;
    public Button mBtnConfirm;

    public RadioGroup mRgBeginTime;
    public RadioButton mRb11;
    public RadioButton mRb12;
    public RadioButton mRb13;

    public RadioGroup mRgDuration;
    public RadioButton mRb21;
    public RadioButton mRb22;
    public RadioButton mRb23;

    /**
     * Slot being edited, read from the "key_cell_data" extra; it supplies day, begin time,
     * interval, doctor, booking id and already-booked user id.
     */
    public Cell mCellData;
    private String mDoctorId;
    /**
     * Duration in minutes taken from the cell; a duration radio button is checked only when its
     * label equals this value plus "min".
     */
    private int mDurationTime;
    public String mEtContent;
    public EditText mEtRemark;
    /**
     * Patient list from the "/user/signed/show" reply; it stays null until that message arrives,
     * so code reading it must run after the reply.
     */
    private List<UserInfo> mInfoList;
    /**
     * Both request objects receive identical values so the same appointment can be sent through
     * two separate managers on confirm.
     */
    private BookingInfo mBookingInfo;
    private AppointInfo mAppointInfo;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    private View mBtnCancel;
    /**
     * Index of the last member tapped in the member grid.
     */
    private int checkedPosition;
    private MemberAdapter mMemberAdapter;
    private PatientAdapter mPatientAdapter;
    private List<MemberInfo> mUserInfoList;
    /**
     * Drives both the begin-time choices, which are 0, 1 and 2 steps after the cell time, and the
     * durations, which are 1, 2 and 3 steps.
     */
    private int intervalTime = 30; //步长
    private TitleBar mTitleBar;
    private boolean mUpdateFlag; //更新预约标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appoint);
        init();
    }

    /**
     * The member list must be loaded before initView, because handleMemberList builds its adapter
     * from it.
     */
    public void init() {
        //初始化本地数据，底部成员判断
        mUserInfoList = PatientDao.getInstance().queryMemberList();
        initView();
    }

    /**
     * 请求病患数据
     */
    private void initPatientData() {
        // Results come back asynchronously as the "/user/signed/show" message handled in
        // onRegisterMsgReceiver, not as a return value.
        MyEngine.singleton().getUserMgr().getPatientList(mDoctorId, 0L, true, "");
    }

    /**
     * The time format must exist before handleLogic runs, since handleLogic parses the cell time
     * with it.
     */
    private void initView() {
        Intent intent = getIntent();
        mCellData = (Cell) intent.getSerializableExtra("key_cell_data");
        mDoctorId = intent.getStringExtra("key_doctor_id");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        mBtnConfirm.setOnClickListener(listener);

        mRgBeginTime = (RadioGroup) findViewById(R.id.rg_begintime);
        mRb11 = (RadioButton) findViewById(R.id.rb_11);
        mRb12 = (RadioButton) findViewById(R.id.rb_12);
        mRb13 = (RadioButton) findViewById(R.id.rb_13);

        mRgDuration = (RadioGroup) findViewById(R.id.rg_duration);
        mRb21 = (RadioButton) findViewById(R.id.rb_21);
        mRb22 = (RadioButton) findViewById(R.id.rb_22);
        mRb23 = (RadioButton) findViewById(R.id.rb_23);

        mTvAppointTime = (TextView) findViewById(R.id.tv_appoint_time);
        mBookingInfo = new BookingInfo();
        mAppointInfo = new AppointInfo();

        initPatientData();

        //刷新页面布局
        handleLogic(mCellData);
        handleMemberList();
        // Read after the first render; it is consulted only later, in patient clicks, the message
        // reply and confirm.
        mUpdateFlag = intent.getBooleanExtra("key_update_appoint", false);
        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the remark in both request objects on every edit, including the clear done
                // in loadAppointInfo, which sets it to an empty string.
                mBookingInfo.setDescr(s.toString());
                mAppointInfo.setDescr(s.toString());
            }
        });
    }

    /**
     * 加载已经预约的信息
     */
    private void loadAppointInfo() {

        // Rebuilds the time choices and re-registers the radio listeners;
        // setOnCheckedChangeListener replaces the earlier listeners rather than adding more.
        handleLogic(mCellData);
        int b;
        int a;
        int outLength = mUserInfoList.size();
        int inLength = mInfoList.size();
        //判断成员中是否匹配
        for (a = 0; a < outLength; a++) {
            // Checks the cell's user against the local members; on a match the member adapter is
            // marked and both request objects take that user id.
            String userId = mUserInfoList.get(a).getUserId();
            if (userId.equals(mCellData.getUserId())) {
                mMemberAdapter.setPosition(a);
                mMemberAdapter.notifyDataSetChanged();
                mBookingInfo.setUserId(userId);
                mAppointInfo.setUserId(userId);
            }
        }
        //判断病号中是否匹配
        for (b = 0; b < inLength; b++) {
            // Repeats the match against patients; if the user appears in both lists, the patient
            // match is applied last and its id remains.
            String userId = mInfoList.get(b).getUserId();
            if (userId.equals(mCellData.getUserId())) {
                mPatientAdapter.setPosition(b);
                mPatientAdapter.notifyDataSetChanged();
                mBookingInfo.setUserId(userId);
                mAppointInfo.setUserId(userId);
            }
        }
        // Cancel sends only the booking id taken from the cell and closes the screen without
        // waiting for the response.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingInfo bookingInfo = new BookingInfo();
                bookingInfo.setId(mCellData.getBookingId());
                MyEngine.singleton().getAppointMgr().requestBookingCancel(bookingInfo);
                AddAppointActivity.this.finish();
            }
        });
        // Clearing the remark also fires the TextWatcher, so both descriptions become empty.
        mEtRemark.setText("");
    }

    /**
     * adapter成员数据初始化
     */
    private void handleMemberList() {

        // The member adapter is shown first and is later replaced on the same RecyclerView by the
        // patient adapter once the patient reply arrives.
        mMemberAdapter = new MemberAdapter(this, R.layout.item_member, mUserInfoList);

        // Five columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        mRecyclerView.setAdapter(mMemberAdapter);

        //监听点击事件
        mMemberAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                String userId = mUserInfoList.get(position).getUserId();
                mBookingInfo.setUserId(userId);
                mAppointInfo.setUserId(userId);
                // Clears every member's checked flag before marking the tapped one, so at most one
                // member is flagged as checked.
                for (int i = 0; i < mUserInfoList.size(); i++) {
                    mUserInfoList.get(i).setChecked(false);
                }
                mUserInfoList.get(position).setChecked(true);
                checkedPosition = position;
                mMemberAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                return false;
            }
        });
    }

    /**
     * Adapter病患数据初始化
     */
    private void handlePatientList() {
        // Replaces whatever adapter the RecyclerView held, which is the member grid the first
        // time.
        mPatientAdapter = new PatientAdapter(this, R.layout.item_member, mInfoList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        mRecyclerView.setAdapter(mPatientAdapter);

        mPatientAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                //更新状态下不可选择其它病患，只能更改预约时间
                if (!mUpdateFlag) {
                    // In update mode taps are ignored, so the user id stays the one preselected
                    // from the cell.
                    String userId = mInfoList.get(position).getUserId();
                    mBookingInfo.setUserId(userId);
                    mAppointInfo.setUserId(userId);
                    mPatientAdapter.setPosition(position);
                    mPatientAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                return false;
            }
        });
        //显示已经预约的病号状态
        for (int i = 0; i < mInfoList.size(); i++) {

            // Preselects the patient whose id matches the cell's user id and stores that id in
            // both request objects.
            String userId = mInfoList.get(i).getUserId();
            if (userId.equals(mCellData.getUserId())) {
                mPatientAdapter.setPosition(i);
                mPatientAdapter.notifyDataSetChanged();
                mBookingInfo.setUserId(userId);
                mAppointInfo.setUserId(userId);
            }
        }
    }

    /**
     * 主逻辑控制
     */
    private void handleLogic(Cell getValue) {
        // Example with begin time "09:00" and interval 60: the start buttons read 09:00, 09:30 and
        // 10:00, the durations read 30min, 60min and 90min, and the 60min button is checked.
        mDurationTime = getValue.getIntervalTime();
        String getTime = getValue.getBeginTime();
        // Falls back to the cell's plain time when no begin time is set.
        if (getTime == null) {
            getTime = getValue.getTime();
        }
        try {
            // Parsed with "HH:mm", so only the time of day is kept; the date part is ignored.
            Date date = timeFormat.parse(getTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            mRb11.setText(timeFormat.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, intervalTime);
            mRb12.setText(timeFormat.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, intervalTime);
            mRb13.setText(timeFormat.format(calendar.getTime()));

            mRb21.setText(intervalTime + "min");
            mRb22.setText(intervalTime * 2 + "min");
            mRb23.setText(intervalTime * 3 + "min");
            //判断是哪一个RadioButton被选中
            String str1 = mRb21.getText().toString();
            String str2 = mRb22.getText().toString();
            String str3 = mRb23.getText().toString();


            // If the interval matches none of the three labels, no duration is checked, and
            // refreshAppointTime then shows an empty text. Any parse failure is swallowed here,
            // which leaves the button labels unchanged.
            if (str1.equals(mDurationTime + "min")) {
                mRb21.setChecked(true);
            } else if (str2.equals(mDurationTime + "min")) {
                mRb22.setChecked(true);
            } else if (str3.equals(mDurationTime + "min")) {
                mRb23.setChecked(true);
            }
        } catch (Exception e) {
        }
        // No start button is checked in this method, so the first display depends on the group's
        // existing checked state.
        refreshAppointTime(mTvAppointTime, mRgBeginTime, mRgDuration);
        // Either group changing recomputes the displayed range.
        mRgBeginTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                AddAppointActivity.this.refreshAppointTime(mTvAppointTime, mRgBeginTime, mRgDuration);
            }
        });
        mRgDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                AddAppointActivity.this.refreshAppointTime(mTvAppointTime, mRgBeginTime, mRgDuration);
            }
        });
    }

    /**
     * 刷新预约时间
     */
    private void refreshAppointTime(TextView appointTimeView, RadioGroup... radiGroups) {
        String appointStr = "";
        try {
            // Argument order matters: index 0 is the start group and index 1 is the duration
            // group. With nothing checked, the id is -1 and the cast yields null, so the failure
            // is caught and an empty text is shown.
            String startTimeStr = ((RadioButton) findViewById(radiGroups[0].getCheckedRadioButtonId())).getText().toString();
            String durationStr = ((RadioButton) findViewById(radiGroups[1].getCheckedRadioButtonId())).getText().toString();
            // Removes the unit so that "60min" parses as 60.
            durationStr = durationStr.replaceAll("min", "");

            Calendar calendar = Calendar.getInstance();
            Date date = null;

            date = timeFormat.parse(startTimeStr);

            calendar.setTime(date);
            // Example: start "09:30" plus 60 minutes gives an end of "10:30".
            calendar.add(Calendar.MINUTE, Integer.parseInt(durationStr));
            String endTimeStr = timeFormat.format(calendar.getTime());
            // A form-feed character separates the label from the range, giving "预约时间：\f09:30 -
            // 10:30".
            appointStr = "预约时间：\f" + startTimeStr + " - " + endTimeStr;
        } catch (Exception e) {
            Log.e("refreshAppoint", e.toString());
        }
        appointTimeView.setText(appointStr);
    }


    @Override
    public void onRegisterMsgReceiver() {
        // The reply to the request sent in initPatientData; it hides the wait dialog whether or
        // not the reply is OK.
        registerMsgReceiver("/user/signed/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    ListRes res = (ListRes) msg.obj;
                    // The adapter is rebuilt on every reply, so a later reply replaces the patient
                    // grid and its selection.
                    mInfoList = res.getList();
                    //病患
                    handlePatientList();
                    //title bar,删除按钮显示控制
                    if (mUpdateFlag) {
                        mTitleBar.setVisibility(View.VISIBLE);
                        mBtnCancel.setVisibility(View.VISIBLE);
                        initTitle("预约");
                        // Must run after handlePatientList, because it uses mInfoList and
                        // mPatientAdapter; it also sets up the cancel button.
                        loadAppointInfo();
                    } else {
                        mBtnCancel.setVisibility(View.GONE);
                        mTitleBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Registered on btn_confirm only; tv_confirm shares the same branch.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.btn_confirm:
                case R.id.tv_confirm:
                    //检查并设置该预约的起始时间和持续时长
                    int startID = mRgBeginTime.getCheckedRadioButtonId();
                    RadioButton startRB = (RadioButton) findViewById(startID);
                    String getStart = startRB.getText().toString();

                    int getDurationID = mRgDuration.getCheckedRadioButtonId();
                    RadioButton rb = (RadioButton) findViewById(getDurationID);
                    String getDur = rb.getText().toString();
                    getDur = getDur.replaceAll("min", "");
                    //设置预约信息
                    mBookingInfo.setBookDay(mCellData.getDay());
                    // Appends seconds, so "09:30" is sent as "09:30:00"; the duration is sent in
                    // whole minutes.
                    mBookingInfo.setBookStartTime(getStart + ":00");
                    mBookingInfo.setBookDuration(Integer.parseInt(getDur));
                    mBookingInfo.setDoctorId(mCellData.getDoctorId());
                    // In add mode the cell's booking id is also copied, whatever value it holds.
                    mBookingInfo.setId(mCellData.getBookingId());
                    mAppointInfo.setDay(mCellData.getDay());
                    mAppointInfo.setStartTime(getStart + ":00");
                    mAppointInfo.setDuration(Integer.parseInt(getDur));
                    mAppointInfo.setDoctorId(mCellData.getDoctorId());
                    mAppointInfo.setId(mCellData.getBookingId());
                    // Choosing add or update depends only on the intent flag, not on whether the
                    // cell already has a booking.
                    if (!mUpdateFlag) {
                        MyEngine.singleton().getAppointMgr().requestBookingAdd(mBookingInfo);
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                    } else {
                        MyEngine.singleton().getAppointMgr().requestBookingUpdate(mBookingInfo);
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoUpdate(mAppointInfo);
                    }
                    // Closes immediately after the requests are sent, without waiting for their
                    // results.
                    AddAppointActivity.this.finish();
                    break;
            }
        }

    };


}
