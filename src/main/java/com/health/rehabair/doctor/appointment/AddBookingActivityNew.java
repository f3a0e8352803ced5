/*
 * Builds, edits and cancels a single booking, starting from the appointment passed in the
 * launching intent. initView reads the intent flags and seeds one BookingInfo request through
 * handleLogic and, in update or member mode, loadAppointInfo. Every later edit writes into that
 * same request object: the start-time and duration picker, the service items, the member or doctor
 * choice, the patient type and the remark. Service items live in one of two lists chosen by
 * mUpdateFlag, and amount sums their minutes for the total label and the length check. The confirm
 * listener validates and sends an add or update, the cancel dialog sends a cancel, and the
 * booking-add receiver either finishes the screen or offers a forced retry.
 */
package com.health.rehabair.doctor.appointment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.view.FullyLinearLayoutManager;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.MultiSelectServiceActivity;
import com.health.rehabair.doctor.activity.OnTabActivityResultListener;
import com.health.rehabair.doctor.activity.SelectFilterDoctorActivity;
import com.health.rehabair.doctor.activity.SelectServiceNameActivity;
import com.health.rehabair.doctor.adapter.AddServiceTypeAdapter;
import com.health.rehabair.doctor.bean.SelectBean;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.search.SearchActivity;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/***
 * 会员预约 、预约
 */
public class AddBookingActivityNew extends BaseActivity implements View.OnClickListener, OnTabActivityResultListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the service pickers; both onActivityResult and onTabActivityResult branch
     * on it to read the returned selectDataList or CategoryInfo.
     */
    private static final int REQUEST_CODE_SELECT_TYPE = 2000;
    /**
     * Request code for the member or doctor picker; its reply carries the chosen user or doctor
     * and, optionally, a patient type.
     */
    private static final int REQUEST_CODE_SELECT_MEMBER = 2002;
    private TitleBar mTitleBar;
    private String mDoctorId;
    /**
     * Read from the force_appoint extra; in the add flow it decides whether the request goes out
     * with forcedFlag 1 or 0.
     */
    private boolean isForceAppointFlag;
    public RecyclerView mRecyclerView;
    private AddServiceTypeAdapter mAddServiceTypeAdapter;
    /**
     * Service items for a new booking; amount, the item duration picker and the delete handler use
     * this list whenever mUpdateFlag is false.
     */
    private List<BookingItemInfo> bookingItemInfoList;
    /**
     * Service items for an existing booking, taken from the appointment in handleLogic and
     * replaced by picker results; used instead of bookingItemInfoList whenever mUpdateFlag is
     * true.
     */
    private List<BookingItemInfo> bookingItemInfoUpdateList;
    private ArrayList<RehabItemInfo> mRehabInfoList;
    private RadioButton mRbInPatient, mRbOutPatient;
    private RadioGroup mRgMedicalType;
    /**
     * Member of the passed appointment; loadAppointInfo shows its name when the screen is not in
     * member mode.
     */
    private UserInfo appointInfoUserInfo;
    public Button mBtnConfirm;
    private View mBtnCancel;

    public TextView mTvAppointTime;
    private TextView mTvSelectServiceName, mTvSelectMember;
    //预约时间
    private TextView tvAppointStartTime, tvAppointDuration;
    private TextView tvServiceDuration, tvTotalServiceDuration;

    private FullyLinearLayoutManager mLayoutManager;

    public EditText mEtRemark;

    /**
     * The single request object that every handler writes into; confirm sends it exactly as it
     * stands at that moment.
     */
    private BookingInfo mBookingInfo;
    /**
     * True when the key_update_appoint extra asks to edit an existing booking; it selects the item
     * list in use and the request sent on confirm.
     */
    private boolean mUpdateFlag;
    /**
     * True when the member_appoint extra is set; the picker row then chooses a doctor instead of a
     * member, and the screen finishes right after sending.
     */
    private boolean mMemberAppointFlag;
    /**
     * timeFormat is replaced by updateTimeListData each time the start-time list is rebuilt.
     */
    public SimpleDateFormat dateFormat, timeFormat;


    private ImageView mIcArrowRight;


    /**
     * Time window handed to the doctor filter as beginTime and endTime; it starts as the
     * appointment's window and moves whenever a start time or duration is picked.
     */
    private String filterBeginTime;
    private String filterEndTime;
    /**
     * The appointment day as yyyy-MM-dd, set only when the raw day did not parse in that format;
     * while it stays empty, mCellDataDay is used instead.
     */
    private String currentDay;
    private String mCellDataDay;

    private RelativeLayout mLayoutSelectMember, mLayoutSelectServiceType;
    private TextView tvSelectTitle, mTvAddService;

    /**
     * Drag-only touch callback and its helper, attached to the service list in
     * initLoadSelectService.
     */
    private ItemTouchHelper.Callback mItemTouchCallBack;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Appointment from the appoint_info_data extra; its id, day, times and items seed the request.
     */
    private MyAppointInfo myAppointInfo;

    /**
     * Handles confirm and the two time fields. On confirm it fills in the day and id, then
     * validates and sends either an update or an add; both time fields open the same start-time
     * and duration picker.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                case R.id.tv_confirm:
                    // The member flow books on the normalized currentDay when there is one, and
                    // otherwise uses the raw cell day.
                    if (mMemberAppointFlag && !TextUtils.isEmpty(currentDay)) {
                        mBookingInfo.setBookDay(currentDay);
                    } else {
                        mBookingInfo.setBookDay(mCellDataDay);
                    }
                    // The id comes from the passed appointment in both branches, so an add request
                    // carries it as well.
                    mBookingInfo.setId(myAppointInfo.getId());
                    // An update needs at least one service item, every item needs a duration, and
                    // the item minutes together must fit in the booking length.
                    if (mUpdateFlag) {
                        //修改预约
                        if (bookingItemInfoUpdateList == null || bookingItemInfoUpdateList.size() <= 0) {
                            Toast.makeText(AddBookingActivityNew.this, "还未选择服务项", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (int i = 0; i < bookingItemInfoUpdateList.size(); i++) {
                            if (bookingItemInfoUpdateList.get(i).getServiceDuration() == null) {
                                Toast.makeText(AddBookingActivityNew.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (bookingItemInfoUpdateList != null && bookingItemInfoUpdateList.size() > 0) {
                            // Item durations and the booking length are both in minutes, so they
                            // compare directly: items of 30 and 20 give 50, which is refused for a
                            // 45-minute booking.
                            int totalDuration = 0;
                            for (int i = 0; i < bookingItemInfoUpdateList.size(); i++) {
                                Integer serviceDuration = bookingItemInfoUpdateList.get(i).getServiceDuration();
                                if (serviceDuration == null) {
                                    Toast.makeText(AddBookingActivityNew.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                totalDuration += serviceDuration;
                            }
                            if (totalDuration > mBookingInfo.getBookDuration()) {
                                Toast.makeText(AddBookingActivityNew.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        mBookingInfo.setBookingItemList(bookingItemInfoUpdateList);
                        // The existing appointment's forced flag is carried over only when it is 0
                        // or 1; any other value, or null, leaves the request's flag untouched.
                        Integer forcedFlag = myAppointInfo.getForcedFlag();
                        if (forcedFlag != null) {
                            if (forcedFlag == 1) {
                                mBookingInfo.setForcedFlag(1);
                            } else if (forcedFlag == 0) {
                                mBookingInfo.setForcedFlag(0);
                            }
                        }
                        // The update request is fired and the screen closes at once; no reply is
                        // awaited here.
                        MyEngine.singleton().getAppointMgr().requestBookingUpdate(mBookingInfo);
                        finish();
                    } else {
                        //添加预约
                        String userId = mBookingInfo.getUserId();
                        Integer bookDuration = mBookingInfo.getBookDuration();
                        Integer type = mBookingInfo.getType();
                        // A new booking needs a member, a nonzero booking length and a patient
                        // type, checked in that order.
                        if (TextUtils.isEmpty(userId)) {
                            Toast.makeText(AddBookingActivityNew.this, "还未选择会员", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (bookDuration == 0) {
                            Toast.makeText(AddBookingActivityNew.this, "还未选择预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (type == null) {
                            Toast.makeText(AddBookingActivityNew.this, "还未选择就诊类型", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Service duration is stored in 15-minute units, so it is scaled before
                        // the comparison with the booking minutes: 3U is 45 min, which is refused
                        // for a 30-minute booking.
                        if (mBookingInfo.getServiceDuration() * 15 > mBookingInfo.getBookDuration()) {
                            Toast.makeText(AddBookingActivityNew.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // At least one service item is required, and each item's duration must be
                        // neither null nor zero.
                        if (bookingItemInfoList == null || bookingItemInfoList.size() <= 0) {
                            Toast.makeText(AddBookingActivityNew.this, "还未选择服务项", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (int i = 0; i < bookingItemInfoList.size(); i++) {
                            Integer itemDuration = bookingItemInfoList.get(i).getServiceDuration();
                            if (itemDuration == null) {
                                Toast.makeText(AddBookingActivityNew.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (itemDuration == 0) {
                                Toast.makeText(AddBookingActivityNew.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (mBookingInfo.getServiceDuration() * 15 > mBookingInfo.getBookDuration()) {
                            Toast.makeText(AddBookingActivityNew.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Unlike the update branch, this branch does not sum the item minutes
                        // against the booking length; only the per-item duration picker warns
                        // about that.
                        mBookingInfo.setBookingItemList(bookingItemInfoList);
                        // The forced flag follows the intent extra; the booking-add receiver may
                        // resend with 1 after certain error replies.
                        if (isForceAppointFlag) {
                            mBookingInfo.setForcedFlag(1);
                        } else {
                            mBookingInfo.setForcedFlag(0);
                        }
                        // Only the request is sent here; outside member mode, the booking-add
                        // receiver finishes the screen once the reply arrives.
                        MyEngine.singleton().getAppointMgr().requestBookingAdd(mBookingInfo);
                    }
                    // Member mode closes right after sending, in both the add and the update case.
                    if (mMemberAppointFlag) {
                        finish();
                    }
                    break;
                // Both time fields open the same two-column picker of start time and duration.
                case R.id.tv_appoint_start_time:
                    showSelectList();
                    break;
                case R.id.tv_select_appoint_duration:
                    showSelectList();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_booking);
        init();
    }

    public void init() {
        initView();

    }


    /**
     * Reads the intent, binds views and listeners, then seeds the request. The order matters:
     * mBookingInfo and both mode flags must exist before handleLogic runs. handleLogic must in
     * turn run before loadAppointInfo, which overrides some of its values in member mode.
     */
    private void initView() {
        initTitle("预约");
        Intent intent = getIntent();
        myAppointInfo = (MyAppointInfo) intent.getSerializableExtra("appoint_info_data");
        if (myAppointInfo != null) {
            appointInfoUserInfo = myAppointInfo.getUserInfo();
        }
        isForceAppointFlag = intent.getBooleanExtra("force_appoint", false);
        mDoctorId = intent.getStringExtra("key_doctor_id");
        // The day and time window come from the passed appointment; in add mode, handleLogic later
        // resets the window.
        mCellDataDay = myAppointInfo.getBookDay();
        filterBeginTime = myAppointInfo.getBookStartTime();
        filterEndTime = myAppointInfo.getBookEndTime();

        // A day that does not parse as yyyy-MM-dd is read as month.day: the current year is put in
        // front and the result is reformatted to yyyy-MM-dd.
        if (!checkDate(mCellDataDay, "yyyy-MM-dd")) {
            //当前时间
            final Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            String date = year + "." + mCellDataDay;
            currentDay = DateUtils.timeStamp2Date(DateUtils.date2TimeStamp(date, "yyyy.MM.dd"), "yyyy-MM-dd");
        }


        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        // Confirm goes to the listener field. The member row, the service row and the add-service
        // button go to this activity's onClick.
        mBtnConfirm.setOnClickListener(listener);//确定
        mRgMedicalType = (RadioGroup) findViewById(R.id.rg_medical_type);
        mRbInPatient = (RadioButton) findViewById(R.id.rb_inpatient);
        mRbOutPatient = (RadioButton) findViewById(R.id.rb_outpatient);
        // Radio changes, including the setChecked calls in handleLogic, write the patient type
        // through onCheckedChanged.
        mRgMedicalType.setOnCheckedChangeListener(this);

        // This lookup replaces the view found earlier under recycle_view_list, so the service list
        // is bound to my_recycler_view.
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mTvAddService = (TextView) findViewById(R.id.tv_add_service_btn);
        mTvAddService.setOnClickListener(this);
        tvTotalServiceDuration = (TextView) findViewById(R.id.tv_total_duration_u);

        tvAppointStartTime = (TextView) findViewById(R.id.tv_appoint_start_time);
        tvAppointStartTime.setOnClickListener(listener);
        tvAppointDuration = (TextView) findViewById(R.id.tv_select_appoint_duration);
        tvServiceDuration = (TextView) findViewById(R.id.tv_service_duration_u);
        tvServiceDuration.setOnClickListener(listener);
        tvAppointDuration.setOnClickListener(listener);
        mTvAppointTime = (TextView) findViewById(R.id.tv_appoint_time);


        mLayoutSelectMember = (RelativeLayout) findViewById(R.id.view_select_member);
        mTvSelectMember = (TextView) findViewById(R.id.tv_select_member);
        mTvSelectServiceName = (TextView) findViewById(R.id.tv_select_service_type);
        mLayoutSelectMember.setOnClickListener(this);
        mLayoutSelectServiceType = (RelativeLayout) findViewById(R.id.view_select_service_type);
        mLayoutSelectServiceType.setOnClickListener(this);
        mIcArrowRight = (ImageView) findViewById(R.id.ic_arrow_right);

        tvSelectTitle = (TextView) findViewById(R.id.tv_select_title);

        // Fills the duration option lists now, so the pickers have entries before any click.
        getServiceDuration();
        mBookingInfo = new BookingInfo();

        // Both flags are read before handleLogic, which branches on mUpdateFlag.
        mUpdateFlag = intent.getBooleanExtra("key_update_appoint", false);
        mMemberAppointFlag = intent.getBooleanExtra("member_appoint", false);

        // Keeps the request's descr in step with the remark field. setText in loadAppointInfo also
        // goes through this watcher, so a loaded remark reaches the request too.
        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String descrValue = s.toString();
                mBookingInfo.setDescr(descrValue);
            }
        });
        handleLogic(myAppointInfo);
        // There are three modes. Update shows the title and the cancel button, member mode shows
        // the title only, and plain add mode hides the title bar. Update and member modes then
        // fill the picker row and the remark from the appointment.
        if (mUpdateFlag) {//是否修改预约
            mTitleBar.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
            initTitle(getResources().getString(R.string.appointment));
            loadAppointInfo();
        } else {
            if (mMemberAppointFlag) {
                mTitleBar.setVisibility(View.VISIBLE);
                initTitle(getResources().getString(R.string.appointment_doctor));
                loadAppointInfo();
            } else {
                mTitleBar.setVisibility(View.GONE);
            }
            mBtnCancel.setVisibility(View.GONE);
        }


    }

    /**
     * Returns false only when parse throws, which includes null input. DateFormat.parse reads from
     * the start of the text and lets trailing characters through, and SimpleDateFormat is lenient
     * by default, so a true result does not prove the whole string is a valid date.
     */
    public boolean checkDate(String date, String dateformat) {
        DateFormat simpleDateFormat = new SimpleDateFormat(dateformat);
        try {
            simpleDateFormat.parse(date);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Fills the picker row and the remark from the appointment and wires the cancel button. In
     * member mode the row shows the doctor, the request takes the appointment's user id, and the
     * type becomes out-patient, overriding what handleLogic took from the appointment. Otherwise
     * the member's name is shown and the arrow hidden, since onClick ignores the member row in
     * update mode.
     */
    private void loadAppointInfo() {

        if (mMemberAppointFlag) {
            tvSelectTitle.setText(R.string.title_select_doctor);
            mBookingInfo.setUserId(myAppointInfo.getUserId());
            mTvSelectMember.setText(myAppointInfo.getDoctorName());
            //设置就诊类型
            mBookingInfo.setType(TYPE_OUT_PATIENT);
        } else {
            mTvSelectMember.setText(appointInfoUserInfo.getName());
            mIcArrowRight.setVisibility(View.GONE);
        }
        mTvSelectMember.setTextColor(Color.parseColor("#555555"));

        // Cancelling sends a separate BookingInfo that holds only the id and the typed reason, not
        // mBookingInfo.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final BookingInfo bookingInfo = new BookingInfo();
                bookingInfo.setId(myAppointInfo.getId());
                AlertDialog.Builder builder = new AlertDialog.Builder(AddBookingActivityNew.this);
                LayoutInflater inflater = LayoutInflater.from(AddBookingActivityNew.this);
                final View textEntryView = inflater.inflate(R.layout.input_dialog, null);
                builder.setTitle(R.string.enter_the_reason)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(textEntryView);

                final EditText etCancelDesc = (EditText) textEntryView.findViewById(R.id.et_cancel_desc);

                // Mirrors the typed reason into mBookingInfo; the cancel request itself reads the
                // text straight from the field on confirm.
                etCancelDesc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String cancelDesc = s.toString();
                        mBookingInfo.setReason(cancelDesc);
                    }
                });


                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener()

                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty reason shows a toast instead of sending; the dialog still
                        // closes, as AlertDialog buttons do by default.
                        String cancelDesc = etCancelDesc.getText().toString();
                        if (!TextUtils.isEmpty(cancelDesc)) {
                            bookingInfo.setReason(cancelDesc);
                            // The cancel is sent and the screen finishes without waiting for a
                            // reply.
                            MyEngine.singleton()

                                    .getAppointMgr().

                                    requestBookingCancel(bookingInfo);
                            finish();
                        } else

                        {
                            Toast.makeText(AddBookingActivityNew.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                ).

                        setNegativeButton(getResources().

                                getText(R.string.cancel), null);
                builder.show();
            }
        });
        // An empty or null remark clears the field, and the watcher copies that into the request
        // as well.
        String descr = myAppointInfo.getDescr();
        if (!TextUtils.isEmpty(descr)) {
            mEtRemark.setText(descr);
        } else {
            mEtRemark.setText("");
        }

    }

    /**
     * Seeds the request from the appointment. It starts with defaults of 30 minutes and 2 units (2
     * × 15 = 30). The appointment then overrides the service duration and, in update mode, the
     * booking length and the item list. Type, user, doctor and start time follow, and the service
     * list is built last.
     */
    private void handleLogic(MyAppointInfo info) {


        Integer duration = 30;
        mBookingInfo.setBookDuration(duration);
        // current_min tracks the chosen booking length in minutes.
        current_min = 30;
        tvAppointDuration.setText(getResources().getString(R.string.str_appoint_duration) + 30 + "min");


        Integer serviceDuration = 2;
        mBookingInfo.setServiceDuration(serviceDuration);
        tvServiceDuration.setText(getResources().getString(R.string.str_service_duration) + 2 + "U");


        Integer bookDuration = info.getBookDuration();
        if (mUpdateFlag) {
            if (bookDuration != null) {
                mBookingInfo.setBookDuration(bookDuration);
                tvAppointDuration.setText(getResources().getString(R.string.str_appoint_duration) + bookDuration + "min");
            } else {
                tvAppointDuration.setText(getResources().getString(R.string.str_appoint_duration));
            }
        }

        if (mUpdateFlag) {
            // In update mode the items come from the appointment; add mode starts from the empty
            // list created in initLoadSelectService.
            bookingItemInfoUpdateList = info.getBookingItemList();
        }

        // A stored service duration overrides the 2U default even when it is zero; only a positive
        // value is shown with its unit.
        Integer serviceDurations = info.getServiceDuration();
        if (serviceDurations != null) {
            mBookingInfo.setServiceDuration(serviceDurations);
            if (serviceDurations > 0) {
                tvServiceDuration.setText(getResources().getString(R.string.str_service_duration) + serviceDurations + "U");
            } else {
                tvServiceDuration.setText(getResources().getString(R.string.str_service_duration));
            }
        } else {
            tvServiceDuration.setText(getResources().getString(R.string.str_service_duration));
        }


        Integer type = info.getType();
        if (type != null) {
            // Type 1 means in-patient and any other non-null value means out-patient; a null type
            // leaves the radios and the request type as they were.
            if (type == TYPE_IN_PATIENT) {
                mRbInPatient.setChecked(true);
                //设置就诊类型
                mBookingInfo.setType(TYPE_IN_PATIENT);
            } else {
                mRbOutPatient.setChecked(true);
                //设置就诊类型
                mBookingInfo.setType(TYPE_OUT_PATIENT);
            }
        }

        mBookingInfo.setUserId(info.getUserId());
        mBookingInfo.setDoctorId(info.getDoctorId());
        String bookStartTime;
        // Update keeps the appointment's start and end. Add keeps the start and sets the filter
        // window to start plus the default 30 minutes.
        if (mUpdateFlag) {
            bookStartTime = info.getBookStartTime();
            mBookingInfo.setBookStartTime(bookStartTime);
            mBookingInfo.setBookEndTime(info.getBookEndTime());

        } else {
            //添加预约时间数据
            bookStartTime = info.getBookStartTime();
            mBookingInfo.setBookStartTime(bookStartTime);
            filterBeginTime = bookStartTime;
            //开始时间加预约时长
            String setAppointTime = TimeUtil.addSomeMinute(bookStartTime, 30);
            filterEndTime = setAppointTime;
        }
        if (!TextUtils.isEmpty(bookStartTime)) {
            // Drops the last three characters, turning a stored HH:mm:ss time such as 09:30:00
            // into 09:30.
            String substring = bookStartTime.substring(0, bookStartTime.length() - 3);
            tvAppointStartTime.setText("预约时间：" + substring);
        } else {
            tvAppointStartTime.setText("预约时间：");
        }
        initLoadSelectService();
    }

    /**
     * 服务项列表
     */
    private void initLoadSelectService() {
        // Builds the service list with a fresh empty adapter and a fresh bookingItemInfoList, then
        // wires drag reordering and the item callbacks.
        mLayoutManager = new FullyLinearLayoutManager(this);
        mRehabInfoList = new ArrayList<>();
        mAddServiceTypeAdapter = new AddServiceTypeAdapter(new ArrayList<>());
        bookingItemInfoList = new ArrayList<>();

        if (mUpdateFlag) {
            // In update mode, the total label is filled from the appointment's items straight
            // away.
            amount();
        }
        // Drag is allowed in all four directions and swipe is turned off, so items can be
        // reordered by long press but never swiped away.
        mItemTouchCallBack = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //定义可移动的方向
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                //给Item添加
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                //给Adpter中的集合数据进行交换
                mAddServiceTypeAdapter.move(source.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Highlights the row while it is dragged; clearView resets it to transparent when
                // the drag ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {//当选中移动或者滑动时该做的处理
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

            @Override
            public boolean isLongPressDragEnabled() {
                //是否长按拖动 默认
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                //是否滑动
                return false;
            }
        };


        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallBack);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAddServiceTypeAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mAddServiceTypeAdapter.setOnItemClickListener(new AddServiceTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemSelectServiceTypeClick(View view, int position) {

            }

            // Opens a minute picker for the item's duration. Item id 334 gets 15-minute steps from
            // 15 to 150; every other item gets 5-minute steps from 5 to 60. Items without an id
            // get no picker.
            @Override
            public void onItemSelectServiceDurationClick(final View view, int position) {
                // The position is looked up in the current mode's list, the same list that amount
                // and showServiceDurationMin use.
                if (mUpdateFlag) {
                    String id = bookingItemInfoUpdateList.get(position).getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("334")) {
                            //15分钟起
                            showServiceDurationMin(options3Items, view, position);
                        } else {
                            //默认选项
                            showServiceDurationMin(options2Items, view, position);
                        }
                    }
                } else {
                    String id = bookingItemInfoList.get(position).getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("334")) {
                            //15分钟起
                            showServiceDurationMin(options3Items, view, position);
                        } else {
                            //默认选项
                            showServiceDurationMin(options2Items, view, position);
                        }
                    }
                }

            }


            @Override
            public void onItemDeleteServiceClick(View view, int position) {

                if (!mUpdateFlag) {

                    if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                        bookingItemInfoList.remove(position);
                        mAddServiceTypeAdapter.notifyItemRemoved(position);
                        mBookingInfo.setBookingItemList(bookingItemInfoList);
                    }

                }
                amount();
            }
        });
    }

    /**
     * Holds whichever picker was built last; both the start-time picker and the item duration
     * picker assign it.
     */
    private OptionsPickerView pvOptions;

    /**
     * HH:mm start times from 08:00 to 17:45 in 15-minute steps, rebuilt by updateTimeListData on
     * every open.
     */
    private List timeList = new ArrayList<>();


    /**
     * Rebuilds both picker columns and opens them with the last choice preselected. On the first
     * open, the selection is found by matching the appointment's start (as HH:mm) and the current
     * booking length; for example, 30 minutes is index 1 of 15, 30, …, 120. If nothing matches,
     * the index stays -1.
     */
    private void showSelectList() {
        timeList.clear();
        serviceDurationList.clear();
        updateTimeListData();
        getServiceDuration();

        if (checkedTimeIndex == -1) {
            for (int i = 0; i < timeList.size(); i++) {

                String substring = myAppointInfo.getBookStartTime().substring(0, myAppointInfo.getBookStartTime().length() - 3);
                if (timeList.get(i).equals(substring)) {
                    checkedTimeIndex = i;
                }
            }
        }

        if (checkedDurationIndex == -1) {
            for (int i = 0; i < serviceDurationList.size(); i++) {
                Integer bookDuration = mBookingInfo.getBookDuration();
                if (serviceDurationList.get(i).equals("" + bookDuration)) {
                    checkedDurationIndex = i;
                }
            }
        }

        initOptionsPicker(checkedTimeIndex, checkedDurationIndex);


    }

    /**
     * Wheel positions of the last confirmed pick; each stays -1 until a match is found or a pick
     * is made.
     */
    int checkedTimeIndex = -1;
    int checkedDurationIndex = -1;

    /**
     * Builds the start-time and duration picker with the given wheel positions preselected.
     * Confirming stores the start as HH:mm:00, moves the end of the filter window to start plus
     * duration, and updates the booking length and its labels.
     */
    private void initOptionsPicker(int option1, int option2) {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String startTimeValue = (String) timeList.get(options1);
                String durationValue = serviceDurationList.get(option2);

                if (!TextUtils.isEmpty(startTimeValue)) {
                    String setAppointTime = startTimeValue + ":00";
                    mBookingInfo.setBookStartTime(setAppointTime);
                    filterBeginTime = setAppointTime;
                    tvAppointStartTime.setText("预约时间：" + startTimeValue);
                } else {
                    tvAppointStartTime.setText("预约时间：");
                }

                // Duration entries run from 15 to 120 in steps of 15, so the division by 15 below
                // is exact: 45 min gives 3U.
                int dr = Integer.parseInt(durationValue);
                mBookingInfo.setBookDuration(dr);
                tvAppointDuration.setText("预约时长: " + dr + "min");
                //开始时间加预约时长
                String setAppointTime = TimeUtil.addSomeMinute(filterBeginTime, dr);
                filterEndTime = setAppointTime;
                // current_min follows the picked duration, so the service duration is stored in
                // units of 15 min.
                current_min = dr;
                tvServiceDuration.setText("服务时长: " + (current_min / 15) + "U");
                mBookingInfo.setServiceDuration(current_min / 15);
                // Remembering these positions makes the next open start on this pick.
                checkedTimeIndex = options1;
                checkedDurationIndex = option2;
                pvOptions.dismiss();
            }
        }).setLayoutRes(R.layout.popwindow_select_appoint_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // The custom layout's confirm asks the picker to hand its current positions to the
                // select listener above; cancel just closes the picker.
                final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvOptions.returnData();
                    }
                });

                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvOptions.dismiss();
                    }
                });
            }
        }).isCenterLabel(false)

                .setLabels("", "min", "")
                .setTitleText(getString(R.string.select_appoint_time))
                .build();
        // The two columns are independent lists, since a start time does not limit which durations
        // are offered.
        pvOptions.setSelectOptions(option1, option2);
        pvOptions.setNPicker(timeList, serviceDurationList, null);
        pvOptions.show();
    }


    /**
     * Fills timeList from 08:00 up to, but not including, 18:00 in 15-minute steps, 40 entries in
     * all. A parse failure is swallowed and leaves the list as it was.
     */
    private void updateTimeListData() {

        timeFormat = new SimpleDateFormat("HH:mm");


        Calendar start = Calendar.getInstance();
        final Calendar end = Calendar.getInstance();
        try {
            Date startDate = timeFormat.parse("08:00");
            Date endDate = timeFormat.parse("18:00");

            start.setTime(startDate);
            end.setTime(endDate);

            while (start.before(end)) {
                String startTime = timeFormat.format(start.getTime());
                timeList.add(startTime);
                start.add(Calendar.MINUTE, 15);
            }


        } catch (Exception e) {
        }

    }

    /**
     * Booking length in minutes, from the default or the last pick; the service duration is
     * derived from it.
     */
    private int current_min;

    /**
     * Handles the member row, the service-type row and the add-service button. Picks started from
     * this activity reply to onActivityResult. In plain add mode they are started from the parent
     * activity, so the reply goes there instead.
     */
    @Override
    public void onClick(View v) {
        Activity parent = getParent();
        switch (v.getId()) {
            case R.id.view_select_member:
                // In member mode the row chooses a doctor. The filter gets the day (normalized
                // when available), the time window, the booking length and any items already
                // chosen.
                if (mMemberAppointFlag) {
                    Intent intent = new Intent(this, SelectFilterDoctorActivity.class);
                    if (!TextUtils.isEmpty(currentDay)) {
                        intent.putExtra("day", currentDay);
                    } else {
                        intent.putExtra("day", mCellDataDay);
                    }
                    intent.putExtra("beginTime", filterBeginTime);//开始时间
                    intent.putExtra("endTime", filterEndTime);//结束时间
                    intent.putExtra("duration_", mBookingInfo.getBookDuration());//选择时长

                    if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                        intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);//保存的服务项
                    }
                    startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
                } else {
                    // Outside member mode, the member can be changed only for a new booking, so in
                    // update mode the click does nothing. With both flags false here, the search
                    // is started from the parent activity.
                    if (!mUpdateFlag) {
                        Intent intent = new Intent(this, SearchActivity.class);
                        intent.putExtra("key_doctor_id", mDoctorId);
                        //选择会员的数据给返回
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
            case R.id.view_select_service_type:
                Intent intent = new Intent(this, SelectServiceNameActivity.class);
                if (mUpdateFlag) {
                    //修改预约
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                } else if (mMemberAppointFlag) {
                    //会员预约
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                } else {
                    //探访预约
                    parent.startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                }
                break;
            case R.id.tv_add_service_btn:
                // The service multi-picker gets the doctor chosen in member mode, if any, along
                // with the current mode's item list.
                Intent intentT = new Intent(this, MultiSelectServiceActivity.class);
                if (!TextUtils.isEmpty(selectDoctorId)) {
                    intentT.putExtra("key_doctor_id", selectDoctorId);
                }
                if (mUpdateFlag) {
                    //修改预约
                    intentT.putExtra("selectDataList", (Serializable) bookingItemInfoUpdateList);//  保存的服务项
                    startActivityForResult(intentT, REQUEST_CODE_SELECT_TYPE);
                } else if (mMemberAppointFlag) {
                    //会员预约
                    intentT.putExtra("selectDataList", (Serializable) bookingItemInfoList);//  保存的服务项
                    startActivityForResult(intentT, REQUEST_CODE_SELECT_TYPE);
                } else {
                    //探访预约
                    intentT.putExtra("selectDataList", (Serializable) bookingItemInfoList);//  保存的服务项
                    parent.startActivityForResult(intentT, REQUEST_CODE_SELECT_TYPE);
                }
                break;
        }
    }

    /**
     * Handles replies to picks started from this activity. A service reply replaces the current
     * items only when it is non-empty, and each item is stamped with the appointment's id. A reply
     * without a list is read as a single service category instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            if (data != null) {
                ArrayList<BookingItemInfo> selectDataList = (ArrayList<BookingItemInfo>) data.getSerializableExtra("selectDataList");
                // Member mode fills the list of its own sub-mode; outside member mode, the reply
                // always goes into the update list.
                if (mMemberAppointFlag) {
                    if (mUpdateFlag) {

                        if (selectDataList != null && selectDataList.size() > 0) {
                            bookingItemInfoUpdateList.clear();
                            for (int i = 0; i < selectDataList.size(); i++) {
                                BookingItemInfo bookingItemInfo = selectDataList.get(i);
                                bookingItemInfo.setBookingId(myAppointInfo.getId());
                                bookingItemInfoUpdateList.add(bookingItemInfo);
                            }
                        }
                    } else {
                        if (selectDataList != null && selectDataList.size() > 0) {
                            bookingItemInfoList.clear();
                            for (int i = 0; i < selectDataList.size(); i++) {
                                BookingItemInfo bookingItemInfo = selectDataList.get(i);
                                bookingItemInfo.setBookingId(myAppointInfo.getId());
                                bookingItemInfoList.add(bookingItemInfo);
                            }
                        }
                    }
                } else {
                    if (selectDataList != null && selectDataList.size() > 0) {
                        bookingItemInfoUpdateList.clear();
                        for (int i = 0; i < selectDataList.size(); i++) {
                            BookingItemInfo bookingItemInfo = selectDataList.get(i);
                            bookingItemInfo.setBookingId(myAppointInfo.getId());
                            bookingItemInfoUpdateList.add(bookingItemInfo);
                        }
                    }
                }
                if (selectDataList != null) {
                    BookingItemInfo bookingItemInfo = new BookingItemInfo();
                    bookingItemInfo.setBookingId(myAppointInfo.getId());
                    // In update mode the request gets the refreshed list right away; the add list
                    // is attached on confirm.
                    if (mUpdateFlag) {
                        if (mMemberAppointFlag) {
                            mBookingInfo.setBookingItemList(bookingItemInfoUpdateList);
                        } else {
                            mBookingInfo.setBookingItemList(bookingItemInfoUpdateList);
                        }
                    }
                    // Recomputes the total and scrolls the list back to its first row.
                    amount();
                    mLayoutManager.scrollToPosition(0);
                } else {
                    CategoryInfo categoryInfo = (CategoryInfo) data.getSerializableExtra("CategoryInfo");
                    if (categoryInfo != null) {
                        mTvSelectServiceName.setText(categoryInfo.getName());
                        mTvSelectServiceName.setTextColor(Color.parseColor("#555555"));
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
            // A member reply sets the patient type only when it is 1 or 2; 0 or a missing extra
            // leaves the type alone. Depending on the mode, it then writes either the doctor or
            // the member.
            if (data != null) {
                //成员/医生
                String userName = data.getStringExtra("select_user_name");
                String userId = data.getStringExtra("select_user_id");
                String doctorName = data.getStringExtra("doctor_name");
                // Kept so that the add-service button can pass this doctor to the service picker.
                selectDoctorId = data.getStringExtra("key_doctor_id");
                int type = data.getIntExtra("select_patient_type", 0);
                if (type > 0) {
                    if (type == TYPE_IN_PATIENT) {
                        //住院
                        mBookingInfo.setType(TYPE_IN_PATIENT);
                    } else if (type == TYPE_OUT_PATIENT) {
                        //门诊
                        mBookingInfo.setType(TYPE_OUT_PATIENT);
                    }
                }
                if (mMemberAppointFlag) {
                    mBookingInfo.setDoctorId(selectDoctorId);
                    mBookingInfo.setDoctorName(doctorName);
                    mTvSelectMember.setText(doctorName);
                } else {
                    mBookingInfo.setUserId(userId);
                    mTvSelectMember.setText(userName);
                }
                mTvSelectMember.setTextColor(Color.parseColor("#555555"));
            }
        }
    }

    /**
     * Plays the same role as onActivityResult for picks started from the parent activity, but only
     * RESULT_OK replies are used.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_TYPE) {
                if (data != null) {
                    RehabItemInfo rehabItemInfo = (RehabItemInfo) data.getSerializableExtra("mRehabItemInfo");
                    String oneCategoryId = data.getStringExtra("oneCategoryId");
                    String twoRehabRegimenId = data.getStringExtra("twoRehabRegimenId");
                    ArrayList<BookingItemInfo> selectDataList = (ArrayList<BookingItemInfo>) data.getSerializableExtra("selectDataList");
                    // A non-empty reply replaces the add list. In update mode, the update list is
                    // then pointed at the same list object, so both fields share later changes.
                    if (selectDataList != null && selectDataList.size() > 0) {
                        bookingItemInfoList.clear();
                        for (int i = 0; i < selectDataList.size(); i++) {
                            BookingItemInfo bookingItemInfo = selectDataList.get(i);
                            bookingItemInfo.setBookingId(myAppointInfo.getId());
                            bookingItemInfoList.add(bookingItemInfo);
                        }
                    }
                    if (selectDataList != null) {
                        mBookingInfo.setBookingItemList(bookingItemInfoList);
                        if (mUpdateFlag) {
                            bookingItemInfoUpdateList = bookingItemInfoList;
                            mBookingInfo.setBookingItemList(bookingItemInfoUpdateList);
                        }
                        amount();
                        mLayoutManager.scrollToPosition(0);
                    } else {
                        CategoryInfo categoryInfo = (CategoryInfo) data.getSerializableExtra("CategoryInfo");
                        if (categoryInfo != null) {
                            mTvSelectServiceName.setText(categoryInfo.getName());
                            mTvSelectServiceName.setTextColor(Color.parseColor("#555555"));
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
                if (data != null) {
                    //成员/医生
                    String userName = data.getStringExtra("select_user_name");
                    String userId = data.getStringExtra("select_user_id");
                    String doctorName = data.getStringExtra("doctor_name");
                    // Unlike onActivityResult, this doctor id goes only into the request and not
                    // into selectDoctorId.
                    String doctorId = data.getStringExtra("key_doctor_id");
                    int type = data.getIntExtra("select_patient_type", 0);
                    if (type > 0) {
                        if (type == TYPE_IN_PATIENT) {
                            //住院
                            mBookingInfo.setType(TYPE_IN_PATIENT);
                        } else if (type == TYPE_OUT_PATIENT) {
                            //门诊
                            mBookingInfo.setType(TYPE_OUT_PATIENT);
                        }
                    }
                    if (mMemberAppointFlag) {
                        mBookingInfo.setDoctorId(doctorId);
                        mBookingInfo.setDoctorName(doctorName);
                        mTvSelectMember.setText(doctorName);
                    } else {
                        mBookingInfo.setUserId(userId);
                        mTvSelectMember.setText(userName);
                    }
                    mTvSelectMember.setTextColor(Color.parseColor("#555555"));
                }
            }
        }

    }

    /**
     * Builds the picker options. The booking lengths 15 to 120 in 15-minute steps (8 entries) go
     * to the duration wheel and options1Items. Item durations 5 to 60 in 5-minute steps (12
     * entries) go to options2Items, and 15 to 150 in 15-minute steps (10 entries) go to
     * options3Items.
     */
    public void getServiceDuration() {
        serviceDurationList.clear();
        for (int i = 0; i < 8; i++) {
            options1Items.add(new SelectBean(i, "" + ((i + 1) * 15)));
            serviceDurationList.add("" + ((i + 1) * 15));
        }

        options2Items.clear();
        for (int i = 0; i < 12; i++) {
            options2Items.add(new SelectBean(i, "" + ((i + 1) * 5)));
        }
        options3Items.clear();
        for (int i = 0; i < 10; i++) {
            options3Items.add(new SelectBean(i, "" + ((i + 1) * 15)));
        }


    }

    private ArrayList<SelectBean> options1Items = new ArrayList<SelectBean>();
    private ArrayList<SelectBean> options2Items = new ArrayList<SelectBean>();
    private ArrayList<SelectBean> options3Items = new ArrayList<SelectBean>();
    private ArrayList<String> serviceDurationList = new ArrayList<String>();

    /**
     * Shows a one-column minute picker for the item at position. The chosen text is parsed as
     * minutes, stored on that item in the current mode's list and shown on the clicked view. The
     * new total from amount is then compared with the booking length.
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList,final View view,final int position) {
        OptionsPickerView.OnOptionsSelectListener option = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String tx = dataBeanList.get(options1).getPickerViewText();
                int durationMin = Integer.parseInt(tx);
                BookingItemInfo bookingItemInfo;
                if (mUpdateFlag) {
                    bookingItemInfo = bookingItemInfoUpdateList.get(position);
                } else {
                    bookingItemInfo = bookingItemInfoList.get(position);
                }
                bookingItemInfo.setServiceDuration(durationMin);
                ((TextView) view).setText(durationMin + " min");
                // The duration stays stored even when the total is too long; only a toast warns.
                // For example, 20 and 15 minutes against a 30-minute booking give 35 and the
                // warning.
                Integer currentMin = mBookingInfo.getBookDuration();
                int i = amount();
                if (currentMin != null) {
                    if (i > currentMin) {
                        Toast.makeText(AddBookingActivityNew.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        };
        // A single wheel that starts on its first entry; tapping outside the picker does not close
        // it.
        pvOptions = new OptionsPickerView.Builder(this, option)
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
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("min", "", "")
                .setOutSideCancelable(false)
                .build();

        pvOptions.setPicker(dataBeanList);//一级选择器
        pvOptions.show();
    }

    /**
     * These are the 1 and 2 used for the booking's type throughout this class.
     */
    private static final int TYPE_IN_PATIENT = 1;//住院
    private static final int TYPE_OUT_PATIENT = 2;//门诊

    /**
     * Keeps the request's type in step with the radios: in-patient writes 1 and out-patient writes
     * 2.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_inpatient:
                //住院
                mBookingInfo.setType(TYPE_IN_PATIENT);
                break;
            case R.id.rb_outpatient:
                //门诊
                mBookingInfo.setType(TYPE_OUT_PATIENT);
                break;
        }
    }

    /**
     * Sums the item minutes of the current mode's list, skipping items without a duration; for
     * example, items of 20, null and 15 give 35. The total is shown through the formatted string,
     * and the label is hidden when the sum is zero. The sum is returned so the duration picker can
     * compare it with the booking length.
     */
    public int amount() {
        List<BookingItemInfo> bookingItemInfoList;
        if (mUpdateFlag) {
            bookingItemInfoList = this.bookingItemInfoUpdateList;
        } else {
            bookingItemInfoList = this.bookingItemInfoList;
        }
        int etPrice = 0;
        if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
            for (int i = 0; i < bookingItemInfoList.size(); i++) {
                BookingItemInfo orderAccompaniesInfo = bookingItemInfoList.get(i);
                Integer serviceDuration = orderAccompaniesInfo.getServiceDuration();
                if (serviceDuration != null) {
                    etPrice += serviceDuration;
                }
            }
        }
        String totalServiceDurationStr = getResources().getString(R.string.str_total_service_duration, etPrice);
        tvTotalServiceDuration.setText(totalServiceDurationStr);
        if (etPrice == 0) {
            tvTotalServiceDuration.setVisibility(View.GONE);
        } else {
            tvTotalServiceDuration.setVisibility(View.VISIBLE);
        }
        return etPrice;
    }

    /**
     * Doctor picked in member mode, filled in by onActivityResult and passed to the service
     * multi-picker.
     */
    private String selectDoctorId;

    /**
     * Listens for replies to booking-add requests. Member mode ignores them, since that mode
     * finishes right after sending. Otherwise the wait dialog is hidden, and a success finishes
     * the screen. An error either offers a forced booking or shows the server's description.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_BOOKING_ADD, new BaseMsgLooper.OnMsgListener() {
            private AlertDialog dialog;

            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                final Activity parent = getParent();
                if (mMemberAppointFlag) {

                } else {//探访成功之后finish界面

                    hideWaitDialog();
                    // With member mode ruled out above, these checks finish the screen on every
                    // success, whatever the forced flag.
                    if (isMsgOK(msg)) {
                        if (isForceAppointFlag) {
                            finish();
                        }
                        if (!isForceAppointFlag) {
                            if (!mMemberAppointFlag) {
                                finish();
                            }

                        }
                        Integer forcedFlag = mBookingInfo.getForcedFlag();
                        if (forcedFlag != null) {
                            if (forcedFlag == 1) {
                                finish();
                            }
                        }

                    } else if (isMsgError(msg)) {
                        BaseRes baseRes = (BaseRes) msg.obj;
                        if (baseRes != null) {

                            String descr = baseRes.getDescr();
                            String status = baseRes.getStatus();
                            // These two status codes get a confirmation dialog; confirming resends
                            // the same request with forcedFlag 1 and closes the screen.
                            if (status.equals("E31012") || status.equals("E31008")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation));
                                builder.setMessage(getResources().getText(R.string.content_force_appoint));
                                builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        mBookingInfo.setForcedFlag(1);
                                        BaseEngine.singleton().getAppointMgr().requestBookingAdd(mBookingInfo);
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                                // The dialog is built on the parent activity and shown only if
                                // none is already showing and the parent is not finishing.
                                if ((dialog != null && dialog.isShowing()) || parent.isFinishing())
                                    return;
                                dialog = builder.create();
                                dialog.show();

                            } else {
                                // Any other error shows the server's description, if one was sent.
                                if (!TextUtils.isEmpty(descr)) {
                                    Toast.makeText(AddBookingActivityNew.this, descr, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
        });

    }

}
