/*
 * Builds a new appointment, or edits a booked one, for a cell of a booking grid that arrives as a
 * Cell in the intent. handleLogic seeds a shared AppointInfo and TaskInfo from the cell. The
 * chosen service items sit in a drag-sortable RecyclerView whose adapter holds bookingItemInfoList
 * when creating and bookingItemInfoUpdateList when editing, as mUpdateFlag decides. Member,
 * doctor, time, duration and service pickers write into that shared state through
 * onActivityResult, or through onTabActivityResult when the parent activity started them. Confirm
 * checks that the item durations add up to the appointment duration before sending, and message
 * receivers close the screen or show the server's error.
 */
package com.health.rehabair.doctor.activity;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.health.client.common.view.FullyLinearLayoutManager;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.AddServiceTypeAdapter2;
import com.health.rehabair.doctor.bean.SelectBean;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.engine.dao.PatientDao;
import com.health.rehabair.doctor.search.SearchActivity;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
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
 * Three modes come from intent extras: editing a booked cell (key_update_appoint), a member
 * appointment whose pickers this activity starts itself (member_appoint), and plain create mode,
 * where most pickers are started through getParent() so their results come back via
 * onTabActivityResult.
 */
public class AddAppointInfoLatestActivity extends BaseActivity implements View.OnClickListener, OnTabActivityResultListener {
    /**
     * Request codes for every picker this screen opens. The same values are matched in
     * onActivityResult and in onTabActivityResult, so each must stay distinct from the other
     * three.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    public static final int REQUEST_CODE_SELECT_MEMBER = 2002;
    public static final int REQUEST_CODE_SELECT_DOCTOR = 2004;
    public static final int REQUEST_CODE_SELECT_PRESCRIPTION_ITEM = 2006;
    private RelativeLayout rlAddServiceLayout;
    /**
     * Task flag of the current doctor. It starts from the key_doctor_flag extra (-1 when absent),
     * is replaced from DoctorDao in create mode and after every doctor pick, and decides the
     * add-service route: 2 opens MultiSelectServiceActivity, any other non-null value requests
     * prescription items first.
     */
    private Integer mDoctorTaskFlag;
    /**
     * True when the key_update_appoint extra asks to edit an existing booking; nearly every
     * handler branches on it to choose between the two item lists and between the add and update
     * requests.
     */
    private boolean mUpdateFlag;
    private FullyLinearLayoutManager mLayoutManager;
    private AddServiceTypeAdapter2 mAddServiceTypeAdapter;
    private TextView mTvSelectMemberName;
    private TextView tvDoctorName;
    /**
     * Doctor and member chosen so far. The add-service tap needs both and the doctor picker needs
     * the member; both start from the cell in handleLogic before picker results overwrite them.
     */
    private String checkedDoctorId;
    private String checkedUserId;
    /**
     * Service items of a new appointment. initLoadSelectService replaces it with an empty list,
     * and confirm in create mode sends it as the task's item list.
     */
    private List<TaskItemInfo> bookingItemInfoList;
    /**
     * Request body built up while the screen is open; pickers, the remark watcher and confirm all
     * write into it before it goes out with the add or update request.
     */
    private AppointInfo mAppointInfo;
    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private RelativeLayout mLayoutSelectMember;
    private RelativeLayout rlUserNameLayout;
    private RelativeLayout rlDoctorNameLayout;
    private ImageView ivBack;
    private ImageView ivIconDelete;
    private TextView tvTimeAndDuration;
    private TextView tvTotalServiceDuration;
    public EditText mEtRemark;

    /**
     * Service items of the booking being edited. It starts as the cell's list, is replaced by the
     * task manager's list when the /task/item/show reply arrives, and onTabActivityResult can
     * point it at bookingItemInfoList so both fields share one list.
     */
    private List<TaskItemInfo> bookingItemInfoUpdateList;
    public Button mBtnConfirm;
    public RecyclerView mRecyclerView;
    private TitleBar mTitleBar;
    /**
     * TaskInfo attached to mAppointInfo; it carries the item list and the service duration that
     * the pickers keep in step.
     */
    private TaskInfo taskInfo;
    public TextView mTvAppointTime;
    private View mBtnCancel;
    /**
     * From the member_appoint extra. In this mode pickers are started by this activity, the member
     * is looked up in PatientDao, confirm closes the screen right after sending, and the update
     * receiver ignores replies.
     */
    private boolean mMemberAppointFlag;
    /**
     * From the force_appoint extra; in create mode it sets forcedFlag 1 on the add request, while
     * edit mode takes the flag from the cell instead.
     */
    private boolean isForceAppointFlag;
    private TextView mTvAddService;
    /**
     * Doctor id from the key_doctor_id extra, passed unchanged to the member search.
     * selectDoctorId starts equal to it, then follows each member or doctor pick and is handed to
     * MultiSelectServiceActivity.
     */
    private String mDoctorId;
    private String selectDoctorId;
    private ItemTouchHelper.Callback mItemTouchCallBack;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Cell from the key_cell_data extra. initView reads it at once, so every caller has to supply
     * it.
     */
    public Cell mCellData;

    /**
     * Set to 30 in handleLogic together with the default appointment duration.
     */
    public int current_min;
    /**
     * timeFormat is rebuilt by updateTimeListData and renders the picker's start times as HH:mm.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    private int intervalTime = 30;
    /**
     * Start times for the first picker column, rebuilt on each open: 08:00 up to 17:45 in
     * 15-minute steps, 40 entries.
     */
    List timeList = new ArrayList<>();
    /**
     * Appointment durations for the second picker column as strings, "15" to "120" in 15-minute
     * steps, filled by getServiceDuration.
     */
    private ArrayList<String> appointDurationList = new ArrayList<>();
    /**
     * Edit-mode dirty flag. On confirm in edit mode, the update request is sent only when this is
     * true, and the screen closes either way. The pickers, item deletes, selection results, remark
     * edits and typing a cancel reason all set it.
     */
    private boolean isUpdateFlag = false;
    /**
     * Day, begin and end taken from the cell. filterBeginTime and filterEndTime form the time
     * window sent to the member search and doctor picker, and the time picker moves them whenever
     * a new start or duration is confirmed.
     */
    private String mCellDataDay;
    private String filterBeginTime;
    private String filterEndTime;
    /**
     * Set only when the cell's day does not parse as yyyy-MM-dd; confirm and the doctor picker
     * then prefer it over mCellDataDay.
     */
    private String currentDay;
    /**
     * Listener for the confirm buttons and the three time fields; the activity's own onClick
     * handles the remaining taps.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm:
                case R.id.btn_confirm:
                    // The request day is the rebuilt yyyy-MM-dd day when there is one, otherwise
                    // the cell's own day; the booking id always comes from the cell.
                    if (!TextUtils.isEmpty(currentDay)) {
                        mAppointInfo.setDay(currentDay);
                    } else {
                        mAppointInfo.setDay(mCellDataDay);
                    }
                    mAppointInfo.setId(mCellData.getBookingId());

                    // Edit path: the update list must be non-empty and every item must have a
                    // duration before the sum is compared.
                    if (mUpdateFlag) {
                        if (bookingItemInfoUpdateList == null || bookingItemInfoUpdateList.size() <= 0) {
                            Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择服务项", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A null duration stops confirm here; an item with 0 passes this loop and
                        // can only fail through the sum check below.
                        for (int i = 0; i < bookingItemInfoUpdateList.size(); i++) {
                            Integer serviceDuration = bookingItemInfoUpdateList.get(i).getServiceDuration();
                            if (serviceDuration == null) {
                                Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // The durations must add up to the appointment duration exactly. Example:
                        // a 60-minute booking with items of 30 and 15 sums to 45, so a toast is
                        // shown and nothing is sent; 30 and 30 passes.
                        int sum = 0;
                        if (bookingItemInfoUpdateList != null && bookingItemInfoUpdateList.size() > 0) {
                            for (int i = 0; i < bookingItemInfoUpdateList.size(); i++) {
                                Integer serviceDuration = bookingItemInfoUpdateList.get(i).getServiceDuration();
                                if (serviceDuration != null) {
                                    sum += serviceDuration;
                                } else {
                                    Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (sum != mAppointInfo.getDuration().intValue()) {
                                Toast.makeText(AddAppointInfoLatestActivity.this, "选取服务时长总和应等于预约时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // The edited list reaches the update request through taskInfo, which is
                        // attached to mAppointInfo just below.
                        taskInfo.setTaskItemList(bookingItemInfoUpdateList);
                        // In edit mode the forced flag mirrors the cell's isForceFlag, not the
                        // force_appoint extra.
                        if (mCellData.isForceFlag) {
                            mAppointInfo.setForcedFlag(1);
                        } else {
                            mAppointInfo.setForcedFlag(0);
                        }
                        mAppointInfo.setTaskInfo(taskInfo);
                        // With nothing changed since loading, the screen closes without sending; a
                        // sent update is answered through the API_BOOKING_UPDATE receiver.
                        if (isUpdateFlag) {
                            BaseEngine.singleton().getAppointMgrNew().requestAppointInfoUpdate(mAppointInfo);
                        }
                        finish();
                    } else {
                        // Create path: member, duration and visit type are checked in that order,
                        // then the items; the first failure shows a toast and returns without
                        // sending.
                        String userId = mAppointInfo.getUserId();
                        Integer duration = mAppointInfo.getDuration();
                        Integer type = mAppointInfo.getType();
                        if (TextUtils.isEmpty(userId)) {
                            Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择会员", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (duration == 0) {
                            Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (type == null) {
                            Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择就诊类型", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (bookingItemInfoList == null || bookingItemInfoList.size() <= 0) {
                            Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择服务项", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Create mode rejects both a null and a zero duration per item. Zero is
                        // what every item gets after a multi-item service pick, so each one needs
                        // its duration chosen in the item's picker first.
                        int newSum = 0;
                        for (int i = 0; i < bookingItemInfoList.size(); i++) {
                            Integer duration1 = bookingItemInfoList.get(i).getServiceDuration();
                            if (duration1 == null) {
                                Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (duration1 == 0) {
                                Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                newSum += duration1;
                            }
                        }
                        // Example: a 45-minute booking with items of 15 and 15 gives newSum 30 and
                        // stops here with a toast.
                        if (newSum != mAppointInfo.getDuration()) {
                            Toast.makeText(AddAppointInfoLatestActivity.this, "选取服务时长总和应等于预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        taskInfo.setTaskItemList(bookingItemInfoList);
                        // In create mode the forced flag comes from the force_appoint extra.
                        if (isForceAppointFlag) {
                            mAppointInfo.setForcedFlag(1);
                        } else {
                            mAppointInfo.setForcedFlag(0);
                        }

                        if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                            int sum = 0;
                            for (int i = 0; i < bookingItemInfoList.size(); i++) {
                                Integer serviceDuration = bookingItemInfoList.get(i).getServiceDuration();
                                if (serviceDuration != null) {
                                    sum += serviceDuration;
                                } else {
                                    Toast.makeText(AddAppointInfoLatestActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (sum != mAppointInfo.getDuration().intValue()) {
                                Toast.makeText(AddAppointInfoLatestActivity.this, "选取服务时长总和应等于预约时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // taskInfo goes into the request only after every check has passed.
                        mAppointInfo.setTaskInfo(taskInfo);
                        // The reply arrives through the API_APPOINT_ADD receiver, which closes the
                        // screen on success or shows the server's error.
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                    }
                    // In member mode the screen closes as soon as the add is sent, without waiting
                    // for the reply; in edit mode it has already closed above.
                    if (mMemberAppointFlag) {
                        finish();
                    }
                    break;
                // All three time fields open the same combined start-time and duration picker.
                case R.id.tv_time_and_duration:
                    showAppointTimeAndDurationList();
                    break;
                case R.id.tv_appoint_start_time:
                    showAppointTimeAndDurationList();
                    break;
                case R.id.tv_select_appoint_duration:
                    showAppointTimeAndDurationList();
                    break;
            }
        }
    };
    /**
     * Wheel positions last confirmed in the time picker; -1 means none yet, so the first open
     * seeds them from the cell's time and the current duration.
     */
    int checkedTimeIndex = -1;
    int checkedDurationIndex = -1;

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
     * Order matters here: the cell is read first because every later step uses it, the duration
     * lists are filled before any picker can open, mAppointInfo and taskInfo exist and both mode
     * flags are read before handleLogic branches on them, and the remark watcher is added before
     * loadAppointInfo fills the remark.
     */
    private void initView() {
        Intent intent = getIntent();
        mCellData = (Cell) intent.getSerializableExtra("key_cell_data");
        isForceAppointFlag = intent.getBooleanExtra("force_appoint", false);
        mDoctorId = intent.getStringExtra("key_doctor_id");
        // -1 stands for a missing flag; in create mode handleLogic replaces it with the doctor
        // record's flag.
        mDoctorTaskFlag = intent.getIntExtra("key_doctor_flag", -1);
        selectDoctorId = mDoctorId;
        mCellDataDay = mCellData.getDay();
        filterBeginTime = mCellData.getBeginTime();
        filterEndTime = mCellData.getEndTime();
        // When the day already parses as yyyy-MM-dd, currentDay stays null and mCellDataDay is
        // used later; otherwise the dot-joined year.day string is read as yyyy.MM.dd and rewritten
        // as yyyy-MM-dd.
        if (!checkDate(mCellDataDay, "yyyy-MM-dd")) {
            // The day has no year, so prefix the current one
            Calendar calendar = Calendar.getInstance();
            int i = calendar.get(Calendar.YEAR);
            String date = i + "." + mCellDataDay;
            currentDay = DateUtils.timeStamp2Date(DateUtils.date2TimeStamp(date, "yyyy.MM.dd"), "yyyy-MM-dd");
        }
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");
        // Views are found and wired here: listener takes confirm and the time field, the
        // activity's onClick takes the member, doctor, delete and add-service taps.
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
        rlDoctorNameLayout = ((RelativeLayout) findViewById(R.id.rl_doctor_name_layout));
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
        // Fills the duration lists now, so the item duration pickers have data even before the
        // time picker is ever opened.
        getServiceDuration();
        // Created before handleLogic and the remark watcher, both of which write into them.
        mAppointInfo = new AppointInfo();
        taskInfo = new TaskInfo();
        // Both flags are read before handleLogic, which branches on them throughout.
        mUpdateFlag = intent.getBooleanExtra("key_update_appoint", false);
        mMemberAppointFlag = intent.getBooleanExtra("member_appoint", false);
        // The remark watcher must be in place before loadAppointInfo sets the stored remark, so
        // that text reaches mAppointInfo too.
        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every remark edit is mirrored into the appointment's descr, so confirm needs no
                // extra read of the field. In edit mode it also counts as a change.
                mAppointInfo.setDescr(s.toString());
                if (mUpdateFlag) {
                    isUpdateFlag = true;
                }
            }
        });
        // Seeds mAppointInfo and the item list from the cell and binds the adapter.
        handleLogic(mCellData);
        // Edit mode shows the cancel-booking button and its own title bar with a back button, then
        // loads the remark and wires the cancel dialog.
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
            // Loading the cell's remark is not a change.
            isUpdateFlag = false;
        } else {
            // Member mode gets the doctor-appointment title and loads the member from PatientDao;
            // plain create mode hides this title bar.
            if (mMemberAppointFlag) {
                String doctorName = getResources().getString(R.string.appointment_doctor);
                rlTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(doctorName);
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

            // The cancel-booking button appears only when editing.
            mBtnCancel.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false when SimpleDateFormat throws while parsing str with the pattern, which
     * includes a null str, and true otherwise. Parsing starts at the beginning of the text and
     * need not consume all of it.
     */
    public boolean checkDate(String str, String format) {
        DateFormat bartDateFormat = new SimpleDateFormat(format);
        try {
            bartDateFormat.parse(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /**
     * In member mode the member id comes from the cell and the name and visit type from
     * PatientDao. In both member and edit mode it then wires the cancel-booking dialog and copies
     * the cell's remark into the field.
     */
    private void loadAppointInfo() {
        if (mMemberAppointFlag) {
            String userId = mCellData.getUserId();
            mAppointInfo.setUserId(userId);
            if (!TextUtils.isEmpty(userId)) {
                UserInfo userInfo = PatientDao.getInstance().queryByPid(userId);
                if (userInfo != null) {
                    String name = userInfo.getName();
                    mTvSelectMemberName.setText(name);
                    Integer type = userInfo.getType();
                    mAppointInfo.setType(type);
                }
            }
        }
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request carries only the booking id and the reason, in its own
                // AppointInfo kept apart from mAppointInfo.
                final AppointInfo appointInfo = new AppointInfo();
                appointInfo.setId(mCellData.getBookingId());
                AlertDialog.Builder builder = new AlertDialog.Builder(AddAppointInfoLatestActivity.this);
                LayoutInflater layoutInflater = LayoutInflater.from(AddAppointInfoLatestActivity.this);
                final View dialogView = layoutInflater.inflate(R.layout.input_dialog, null);
                builder.setTitle(R.string.enter_the_reason).setIcon(android.R.drawable.ic_dialog_info).setView(dialogView);
                final EditText etCancelDesc = (EditText) dialogView.findViewById(R.id.et_cancel_desc);
                // Typing a reason also copies it into mAppointInfo and, when editing, counts as a
                // change; the cancel request reads the text again on confirm.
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
                        if (mUpdateFlag) {
                            isUpdateFlag = true;
                        }
                    }
                });
                // A non-empty reason sends the cancel request and closes the screen. An empty one
                // shows a toast, and since AlertDialog buttons dismiss the dialog, the user must
                // tap cancel again to retry.
                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = etCancelDesc.getText().toString();
                        if (!TextUtils.isEmpty(reason)) {
                            appointInfo.setReason(reason);
                            BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(appointInfo);
                            finish();
                        } else {
                            Toast.makeText(AddAppointInfoLatestActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(getResources().getText(R.string.cancel), null);
                builder.show();
            }
        });

        // setText fires the remark watcher, which copies the text into mAppointInfo and sets
        // isUpdateFlag in edit mode; initView clears the flag again right after.
        String descr = mCellData.getDescr();
        if (!TextUtils.isEmpty(descr)) {
            mEtRemark.setText(descr);
        } else {
            mEtRemark.setText("");
        }
    }
    /**
     * Seeds mAppointInfo from the cell: 30-minute default duration, visit type, hospital, member,
     * doctor and start time, and in edit mode the stored end time, duration and items. It also
     * writes the member and doctor names and the start-and-duration label, then binds the item
     * list.
     */
    private void handleLogic(Cell cellData) {
        // The default 30 minutes holds until the time picker or, in edit mode, the cell's
        // appointDuration replaces it.
        mAppointInfo.setDuration(30);
        current_min = 30;
        // A patientType of 1 gives type 1 and any other value gives 2; with no patientType the
        // type stays unset here.
        Integer patientType = mCellData.getPatientType();
        if (patientType != null) {
            if (patientType.intValue() == 1) {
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

        String beginTime;
        // Edit mode reads the cell's stored begin and end as HH:mm and appends ":00"; an empty end
        // leaves the end time null.
        if (mUpdateFlag) {
            // A booked cell of the grid holds its start as the time of its row.
            beginTime = TextUtils.isEmpty(cellData.getBeginTime()) ? cellData.getTime() : cellData.getBeginTime();
            mAppointInfo.setStartTime(beginTime + ":00");
            mAppointInfo.setEndTime(TextUtils.isEmpty(cellData.getEndTime()) ? null : cellData.getEndTime() + ":00");
            String doctorName = cellData.getDoctorName();
            String memberName = cellData.getMemberName();
            if (!TextUtils.isEmpty(memberName)) {
                mTvSelectMemberName.setText(memberName);
            } else {
                mTvSelectMemberName.setText("请选择");
            }
            // The doctor's name comes from the local DoctorDao; when the record has a name, its
            // own doctorId replaces the cell's.
            DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(checkedDoctorId);
            String name = doctorInfo.getName();
            if (!TextUtils.isEmpty(name)) {
                tvDoctorName.setText(name);
                mAppointInfo.setDoctorId(doctorInfo.getDoctorId());
            } else {
                tvDoctorName.setText("");
            }
        } else {
            String memberName = cellData.getMemberName();
            if (!TextUtils.isEmpty(memberName)) {
                mTvSelectMemberName.setText(memberName);
            } else {
                mTvSelectMemberName.setText("请选择");
            }
            beginTime = cellData.getTime();
            String startTime = beginTime + ":00";
            mAppointInfo.setStartTime(startTime);
            filterBeginTime = startTime;
            filterEndTime = TimeUtil.addSomeMinute(startTime, 30);
            DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(checkedDoctorId);
            String name = doctorInfo.getName();
            // Only create mode takes the task flag from the doctor record; edit mode keeps the
            // key_doctor_flag extra.
            mDoctorTaskFlag = doctorInfo.getTaskFlag();
            if (!TextUtils.isEmpty(name)) {
                tvDoctorName.setText(name);
                mAppointInfo.setDoctorId(doctorInfo.getDoctorId());
            } else {
                tvDoctorName.setText("请选择");
            }
        }
        taskInfo.setServiceDuration(2);

        // The stored duration replaces the 30-minute default only when editing; it must be a
        // decimal integer string for Integer.valueOf.
        String appointDuration = cellData.getAppointDuration();
        if (mUpdateFlag) {
            if (appointDuration != null) {
                mAppointInfo.setDuration(Integer.valueOf(appointDuration));
            }
        }
        if (mUpdateFlag) {
            // The cell's items show at first; the task-item request for the cell's TaskInfo id
            // replaces them once /task/item/show replies. Without a TaskInfo only an error is
            // logged and the cell's items stay.
            bookingItemInfoUpdateList = cellData.getBookingItemInfoList();
            TaskInfo taskInfo = cellData.getTaskInfo();
            if (taskInfo != null) {
                MyEngine.singleton().getTaskMgr().requestTaskItemList(taskInfo.getId());
            } else {
                Log.e("AddAppointInfoLatest", "作业信息id为null");
            }
        }
        int serviceDuration = cellData.getServiceDuration();
        taskInfo.setServiceDuration(serviceDuration);
        mAppointInfo.setTaskInfo(taskInfo);
        // Example: begin "09:30" with appointDuration "45" shows "09:30  45min"; with no
        // appointDuration the label falls back to "30min".
        String duration = appointDuration;
        if (TextUtils.isEmpty(beginTime)) {
            beginTime = "";
        }
        if (!TextUtils.isEmpty(duration)) {
            duration = duration + "min";
        } else {
            duration = "30min";
        }
        String timeInfo = beginTime + "  " + duration;
        tvTimeAndDuration.setText(timeInfo);
        // Binds the adapter last, after the lists and duration are set, so amount() totals the
        // right list.
        initLoadSelectService();
    }
    /**
     * Runs when the task items of an edited booking arrive: it rebuilds the adapter around the
     * task manager's list, refreshes the total and attaches a new drag helper and item listener to
     * the same RecyclerView.
     */
    private void setTaskItemInfo() {
        bookingItemInfoUpdateList = MyEngine.singleton().getTaskMgr().getTaskItemInfoList();
        mLayoutManager = new FullyLinearLayoutManager(this);
        mAddServiceTypeAdapter = new AddServiceTypeAdapter2(bookingItemInfoUpdateList);
        amount();

        // Items can be dragged in any direction after a long press and swiping is off; a picked-up
        // row gets the bg_gray_corner background, which clearView swaps back to transparent on
        // release.
        mItemTouchCallBack = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // 设置拖拽方向，也可以设置侧滑。
                // 第一个参数是设置拖拽方向，
                // 第二个参数是设置侧滑方向。
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // 条目移动的时候回调。
                mAddServiceTypeAdapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // 滑动时回调。
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // 是否允许长按拖拽。
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // 是否允许侧滑功能。
                return false;
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                // The highlight applies only while an item is held; on release ItemTouchHelper
                // reports ACTION_STATE_IDLE with a null holder, so the check must come before
                // touching viewHolder.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // 长按被选中时状态改变
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_gray_corner);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // 手指松开
                viewHolder.itemView.setBackgroundResource(R.color.transparent);
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @Nullable RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // 创建ItemTouchHelper并传入CallBack。
        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallBack);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Attaching makes the helper listen for long presses and drags on this RecyclerView.
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mAddServiceTypeAdapter.setOnItemClickListener(new AddServiceTypeAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemSelectServiceTypeClick(View view, int position) {
            }

            // Deleting a row removes it from the active list and the task. When exactly one item
            // remains, it takes the whole appointment duration so the sum still matches: a
            // 60-minute booking with 30 and 30 becomes one 60-minute item. With more left,
            // durations stay as they were.
            @Override
            public void onItemDeleteServiceClick(View view, int position) {
                if (mUpdateFlag) {
                    isUpdateFlag = true;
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
                // Refreshes the shown total after every delete.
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
            public void onItemDeviceOccupyClick(View view, int position) {
                if (mUpdateFlag) {
                    Intent intent = new Intent(AddAppointInfoLatestActivity.this, DeviceUseTableActivity.class);
                    intent.putExtra("task_info", bookingItemInfoUpdateList.get(position));
                    intent.putExtra("data", mCellDataDay);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AddAppointInfoLatestActivity.this, DeviceUseTableActivity.class);
                    intent.putExtra("task_info", bookingItemInfoList.get(position));
                    intent.putExtra("data", mCellDataDay);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the item list view: a new empty bookingItemInfoList, an adapter over the list the
     * mode uses, the total, a drag helper and the item listener. In edit mode it shows the cell's
     * items until setTaskItemInfo rebuilds it.
     */
    private void initLoadSelectService() {
        mLayoutManager = new FullyLinearLayoutManager(this);
        // Always a fresh empty list, so a new appointment starts with no items.
        bookingItemInfoList = new ArrayList<>();
        if (mUpdateFlag) {
            mAddServiceTypeAdapter = new AddServiceTypeAdapter2(bookingItemInfoUpdateList);
            amount();
        } else {
            mAddServiceTypeAdapter = new AddServiceTypeAdapter2(bookingItemInfoList);
            amount();
        }

        // Same drag-only rules as the helper built in setTaskItemInfo.
        mItemTouchCallBack = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // 设置拖拽方向，也可以设置侧滑。
                // 第一个参数是设置拖拽方向，
                // 第二个参数是设置侧滑方向。
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // 条目移动的时候回调。
                mAddServiceTypeAdapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // 滑动时回调。
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // 是否允许长按拖拽。
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // 是否允许侧滑功能。
                return false;
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // 长按被选中时状态改变
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_gray_corner);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // 手指松开
                viewHolder.itemView.setBackgroundResource(R.color.transparent);
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @Nullable RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // 创建ItemTouchHelper并传入CallBack。
        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallBack);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        // Row button handlers; they match those set in setTaskItemInfo, so a change to one set
        // belongs in the other too.
        mAddServiceTypeAdapter.setOnItemClickListener(new AddServiceTypeAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemSelectServiceTypeClick(View view, int position) {

            }

            // Example for create mode: removing one of two 15-minute items from a 30-minute
            // booking leaves one item, which is set to 30.
            @Override
            public void onItemDeleteServiceClick(View view, int position) {
                if (mUpdateFlag) {
                    isUpdateFlag = true;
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
            public void onItemDeviceOccupyClick(View view, int position) {
                if (mUpdateFlag) {
                    Intent intent = new Intent(AddAppointInfoLatestActivity.this, DeviceUseTableActivity.class);
                    intent.putExtra("task_info", bookingItemInfoUpdateList.get(position));
                    intent.putExtra("data", mCellDataDay);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AddAppointInfoLatestActivity.this, DeviceUseTableActivity.class);
                    intent.putExtra("task_info", bookingItemInfoList.get(position));
                    intent.putExtra("data", mCellDataDay);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Clears and refills both column lists, then seeds the wheel positions on the first open.
     * Example: a cell time "09:30" is index 6 of 08:00, 08:15, ..., and a 30-minute duration is
     * index 1 of "15", "30", ...; a time not in the list leaves -1.
     */
    private void showAppointTimeAndDurationList() {
        timeList.clear();
        appointDurationList.clear();
        updateTimeListData();
        getServiceDuration();
        if (checkedTimeIndex == -1) {
            for (int i = 0; i < this.timeList.size(); i++) {
                String time = this.mCellData.getTime();
                String name = (String) this.timeList.get(i);
                if (name.equals(time)) {
                    checkedTimeIndex = i;
                }
            }
        }
        if (checkedDurationIndex == -1) {
            for (int i = 0; i < this.appointDurationList.size(); i++) {
                Integer duration = mAppointInfo.getDuration();
                String name = this.appointDurationList.get(i);
                // Durations are compared as strings, so the Integer is turned into text first.
                if (name.equals(duration + "")) {
                    checkedDurationIndex = i;
                }
            }
        }
        initOptionsPicker(checkedTimeIndex, checkedDurationIndex);
    }

    /**
     * Builds the two-column start-time and duration picker on a custom layout. A confirmed pick
     * sets the start time, duration, filter window, label and TaskInfo duration, marks a change
     * and remembers both wheel positions for the next open.
     */
    private void initOptionsPicker(int checkedTimeIndex, int checkedDurationIndex) {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                // Example: option1 6 and option2 2 give "09:30" and "45", so the start becomes
                // "09:30:00", the duration 45 and the label "09:30  45min".
                final String startTime = (String) timeList.get(option1);
                String durationTime = appointDurationList.get(option2);
                if (!TextUtils.isEmpty(startTime)) {
                    String st = startTime + ":00";
                    mAppointInfo.setStartTime(st);
                    filterBeginTime = st;
                }
                mAppointInfo.setDuration(Integer.parseInt(durationTime));
                // The window end is computed from the new start and the picked minutes and is what
                // the member and doctor pickers receive.
                filterEndTime = TimeUtil.addSomeMinute(filterBeginTime, Integer.parseInt(durationTime));
                String duration = durationTime;
                String beginTime = startTime;
                if (TextUtils.isEmpty(duration)) {
                    duration = "0min";
                } else {
                    duration =duration + "min";
                }
                String timeInfo = beginTime + "  " + duration;
                tvTimeAndDuration.setText(timeInfo);
                // Set in every mode; only edit-mode confirm reads it.
                isUpdateFlag = true;

                taskInfo.setServiceDuration(Integer.parseInt(durationTime));

                TaskInfo taskInfo = mAppointInfo.getTaskInfo();
                if (taskInfo != null) {
                    taskInfo.getServiceDuration();
                }
                AddAppointInfoLatestActivity.this.checkedTimeIndex = option1;
                AddAppointInfoLatestActivity.this.checkedDurationIndex = option2;
                pvOptions.dismiss();
            }
        }).setLayoutRes(R.layout.popwindow_select_appoint_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvCommit = (TextView) v.findViewById(R.id.tv_confirm);
                tvCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pvOptions.returnData();
                    }
                });
                final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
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
        // The remembered positions preselect the wheels; null as the third list leaves the picker
        // with two columns.
        pvOptions.setSelectOptions(checkedTimeIndex, checkedDurationIndex);
        pvOptions.setNPicker(timeList, appointDurationList, null);
        pvOptions.show();
    }

    /**
     * Appends start times from 08:00 up to but not including 18:00 in 15-minute steps, 40 in all.
     * The caller clears the list first; a parse failure is swallowed and leaves the list empty.
     */
    private void updateTimeListData() {
        timeFormat = new SimpleDateFormat("HH:mm");
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        String currentTime = "08:00";
        String futureTime = "18:00";
        try {
            Date date1 = timeFormat.parse(currentTime);
            Date date2 = timeFormat.parse(futureTime);
            calendar1.setTime(date1);
            calendar2.setTime(date2);
            while (calendar1.before(calendar2)) {
                String timeText = timeFormat.format(calendar1.getTime());
                timeList.add(timeText);
                calendar1.add(Calendar.MINUTE, 15);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles member, doctor, doctor-delete, service-type and add-service taps. In plain create
     * mode pickers start on the parent activity, so their results arrive through
     * onTabActivityResult rather than onActivityResult.
     */
    @Override
    public void onClick(View v) {
        // getParent() is set only when this activity is embedded in another; the member and edit
        // paths start pickers from this activity instead.
        Activity parent = getParent();
        switch (v.getId()) {
            case R.id.view_select_member:
            case R.id.tv_select_member_name:
                // In member mode the member can be picked only when creating; the search gets the
                // doctor, the day, the time window and any items already chosen.
                if (mMemberAppointFlag) {
                    if (mUpdateFlag) {
                    } else {
                        Intent intent = new Intent(AddAppointInfoLatestActivity.this, SearchActivity.class);
                        intent.putExtra("key_doctor_id", mDoctorId);
                        intent.putExtra("day", currentDay);
                        intent.putExtra("beginTime", filterBeginTime);
                        intent.putExtra("endTime", filterEndTime);
                        if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                            intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                        }
                        startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
                    }
                } else {
                    // Outside member mode the member can be changed only when creating, and the
                    // search starts on the parent activity.
                    if (!mUpdateFlag) {
                        Intent intent = new Intent(AddAppointInfoLatestActivity.this, SearchActivity.class);
                        intent.putExtra("key_doctor_id", mDoctorId);
                        if (mUpdateFlag) {
                            startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
                        } else if (mMemberAppointFlag) {
                            startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
                        } else {
                            parent.startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
                        }
                    }
                }
                break;
            // A member must be chosen before a doctor; the picker gets the day (currentDay first),
            // the time window, the duration and the create-mode items.
            case R.id.tv_doctor_name:
            case R.id.rl_doctor_name_layout:
                tvDoctorName.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(checkedUserId)) {
                    Toast.makeText(parent, "请选择会员", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(AddAppointInfoLatestActivity.this, SelectFilterDoctorActivity.class);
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
                    parent.startActivityForResult(intent, REQUEST_CODE_SELECT_DOCTOR);
                }
                break;
            // Hides the doctor name and clears the request's doctor id; checkedDoctorId keeps its
            // value.
            case R.id.iv_icon_delete:
                tvDoctorName.setVisibility(View.GONE);
                mAppointInfo.setDoctorId("");
                break;
            case R.id.view_select_service_type:
                Intent intent1 = new Intent(this, SelectServiceNameActivity.class);
                if (mUpdateFlag) {
                    startActivityForResult(intent1, REQUEST_CODE_SELECT_TYPE);
                } else if (mMemberAppointFlag) {
                    startActivityForResult(intent1, REQUEST_CODE_SELECT_TYPE);
                } else {
                    parent.startActivityForResult(intent1, REQUEST_CODE_SELECT_TYPE);
                }
                break;
            // Needs a member and a doctor. A task flag of 2 goes straight to multi-select; any
            // other non-null flag first requests the prescription items, and the returned
            // requestId lets the reply receiver drop other replies. A null flag does nothing.
            case R.id.rl_add_service:
                if (TextUtils.isEmpty(checkedUserId)) {
                    Toast.makeText(parent, "请选择会员", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(checkedDoctorId)) {
                    Toast.makeText(AddAppointInfoLatestActivity.this, "请选择医生", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mDoctorTaskFlag != null) {
                    if (mDoctorTaskFlag.intValue() == 2) {
                        jumpSelectService();
                    } else {
                        requestId = BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionItemListByAppoint(checkedDoctorId, checkedUserId);
                    }
                }
                break;

        }
    }




    /**
     * Opens the multi-select service screen with the picked doctor and the items already chosen;
     * in plain create mode it starts from the parent, so the result goes to onTabActivityResult.
     */
    private void jumpSelectService() {
        Intent intent1 = new Intent(AddAppointInfoLatestActivity.this, MultiSelectServiceActivity.class);
        if (!TextUtils.isEmpty(selectDoctorId)) {
            intent1.putExtra("key_doctor_id", selectDoctorId);
        }
        if (mUpdateFlag) {
            intent1.putExtra("selectDataList", (Serializable) bookingItemInfoUpdateList);
            startActivityForResult(intent1, REQUEST_CODE_SELECT_TYPE);
        } else if (mMemberAppointFlag) {
            String day = mCellData.getDay();
            String beginTime = mCellData.getBeginTime();
            String endTime = mCellData.getEndTime();
            intent1.putExtra("selectDataList", (Serializable) bookingItemInfoList);
            startActivityForResult(intent1, REQUEST_CODE_SELECT_TYPE);
        } else {
            intent1.putExtra("selectDataList", (Serializable) bookingItemInfoList);
            getParent().startActivityForResult(intent1, REQUEST_CODE_SELECT_TYPE);
        }
    }

    /**
     * Results of pickers started by this activity itself, in edit and member modes. Any result
     * carrying data is used; the result code is not checked here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            if (data != null) {
                // Member mode replaces the active list with the picked items; an empty pick leaves
                // the list as it was. The other branch covers edit mode outside member mode.
                List<TaskItemInfo> selectDatas = (ArrayList<TaskItemInfo>) data.getSerializableExtra("selectDataList");
                if (mMemberAppointFlag) {
                    if (mUpdateFlag) {
                        isUpdateFlag = true;
                        if (selectDatas != null && selectDatas.size() > 0) {
                            bookingItemInfoUpdateList.clear();
                            for (int i = 0; i < selectDatas.size(); i++) {
                                TaskItemInfo serviceItem = selectDatas.get(i);
                                bookingItemInfoUpdateList.add(serviceItem);
                            }
                        }
                    } else {
                        if (selectDatas != null && selectDatas.size() > 0) {
                            bookingItemInfoList.clear();
                            for (int i = 0; i < selectDatas.size(); i++) {
                                TaskItemInfo serviceItem = selectDatas.get(i);
                                bookingItemInfoList.add(serviceItem);
                            }
                            mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                            mAddServiceTypeAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (selectDatas != null && selectDatas.size() > 0) {
                        bookingItemInfoUpdateList.clear();
                        for (int i = 0; i < selectDatas.size(); i++) {
                            TaskItemInfo serviceItem = selectDatas.get(i);
                            bookingItemInfoUpdateList.add(serviceItem);
                        }
                    }
                }
                // Edit mode outside member mode spreads the duration: a single item gets the whole
                // appointment duration, several are reset to 0 so each must be picked again.
                // Example: a 60-minute booking with one chosen service sets it to 60.
                if (selectDatas != null) {
                    BookingItemInfo bookingItemInfo = new BookingItemInfo();
                    bookingItemInfo.setBookingId(mCellData.getBookingId());
                    if (mUpdateFlag) {
                        isUpdateFlag = true;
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
                                for (int j = 0; j < bookingItemInfoUpdateList.size(); j++) {
                                    bookingItemInfoUpdateList.get(j).setServiceDuration(0);
                                }
                                mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                                mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                                mAddServiceTypeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    amount();
                    // Shows the first item after the list is replaced.
                    mLayoutManager.scrollToPosition(0);
                } else {
                    CategoryInfo info = (CategoryInfo) data.getSerializableExtra("CategoryInfo");
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
            // Any member result counts as a change. select_patient_type 1 or 2 sets the visit
            // type, 0 or absent sets 1, and another positive value leaves it unchanged. In member
            // mode the result also carries the doctor, which becomes the booking's doctor.
            if (data != null) {
                isUpdateFlag = true;
                String name = data.getStringExtra("select_user_name");
                String userId = data.getStringExtra("select_user_id");
                String doctorName = data.getStringExtra("doctor_name");
                selectDoctorId = data.getStringExtra("key_doctor_id");
                int selectPatientType = data.getIntExtra("select_patient_type", 0);
                if (selectPatientType > 0) {
                    if (selectPatientType == 1) {
                        mAppointInfo.setType(1);
                    } else if (selectPatientType == 2) {
                        mAppointInfo.setType(2);
                    }
                } else {
                    mAppointInfo.setType(1);
                }
                this.checkedUserId = userId;
                if (mMemberAppointFlag) {
                    this.checkedDoctorId = selectDoctorId;
                    mAppointInfo.setUserId(userId);
                    mAppointInfo.setDoctorId(selectDoctorId);
                    mAppointInfo.setDoctorName(doctorName);
                    mTvSelectMemberName.setText(name);
                } else {
                    this.checkedUserId = userId;
                    mAppointInfo.setUserId(userId);
                    mTvSelectMemberName.setText(name);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_DOCTOR) {
            // A doctor with a different task flag empties both item lists, since the add-service
            // tap picks items from a different screen for each flag. Integer.equals is false when
            // mDoctorTaskFlag is null, so that case clears too.
            if (data != null) {
                isUpdateFlag = true;
                String doctorName = data.getStringExtra("doctor_name");
                selectDoctorId = data.getStringExtra("key_doctor_id");
                Integer doctorTaskFlag = data.getIntExtra("key_doctor_flag", -1);
                if (!doctorTaskFlag.equals(mDoctorTaskFlag)) {
                    if (mUpdateFlag) {
                        if (bookingItemInfoUpdateList != null && bookingItemInfoUpdateList.size() > 0) {
                            bookingItemInfoUpdateList.clear();
                            mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                            mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                            mAddServiceTypeAdapter.notifyDataSetChanged();
                        }
                    }
                    if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                        bookingItemInfoList.clear();
                        mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                        mAddServiceTypeAdapter.notifyDataSetChanged();
                    }
                }
                // The new flag, id and name replace the old ones whether or not the lists were
                // cleared.
                mDoctorTaskFlag = doctorTaskFlag;
                this.checkedDoctorId = selectDoctorId;
                mAppointInfo.setDoctorId(selectDoctorId);
                mAppointInfo.setDoctorName(doctorName);
                tvDoctorName.setText(doctorName);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PRESCRIPTION_ITEM) {
            if (data != null) {
                isUpdateFlag = true;
                List<ServiceItem> selectDatas = (List<ServiceItem>) data.getSerializableExtra("selectDataList");
                if (selectDatas != null) {
                    Log.d("AddAppointInfoLatestAct", "selectDatas.size():" + selectDatas.size());
                }
                if (mMemberAppointFlag) {
                    if (mUpdateFlag) {
                        if (selectDatas != null && selectDatas.size() > 0) {
                            bookingItemInfoUpdateList.clear();
                            for (int i = 0; i < selectDatas.size(); i++) {
                                ServiceItem serviceItem = selectDatas.get(i);
                                PrescriptionItemInfo prescriptionItemInfo = serviceItem.prescriptionItemInfo;
                                TaskItemInfo taskItemInfo = new TaskItemInfo();
                                taskItemInfo.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                                taskItemInfo.setId(prescriptionItemInfo.getId());
                                taskItemInfo.setCategoryId(prescriptionItemInfo.getCategoryId());
                                taskItemInfo.setRegimenId(prescriptionItemInfo.getRegimenId());
                                taskItemInfo.setName(prescriptionItemInfo.getName());
                                taskItemInfo.setCategoryName(prescriptionItemInfo.getCategoryName());
                                taskItemInfo.setRegimenName(prescriptionItemInfo.getRegimenName());
                                taskItemInfo.setPrescriptionItemId(prescriptionItemInfo.getPrescriptionItemId());
                                bookingItemInfoUpdateList.add(taskItemInfo);
                            }
                        }
                    } else {
                        if (selectDatas != null && selectDatas.size() > 0) {
                            bookingItemInfoList.clear();
                            for (int i = 0; i < selectDatas.size(); i++) {
                                ServiceItem serviceItem = selectDatas.get(i);
                                PrescriptionItemInfo prescriptionItemInfo = serviceItem.prescriptionItemInfo;
                                TaskItemInfo taskItemInfo = new TaskItemInfo();
                                taskItemInfo.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                                taskItemInfo.setId(prescriptionItemInfo.getId());
                                taskItemInfo.setCategoryId(prescriptionItemInfo.getCategoryId());
                                taskItemInfo.setRegimenId(prescriptionItemInfo.getRegimenId());
                                taskItemInfo.setName(prescriptionItemInfo.getName());
                                taskItemInfo.setCategoryName(prescriptionItemInfo.getCategoryName());
                                taskItemInfo.setRegimenName(prescriptionItemInfo.getRegimenName());
                                taskItemInfo.setPrescriptionItemId(prescriptionItemInfo.getPrescriptionItemId());
                                bookingItemInfoList.add(taskItemInfo);
                            }
                        }
                    }
                } else {
                    if (selectDatas != null && selectDatas.size() > 0) {
                        bookingItemInfoUpdateList.clear();
                        for (int i = 0; i < selectDatas.size(); i++) {
                            ServiceItem serviceItem = selectDatas.get(i);
                            PrescriptionItemInfo prescriptionItemInfo = serviceItem.prescriptionItemInfo;
                            TaskItemInfo taskItemInfo = new TaskItemInfo();
                            taskItemInfo.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                            taskItemInfo.setId(prescriptionItemInfo.getId());
                            taskItemInfo.setName(prescriptionItemInfo.getName());
                            taskItemInfo.setCategoryName(prescriptionItemInfo.getCategoryName());
                            taskItemInfo.setRegimenName(prescriptionItemInfo.getRegimenName());
                            taskItemInfo.setCategoryId(prescriptionItemInfo.getCategoryId());
                            taskItemInfo.setRegimenId(prescriptionItemInfo.getRegimenId());
                            taskItemInfo.setPrescriptionItemId(prescriptionItemInfo.getPrescriptionItemId());
                            bookingItemInfoUpdateList.add(taskItemInfo);
                        }
                    }
                }
                // Edit mode outside member mode rebinds the adapter to the update list; the shown
                // total is then compared with the appointment duration.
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
                                for (int j = 0; j < bookingItemInfoList.size(); j++) {
                                    bookingItemInfoList.get(j).setServiceDuration(0);
                                }
                                mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                                mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                                mAddServiceTypeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    mLayoutManager.scrollToPosition(0);
                    // Example: a 30-minute booking with prescribed items of 20 and 20 totals 40,
                    // so a toast warns; the items are kept either way.
                    int sum = amount();

                    Integer appointDuration = mAppointInfo.getDuration();
                    if (appointDuration != null) {
                        if (sum != appointDuration) {
                            Toast.makeText(AddAppointInfoLatestActivity.this, "选取服务时长总和应等于预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Results forwarded by the parent activity for pickers it started in plain create mode; only
     * RESULT_OK is used, and the items go to bookingItemInfoList.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_TYPE) {
                if (data != null) {
                    List<TaskItemInfo> selectDatas = (ArrayList<TaskItemInfo>) data.getSerializableExtra("selectDataList");
                    if (selectDatas != null && selectDatas.size() > 0) {
                        bookingItemInfoList.clear();
                        for (int i = 0; i < selectDatas.size(); i++) {
                            TaskItemInfo serviceItem = selectDatas.get(i);
                            bookingItemInfoList.add(serviceItem);
                        }
                    }
                    if (selectDatas != null) {
                        taskInfo.setTaskItemList(bookingItemInfoList);
                        if (mUpdateFlag) {
                            // When editing, the update field is pointed at the same list, so both
                            // fields and the task see one list.
                            bookingItemInfoUpdateList = bookingItemInfoList;
                            taskInfo.setTaskItemList(bookingItemInfoUpdateList);
                        }
                        amount();
                        mLayoutManager.scrollToPosition(0);
                        // Example: picking one service for a 45-minute booking sets it to 45;
                        // picking three sets each to 0 until a duration is chosen per item.
                        if (bookingItemInfoList.size() == 1) {
                            bookingItemInfoList.get(0).setServiceDuration(mAppointInfo.getDuration());
                            mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                            mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                            mAddServiceTypeAdapter.notifyDataSetChanged();
                        } else {
                            for (int j = 0; j < bookingItemInfoList.size(); j++) {
                                bookingItemInfoList.get(j).setServiceDuration(0);
                            }
                            mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                            mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                            mAddServiceTypeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        CategoryInfo info = (CategoryInfo) data.getSerializableExtra("CategoryInfo");
                    }
                }
            } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
                // Same visit-type rule as in onActivityResult; the member name also switches to
                // the #555555 text colour.
                if (data != null) {
                    String name = data.getStringExtra("select_user_name");
                    String userId = data.getStringExtra("select_user_id");
                    int selectPatientType = data.getIntExtra("select_patient_type", 0);
                    if (selectPatientType > 0) {
                        if (selectPatientType == 1) {
                            mAppointInfo.setType(1);
                        } else if (selectPatientType == 2) {
                            mAppointInfo.setType(2);
                        }
                    } else {
                        mAppointInfo.setType(1);
                    }
                    this.checkedUserId = userId;
                    mAppointInfo.setUserId(userId);
                    mTvSelectMemberName.setText(name);
                    mTvSelectMemberName.setTextColor(Color.parseColor("#555555"));
                }
            } else if (requestCode == REQUEST_CODE_SELECT_DOCTOR) {
                // Same flag comparison and clearing as in onActivityResult, then the member name
                // colour is set as for a member pick.
                if (data != null) {
                    String doctorName = data.getStringExtra("doctor_name");
                    selectDoctorId = data.getStringExtra("key_doctor_id");
                    Integer doctorTaskFlag = data.getIntExtra("key_doctor_flag", -1);
                    if (!doctorTaskFlag.equals(mDoctorTaskFlag)) {
                        if (mUpdateFlag) {
                            if (bookingItemInfoUpdateList != null && bookingItemInfoUpdateList.size() > 0) {
                                bookingItemInfoUpdateList.clear();
                                mAddServiceTypeAdapter.updateData(bookingItemInfoUpdateList);
                                mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                                mAddServiceTypeAdapter.notifyDataSetChanged();
                            }
                        }
                        if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                            bookingItemInfoList.clear();
                            mAddServiceTypeAdapter.updateData(bookingItemInfoList);
                            mRecyclerView.setAdapter(mAddServiceTypeAdapter);
                            mAddServiceTypeAdapter.notifyDataSetChanged();
                        }
                    }
                    mDoctorTaskFlag = doctorTaskFlag;
                    this.checkedDoctorId = selectDoctorId;
                    mAppointInfo.setDoctorId(selectDoctorId);
                    mAppointInfo.setDoctorName(doctorName);
                    tvDoctorName.setText(doctorName);
                    mTvSelectMemberName.setTextColor(Color.parseColor("#555555"));
                }
            } else if (requestCode == REQUEST_CODE_SELECT_PRESCRIPTION_ITEM) {
                // Items keep their prescribed durations here, with no reset; only the mismatch
                // toast warns when the total differs from the appointment duration.
                if (data != null) {
                    List<ServiceItem> selectDatas = (List<ServiceItem>) data.getSerializableExtra("selectDataList");
                    if (selectDatas != null) {
                        Log.d("AddAppointInfoLatestAct", "selectDatas.size():" + selectDatas.size());
                    }
                    if (selectDatas != null && selectDatas.size() > 0) {
                        bookingItemInfoList.clear();
                        for (int i = 0; i < selectDatas.size(); i++) {
                            ServiceItem serviceItem = selectDatas.get(i);
                            PrescriptionItemInfo prescriptionItemInfo = serviceItem.prescriptionItemInfo;
                            TaskItemInfo taskItemInfo = new TaskItemInfo();

                            taskItemInfo.setId(prescriptionItemInfo.getId());
                            taskItemInfo.setName(prescriptionItemInfo.getName());
                            taskItemInfo.setCategoryId(prescriptionItemInfo.getCategoryId());
                            taskItemInfo.setRegimenId(prescriptionItemInfo.getRegimenId());
                            taskItemInfo.setRegimenName(prescriptionItemInfo.getRegimenName());
                            taskItemInfo.setCategoryName(prescriptionItemInfo.getCategoryName());
                            taskItemInfo.setServiceDuration(prescriptionItemInfo.getServiceDuration());
                            taskItemInfo.setPrescriptionItemId(prescriptionItemInfo.getPrescriptionItemId());
                            bookingItemInfoList.add(taskItemInfo);
                        }
                    }
                    if (selectDatas != null) {
                        taskInfo.setTaskItemList(bookingItemInfoList);
                        if (mUpdateFlag) {
                            bookingItemInfoUpdateList = bookingItemInfoList;
                            taskInfo.setTaskItemList(bookingItemInfoUpdateList);
                        }
                        int sum = amount();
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
                        Integer appointDuration = mAppointInfo.getDuration();
                        if (appointDuration != null) {
                            if (sum != appointDuration) {
                                Toast.makeText(AddAppointInfoLatestActivity.this, "选取服务时长总和应等于预约时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the picker lists: appointment durations 15 to 120 in 15s (8 values), options2Items 5
     * to 60 in 5s (12) and options3Items 15 to 150 in 15s (10). Each SelectBean pairs an index
     * with its label.
     */
    public void getServiceDuration() {
        appointDurationList.clear();
        for (int i = 0; i < 8; i++) {
            options1Items.add(new SelectBean(i, "" + (15 * (i + 1))));
            appointDurationList.add("" + (15 * (i + 1)));
        }
        options2Items.clear();
        for (int i = 0; i < 12; i++) {
            options2Items.add(new SelectBean(i, "" + (5 * (i + 1))));
        }
        options3Items.clear();
        for (int i = 0; i < 10; i++) {
            options3Items.add(new SelectBean(i, "" + (15 * (i + 1))));
        }
    }
    private ArrayList<SelectBean> options1Items = new ArrayList<>();
    private ArrayList<SelectBean> options2Items = new ArrayList<>();
    private ArrayList<SelectBean> options3Items = new ArrayList<>();
    /**
     * Shared by the time picker and the item duration picker; the one built last is what
     * returnData and dismiss act on.
     */
    private OptionsPickerView pvOptions;
    /**
     * Id of the last prescription-item request; replies carrying any other id are dropped.
     */
    private int requestId;
    /**
     * Prescription items returned for the member and doctor, handed to
     * SelectPrescriptionServiceActivity.
     */
    private List<PrescriptionItemInfo> prescriptionItemListByAppoint;
    /**
     * Single-column picker over dataBeanList for one item's duration. The chosen label is parsed
     * as minutes, stored on the item at position in the active list, written into the tapped view
     * and folded into the total. Example: index 2 of options2Items is "15", giving "15 min".
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, final View view, final int position) {
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                int duration = Integer.parseInt(dataBeanList.get(option1).getPickerViewText());
                if (mUpdateFlag) {
                    bookingItemInfoUpdateList.get(position).setServiceDuration(duration);
                    isUpdateFlag = true;
                } else {
                    bookingItemInfoList.get(position).setServiceDuration(duration);
                }
                TextView tvServiceDuration = (TextView) view;
                tvServiceDuration.setText(duration + " min");
                mAppointInfo.getDuration();
                amount();
            }
        };
        pvOptions = new OptionsPickerView.Builder(this, listener)
                .setTitleText("")
                .setContentTextSize(20)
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
        pvOptions.setPicker(dataBeanList);
        pvOptions.show();
    }
    /**
     * Totals the durations of the active list, skipping null ones, shows the total through
     * str_total_service_duration and hides it when 0. Example: 30, null and 15 give 45. Callers
     * compare the return with the appointment duration.
     */
    public int amount() {
        int sum = 0;
        List<TaskItemInfo> itemInfoList;
        if (mUpdateFlag) {
            itemInfoList = bookingItemInfoUpdateList;
        } else {
            itemInfoList = bookingItemInfoList;
        }
        if (itemInfoList != null && itemInfoList.size() > 0) {
            for (int i = 0; i < itemInfoList.size(); i++) {
                Integer serviceDuration = itemInfoList.get(i).getServiceDuration();
                if (serviceDuration != null) {
                    sum += serviceDuration;
                }
            }
        }
        String takView = getResources().getString(R.string.str_total_service_duration, sum);
        tvTotalServiceDuration.setText(takView);
        if (sum == 0) {
            tvTotalServiceDuration.setVisibility(View.GONE);
        } else {
            tvTotalServiceDuration.setVisibility(View.VISIBLE);
        }
        return sum;
    }
    /**
     * Registers four reply handlers: task items of an edited booking, booking update, appointment
     * add and prescription items.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // The task items of the edited booking replace the update list, and setTaskItemInfo
        // rebinds the view to them.
        registerMsgReceiver("/task/item/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    bookingItemInfoUpdateList = MyEngine.singleton().getTaskMgr().getTaskItemInfoList();
                    setTaskItemInfo();
                } else if (isMsgError(msg)) {

                }
            }
        });

        // Acts only outside member mode. Success closes the screen. On error the status decides:
        // E31018 shows a toast, E31012 asks whether to force the booking and on confirm resends it
        // as an add with forcedFlag 1, E31008 and E31017 show the server's description, anything
        // else toasts the description if present.
        registerMsgReceiver(CommonAPI.API_BOOKING_UPDATE, new BaseMsgLooper.OnMsgListener() {
            // Held so that only one dialog from this receiver shows at a time.
            private AlertDialog dialog;
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                Activity parent = getParent();
                if (!mMemberAppointFlag) {
                    hideWaitDialog();
                    if (isMsgOK(msg)) {
                        if (isForceAppointFlag) {
                            finish();
                        }
                        if (!isForceAppointFlag && !mMemberAppointFlag) {
                            finish();
                        }
                        Integer forcedFlag = mAppointInfo.getForcedFlag();
                        if (forcedFlag != null) {
                            if (forcedFlag == 1) {
                                finish();
                            }
                        }
                    } else if (isMsgError(msg)) {
                        BaseRes dataInfo = (BaseRes) msg.obj;
                        if (dataInfo != null) {
                            String descr = dataInfo.getDescr();
                            String status = dataInfo.getStatus();
                            if (status.equals("E31018")) {
                                Toast.makeText(parent, "显示 设备占用 图标", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (status.equals("E31012")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(getResources().getText(R.string.content_force_appoint));
                                builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Confirming resends the request as an add with the
                                        // current taskInfo and forcedFlag 1 and closes the screen
                                        // at once, without waiting for that reply.
                                        mAppointInfo.setForcedFlag(1);
                                        mAppointInfo.setTaskInfo(taskInfo);
                                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                                // A new dialog is built only if none is showing, and shown only
                                // while the parent activity is not finishing.
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = builder.create();
                                    if (!parent.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            } else if (status.equals("E31008")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(descr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = builder.create();
                                    if (!parent.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            } else if (status.equals("E31017")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(descr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = builder.create();
                                    if (!parent.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(descr)) {
                                    PTLog.showToast(AddAppointInfoLatestActivity.this, descr);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Member mode and the other modes both hide the wait dialog and close on success; errors
        // follow the same status rules as the update receiver, without the E31018 case.
        registerMsgReceiver(CommonAPI.API_APPOINT_ADD, new BaseMsgLooper.OnMsgListener() {
            private AlertDialog dialog;
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                Activity parent = getParent();
                if (mMemberAppointFlag) {
                    hideWaitDialog();
                    if (isMsgOK(msg)) {
                        if (isForceAppointFlag) {
                            finish();
                        }
                        if (!isForceAppointFlag && mMemberAppointFlag) {
                            finish();
                        }
                        Integer forcedFlag = mAppointInfo.getForcedFlag();
                        if (forcedFlag != null) {
                            if (forcedFlag == 1) {
                                finish();
                            }
                        }
                    } else if (isMsgError(msg)) {
                        BaseRes dataInfo = (BaseRes) msg.obj;
                        if (dataInfo != null) {
                            String descr = dataInfo.getDescr();
                            String status = dataInfo.getStatus();
                            if (status.equals("E31012")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(getResources().getText(R.string.content_force_appoint));
                                builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The forced resend reuses mAppointInfo as it stands and
                                        // closes the screen right after sending.
                                        mAppointInfo.setForcedFlag(1);
                                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = builder.create();
                                    if (!parent.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            } else if (status.equals("E31008")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(descr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = builder.create();
                                    if (!parent.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            } else if (status.equals("E31017")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(descr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = builder.create();
                                    if (!parent.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(descr)) {
                                    PTLog.showToast(AddAppointInfoLatestActivity.this, descr);
                                }
                            }
                        }
                    }
                } else {
                    hideWaitDialog();
                    // Outside member mode every successful add closes the screen.
                    if (isMsgOK(msg)) {
                        Integer forcedFlag = mAppointInfo.getForcedFlag();
                        if (forcedFlag != null) {
                            if (forcedFlag == 1) {
                                finish();
                            }
                        }
                        if (isForceAppointFlag) {
                            finish();
                        } else if (!isForceAppointFlag && mMemberAppointFlag) {
                            finish();
                        } else {
                            finish();
                        }
                    } else if (isMsgError(msg)) {
                        BaseRes dataInfo = (BaseRes) msg.obj;
                        if (dataInfo != null) {
                            String descr = dataInfo.getDescr();
                            String status = dataInfo.getStatus();
                            if (status.equals("E31012")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(getResources().getText(R.string.content_force_appoint));
                                builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mAppointInfo.setForcedFlag(1);
                                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = builder.create();
                                    if (!parent.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            } else if (status.equals("E31008")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(descr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = builder.create();
                                    if (!parent.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            } else if (status.equals("E31017")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(descr);
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = builder.create();
                                    if (!parent.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(descr)) {
                                    PTLog.showToast(AddAppointInfoLatestActivity.this, descr);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Prescription items for the member and doctor. A reply whose requestId differs from the
        // last request is ignored; success opens the selection screen with the items and those
        // already chosen, errors show a tip for the error code.
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                // A reply without requestId reads as 0.
                int requestId = data.getInt("requestId", 0);
                if (AddAppointInfoLatestActivity.this.requestId != requestId) {
                    return;
                }
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                    if (listRes != null) {
                        listRes.getList();
                    }
                    prescriptionItemListByAppoint = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionItemListByAppoint();
                    Intent intent = new Intent(AddAppointInfoLatestActivity.this, SelectPrescriptionServiceActivity.class);
                    intent.putExtra("prescriptionItemListByAppoint", (Serializable) prescriptionItemListByAppoint);
                    // The result comes back to onActivityResult in edit and member modes and,
                    // started from the parent in plain create mode, to onTabActivityResult.
                    if (mUpdateFlag) {
                        intent.putExtra("checkedServiceItemList", (Serializable) bookingItemInfoUpdateList);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_PRESCRIPTION_ITEM);
                    } else if (mMemberAppointFlag) {
                        intent.putExtra("checkedServiceItemList", (Serializable) bookingItemInfoList);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_PRESCRIPTION_ITEM);
                    } else {
                        intent.putExtra("checkedServiceItemList", (Serializable) bookingItemInfoList);
                        getParent().startActivityForResult(intent, REQUEST_CODE_SELECT_PRESCRIPTION_ITEM);
                    }
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(AddAppointInfoLatestActivity.this, errorCode);
                }
            }
        });
    }
}
