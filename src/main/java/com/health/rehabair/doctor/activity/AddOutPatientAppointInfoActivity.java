/*
 * Builds and submits an outpatient appointment for one schedule cell, in one of three modes read
 * from the launching intent: editing an existing booking, booking for a member given by the cell,
 * or creating a fresh one. initView reads the cell, and handleLogic seeds an AppointInfo and a
 * TaskInfo from it before initLoadSelectService binds the service-item list. Picker and search
 * screens report back through onActivityResult or onTabActivityResult into two item lists, and
 * mUpdateFlag decides which list is active. The confirm handler checks that item minutes add up to
 * the appointment duration and sends an add or update request. Replies arrive through the
 * receivers registered in onRegisterMsgReceiver.
 */
package com.health.rehabair.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.archive.SelectPrescriptionServiceActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.client.common.item.ServiceItem;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.view.FullyLinearLayoutManager;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.AddServiceTypeAdapter2;
import com.health.rehabair.doctor.bean.SelectBean;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.engine.dao.PatientDao;
import com.health.rehabair.doctor.search.SearchActivity;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener for the member, doctor, delete-doctor and add-service views. It
 * implements OnTabActivityResultListener so that a hosting parent can forward results of screens
 * launched through getParent(). The separate listener field handles the time-and-duration label
 * and the confirm button.
 */
public class AddOutPatientAppointInfoActivity extends BaseActivity implements View.OnClickListener, OnTabActivityResultListener {

    private TextView mTvSelectMemberName;
    private TextView mTvAddService;
    public TextView mTvAppointTime;

    private RelativeLayout mLayoutSelectMember;
    public RecyclerView mRecyclerView;
    private AddServiceTypeAdapter2 mAddServiceTypeAdapter;
    private FullyLinearLayoutManager mLayoutManager;
    /**
     * Service items chosen while creating an appointment. initLoadSelectService always starts this
     * list empty. The adapter, amount and submit read it whenever mUpdateFlag is false.
     */
    private List<TaskItemInfo> bookingItemInfoList;
    /**
     * Request body that is built up across the whole screen. handleLogic seeds the duration, type,
     * hospital, member, doctor and times. Pickers and result handlers overwrite those values, and
     * the confirm handler fills in the day, id and forced flag just before sending.
     */
    private AppointInfo mAppointInfo;
    /**
     * Schedule cell this screen was opened for. It supplies the day, times, member, doctor,
     * booking id, description and stored items.
     */
    public Cell mCellData;

    private ItemTouchHelper.Callback mItemTouchCallBack;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * True when the screen is launched with key_update_appoint. The screen then edits an existing
     * booking, works on bookingItemInfoUpdateList, and sends an update request on confirm.
     */
    private boolean mUpdateFlag;
    /**
     * True when the screen is launched with member_appoint. The member comes from the cell, the
     * title shows the appointment-doctor string, and the member row stops responding once
     * mUpdateFlag is also set.
     */
    private boolean mMemberAppointFlag;
    /**
     * Read from force_appoint. For a new appointment it becomes the request's forced flag, 1 or 0,
     * and a successful reply then closes the screen.
     */
    private boolean isForceAppointFlag;
    public Button mBtnConfirm;
    private View mBtnCancel;

    public EditText mEtRemark;
    private RelativeLayout rlTitle;
    private RelativeLayout rlUserNameLayout;
    private RelativeLayout rlDoctorNameLayout;
    private TextView tvDoctorName;
    private ImageView ivIconDelete;
    private RelativeLayout rlAddServiceLayout;

    private TitleBar mTitleBar;
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Member and doctor currently chosen. Both start from the cell and are replaced by the search
     * and doctor-picker results. The doctor row and the add-service row refuse to open while
     * checkedUserId is empty.
     */
    private String checkedUserId;
    private String checkedDoctorId;
    /**
     * Service items of the booking being edited. The list is first taken from the cell, then
     * replaced by the task manager's list when the /task/item/show reply arrives. It is used
     * instead of bookingItemInfoList whenever mUpdateFlag is true.
     */
    private List<TaskItemInfo> bookingItemInfoUpdateList;
    /**
     * Task attached to mAppointInfo. Its item list is reassigned after each selection or deletion,
     * and once more just before the request is sent.
     */
    private TaskInfo taskInfo;
    /**
     * Request codes that tell the four picker screens apart. onActivityResult and
     * onTabActivityResult both branch on these same values.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    public static final int REQUEST_CODE_SELECT_MEMBER = 2002;
    public static final int REQUEST_CODE_SELECT_DOCTOR = 2004;
    public static final int REQUEST_CODE_SELECT_PRESCRIPTION_ITEM = 2006;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    /**
     * Doctor id forwarded to MultiSelectServiceActivity. It starts as the key_doctor_id extra and
     * is overwritten by member and doctor picker results.
     */
    private String selectDoctorId;
    /**
     * Appointment length in minutes last committed by the time-and-duration picker. handleLogic
     * starts it at 30.
     */
    public int current_min;
    private String mDoctorId;
    /**
     * Cell day exactly as received. Submit and the doctor picker fall back to it when currentDay
     * is empty.
     */
    private String mCellDataDay;
    private TextView tvTotalServiceDuration;
    /**
     * Alias that the result handlers point at whichever item list is active. Carrying over
     * durations and replacing contents then act on the right list directly.
     */
    List<TaskItemInfo> dataList;

    private int intervalTime = 30;//间隔时间
    /**
     * Start-time choices for the first picker wheel, as HH:mm strings in 15-minute steps.
     * updateTimeListData rebuilds it every time the picker opens.
     */
    private List timeList = new ArrayList<>();
    /**
     * Appointment durations in minutes, kept as strings from 15 to 120, for the second wheel.
     * checkedDurationIndex indexes into this list.
     */
    private ArrayList<String> serviceDurationList = new ArrayList<>();
    /**
     * Set only when the cell day does not parse as yyyy-MM-dd. It then holds that day completed
     * with the current year. Submit in member mode and the member search prefer it over
     * mCellDataDay.
     */
    private String currentDay;
    /**
     * Start and end of the chosen slot with seconds appended. These are passed as beginTime and
     * endTime extras to the member and doctor search screens. For a new appointment they start at
     * the cell time and end 30 minutes later, and the picker moves both.
     */
    private String filterBeginTime;
    private String filterEndTime;
    private TextView tvTimeAndDuration;
    /**
     * Prescription items fetched from the prescription manager. They are handed to
     * SelectPrescriptionServiceActivity when the by-appoint reply arrives.
     */
    private List<PrescriptionItemInfo> prescriptionItemListByAppoint;
    /**
     * Compared with the requestId extra of each prescription-items reply. Replies that carry any
     * other id are ignored.
     */
    private int requestId;
    private int requestCode;
    /**
     * Handles the time-and-duration label and the confirm button. The three picker ids all open
     * the same combined start-time and duration picker.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_select_appoint_duration:
                    showSelectList();

                    break;
                case R.id.tv_appoint_start_time:
                    showSelectList();
                    break;
                case R.id.tv_time_and_duration:
                    showSelectList();
                    break;
                case R.id.tv_confirm:
                case R.id.btn_confirm:
                    // Chooses the day to send. Member mode prefers the year-completed currentDay
                    // when initView produced one. Otherwise the cell's day is sent exactly as
                    // received.
                    if (mMemberAppointFlag) {
                        if (!TextUtils.isEmpty(currentDay)) {
                            mAppointInfo.setDay(currentDay);
                        } else {
                            mAppointInfo.setDay(mCellDataDay);
                        }
                    } else {
                        mAppointInfo.setDay(mCellDataDay);
                    }
                    // Every request carries the cell's booking id, whatever the mode.
                    mAppointInfo.setId(mCellData.getBookingId());
                    // Editing path. Every item needs a duration, and the durations must add up to
                    // the appointment duration before the update is sent. The screen closes right
                    // after the request is sent, without waiting for its reply.
                    if (mUpdateFlag) {
                        if (bookingItemInfoUpdateList == null || bookingItemInfoUpdateList.size() <= 0) {
                            Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择服务项", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //添加服务项时必须选择服务项时长
                        for (int i = 0; i < bookingItemInfoUpdateList.size(); i++) {
                            Integer serviceDuration = bookingItemInfoUpdateList.get(i).getServiceDuration();
                            if (serviceDuration == null) {
                                Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (bookingItemInfoUpdateList != null && bookingItemInfoUpdateList.size() > 0) {
                            // Sums the item minutes and rejects any total that differs from the
                            // appointment length. Example: a 60-minute appointment with items of
                            // 30 and 15 sums to 45 and shows the mismatch toast. Items of 30 and
                            // 30 pass.
                            int duration = 0;
                            for (int i = 0; i < bookingItemInfoUpdateList.size(); i++) {
                                Integer serviceDuration1 = bookingItemInfoUpdateList.get(i).getServiceDuration();
                                if (serviceDuration1 == null) {
                                    Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    duration = duration + serviceDuration1;
                                }
                            }
                            if (duration != mAppointInfo.getDuration()) {
                                Toast.makeText(AddOutPatientAppointInfoActivity.this, "选取服务时长总和应等于预约时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        taskInfo.setTaskItemList(bookingItemInfoUpdateList);
                        // Update requests take the forced flag from the cell, not from the
                        // force_appoint extra.
                        if (mCellData.isForceFlag) {
                            mAppointInfo.setForcedFlag(1);
                        } else {
                            mAppointInfo.setForcedFlag(0);
                        }
                        mAppointInfo.setTaskInfo(taskInfo);
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoUpdate(mAppointInfo);
                        finish();
                    } else {
                        // New-appointment path. It checks the member, the duration, the visit type
                        // and the items in that order. It stops at the first gap with a toast, and
                        // nothing is sent until every check passes.
                        String userId = mAppointInfo.getUserId();
                        Integer duration = mAppointInfo.getDuration();
                        Integer serviceDuration = mAppointInfo.getTaskInfo().getServiceDuration();
                        Integer appointType = mAppointInfo.getType();


                        if (TextUtils.isEmpty(userId)) {
                            Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择会员", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The duration is unboxed here. handleLogic always sets it to 30 first,
                        // and the picker only sets values from 15 to 120.
                        if (duration == 0) {
                            Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The type is set by handleLogic only when the cell has a patient type. It
                        // can also be set by member mode or a member pick, so it may still be null
                        // here.
                        if (appointType == null) {
                            Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择就诊类型", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (bookingItemInfoList == null || bookingItemInfoList.size() <= 0) {
                            Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择服务项", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //添加服务项时必须选择服务项时长
                        for (int i = 0; i < bookingItemInfoList.size(); i++) {
                            Integer serviceDuration1 = bookingItemInfoList.get(i).getServiceDuration();
                            if (serviceDuration1 == null) {
                                Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (serviceDuration1 == 0) {
                                Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                serviceDuration = serviceDuration + serviceDuration1;
                            }
                        }

                        if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                            // Same sum check as the update path, applied to the new-appointment
                            // list. Example: a 45-minute appointment with one item of 45 passes.
                            int duration1 = 0;
                            for (int i = 0; i < bookingItemInfoList.size(); i++) {
                                Integer serviceDuration1 = bookingItemInfoList.get(i).getServiceDuration();
                                if (serviceDuration1 == null) {
                                    Toast.makeText(AddOutPatientAppointInfoActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    duration1 = duration1 + serviceDuration1;
                                }
                            }
                            if (duration1 != mAppointInfo.getDuration()) {
                                Toast.makeText(AddOutPatientAppointInfoActivity.this, "选取服务时长总和应等于预约时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        taskInfo.setTaskItemList(bookingItemInfoList);
                        // For a first add request, the forced flag comes from force_appoint. The
                        // reply handler may resend with flag 1 after the user confirms a forced
                        // booking.
                        if (isForceAppointFlag) {
                            mAppointInfo.setForcedFlag(1);
                        } else {
                            mAppointInfo.setForcedFlag(0);
                        }
                        mAppointInfo.setTaskInfo(taskInfo);
                        // The screen does not finish here. The API_APPOINT_ADD receiver decides
                        // from the reply whether to close the screen or show a prompt.
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when the format can parse the start of the string, and false on any exception,
     * including a null string. SimpleDateFormat is lenient by default and stops after the matched
     * pattern, so trailing text still passes.
     */
    public boolean checkDate(String dateTime, String formatStr) {
        DateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            sdf.parse(dateTime);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_booking_latest_layout);
        init();
    }

    public void init() {
        initView();
    }

    /**
     * Reads the intent extras and completes the cell day if needed. It then binds the views and
     * seeds the request in handleLogic, and only then sets up the mode-specific title and cancel
     * button. handleLogic reads mUpdateFlag and writes into mAppointInfo and taskInfo, so all
     * three must exist before it runs.
     */
    private void initView() {
        Intent intent = getIntent();
        mCellData = (Cell) intent.getSerializableExtra("key_cell_data");
        isForceAppointFlag = intent.getBooleanExtra("force_appoint", false);
        mDoctorId = intent.getStringExtra("key_doctor_id");
        selectDoctorId = mDoctorId;
        // The cell is read without a null check, so the key_cell_data extra must be present.
        mCellDataDay = mCellData.getDay();
        filterBeginTime = mCellData.getBeginTime();
        filterEndTime = mCellData.getEndTime();
        // A cell day that is not yyyy-MM-dd is treated as month and day. The current year is
        // prefixed with a dot, the result is parsed as yyyy.MM.dd and then reformatted, so
        // currentDay ends up in yyyy-MM-dd.
        if (!checkDate(mCellDataDay, "yyyy-MM-dd")) {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            String yearDay = year + "." + mCellDataDay;
            long currentDayTimeStamp = DateUtils.date2TimeStamp(yearDay, "yyyy.MM.dd");
            currentDay = DateUtils.timeStamp2Date(currentDayTimeStamp, "yyyy-MM-dd");
        }

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTimeAndDuration = (TextView) findViewById(R.id.tv_time_and_duration);
        tvTimeAndDuration.setOnClickListener(listener);

        rlUserNameLayout = (RelativeLayout) findViewById(R.id.view_select_member);
        rlUserNameLayout.setOnClickListener(this);
        mTvSelectMemberName = (TextView) findViewById(R.id.tv_select_member_name);
        mTvSelectMemberName.setOnClickListener(this);
        rlDoctorNameLayout = (RelativeLayout) findViewById(R.id.rl_doctor_name_layout);
        rlDoctorNameLayout.setOnClickListener(this);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tvDoctorName.setOnClickListener(this);
        ivIconDelete = (ImageView) findViewById(R.id.iv_icon_delete);
        ivIconDelete.setOnClickListener(this);
        rlAddServiceLayout = (RelativeLayout) findViewById(R.id.rl_add_service);
        rlAddServiceLayout.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        mBtnConfirm.setOnClickListener(listener);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_list);
        mTvAddService = (TextView) findViewById(R.id.tv_add_service_btn);
        mTvAddService.setOnClickListener(this);
        tvTotalServiceDuration = (TextView) findViewById(R.id.tv_total_duration);
        mTvAppointTime = (TextView) findViewById(R.id.tv_appoint_time);

        // Fills the duration lists before any picker can open. showSelectList fills them again
        // each time it opens.
        getServiceDuration();
        mAppointInfo = new AppointInfo();
        taskInfo = new TaskInfo();
        // The mode flags are read after the views are bound but before handleLogic, which branches
        // on mUpdateFlag.
        mUpdateFlag = intent.getBooleanExtra("key_update_appoint", false);
        mMemberAppointFlag = intent.getBooleanExtra("member_appoint", false);
        // Every edit of the remark is copied into the request's description, so the text present
        // at confirm time is what gets sent.
        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mAppointInfo.setDescr(s.toString());
            }
        });
        // Seeds the request from the cell and binds the item list. It runs before loadAppointInfo,
        // which in member mode sets the member and type again and always sets the remark text.
        handleLogic(mCellData);
        // Only edit mode shows the cancel-booking button. Member mode shows a title bar with a
        // back arrow, and the plain new mode hides the title bar.
        if (mUpdateFlag) {
            mBtnCancel.setVisibility(View.VISIBLE);
            rlTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(R.string.appointment));
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            loadAppointInfo();
        } else {
            if (mMemberAppointFlag) {
                String appantmentDoc = getResources().getString(R.string.appointment_doctor);
                rlTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(appantmentDoc);
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                loadAppointInfo();
            } else {
                rlTitle.setVisibility(View.GONE);
            }
            mBtnCancel.setVisibility(View.GONE);
        }
    }

    /**
     * 加载appoint的信息
     */
    private void loadAppointInfo() {
        if (mMemberAppointFlag) {
            String userId = mCellData.getUserId();
            mAppointInfo.setUserId(userId);
            mAppointInfo.setType(2);
            if (!TextUtils.isEmpty(userId)) {
                UserInfo userInfo = PatientDao.getInstance().queryByPid(userId);
                if (userInfo != null) {
                    String memberName = userInfo.getName();
                    mTvSelectMemberName.setText(memberName);
                }
            }
        }
        // Cancelling sends a fresh AppointInfo that carries only the booking id and the typed
        // reason, separate from the request being edited.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AppointInfo appointInfo = new AppointInfo();
                appointInfo.setId(mCellData.getBookingId());

                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this)
                        .setTitle(R.string.enter_the_reason)//设置对话框标题
                        .setIcon(android.R.drawable.ic_dialog_info);
                View dialog = LayoutInflater.from(AddOutPatientAppointInfoActivity.this).inflate(R.layout.input_dialog, null);
                builder.setView(dialog);
                final EditText etCancelDesc = (EditText) dialog.findViewById(R.id.et_cancel_desc);
                // The watcher mirrors the reason into mAppointInfo. The cancel request itself uses
                // appointInfo, whose reason is read from the box when confirm is tapped.
                etCancelDesc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mAppointInfo.setReason(s.toString());
                    }
                });

                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputText = etCancelDesc.getText().toString();
                        // An empty reason sends nothing and shows a toast. The dialog's standard
                        // buttons close it either way, so the user must tap the cancel button
                        // again to retry.
                        if (!TextUtils.isEmpty(inputText)) {
                            appointInfo.setReason(inputText);
                            BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(appointInfo);
                            finish();
                        } else {
                            Toast.makeText(AddOutPatientAppointInfoActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(getResources().getText(R.string.cancel), null);
                //创建对话框并显示
                builder.show();
            }
        });

        // A null or empty description leaves the remark box empty.
        String descr = mCellData.getDescr();
        if (!TextUtils.isEmpty(descr)) {
            mEtRemark.setText(descr);
        } else {
            mEtRemark.setText("");
        }

    }

    /**
     * Called from initView with mCellData, so cellData and mCellData are the same object. It seeds
     * the request with the 30-minute default, visit type, hospital, member and doctor, then sets
     * times and labels according to the mode. In edit mode it also asks the task manager for the
     * booking's items, and the /task/item/show receiver handles that reply. It ends by building
     * the item list.
     */
    private void handleLogic(Cell cellData) {
        mAppointInfo.setDuration(30);
        current_min = 30;
        Integer patientType = mCellData.getPatientType();
        // Patient type 1 maps to visit type 1, and any other non-null value maps to 2. A null
        // patient type leaves the visit type unset until member mode or a member pick sets it.
        if (patientType != null) {
            if (patientType == 1) {
                mAppointInfo.setType(1);
            } else {
                mAppointInfo.setType(2);
            }
        }
        mAppointInfo.setHospitalId(mCellData.getHospitalId());
        checkedUserId = mCellData.getUserId();
        mAppointInfo.setUserId(checkedUserId);
        checkedDoctorId = mCellData.getDoctorId();
        mAppointInfo.setDoctorId(checkedDoctorId);
        String time = null;
        // Editing keeps the booked start and end times from the cell, with seconds appended so
        // they read HH:mm:ss.
        if (mUpdateFlag) {
            time = cellData.getBeginTime();
            mAppointInfo.setStartTime(time + ":00");
            String endTime = cellData.getEndTime();
            mAppointInfo.setEndTime(endTime + ":00");
            String doctorName = cellData.getDoctorName();
            String memberName = cellData.getMemberName();
            if (!TextUtils.isEmpty(memberName)) {
                mTvSelectMemberName.setText(memberName);

            } else {
                mTvSelectMemberName.setText("请选择");
            }
            // The doctor name is looked up in the local doctor table by the cell's doctor id. The
            // result is used without a check, so that doctor must already be stored there.
            DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(checkedDoctorId);

            String doctor_name = doctorInfo.getName();
            if (!TextUtils.isEmpty(doctor_name)) {
                tvDoctorName.setText(doctor_name);
                mAppointInfo.setDoctorId(doctorInfo.getDoctorId());
            } else {
                tvDoctorName.setText("");
            }
        } else {
            //memberName
            String memberName = cellData.getMemberName();
            if (!TextUtils.isEmpty(memberName)) {
                mTvSelectMemberName.setText(memberName);
            } else {
                mTvSelectMemberName.setText("请选择");
            }

            // A new appointment starts at the tapped cell time and spans the 30-minute default.
            // Example: a cell time of 09:00 gives a start of 09:00:00 and, through addSomeMinute,
            // an end 30 minutes later.
            time = cellData.getTime();
            String startTime = time + ":00";
            mAppointInfo.setStartTime(startTime);
            filterBeginTime = startTime;
            String someMinuteLater = TimeUtil.addSomeMinute(startTime, 30);
            filterEndTime = someMinuteLater;
            DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(checkedDoctorId);
            String doctor_name = doctorInfo.getName();
            if (!TextUtils.isEmpty(doctor_name)) {
                tvDoctorName.setText(doctor_name);
                mAppointInfo.setDoctorId(doctorInfo.getDoctorId());
            } else {
                tvDoctorName.setText("请选择");
            }
        }
        // In every mode, the cell's service duration replaces this value a few lines below.
        taskInfo.setServiceDuration(2);
        String appointDuration = mCellData.getAppointDuration();

        // Edit mode takes the stored duration when the cell has one, and that value must be a
        // numeric string. It also takes the stored items, and the current item list is then
        // requested by task id.
        if (mUpdateFlag) {
            if (appointDuration != null) {
                mAppointInfo.setDuration(Integer.valueOf(appointDuration));
            }
            //明细
            bookingItemInfoUpdateList = mCellData.getBookingItemInfoList();
            // This local taskInfo is the cell's task and shadows the field. Only its id is used,
            // for the item request.
            TaskInfo taskInfo = mCellData.getTaskInfo();
            if (taskInfo != null) {
                MyEngine.singleton().getTaskMgr().requestTaskItemList(taskInfo.getId());
            }
        }
        int serviceDuration = mCellData.getServiceDuration();
        taskInfo.setServiceDuration(serviceDuration);
        mAppointInfo.setTaskInfo(taskInfo);

        String appoint_duration = "";

        // Builds the label from the start time and the duration with a min suffix. Example: time
        // 09:00 and a stored duration of 45 give "09:00  45min". Without a stored duration the
        // label shows 30min.
        if (TextUtils.isEmpty(time)) {
            time = "";
        }
        if (TextUtils.isEmpty(appointDuration)) {
            appoint_duration = "30min";
        } else {
            appoint_duration = appointDuration + "min";
        }

        tvTimeAndDuration.setText(time + "  " + appoint_duration);

        // Runs last so that the adapter is created over the lists prepared above.
        initLoadSelectService();
    }

    /**
     * Called when the task manager has delivered the booking's items. It reloads
     * bookingItemInfoUpdateList from the manager, creates a new adapter over it and recomputes the
     * total. It then attaches the same drag and row handling as initLoadSelectService, replacing
     * the adapter built at start-up.
     */
    private void setTaskItemInfo() {
        bookingItemInfoUpdateList = MyEngine.singleton().getTaskMgr().getTaskItemInfoList();
        mLayoutManager = new FullyLinearLayoutManager(this);
        mAddServiceTypeAdapter = new AddServiceTypeAdapter2(bookingItemInfoUpdateList);
        amount();
        mItemTouchCallBack = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows can be dragged in all four directions. The swipe flags are zero, and
                // isItemViewSwipeEnabled below returns false.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Moves the row inside the adapter as the drag passes other rows. Returning true
                // reports each step as done, so the next step starts from the new positions.
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                mAddServiceTypeAdapter.move(fromPosition, toPosition);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The highlight shows only while an item is being dragged. clearView restores the
                // transparent background.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_gray_corner);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                viewHolder.itemView.setBackgroundResource(R.color.transparent);
                super.clearView(recyclerView, viewHolder);
            }

        };
        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallBack);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);//解决ScrollView嵌套Recyclerview的显示问题
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mAddServiceTypeAdapter.setOnItemClickListener(new AddServiceTypeAdapter2.OnItemClickListener() {


            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemSelectServiceTypeClick(View v, int position) {
            }

            @Override
            public void onItemDeleteServiceClick(View v, final int position) {
                if (mUpdateFlag) {
                    if (bookingItemInfoUpdateList != null && bookingItemInfoUpdateList.size() > 0) {
                        bookingItemInfoUpdateList.remove(position);
                        mAddServiceTypeAdapter.notifyItemRemoved(position);
                        taskInfo.setTaskItemList(bookingItemInfoUpdateList);
                    }
                    if (bookingItemInfoUpdateList.size() == 1) {
                        bookingItemInfoUpdateList.get(0).setServiceDuration(mAppointInfo.getDuration());
                        mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                        // updateData hands the current list to the adapter, which is then
                        // reattached and fully redrawn.
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    } else {
                        mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                        bookingItemInfoList.remove(position);
                        mAddServiceTypeAdapter.notifyItemRemoved(position);
                        taskInfo.setTaskItemList(bookingItemInfoList);
                    }
                    if (bookingItemInfoList.size() == 1) {
                        bookingItemInfoList.get(0).setServiceDuration(mAppointInfo.getDuration());
                        mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    } else {
                        mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    }
                }
                amount();
            }

            @Override
            public void onItemSelectServiceDurationClick(View view, int position) {
                if (mUpdateFlag) {
                    String id = bookingItemInfoUpdateList.get(position).getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("334")) {
                            showServiceDurationMin(options3Items, view, position);
                        } else {
                            showServiceDurationMin(options2Items, view, position);
                        }
                    }
                } else {
                    String id = bookingItemInfoList.get(position).getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("334")) {
                            showServiceDurationMin(options3Items, view, position);
                        } else {
                            showServiceDurationMin(options2Items, view, position);
                        }
                    }
                }
            }

            @Override
            public void onItemDeviceOccupyClick(View v, int position) {
                if (mUpdateFlag) {
                    Intent intent = new Intent(AddOutPatientAppointInfoActivity.this, DeviceUseTableActivity.class);
                    intent.putExtra("task_info", bookingItemInfoUpdateList.get(position));
                    intent.putExtra("data", mCellDataDay);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AddOutPatientAppointInfoActivity.this, DeviceUseTableActivity.class);
                    intent.putExtra("task_info", bookingItemInfoList.get(position));
                    intent.putExtra("data", mCellDataDay);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化服务项列表
     */
    private void initLoadSelectService() {
        mLayoutManager = new FullyLinearLayoutManager(this);
        // Always starts empty, even in edit mode. In new mode the list fills only from picker
        // results.
        bookingItemInfoList = new ArrayList<>();
        if (mUpdateFlag) {
            mAddServiceTypeAdapter = new AddServiceTypeAdapter2(bookingItemInfoUpdateList);
            // amount runs before the adapter is attached, so the total label is right on first
            // display. With an empty list, amount hides the label.
            amount();
        } else {
            mAddServiceTypeAdapter = new AddServiceTypeAdapter2(bookingItemInfoList);
            amount();
        }

        // Same drag-only behaviour as in setTaskItemInfo: a long press drags in any direction,
        // swiping is off, and the dragged row stays highlighted until clearView.
        mItemTouchCallBack = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                mAddServiceTypeAdapter.move(fromPosition, toPosition);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_gray_corner);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                viewHolder.itemView.setBackgroundResource(R.color.transparent);
                super.clearView(recyclerView, viewHolder);
            }

        };
        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallBack);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);//解决ScrollView嵌套Recyclerview的显示问题
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mAddServiceTypeAdapter.setOnItemClickListener(new AddServiceTypeAdapter2.OnItemClickListener() {


            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemSelectServiceTypeClick(View v, int position) {
            }

            @Override
            public void onItemDeleteServiceClick(View v, final int position) {
                // Same deletion rule as in setTaskItemInfo. Example: a 45-minute appointment has
                // items of 15 and 30. Deleting the 30 resets the 15 to 45, and the total label
                // then reads 45.
                if (mUpdateFlag) {
                    if (bookingItemInfoUpdateList != null && bookingItemInfoUpdateList.size() > 0) {
                        bookingItemInfoUpdateList.remove(position);
                        mAddServiceTypeAdapter.notifyItemRemoved(position);
                        taskInfo.setTaskItemList(bookingItemInfoUpdateList);
                    }
                    if (bookingItemInfoUpdateList.size() == 1) {
                        bookingItemInfoUpdateList.get(0).setServiceDuration(mAppointInfo.getDuration());
                        mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    } else {
                        mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                        bookingItemInfoList.remove(position);
                        mAddServiceTypeAdapter.notifyItemRemoved(position);
                        taskInfo.setTaskItemList(bookingItemInfoList);
                    }
                    if (bookingItemInfoList.size() == 1) {
                        bookingItemInfoList.get(0).setServiceDuration(mAppointInfo.getDuration());
                        mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    } else {
                        mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    }
                }
                amount();
            }

            @Override
            public void onItemSelectServiceDurationClick(View view, int position) {
                // The position indexes the mode's list, which is the list the adapter was built
                // over. The id decides which list of choices opens, as described above.
                if (mUpdateFlag) {
                    String id = bookingItemInfoUpdateList.get(position).getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("334")) {
                            showServiceDurationMin(options3Items, view, position);
                        } else {
                            showServiceDurationMin(options2Items, view, position);
                        }
                    }
                } else {
                    String id = bookingItemInfoList.get(position).getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("334")) {
                            showServiceDurationMin(options3Items, view, position);
                        } else {
                            showServiceDurationMin(options2Items, view, position);
                        }
                    }
                }
            }

            @Override
            public void onItemDeviceOccupyClick(View v, int position) {
                if (mUpdateFlag) {
                    Intent intent = new Intent(AddOutPatientAppointInfoActivity.this, DeviceUseTableActivity.class);
                    intent.putExtra("task_info", bookingItemInfoUpdateList.get(position));
                    intent.putExtra("data", mCellDataDay);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AddOutPatientAppointInfoActivity.this, DeviceUseTableActivity.class);
                    intent.putExtra("task_info", bookingItemInfoList.get(position));
                    intent.putExtra("data", mCellDataDay);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Wheel positions to preselect, where -1 means not yet known. They are matched once against
     * the cell time and the current duration, and afterwards follow each confirmed pick.
     */
    int checkedTimeIndex = -1;
    int checkedDurationIndex = -1;

    /**
     * Refills both wheel lists, works out the first selection on the first open, and then shows
     * the picker. Example: a cell time of 09:30 matches index 6 of 08:00, 08:15 and so on. A
     * 30-minute duration matches index 1 of 15, 30, 45 and so on.
     */
    private void showSelectList() {
        timeList.clear();
        serviceDurationList.clear();
        updateTimeListData();
        //初始化服务时长选择器的数据
        getServiceDuration();
        if (checkedTimeIndex == -1) {
            for (int i = 0; i < timeList.size(); i++) {
                String time = mCellData.getTime();
                // A cell time outside 08:00 to 17:45, or one not on a quarter hour, matches
                // nothing and leaves the index at -1.
                if (timeList.get(i).equals(time)) {
                    checkedTimeIndex = i;
                }
            }
        }
        if (checkedDurationIndex == -1) {
            for (int i = 0; i < serviceDurationList.size(); i++) {
                Integer duration = mAppointInfo.getDuration();
                // Durations are compared as strings, so only multiples of 15 up to 120 find a
                // match.
                if (serviceDurationList.get(i).equals(duration + "")) {
                    checkedDurationIndex = i;
                }
            }
        }
        initOptionsPicker(checkedTimeIndex, checkedDurationIndex);
    }


    /**
     * Shared by the time-and-duration picker and the per-item duration picker. Whichever picker
     * was built last holds the reference.
     */
    private OptionsPickerView pvOptions;

    /**
     * Builds a two-wheel picker over timeList and serviceDurationList with a custom layout,
     * preselects the given positions and shows it. Confirming writes the start time, duration and
     * end time back into the request. It also remembers the picked positions for the next open.
     */
    private void initOptionsPicker(int prevPageTimeIndex, int prevPageDurationIndex) {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView
                .OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The wheel positions index the two lists as they were filled in showSelectList.
                String startTime = (String) timeList.get(options1);
                String serviceDuration = serviceDurationList.get(option2);
                if (!TextUtils.isEmpty(startTime)) {
                    String time = startTime + ":00";
                    mAppointInfo.setStartTime(time);
                    filterBeginTime = time;
                }
                // The end of the window is recomputed from the start even when only the duration
                // changed. Example: a start of 10:00:00 with 45 picked sets the duration to 45 and
                // the end 45 minutes later.
                mAppointInfo.setDuration(Integer.parseInt(serviceDuration));
                String someMinuteLater = TimeUtil.addSomeMinute(filterBeginTime, Integer.parseInt(serviceDuration));
                filterEndTime = someMinuteLater;
                if (TextUtils.isEmpty(serviceDuration)) {
                    serviceDuration = "0min";
                } else {
                    serviceDuration = serviceDuration + "min";
                }

                tvTimeAndDuration.setText(startTime + "  " + serviceDuration);
                // current_min follows the picked duration, so this stores it in units of 15 min.
                current_min = mAppointInfo.getDuration();
                // Example: a 45-minute pick stores 3 and a 120-minute pick stores 8. Every
                // duration on the wheel is a multiple of 15, so the division leaves no remainder.
                taskInfo.setServiceDuration(current_min / 15);

                // Remembered so that the next open starts on the same wheel positions instead of
                // matching against the cell again.
                checkedTimeIndex = options1;
                checkedDurationIndex = option2;
                pvOptions.dismiss();
            }
        })
                .setLayoutRes(R.layout.popwindow_select_appoint_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout's own confirm and cancel views drive the picker.
                        // returnData passes the current wheel positions to the select listener
                        // above, and cancel only dismisses.
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.returnData();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .isCenterLabel(false)

                .setLabels("", "min", "")
                .setTitleText(getString(R.string.select_appoint_time))
                .build();

        // The selection is set before the wheels get their data. setNPicker fills the two wheels
        // independently, so any start time can be paired with any duration.
        pvOptions.setSelectOptions(prevPageTimeIndex, prevPageDurationIndex);
        pvOptions.setNPicker(timeList, serviceDurationList, null);
        pvOptions.show();
    }

    /**
     * Appends start times from 08:00 up to, but not including, 18:00 in 15-minute steps, which
     * gives 40 entries. The caller clears timeList first, so entries do not double. A parse
     * failure is swallowed and leaves the list as filled so far.
     */
    private void updateTimeListData() {
        timeFormat = new SimpleDateFormat("HH:mm");
        Calendar tempStart = Calendar.getInstance();
        Calendar tempEnd = Calendar.getInstance();
        try {
            Date start = timeFormat.parse("08:00");
            Date end = timeFormat.parse("18:00");
            tempStart.setTime(start);
            tempEnd.setTime(end);
            // before() is strict, so 18:00 itself is left out and the last entry is 17:45.
            while (tempStart.before(tempEnd)) {
                String time = timeFormat.format(tempStart.getTime());
                timeList.add(time);
                tempStart.add(Calendar.MINUTE, 15);
            }

        } catch (Exception e) {
        }
    }

    //点击添加跳转
    @Override
    public void onClick(View view) {
        // Routes taps on the member, doctor, delete-doctor, service-type and add-service views to
        // the matching picker screen. Each result comes back under one of the request codes above.
        switch (view.getId()) {
            case R.id.view_select_member:
            case R.id.tv_select_member_name:
                // In member mode the member is fixed while editing. When booking for a member, the
                // search is narrowed by patient type 2, the day, the slot window and any items
                // already chosen. The day is currentDay, which is null when the cell day was
                // already yyyy-MM-dd. Outside member mode the search opens only for a new
                // appointment and carries just the doctor id.
                if (mMemberAppointFlag) {
                    if (mUpdateFlag) {
                        return;
                    } else {
                        Intent intent = new Intent(AddOutPatientAppointInfoActivity.this, SearchActivity.class);
                        intent.putExtra("key_doctor_id", mDoctorId);
                        intent.putExtra("patient_type", "2");
                        intent.putExtra("day", currentDay);
                        intent.putExtra("beginTime", filterBeginTime);
                        intent.putExtra("endTime", filterEndTime);
                        if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                            intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                        }
                        startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);

                    }

                } else if (!mUpdateFlag) {
                    Intent intent = new Intent(AddOutPatientAppointInfoActivity.this, SearchActivity.class);
                    intent.putExtra("key_doctor_id", mDoctorId);
                    if (mUpdateFlag) {
                        startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);

                    } else if (mMemberAppointFlag) {
                        startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
                    } else {
                        startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
                    }
                }

                break;
            case R.id.tv_doctor_name:
            case R.id.rl_doctor_name_layout:
                // The doctor picker needs a member first. It receives the day, preferring
                // currentDay, along with the slot window, the duration and any chosen items.
                tvDoctorName.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(checkedUserId)) {
                    Toast.makeText(this, "请选择会员", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, SelectFilterDoctorActivity.class);
                if (!TextUtils.isEmpty(currentDay)) {
                    intent.putExtra("day", currentDay);
                } else {
                    intent.putExtra("day", mCellDataDay);
                }
                intent.putExtra("beginTime", filterBeginTime);
                intent.putExtra("endTime", filterEndTime);
                intent.putExtra("duration_", mAppointInfo.getDuration());
                if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                    intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                }
                if (mUpdateFlag) {
                    startActivityForResult(intent, REQUEST_CODE_SELECT_DOCTOR);
                } else if (mMemberAppointFlag) {
                    startActivityForResult(intent, REQUEST_CODE_SELECT_DOCTOR);
                } else {
                    startActivityForResult(intent, REQUEST_CODE_SELECT_DOCTOR);
                }

                break;
            // Clearing the doctor hides the name and leaves an empty doctor id in the request.
            // checkedDoctorId keeps its old value for the add-service screen.
            case R.id.iv_icon_delete:
                tvDoctorName.setVisibility(View.GONE);
                mAppointInfo.setDoctorId("");
                break;
            case R.id.view_select_service_type:
                Intent selctServiceNameInent = new Intent(AddOutPatientAppointInfoActivity.this, SelectServiceNameActivity.class);
                if (mUpdateFlag) {
                    startActivityForResult(selctServiceNameInent, REQUEST_CODE_SELECT_TYPE);
                } else if (mMemberAppointFlag) {
                    startActivityForResult(selctServiceNameInent, REQUEST_CODE_SELECT_TYPE);
                } else {
                    startActivityForResult(selctServiceNameInent, REQUEST_CODE_SELECT_TYPE);
                }
                break;
            case R.id.rl_add_service:
                // Adding services also needs a member. The multi-select screen gets the doctor and
                // member ids, and in edit or member mode it also gets the items already chosen.
                if (TextUtils.isEmpty(checkedUserId)) {
                    Toast.makeText(this, "请选择会员", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent selectServiceIntent = new Intent(AddOutPatientAppointInfoActivity.this, MultiSelectOutPatientActivity.class);
                selectServiceIntent.putExtra("key_doctor_id", checkedDoctorId);
                selectServiceIntent.putExtra("key_user_id", checkedUserId);
                if (mUpdateFlag) {
                    selectServiceIntent.putExtra("selectDataList", (Serializable) bookingItemInfoUpdateList);
                    startActivityForResult(selectServiceIntent, REQUEST_CODE_SELECT_TYPE);
                } else if (mMemberAppointFlag) {
                    selectServiceIntent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                    startActivityForResult(selectServiceIntent, REQUEST_CODE_SELECT_TYPE);
                } else {
                    startActivityForResult(selectServiceIntent, REQUEST_CODE_SELECT_TYPE);
                }
                break;
        }
    }

    /**
     * Opens the multi-select service screen with the chosen doctor and the current items. In the
     * plain new mode it launches from the parent activity, so the result goes to the parent's
     * onActivityResult rather than to this activity's.
     */
    private void jumpSelectService() {
        Intent intent = new Intent(this, MultiSelectServiceActivity.class);
        if (!TextUtils.isEmpty(selectDoctorId)) {
            intent.putExtra("key_doctor_id", selectDoctorId);
        }
        if (mUpdateFlag) {
            intent.putExtra("selectDataList", (Serializable) bookingItemInfoUpdateList);
            startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
        } else if (mMemberAppointFlag) {
            String cellDataDay = mCellData.getDay();
            String beginTime = mCellData.getBeginTime();
            String endTime = mCellData.getEndTime();
            intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
            startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
        } else {
            intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
            Activity activity = this.getParent();
            activity.startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
        }

    }


    /**
     * Applies results from picker screens that this activity launched itself. A branch acts
     * whenever the returned intent is non-null, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            if (data != null) {
                // Service selection: the returned TaskItemInfo list replaces the active list. Any
                // duration already set on an item with the same id is kept.
                ArrayList<TaskItemInfo> selectDatas = (ArrayList<TaskItemInfo>) data.getSerializableExtra("selectDataList");
                if (mUpdateFlag) {
                    if (bookingItemInfoUpdateList == null) {
                        bookingItemInfoUpdateList = new ArrayList<>();
                    }
                    // A null edit list is replaced by an empty one so that the carry-over below
                    // can read it.
                    dataList = bookingItemInfoUpdateList;
                } else {
                    dataList = bookingItemInfoList;
                }
                // Durations carry over by id. Example: the list holds item A at 30 minutes, and
                // the picker returns A and B without durations. A gets 30, while B stays empty and
                // must be set before confirm.
                if (selectDatas != null && !selectDatas.isEmpty() && !dataList.isEmpty()) {
                    for (int i = 0; i < dataList.size(); i++) {
                        TaskItemInfo info1 = dataList.get(i);
                        for (int j = 0; j < selectDatas.size(); j++) {
                            TaskItemInfo info2 = selectDatas.get(j);
                            if (info2.getId().equals(info1.getId())) {
                                info2.setServiceDuration(info1.getServiceDuration());
                            }
                        }
                    }
                }
                // Member mode copies each picked item's fields into new TaskItemInfo objects. The
                // other mode stores the returned objects themselves. An empty or missing result
                // leaves the list unchanged.
                if (mMemberAppointFlag) {
                    if (mUpdateFlag) {
                        if (selectDatas != null && selectDatas.size() > 0) {
                            bookingItemInfoUpdateList.clear();
                            for (int i = 0; i < selectDatas.size(); i++) {
                                TaskItemInfo taskItemInfo = selectDatas.get(i);
                                TaskItemInfo info = new TaskItemInfo();
                                info.setId(taskItemInfo.getId());
                                info.setName(taskItemInfo.getName());
                                info.setCategoryId(taskItemInfo.getCategoryId());
                                info.setRegimenId(taskItemInfo.getRegimenId());
                                info.setCategoryName(taskItemInfo.getCategoryName());
                                info.setRegimenName(taskItemInfo.getRegimenName());
                                info.setServiceDuration(taskItemInfo.getServiceDuration());
                                bookingItemInfoUpdateList.add(info);
                            }
                        }
                    } else {
                        if (selectDatas != null && selectDatas.size() > 0) {
                            bookingItemInfoList.clear();
                            for (int i = 0; i < selectDatas.size(); i++) {
                                TaskItemInfo taskItemInfo = selectDatas.get(i);
                                TaskItemInfo info = new TaskItemInfo();
                                info.setId(taskItemInfo.getId());
                                info.setName(taskItemInfo.getName());
                                info.setCategoryId(taskItemInfo.getCategoryId());
                                info.setRegimenId(taskItemInfo.getRegimenId());
                                info.setCategoryName(taskItemInfo.getCategoryName());
                                info.setRegimenName(taskItemInfo.getRegimenName());
                                info.setServiceDuration(taskItemInfo.getServiceDuration());
                                bookingItemInfoList.add(info);
                            }
                        }
                    }
                } else {
                    if (selectDatas != null && selectDatas.size() > 0) {
                        // dataList aliases the active list, so clearing it clears
                        // bookingItemInfoList or bookingItemInfoUpdateList directly.
                        dataList.clear();
                        for (int i = 0; i < selectDatas.size(); i++) {
                            TaskItemInfo taskItemInfo = selectDatas.get(i);
                            dataList.add(taskItemInfo);
                        }
                    }
                }
                // Refreshes the task, the adapter and the total. In edit mode outside member mode,
                // a single remaining item takes the whole appointment duration.
                if (selectDatas != null) {
                    BookingItemInfo bookingItemInfo = new BookingItemInfo();
                    bookingItemInfo.setBookingId(mCellData.getBookingId());
                    if (mUpdateFlag) {
                        if (mMemberAppointFlag) {
                            taskInfo.setTaskItemList(bookingItemInfoUpdateList);

                        } else {
                            taskInfo.setTaskItemList(bookingItemInfoUpdateList);
                            if (bookingItemInfoUpdateList.size() == 1) {
                                bookingItemInfoUpdateList.get(0).setServiceDuration(mAppointInfo.getDuration());
                                mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                                mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                                mAddServiceTypeAdapter.notifyDataSetChanged();
                            } else {
                                mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                                mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                                mAddServiceTypeAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        taskInfo.setTaskItemList(bookingItemInfoList);
                        mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    }
                    amount();

                    // Scrolls back to the first row after the list has been replaced.
                    mLayoutManager.scrollToPosition(0);

                } else {
                    CategoryInfo categoryInfo = (CategoryInfo) data.getSerializableExtra("CategoryInfo");
                }

            }
        } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
            // Member result: the visit type follows select_patient_type 1 or 2, and any other
            // value leaves it as it was. selectDoctorId is replaced by the result's key_doctor_id
            // and becomes null when that extra is absent.
            if (data != null) {
                String userNameVal = data.getStringExtra("select_user_name");
                String userIdVal = data.getStringExtra("select_user_id");
                String doctorNameVal = data.getStringExtra("doctor_name");
                selectDoctorId = data.getStringExtra("key_doctor_id");
                int select_patient_type = data.getIntExtra("select_patient_type", 0);
                if (select_patient_type > 0) {
                    if (select_patient_type == 1) {
                        mAppointInfo.setType(1);
                    } else if (select_patient_type == 2) {
                        mAppointInfo.setType(2);
                    }
                }

                checkedUserId = userIdVal;
                checkedUserId = userIdVal;
                mAppointInfo.setUserId(userIdVal);
                mTvSelectMemberName.setText(userNameVal);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_DOCTOR) {
            // Doctor result: updates the id used when opening later screens as well as the id and
            // name sent in the request.
            if (data != null) {
                String doctorName = data.getStringExtra("doctor_name");
                selectDoctorId = data.getStringExtra("key_doctor_id");
                checkedDoctorId = selectDoctorId;
                mAppointInfo.setDoctorId(selectDoctorId);
                mAppointInfo.setDoctorName(doctorName);
                tvDoctorName.setText(doctorName);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PRESCRIPTION_ITEM) {
            // Prescription result: each ServiceItem's prescription item becomes a TaskItemInfo.
            // Member mode fills the list for the current mode and keeps the prescription item id.
            // Otherwise the items go into bookingItemInfoUpdateList without that id.
            if (data != null) {
                List<ServiceItem> selectDatas = (List<ServiceItem>) data.getSerializableExtra("selectDataList");
                if (selectDatas != null) {
                    Log.d("AddAppointInfoLatestAct", "selectDatas.size():" + selectDatas.size());
                }
                if (mMemberAppointFlag) {
                    if (mUpdateFlag) {
                        if (selectDatas != null && selectDatas.size() > 0) {
                            bookingItemInfoUpdateList.clear();
                            for (int i = 0; i < selectDatas.size(); i++) {
                                PrescriptionItemInfo prescriptionItemInfo = selectDatas.get(i).prescriptionItemInfo;
                                TaskItemInfo info = new TaskItemInfo();
                                info.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                                info.setId(prescriptionItemInfo.getId());
                                info.setCategoryId(prescriptionItemInfo.getCategoryId());
                                info.setRegimenId(prescriptionItemInfo.getRegimenId());
                                info.setName(prescriptionItemInfo.getName());
                                info.setCategoryName(prescriptionItemInfo.getCategoryName());
                                info.setRegimenName(prescriptionItemInfo.getRegimenName());
                                info.setPrescriptionItemId(prescriptionItemInfo.getPrescriptionItemId());
                                bookingItemInfoUpdateList.add(info);
                            }
                        }
                    } else {
                        if (selectDatas != null && selectDatas.size() > 0) {
                            bookingItemInfoList.clear();
                            for (int i = 0; i < selectDatas.size(); i++) {
                                PrescriptionItemInfo prescriptionItemInfo = selectDatas.get(i).prescriptionItemInfo;
                                TaskItemInfo info = new TaskItemInfo();
                                info.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                                info.setId(prescriptionItemInfo.getId());
                                info.setCategoryId(prescriptionItemInfo.getCategoryId());
                                info.setRegimenId(prescriptionItemInfo.getRegimenId());
                                info.setName(prescriptionItemInfo.getName());
                                info.setCategoryName(prescriptionItemInfo.getCategoryName());
                                info.setRegimenName(prescriptionItemInfo.getRegimenName());
                                info.setPrescriptionItemId(prescriptionItemInfo.getPrescriptionItemId());
                                bookingItemInfoList.add(info);
                            }
                        }
                    }
                } else {
                    if (selectDatas != null && selectDatas.size() > 0) {
                        bookingItemInfoUpdateList.clear();
                        for (int i = 0; i < selectDatas.size(); i++) {
                            PrescriptionItemInfo prescriptionItemInfo = selectDatas.get(i).prescriptionItemInfo;
                            TaskItemInfo info = new TaskItemInfo();
                            info.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                            info.setId(prescriptionItemInfo.getId());
                            info.setName(prescriptionItemInfo.getName());
                            info.setCategoryName(prescriptionItemInfo.getCategoryName());
                            info.setRegimenName(prescriptionItemInfo.getRegimenName());
                            info.setCategoryId(prescriptionItemInfo.getCategoryId());
                            info.setRegimenId(prescriptionItemInfo.getRegimenId());
                            bookingItemInfoUpdateList.add(info);
                        }
                    }
                }

                // Refreshes the task, adapter, total and scroll position like the
                // service-selection branch, but without resetting a lone item's duration.
                if (selectDatas != null) {
                    BookingItemInfo bookingItemInfo = new BookingItemInfo();
                    bookingItemInfo.setBookingId(mCellData.getBookingId());
                    if (mUpdateFlag) {
                        if (mMemberAppointFlag) {
                            taskInfo.setTaskItemList(bookingItemInfoUpdateList);

                        } else {
                            taskInfo.setTaskItemList(bookingItemInfoUpdateList);
                            if (bookingItemInfoList.size() == 1) {
                                mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                                mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                                mAddServiceTypeAdapter.notifyDataSetChanged();
                            } else {
                                mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                                mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                                mAddServiceTypeAdapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        taskInfo.setTaskItemList(bookingItemInfoList);
                        mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    }
                    amount();
                    mLayoutManager.scrollToPosition(0);
                }

            }
        }
    }

    /**
     * Handles results that a hosting parent forwards for screens launched through getParent(), and
     * acts only on RESULT_OK. Unlike onActivityResult, it always works on bookingItemInfoList. In
     * edit mode it also makes bookingItemInfoUpdateList the same list object.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_TYPE) {
                if (data != null) {
                    ArrayList<BookingItemInfo> selectDatas = (ArrayList<BookingItemInfo>) data.getSerializableExtra("selectDataList");
                    if (mUpdateFlag) {
                        dataList = bookingItemInfoUpdateList;
                    } else {
                        dataList = bookingItemInfoList;
                    }
                    // Durations carry over by id from bookingItemInfoList into the returned
                    // BookingItemInfo entries. Those entries are stamped with the booking id and
                    // copied into new TaskItemInfo objects, and a null duration stays unset.
                    if (selectDatas != null && !selectDatas.isEmpty() && !bookingItemInfoList.isEmpty()) {
                        for (int i = 0; i < bookingItemInfoList.size(); i++) {
                            TaskItemInfo info1 = bookingItemInfoList.get(i);
                            for (int j = 0; j < selectDatas.size(); j++) {
                                BookingItemInfo info = selectDatas.get(j);
                                if (info.getId().equals(info1.getId())) {
                                    info.setServiceDuration(info1.getServiceDuration());
                                }
                            }
                        }
                    }
                    if (selectDatas != null && selectDatas.size() > 0) {
                        bookingItemInfoList.clear();
                        for (int i = 0; i < selectDatas.size(); i++) {
                            BookingItemInfo bookingItemInfo = selectDatas.get(i);
                            bookingItemInfo.setBookingId(mCellData.getBookingId());
                            TaskItemInfo taskItemInfo = new TaskItemInfo();
                            taskItemInfo.setId(bookingItemInfo.getId());
                            taskItemInfo.setName(bookingItemInfo.getName());
                            taskItemInfo.setCategoryId(bookingItemInfo.getCategoryId());
                            taskItemInfo.setRegimenId(bookingItemInfo.getRegimenId());
                            Integer integer = bookingItemInfo.getServiceDuration();
                            if (integer != null) {
                                taskItemInfo.setServiceDuration(integer);
                            }
                            bookingItemInfoList.add(taskItemInfo);
                        }
                    }
                    if (selectDatas != null) {

                        taskInfo.setTaskItemList(bookingItemInfoList);
                        if (mUpdateFlag) {
                            // After this assignment both fields name one list, so later edits
                            // through either field affect both.
                            bookingItemInfoUpdateList = bookingItemInfoList;
                            taskInfo.setTaskItemList(bookingItemInfoUpdateList);

                        }
                        amount();
                        mLayoutManager.scrollToPosition(0);
                        // A single item takes the whole appointment duration. Example: one item
                        // picked for a 45-minute appointment is set to 45.
                        if (bookingItemInfoList.size() == 1) {
                            bookingItemInfoList.get(0).setServiceDuration(mAppointInfo.getDuration());
                            mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                            mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                            mAddServiceTypeAdapter.notifyDataSetChanged();
                        } else {
                            mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                            mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                            mAddServiceTypeAdapter.notifyDataSetChanged();
                        }

                    } else {
                        CategoryInfo categoryInfo = (CategoryInfo) data.getSerializableExtra("CategoryInfo");
                    }

                }
            } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
                if (data != null) {
                    String userNameVal = data.getStringExtra("select_user_name");
                    String userIdVal = data.getStringExtra("select_user_id");
                    int select_patient_type = data.getIntExtra("select_patient_type", 0);
                    if (select_patient_type > 0) {
                        if (select_patient_type == 1) {
                            mAppointInfo.setType(1);
                        } else if (select_patient_type == 2) {
                            mAppointInfo.setType(2);
                        }
                    } else {
                        mAppointInfo.setType(1);
                    }
                    checkedUserId = userIdVal;
                    mAppointInfo.setUserId(userIdVal);
                    mTvSelectMemberName.setText(userNameVal);
                    mTvSelectMemberName.setTextColor(Color.parseColor("#555555"));
                }
            } else if (requestCode == REQUEST_CODE_SELECT_DOCTOR) {
                if (data != null) {
                    String doctorName = data.getStringExtra("doctor_name");
                    String doctorId = data.getStringExtra("key_doctor_id");
                    checkedDoctorId = doctorId;
                    mAppointInfo.setDoctorId(doctorId);
                    mAppointInfo.setDoctorName(doctorName);
                    tvDoctorName.setText(doctorName);
                    mTvSelectMemberName.setTextColor(Color.parseColor("#555555"));
                }
            } else if (requestCode == REQUEST_CODE_SELECT_PRESCRIPTION_ITEM) {
                if (data != null) {
                    List<ServiceItem> selectDatas = (List<ServiceItem>) data.getSerializableExtra("selectDataList");
                    if (selectDatas != null) {
                        Log.d("AddAppointInfoLatestAct", "selectDatas.size():" + selectDatas.size());
                    }
                    // Prescription items replace bookingItemInfoList and keep each prescription
                    // item id. In edit mode the update list then becomes that same object.
                    if (selectDatas != null && selectDatas.size() > 0) {
                        bookingItemInfoList.clear();
                        for (int i = 0; i < selectDatas.size(); i++) {
                            PrescriptionItemInfo prescriptionItemInfo = selectDatas.get(i).prescriptionItemInfo;
                            TaskItemInfo info = new TaskItemInfo();
                            info.setId(prescriptionItemInfo.getId());
                            info.setName(prescriptionItemInfo.getName());
                            info.setCategoryId(prescriptionItemInfo.getCategoryId());
                            info.setRegimenId(prescriptionItemInfo.getRegimenId());
                            info.setRegimenName(prescriptionItemInfo.getRegimenName());
                            info.setCategoryName(prescriptionItemInfo.getCategoryName());
                            info.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                            info.setPrescriptionItemId(prescriptionItemInfo.getPrescriptionItemId());
                            bookingItemInfoList.add(info);
                        }
                    }

                    if (selectDatas != null) {

                        taskInfo.setTaskItemList(bookingItemInfoList);
                        if (mUpdateFlag) {
                            bookingItemInfoUpdateList = bookingItemInfoList;
                            taskInfo.setTaskItemList(bookingItemInfoUpdateList);

                        }
                        amount();
                        mLayoutManager.scrollToPosition(0);
                        if (bookingItemInfoList.size() == 1) {
                            mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                            mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                            mAddServiceTypeAdapter.notifyDataSetChanged();
                        } else {
                            mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                            mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                            mAddServiceTypeAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        }
    }


    /**
     * Picker lists. options2Items holds 5 to 60 in steps of 5, and options3Items holds 15 to 150
     * in steps of 15; getServiceDuration rebuilds both. options1Items gains the entries 15 to 120
     * on each call.
     */
    private ArrayList<SelectBean> options1Items = new ArrayList<>();
    private ArrayList<SelectBean> options2Items = new ArrayList<>();
    private ArrayList<SelectBean> options3Items = new ArrayList<>();

    /**
     * Rebuilds the duration choices. Example: i = 3 gives 60 in serviceDurationList, 20 in
     * options2Items and 60 in options3Items.
     */
    public void getServiceDuration() {
        serviceDurationList.clear();
        for (int i = 0; i < 8; i++) {
            int temp = (i + 1) * 15;
            options1Items.add(new SelectBean(i, (i + 1) * 15 + ""));
            serviceDurationList.add(temp + "");
        }
        options2Items.clear();
        for (int i = 0; i < 12; i++) {
            options2Items.add(new SelectBean(i, ((i + 1) * 5) + ""));
        }
        options3Items.clear();
        for (int i = 0; i < 10; i++) {
            options3Items.add(new SelectBean(i, ((i + 1) * 15) + ""));
        }
    }

    /**
     * Opens a one-wheel picker over the given choices for the item at position. The confirmed
     * choice is parsed back to minutes and stored on that item of the mode's list. It is also
     * written into the tapped view as "N min" and counted into the total by amount. Example:
     * choosing the third entry of options2Items stores 15.
     */
    public void showServiceDurationMin(List<SelectBean> options, final View view, final int position) {
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                final int code = Integer.parseInt(options.get(options1).getPickerViewText());
                TaskItemInfo taskItemInfo;
                if (mUpdateFlag) {
                    taskItemInfo = bookingItemInfoUpdateList.get(position);
                } else {
                    taskItemInfo = bookingItemInfoList.get(position);
                }
                taskItemInfo.setServiceDuration(code);
                TextView select_service_duration_min = (TextView) view;
                select_service_duration_min.setText(code + " min");
                mAppointInfo.getDuration();
                //设置每项服务项时长后，更新总时长
                amount();
            }
        };
        // Built fresh for every tap and starts on the first entry. Tapping outside the picker does
        // not close it.
        pvOptions = new OptionsPickerView.Builder(this, listener)
                .setTitleText("").setContentTextSize(20)
                .setDividerColor(Color.GRAY)
                .setSelectOptions(0)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.parseColor("#FF555555"))
                .setSubmitColor(Color.parseColor("#FF555555"))
                .setTextColorCenter(Color.parseColor("#FF555555"))
                .isCenterLabel(false)
                .setLabels("min", "", "")
                .setOutSideCancelable(false)
                .build();

        pvOptions.setPicker(options);
        pvOptions.show();
    }

    /**
     * Sums the minutes of the active list, skipping items without a duration. It shows the sum in
     * the total label, hides the label when the sum is 0, and returns the sum. Example: items of
     * 30, none and 15 give 45.
     */
    public int amount() {
        //计算服务项总时长
        List<TaskItemInfo> bookinginfoList = null;
        if (mUpdateFlag) {
            bookinginfoList = bookingItemInfoUpdateList;
        } else {
            bookinginfoList = bookingItemInfoList;
        }

        int amount = 0;
        if (bookinginfoList != null && bookinginfoList.size() > 0) {
            for (int i = 0; i < bookinginfoList.size(); i++) {
                TaskItemInfo taskItemInfo = bookinginfoList.get(i);
                Integer serviceDuration = taskItemInfo.getServiceDuration();
                if (serviceDuration != null) {
                    amount = amount + serviceDuration;
                }
            }
        }
        tvTotalServiceDuration.setText(getResources().getString(R.string.str_total_service_duration, amount));
        if (amount == 0) {
            tvTotalServiceDuration.setVisibility(View.GONE);
        } else {
            tvTotalServiceDuration.setVisibility(View.VISIBLE);
        }
        return amount;
    }


    /**
     * Subscribes to replies for the task item list, appointment add, appointment update and
     * prescription items by appointment. Each listener works on this activity's current fields
     * when its message arrives.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver("/task/item/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                // A successful task-item reply replaces the edit list with the task manager's
                // copy. It then rebuilds the adapter and drag handling over that list.
                if (BaseActivity.isMsgOK(msg)) {
                    bookingItemInfoUpdateList = MyEngine.singleton().getTaskMgr().getTaskItemInfoList();
                    setTaskItemInfo();

                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showTipInfo(AddOutPatientAppointInfoActivity.this, error_code);
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_APPOINT_ADD, new BaseMsgLooper.OnMsgListener() {
            // Each listener keeps one dialog reference, so a prompt is not stacked on another one
            // still showing. The cancel button of the forced-booking prompt dismisses the prompt
            // through this field.
            private AlertDialog dialog;

            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                final Activity activity = AddOutPatientAppointInfoActivity.this;
                // Both branches hide the wait dialog and then treat the reply the same way. On
                // success the screen closes in member mode, or when force_appoint was set, or when
                // the request's forced flag is 1. A plain new booking that succeeds stays open.
                if (mMemberAppointFlag) {
                    hideWaitDialog();
                    if (BaseActivity.isMsgOK(msg)) {
                        if (isForceAppointFlag) {
                            finish();
                        }
                        if (!isForceAppointFlag && mMemberAppointFlag) {
                            finish();
                        }
                        Integer forcedFlag = mAppointInfo.getForcedFlag();
                        if (forcedFlag != null && forcedFlag == 1) {
                            finish();
                        }

                    } else if (BaseActivity.isMsgError(msg)) {
                        ListRes<RehabItemInfo> listRes = (ListRes<RehabItemInfo>) msg.obj;
                        if (listRes != null) {
                            String msgDescr = listRes.getDescr();
                            String status = listRes.getStatus();
                            List<RehabItemInfo> rehabItemInfoList = listRes.getList();
                            // E31018 carries a list of items. Each row whose id matches one of
                            // them is passed to setPosition and redrawn.
                            if (status.equals("E31018")) {
                                if (rehabItemInfoList != null && rehabItemInfoList.size() > 0 &&
                                        (bookingItemInfoList != null && bookingItemInfoList.size() > 0)) {
                                    for (int i = 0; i < bookingItemInfoList.size(); i++) {
                                        TaskItemInfo taskItemInfo = bookingItemInfoList.get(i);
                                        String vid = taskItemInfo.getId();
                                        for (int j = 0; j < rehabItemInfoList.size(); j++) {
                                            RehabItemInfo rehabItemInfo = rehabItemInfoList.get(j);
                                            if (vid.equals(rehabItemInfo.getId())) {
                                                mAddServiceTypeAdapter.setPosition(i);
                                                mAddServiceTypeAdapter.notifyItemChanged(i);
                                            }
                                        }
                                    }
                                }
                            } else if (status.equals("E31012")) {

                                // E31012 asks whether to force the booking. Confirming resends the
                                // same request with forced flag 1 and closes the screen without
                                // waiting for the reply, while cancel only dismisses.
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this);

                                builder.setTitle(getResources().getString(R.string.presentation));

                                builder.setMessage(getResources().getText(R.string.content_force_appoint));

                                builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog2, int which) {

                                        dialog.dismiss();

                                    }
                                });
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //强制预约
                                        mAppointInfo.setForcedFlag(1);
                                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                                        finish();
                                        dialog.dismiss();
                                    }

                                });

                                // Shows the prompt only when no prompt from this listener is
                                // visible and the activity is not finishing.
                                if ((dialog == null || !dialog.isShowing()) && !activity.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }


                            } else if (status.equals("E31008")) {
                                // E31008 and E31017 show the server's description in a notice with
                                // one button. Any other status that has a description becomes a
                                // toast instead.
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(msgDescr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                });

                                if ((dialog == null || !dialog.isShowing()) && !activity.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }
                            } else if (status.equals("E31017")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(msgDescr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                });

                                if ((dialog == null || !dialog.isShowing()) && !activity.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }
                            } else if (!TextUtils.isEmpty(msgDescr)) {
                                PTLog.showToast(AddOutPatientAppointInfoActivity.this, msgDescr);
                            }
                        }

                    }
                } else {
                    // Same reply handling as the member-mode branch above.
                    hideWaitDialog();
                    if (BaseActivity.isMsgOK(msg)) {
                        if (isForceAppointFlag) {
                            finish();
                        }
                        if (!isForceAppointFlag && mMemberAppointFlag) {
                            finish();
                        }
                        Integer forcedFlag = mAppointInfo.getForcedFlag();
                        if (forcedFlag != null && forcedFlag == 1) {
                            finish();
                        }

                    } else if (BaseActivity.isMsgError(msg)) {
                        ListRes<RehabItemInfo> listRes = (ListRes<RehabItemInfo>) msg.obj;
                        if (listRes != null) {
                            String msgDescr = listRes.getDescr();
                            String status = listRes.getStatus();
                            List<RehabItemInfo> rehabItemInfoList = listRes.getList();
                            // Highlights the rows of bookingItemInfoList that match the reply's
                            // item ids, as in the member branch.
                            if (status.equals("E31018")) {
                                if (rehabItemInfoList != null && rehabItemInfoList.size() > 0 &&
                                        (bookingItemInfoList != null && bookingItemInfoList.size() > 0)) {
                                    for (int i = 0; i < bookingItemInfoList.size(); i++) {
                                        TaskItemInfo taskItemInfo = bookingItemInfoList.get(i);
                                        String vid = taskItemInfo.getId();
                                        for (int j = 0; j < rehabItemInfoList.size(); j++) {
                                            RehabItemInfo rehabItemInfo = rehabItemInfoList.get(j);
                                            if (vid.equals(rehabItemInfo.getId())) {
                                                mAddServiceTypeAdapter.setPosition(i);
                                                mAddServiceTypeAdapter.notifyItemChanged(i);
                                            }
                                        }
                                    }
                                }
                            } else if (status.equals("E31012")) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this);

                                builder.setTitle(getResources().getString(R.string.presentation));

                                builder.setMessage(getResources().getText(R.string.content_force_appoint));

                                // Cancel dismisses through the listener's dialog field, which
                                // holds the prompt shown just below.
                                builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog2, int which) {

                                        dialog.dismiss();

                                    }
                                });
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //强制预约
                                        mAppointInfo.setForcedFlag(1);
                                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                                        finish();
                                        dialog.dismiss();
                                    }

                                });

                                if ((dialog == null || !dialog.isShowing()) && !activity.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }


                            } else if (status.equals("E31008")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(msgDescr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                });

                                if ((dialog == null || !dialog.isShowing()) && !activity.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }


                            } else if (status.equals("E31017")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(msgDescr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                });

                                if ((dialog == null || !dialog.isShowing()) && !activity.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }


                            } else if (!TextUtils.isEmpty(msgDescr)) {
                                PTLog.showToast(AddOutPatientAppointInfoActivity.this, msgDescr);
                            }
                        }

                    }
                }

            }
        });
        // Update replies are handled only in member mode, and outside it this listener does
        // nothing. The edit path has already called finish after sending.
        registerMsgReceiver(CommonAPI.API_APPOINT_UPDATE, new BaseMsgLooper.OnMsgListener() {
            private AlertDialog dialog;

            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                Activity activity = AddOutPatientAppointInfoActivity.this;
                if (mMemberAppointFlag) {
                    hideWaitDialog();
                    if (BaseActivity.isMsgOK(msg)) {
                        if (isForceAppointFlag) {
                            finish();
                        }
                        if (!isForceAppointFlag && mMemberAppointFlag) {
                            finish();
                        }
                        Integer forcedFlag = mAppointInfo.getForcedFlag();
                        if (forcedFlag != null && forcedFlag == 1) {
                            finish();
                        }

                    } else if (BaseActivity.isMsgError(msg)) {
                        ListRes<RehabItemInfo> listRes = (ListRes<RehabItemInfo>) msg.obj;
                        if (listRes != null) {
                            String msgDescr = listRes.getDescr();
                            String status = listRes.getStatus();
                            List<RehabItemInfo> rehabItemInfoList = listRes.getList();
                            // Matches the reply's items against bookingItemInfoUpdateList, the
                            // list that an update request sends.
                            if (status.equals("E31018")) {
                                if (rehabItemInfoList != null && rehabItemInfoList.size() > 0 &&
                                        (bookingItemInfoUpdateList != null && bookingItemInfoUpdateList.size() > 0)) {
                                    for (int i = 0; i < bookingItemInfoUpdateList.size(); i++) {
                                        TaskItemInfo taskItemInfo = bookingItemInfoUpdateList.get(i);
                                        String vid = taskItemInfo.getId();
                                        for (int j = 0; j < rehabItemInfoList.size(); j++) {
                                            RehabItemInfo rehabItemInfo = rehabItemInfoList.get(j);
                                            if (vid.equals(rehabItemInfo.getId())) {
                                                mAddServiceTypeAdapter.setPosition(i);
                                                mAddServiceTypeAdapter.notifyItemChanged(i);
                                            }
                                        }
                                    }
                                }
                            } else if (status.equals("E31012")) {

                                // Builds the forced-booking prompt. Its confirm button sends an
                                // add request with forced flag 1 and then closes the screen.
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this);

                                builder.setTitle(getResources().getString(R.string.presentation));

                                builder.setMessage(getResources().getText(R.string.content_force_appoint));

                                builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog2, int which) {

                                        dialog.dismiss();

                                    }
                                });
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //强制预约
                                        mAppointInfo.setForcedFlag(1);
                                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                                        finish();
                                        dialog.dismiss();
                                    }

                                });

                                dialog = builder.create();


                            } else if (status.equals("E31008")) {
                                // The notices for E31008 and E31017 use the same single-dialog
                                // guard as in the add listener.
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(msgDescr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                });

                                if ((dialog == null || !dialog.isShowing()) && !activity.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }


                            } else if (status.equals("E31017")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPatientAppointInfoActivity.this);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(msgDescr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                });

                                if ((dialog == null || !dialog.isShowing()) && !activity.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }


                            } else if (!TextUtils.isEmpty(msgDescr)) {
                                PTLog.showToast(AddOutPatientAppointInfoActivity.this, msgDescr);
                            }
                        }

                    }
                }

            }
        });
        // Handles prescription items for the appointment. Once a matching reply is OK, the
        // manager's list is passed to the prescription selection screen. The result comes back
        // under REQUEST_CODE_SELECT_PRESCRIPTION_ITEM.
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                int msgRequestId = data.getInt("requestId", 0);
                // Replies whose requestId extra differs from the field are dropped before the wait
                // dialog is hidden. A reply without the extra reads as 0.
                if (requestId != msgRequestId) {
                    return;
                }
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    ListRes<PrescriptionItemInfo> listRes = (ListRes<PrescriptionItemInfo>) msg.obj;
                    if (listRes != null) {
                        List<PrescriptionItemInfo> prescriptionItemInfos = listRes.getList();
                    }
                    prescriptionItemListByAppoint = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionItemListByAppoint();
                    Intent intent = new Intent(AddOutPatientAppointInfoActivity.this, SelectPrescriptionServiceActivity.class);
                    intent.putExtra("prescriptionItemListByAppoint", (Serializable) prescriptionItemListByAppoint);
                    // Edit mode also passes the current items as checkedServiceItemList. The plain
                    // new mode launches through the parent, so its result reaches the parent
                    // rather than this activity.
                    if (mUpdateFlag) {
                        intent.putExtra("checkedServiceItemList", (Serializable) bookingItemInfoUpdateList);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_PRESCRIPTION_ITEM);
                    } else if (mMemberAppointFlag) {
                        startActivityForResult(intent, REQUEST_CODE_SELECT_PRESCRIPTION_ITEM);
                    } else {
                        AddOutPatientAppointInfoActivity.this.getParent().startActivityForResult(intent, REQUEST_CODE_SELECT_PRESCRIPTION_ITEM);
                    }


                } else if (BaseActivity.isMsgError(msg)) {
                    // Errors show a tip chosen by the reply's error_code.
                    Constant.showTipInfo(AddOutPatientAppointInfoActivity.this, error_code);
                }

            }
        });
    }
}
