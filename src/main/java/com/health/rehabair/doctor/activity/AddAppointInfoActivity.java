/*
 * Collects and submits one appointment built from a schedule Cell passed in the launching Intent,
 * in one of three modes: editing an existing booking, booking a doctor for a member, or adding a
 * booking while embedded in a parent activity with the title bar hidden. initView reads the extras
 * and flags, then handleLogic and loadAppointInfo copy the cell into the shared mAppointInfo and
 * taskInfo objects, and initLoadSelectService binds the list of service items. Pickers and child
 * screens then edit those objects and the item list, which is bookingItemInfoUpdateList when
 * editing and bookingItemInfoList otherwise, while amount() sums that list's durations. The
 * confirm handler validates the input and sends add or update requests through BaseEngine. The
 * message listeners registered in onRegisterMsgReceiver close the screen or show dialogs when an
 * add reply arrives.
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
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.view.FullyLinearLayoutManager;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.AddServiceTypeAdapter;
import com.health.rehabair.doctor.adapter.MemberAdapter;
import com.health.rehabair.doctor.adapter.PatientAdapter;
import com.health.rehabair.doctor.bean.MemberInfo;
import com.health.rehabair.doctor.bean.SelectBean;
import com.health.rehabair.doctor.search.SearchActivity;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Replies arrive by two paths: onActivityResult for requests started on this activity, and
 * onTabActivityResult for requests started on the parent activity in embedded add mode.
 */
public class AddAppointInfoActivity extends BaseActivity implements View.OnClickListener, OnTabActivityResultListener {
    /**
     * Day in yyyy-MM-dd form, derived in initView; it is sent as the request day and passed to the
     * doctor filter only in member mode.
     */
    private String currentDay;
    private OptionsPickerView pvOptions;
    private TextView tvAppointDuration, tvServiceDuration;
    private RelativeLayout mLayoutSelectMember;
    private TextView mTvAddService, tvTotalServiceDuration, tvAppointStartTime;
    private RelativeLayout mLayoutSelectServiceType;
    private TextView tvSelectTitle;
    /**
     * Schedule cell from the Intent and the source of times, ids, names and the items of an
     * existing booking; initView reads it immediately, before any view is set up.
     */
    public Cell mCellData;
    public RecyclerView mRecyclerView;
    public TextView mTvAppointTime;
    public Button mBtnConfirm;
    private View mBtnCancel;
    private TitleBar mTitleBar;
    public RadioButton mRbInPatient, mRbOutPatient;
    private List<MemberInfo> mUserInfoList;
    public EditText mEtRemark;
    public RadioGroup mRgMedicalType;
    private FullyLinearLayoutManager mLayoutManager;
    private MemberAdapter mMemberAdapter;
    /**
     * Both request codes are shared by the two result paths; REQUEST_CODE_SELECT_TYPE covers both
     * the service-name screen and the multi-select service screen.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    public static final int REQUEST_CODE_SELECT_MEMBER = 2002;
    private MyAppointInfo myAppointInfo;
    private AppointInfo mAppointInfo;

    private PatientAdapter mPatientAdapter;

    /**
     * True when booking a doctor for a member: the select row then picks a doctor, the type is set
     * to 2, confirm finishes at once, and the message listeners ignore replies.
     */
    private boolean mMemberAppointFlag;
    private TextView mTvSelectServiceName;
    private ImageView mIcArrowRight;
    private TextView mTvSelectMember;

    private AddServiceTypeAdapter mAddServiceTypeAdapter;
    /**
     * Items for a new booking; in add mode the adapter holds this same list object, so result
     * handlers clear and refill it in place rather than replacing it.
     */
    private List<TaskItemInfo> bookingItemInfoList;

    public SimpleDateFormat dateFormat;
    /**
     * Last appointment duration in minutes chosen in the start-time picker.
     */
    public int current_min;
    public SimpleDateFormat timeFormat;
    private TaskInfo taskInfo;
    /**
     * Editing mode; it makes bookingItemInfoUpdateList the active list in amount(), the pickers,
     * deletion and confirm.
     */
    private boolean mUpdateFlag;
    /**
     * Items of the booking being edited, taken directly from the cell; in onTabActivityResult
     * during editing it becomes the same object as bookingItemInfoList.
     */
    private List<TaskItemInfo> bookingItemInfoUpdateList;
    /**
     * From the "force_appoint" extra; decides whether a new booking is sent with forcedFlag 1 or
     * 0.
     */
    private boolean isForceAppointFlag;
    private String mDoctorId;
    /**
     * Starts as the launching doctor id and is replaced by the "key_doctor_id" of any
     * member-selection reply in onActivityResult; it is passed to the multi-select service screen.
     */
    private String selectDoctorId;
    /**
     * Time window sent to the doctor filter: first the cell's begin and end, then start plus
     * intervalTime in handleLogic for add mode, then start plus the chosen duration in the picker.
     */
    private String filterBeginTime;
    private String filterEndTime;
    private ItemTouchHelper mItemTouchHelper;
    private ItemTouchHelper.Callback mItemTouchCallBack;
    /**
     * Minutes added to the start time to form the initial filter window in add mode.
     */
    private int intervalTime = 30;
    /**
     * Day exactly as the cell gives it; sent unchanged outside member mode.
     */
    private String mCellDataDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_booking);

        init();
    }

    public void init() {
        initView();
    }

    private void initView() {
        // Initial title; edit and member modes replace it below, while plain add mode hides the
        // title bar entirely.
        initTitle("预约");
        Intent intent = getIntent();
        mCellData = (Cell) intent.getSerializableExtra("key_cell_data");
        isForceAppointFlag = intent.getBooleanExtra("force_appoint", false);
        // Doctor that the embedded add screen belongs to; passed on to the member search screen.
        mDoctorId = intent.getStringExtra("key_doctor_id");

        // Used for the multi-select service screen until a selection reply replaces it.
        selectDoctorId = mDoctorId;
        mCellDataDay = mCellData.getDay();
        // Seeds the filter window from the cell; add mode overwrites both values in handleLogic.
        filterBeginTime = mCellData.getBeginTime();
        filterEndTime = mCellData.getEndTime();

        // A day that does not parse as yyyy-MM-dd is treated as "MM.dd" and the current year is
        // prefixed. For example, "03.15" becomes "<current year>-03-15". currentDay is
        // taken from the cell as it is otherwise, and it is the day sent in member mode.
        boolean result = checkDate(mCellDataDay,"yyyy-MM-dd");
        if(!result) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            currentDay = DateUtils.timeStamp2Date(DateUtils.date2TimeStamp(year + "." + mCellDataDay, "yyyy.MM.dd"), "yyyy-MM-dd");
        } else {
            currentDay = mCellDataDay;
        }

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mEtRemark = (EditText) findViewById(R.id.et_remark);

        // The confirm button uses the listener field, not this activity's onClick, so its handling
        // lives in that listener's switch.
        mBtnConfirm.setOnClickListener(listener);

        mRgMedicalType = (RadioGroup) findViewById(R.id.rg_medical_type);
        mRbInPatient = (RadioButton) findViewById(R.id.rb_inpatient);
        mRbOutPatient = (RadioButton) findViewById(R.id.rb_outpatient);

        // This second lookup replaces the RecyclerView found above, so the service list is bound
        // to my_recycler_view.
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

        // Fills the duration lists before any picker can open; showSelectList refills
        // serviceDurationList on every opening.
        getServiceDuration();

        // Fresh request objects; handleLogic links taskInfo into mAppointInfo, and every picker
        // and result handler mutates these same two instances.
        mAppointInfo = new AppointInfo();
        taskInfo = new TaskInfo();

        // Both flags must be read before handleLogic, which chooses the active item list and the
        // time source from mUpdateFlag.
        mUpdateFlag = intent.getBooleanExtra("key_update_appoint", false);
        mMemberAppointFlag = intent.getBooleanExtra("member_appoint", false);

        // Registered before handleLogic and loadAppointInfo, so the setText in loadAppointInfo
        // also fires afterTextChanged and copies the cell's description into mAppointInfo.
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
        // Runs before loadAppointInfo, so member-mode values set there, such as type 2 and the
        // user id, override what handleLogic copied from the cell.
        handleLogic(mCellData);

        // Edit mode shows the title bar and the cancel button, member mode shows only the title
        // bar, and plain add mode hides both because the screen is embedded in a parent.
        if (mUpdateFlag) {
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
     * Reports whether day parses with formatStr. SimpleDateFormat is lenient by default and parse
     * reads only a leading match, so trailing text still passes; a null or non-matching day throws
     * inside and yields false, as "03.15" does against yyyy-MM-dd.
     */
    public boolean checkDate(String day,String formatStr) {
        DateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            sdf.parse(day);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Fills the header rows and the remark from the cell for edit and member modes and wires the
     * cancel button. In member mode the row names the doctor and the cell's user id becomes the
     * request's user; otherwise the member name is shown and the arrow hidden, matching onClick,
     * which opens nothing for the member row while editing.
     */
    private void loadAppointInfo() {
        if (mMemberAppointFlag) {
            tvSelectTitle.setText(R.string.title_select_doctor);
            String doctorId = mCellData.getUserId();
            mAppointInfo.setUserId(doctorId);
            mTvSelectMember.setText(mCellData.getDoctorName());

            // Overrides any patient type that handleLogic took from the cell.
            mAppointInfo.setType(2);

        } else {
            mTvSelectMember.setText(mCellData.getMemberName());
            mIcArrowRight.setVisibility(View.GONE);
        }
        mTvSelectMember.setTextColor(Color.parseColor("#555555"));

        // The rehab item's name is preferred over the plain service name when the cell carries
        // one.
        RehabItemInfo rehabItemInfo = mCellData.getRehabItemInfo();

        if (rehabItemInfo != null) {
            mTvSelectServiceName.setText(rehabItemInfo.getName());
            mTvSelectServiceName.setTextColor(Color.parseColor("#555555"));
        } else {
            mTvSelectServiceName.setText(mCellData.getServiceName());
            mTvSelectServiceName.setTextColor(Color.parseColor("#555555"));
        }

        // Cancelling asks for a reason and sends a separate AppointInfo that carries only the
        // booking id and that reason.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AppointInfo appointInfo = new AppointInfo();
                appointInfo.setId(mCellData.getBookingId());
                AlertDialog.Builder builder = new AlertDialog.Builder(AddAppointInfoActivity.this);
                LayoutInflater factory = LayoutInflater.from(AddAppointInfoActivity.this);
                View view1 = factory.inflate(R.layout.input_dialog, null);
                builder.setTitle(R.string.enter_the_reason).setIcon(android.R.drawable.ic_dialog_info)
                        .setView(view1);
                final EditText etCancelDesc = (EditText) view1.findViewById(R.id.et_cancel_desc);
                // Mirrors the typed text into mAppointInfo's reason; the cancel request itself
                // uses the text read when confirm is pressed.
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
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String reason = etCancelDesc.getText().toString();
                        // An empty reason sends nothing and keeps the activity open; only a
                        // non-empty reason cancels the booking and finishes.
                        if (!TextUtils.isEmpty(reason)) {
                            appointInfo.setReason(reason);

                            BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(appointInfo);
                            finish();
                        } else {
                            Toast.makeText(AddAppointInfoActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(getResources().getText(R.string.cancel), null);

                builder.show();
            }
        });

        // Setting the remark here, even to an empty string, passes through the remark watcher into
        // mAppointInfo.
        String descr = mCellData.getDescr();

        if (!TextUtils.isEmpty(descr)) {
            mEtRemark.setText(descr);
        } else {
            mEtRemark.setText("");
        }

    }

    /**
     * Copies durations, patient type, ids and start time from the cell into mAppointInfo and
     * taskInfo, sets the labels, then builds the item list. The defaults are 30 minutes and 2
     * units; the service units are replaced by the cell's value a few steps later, and that label
     * loses its number when the value is 0 or less.
     */
    private void handleLogic(Cell cellData) {

        mAppointInfo.setDuration(30);
        current_min = 30;
        tvAppointDuration.setText(getResources().getString(R.string.str_appoint_duration) + "30min");

        taskInfo.setServiceDuration(2);
        tvServiceDuration.setText(getResources().getString(R.string.str_service_duration) + "2U");

        String appointDuration = mCellData.getAppointDuration();

        // Only editing takes the cell's stored duration, so "45" gives 45 minutes and a label
        // ending in 45min; a null value keeps 30 in the request but shows the label without a
        // number.
        if (mUpdateFlag) {
            if (appointDuration != null) {
                mAppointInfo.setDuration(Integer.valueOf(appointDuration));

                tvAppointDuration.setText(getResources().getString(R.string.str_appoint_duration) + appointDuration + "min");
            } else {
                tvAppointDuration.setText(getResources().getString(R.string.str_appoint_duration));
            }
        }


        // Editing reuses the cell's item list object directly, so the adapter and all later edits
        // work on that same list.
        if (mUpdateFlag) {
            bookingItemInfoUpdateList = mCellData.getBookingItemInfoList();
        }

        int serviceDuration = mCellData.getServiceDuration();

        taskInfo.setServiceDuration(serviceDuration);

        if (serviceDuration > 0) {
            tvServiceDuration.setText(getResources().getString(R.string.str_service_duration) + serviceDuration + "U");
        } else {
            tvServiceDuration.setText(getResources().getString(R.string.str_service_duration));
        }

        mAppointInfo.setTaskInfo(taskInfo);

        // Type 1 checks the inpatient button and sets type 1; any other non-null value checks
        // outpatient and sets 2; null leaves both buttons unchecked and the type unset, which the
        // add-mode confirm then rejects.
        Integer type = mCellData.getPatientType();
        if (type != null) {
            if (type == 1) {
                mRbInPatient.setChecked(true);
                mAppointInfo.setType(1);
                mAppointInfo.setType(1);
            } else {
                mRbOutPatient.setChecked(true);
                mAppointInfo.setType(2);
                mAppointInfo.setType(2);
            }
        }

        mAppointInfo.setHospitalId(mCellData.getHospitalId());

        mAppointInfo.setUserId(mCellData.getUserId());
        mAppointInfo.setDoctorId(mCellData.getDoctorId());

        String time = "";

        // Editing sends the stored begin and end with seconds appended, so "09:00" becomes
        // "09:00:00". Adding sets only the start, from the cell's time, and resets the filter
        // window to that start plus intervalTime, that is, 30 minutes later.
        if(mUpdateFlag){
            time = cellData.getBeginTime();
            mAppointInfo.setStartTime(time+":00");
            mAppointInfo.setEndTime(cellData.getEndTime()+":00");
        }else {
            time = cellData.getTime();
            String currentTime = time + ":00";
            mAppointInfo.setStartTime(currentTime);
            filterBeginTime = currentTime;
            filterEndTime = TimeUtil.addSomeMinute(currentTime, intervalTime);
        }

        // An empty time leaves only the label prefix on screen.
        if (!TextUtils.isEmpty(time)) {
            tvAppointStartTime.setText("预约时间：" + time);
        } else {
            tvAppointStartTime.setText("预约时间：");
        }

        initLoadSelectService();
    }

    /**
     * Binds the active item list to the RecyclerView with drag-to-reorder and wires the item
     * callbacks. The adapter receives the list object itself, which is why the result handlers
     * clear and refill that object; in edit mode amount() runs at once to show the stored total.
     */
    private void initLoadSelectService() {

        mLayoutManager = new FullyLinearLayoutManager(this);

        bookingItemInfoList = new ArrayList<>();

        if (mUpdateFlag) {
            mAddServiceTypeAdapter = new AddServiceTypeAdapter(bookingItemInfoUpdateList);
            amount();
        } else {
            mAddServiceTypeAdapter = new AddServiceTypeAdapter(bookingItemInfoList);
        }
        // Dragging is allowed in all four directions after a long press; swiping is disabled, so
        // onSwiped is never reached.
        mItemTouchCallBack = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Reordering is delegated to the adapter using the two adapter positions.
                mAddServiceTypeAdapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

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
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Highlights the row while it is being dragged; clearView restores the transparent
                // background when the gesture ends.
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

            // Opens a minute picker for the tapped row. A row whose id equals "334" gets
            // options3Items (15 to 150 in steps of 15); every other row gets options2Items (5 to
            // 60 in steps of 5). A row with an empty id opens nothing.
            @Override
            public void onItemSelectServiceDurationClick(View view, int position) {
                if (mUpdateFlag) {

                    TaskItemInfo taskItemInfo = bookingItemInfoUpdateList.get(position);

                    String cateId = taskItemInfo.getId();

                    if (!TextUtils.isEmpty(cateId)) {
                        if (cateId.equals("334")) {
                            showServiceDurationMin(options3Items, view, position);
                        } else {
                            showServiceDurationMin(options2Items, view, position);
                        }
                    }
                } else {

                    TaskItemInfo taskItemInfo = bookingItemInfoList.get(position);

                    String cateId = taskItemInfo.getId();
                    if (!TextUtils.isEmpty(cateId)) {
                        if (cateId.equals("334")) {
                            showServiceDurationMin(options3Items, view, position);
                        } else {
                            showServiceDurationMin(options2Items, view, position);
                        }
                    }
                }
            }

            // Removes the row and makes the remaining list the task's item list. If exactly one
            // row is left, it takes the full appointment duration; for example, removing one of
            // two rows under a 60-minute booking sets the last row to 60. amount() then refreshes
            // the total.
            @Override
            public void onItemDeleteServiceClick(View view, int position) {
                if (mUpdateFlag) {
                    // The size guard only skips the removal; the one-row check below still runs on
                    // the same list.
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
        });

    }

    /**
     * Minute choices for the per-item picker, filled by getServiceDuration.
     */
    private ArrayList<SelectBean> options1Items = new ArrayList<>();
    private ArrayList<SelectBean> options2Items = new ArrayList<>();
    private ArrayList<SelectBean> options3Items = new ArrayList<>();

    /**
     * Handles the start-time, duration and confirm views; the start-time and duration views open
     * the same two-wheel picker.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_appoint_start_time:
                    showSelectList();
                    break;
                case R.id.tv_select_appoint_duration:

                    showSelectList();
                    break;
                case R.id.tv_service_duration_u:

                    break;

                case R.id.tv_confirm:
                case R.id.btn_confirm:

                    // Member mode sends the normalised yyyy-MM-dd day; the other modes send the
                    // cell's day as given.
                    if (mMemberAppointFlag) {
                        mAppointInfo.setDay(currentDay);
                    } else {
                        mAppointInfo.setDay(mCellDataDay);
                    }

                    // The booking id is copied in every mode; for a new booking it is whatever
                    // value the cell carries.
                    mAppointInfo.setId(mCellData.getBookingId());

                    // Editing requires at least one item, a duration on every item, and a total no
                    // greater than the appointment duration; for example, items of 20 and 15
                    // minutes under a 30-minute booking total 35 and are rejected.
                    if (mUpdateFlag) {//修改预约
                        if (bookingItemInfoUpdateList == null || bookingItemInfoUpdateList.size() <= 0) {
                            Toast.makeText(AddAppointInfoActivity.this, "还未选择服务项", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (int i = 0; i < bookingItemInfoUpdateList.size(); i++) {
                            Integer serviceServiceDuration = bookingItemInfoUpdateList.get(i).getServiceDuration();

                            if (serviceServiceDuration == null) {
                                Toast.makeText(AddAppointInfoActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (bookingItemInfoUpdateList != null && bookingItemInfoUpdateList.size() > 0) {
                            int serviceDuration = 0;
                            for (int i = 0; i < bookingItemInfoUpdateList.size(); i++) {
                                Integer serviceServiceDuration = bookingItemInfoUpdateList.get(i).getServiceDuration();
                                if (serviceServiceDuration == null) {
                                    Toast.makeText(AddAppointInfoActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    serviceDuration += serviceServiceDuration;
                                }
                            }
                            if (serviceDuration > mAppointInfo.getDuration()) {
                                Toast.makeText(AddAppointInfoActivity.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        taskInfo.setTaskItemList(bookingItemInfoUpdateList);

                        // Editing takes the force flag from the cell, not from the "force_appoint"
                        // extra.
                        if (mCellData.isForceFlag) {
                            mAppointInfo.setForcedFlag(1);//强制预约
                        } else {
                            mAppointInfo.setForcedFlag(0);
                        }

                        mAppointInfo.setTaskInfo(taskInfo);
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoUpdate(mAppointInfo);

                        // Editing finishes at once without waiting for a reply.
                        finish();
                    } else {

                        // Adding checks, in order: that a user is chosen, a nonzero duration, a
                        // patient type, the task's service units against the duration, a non-empty
                        // item list, a positive duration on every item, and the item total against
                        // the duration. The first failure shows a toast and returns without
                        // sending.
                        String userId = mAppointInfo.getUserId();
                        Integer duration = mAppointInfo.getDuration();
                        Integer serviceDuration = mAppointInfo.getTaskInfo().getServiceDuration();
                        Integer type = mAppointInfo.getType();
                        if (TextUtils.isEmpty(userId)) {
                            Toast.makeText(AddAppointInfoActivity.this, "还未选择会员", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (duration == 0) {
                            Toast.makeText(AddAppointInfoActivity.this, "还未选择预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (type == null) {
                            Toast.makeText(AddAppointInfoActivity.this, "还未选择就诊类型", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (serviceDuration > mAppointInfo.getDuration()) {
                            Toast.makeText(AddAppointInfoActivity.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (bookingItemInfoList == null || bookingItemInfoList.size() <= 0) {
                            Toast.makeText(AddAppointInfoActivity.this, "还未选择服务项", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (int i = 0; i < bookingItemInfoList.size(); i++) {
                            Integer serviceServiceDuration = bookingItemInfoList.get(i).getServiceDuration();

                            if (serviceServiceDuration == null) {
                                Toast.makeText(AddAppointInfoActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (serviceServiceDuration == 0) {
                                Toast.makeText(AddAppointInfoActivity.this, "还未选择服务项的时长", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                        if (amount() > mAppointInfo.getDuration()) {
                            Toast.makeText(AddAppointInfoActivity.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        taskInfo.setTaskItemList(bookingItemInfoList);

                        // New bookings take the force flag from the launching extra; a server
                        // reply can later trigger a resend with 1.
                        if (isForceAppointFlag) {
                            mAppointInfo.setForcedFlag(1);//强制预约
                        } else {
                            mAppointInfo.setForcedFlag(0);
                        }

                        mAppointInfo.setTaskInfo(taskInfo);
                        // Outside member mode the screen stays open until a listener registered in
                        // onRegisterMsgReceiver handles the reply.
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);
                    }

                    // Member mode does not wait for a reply, because its message listeners ignore
                    // results.
                    if (mMemberAppointFlag) {
                        finish();
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Start-time choices, rebuilt each time the picker opens.
     */
    List timeList = new ArrayList<>();
    private ArrayList<String> serviceDurationList = new ArrayList<>();
    /**
     * Picker positions kept between openings; -1 means nothing has been chosen yet, so
     * showSelectList seeds them from the cell time and the current duration.
     */
    int checkedTimeIndex = -1;
    int checkedServiceDurationIndex = -1;

    /**
     * Rebuilds both wheel lists and opens the start-time and duration picker. On first opening it
     * looks up the cell's time in timeList and the current duration in serviceDurationList: a cell
     * time of "09:30" gives index 6, and 30 minutes gives index 1. A time off the 15-minute grid
     * leaves the index at -1.
     */
    private void showSelectList() {
        timeList.clear();
        serviceDurationList.clear();

        updateTimeListData();
        getServiceDuration();


        if (checkedTimeIndex == -1) {
            for (int i = 0; i < timeList.size(); i++) {
                String time = mCellData.getTime();
                String s = (String) timeList.get(i);
                if (s.equals(time)) {
                    checkedTimeIndex = i;
                }
            }
        }

        if (checkedServiceDurationIndex == -1) {
            for (int i = 0; i < serviceDurationList.size(); i++) {
                Integer duration = mAppointInfo.getDuration();

                if (serviceDurationList.get(i).equals("" + duration)) {
                    checkedServiceDurationIndex = i;
                }
            }
        }

        initOptionsPicker(checkedTimeIndex, checkedServiceDurationIndex);
    }

    /**
     * Picker for start time and appointment duration. Choosing writes the start time with seconds
     * appended, and moves the filter window to start plus the chosen duration. Service units are
     * current_min / 15, and current_min follows the chosen duration.
     */
    private void initOptionsPicker(int timeSelectOption, int serviceSelectOption) {

        //条件选择器初始化
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                String tx = (String) timeList.get(options1);
                String ts = serviceDurationList.get(options2);

                //返回的分别是三个级别的选中位置

                if (!TextUtils.isEmpty(tx)) {
                    String startTime = tx + ":00";
                    mAppointInfo.setStartTime(startTime);
                    filterBeginTime = startTime;
                    tvAppointStartTime.setText("预约时间：" + tx);
                } else {
                    tvAppointStartTime.setText("预约时间：");
                }
                // The duration wheel holds the strings 15 to 120, so parsing succeeds and every
                // choice divides evenly into 15-minute units; for example, 45 gives 3U.
                int duration = Integer.parseInt(ts);

                mAppointInfo.setDuration(duration);
                tvAppointDuration.setText("预约时长: " + duration + "min");
                // Uses filterBeginTime, which keeps the previous start if the chosen time text is
                // empty.
                filterEndTime = TimeUtil.addSomeMinute(filterBeginTime, duration);

                current_min = duration;
                tvServiceDuration.setText("服务时长: " + current_min / 15 + "U");
                taskInfo.setServiceDuration(current_min/15);


                // Remembered so that the next opening starts on this selection.
                checkedTimeIndex = options1;
                checkedServiceDurationIndex = options2;

                pvOptions.dismiss();
            }
        }).setLayoutRes(R.layout.popwindow_select_appoint_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the current wheel positions to the select listener
                        // above, which applies them and dismisses the picker.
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

        pvOptions.setSelectOptions(timeSelectOption, serviceSelectOption);
        pvOptions.setNPicker(timeList, serviceDurationList, null);

        pvOptions.show();

    }

    /**
     * Appends times from 08:00 up to but not including 18:00 in 15-minute steps, giving 40 entries
     * from "08:00" to "17:45". It appends without clearing, so callers clear timeList first; any
     * exception leaves whatever had been appended so far.
     */
    private void updateTimeListData() {

        String blackTime = "08:00";
        String confirmTime = "18:00";

        // Only hours and minutes are parsed, so both Calendars fall on the same day and before()
        // compares times of day.
        timeFormat = new SimpleDateFormat("HH:mm");
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        try {
            Date start = timeFormat.parse(blackTime);
            Date end = timeFormat.parse(confirmTime);
            startTime.setTime(start);
            endTime.setTime(end);

            while (startTime.before(endTime)) {
                String time = timeFormat.format(startTime.getTime());
                timeList.add(time);
                startTime.add(Calendar.MINUTE, 15);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Starts the selection screens. Edit and member modes start them on this activity, so replies
     * come to onActivityResult; plain add mode starts them on getParent(), so replies reach the
     * parent, and onTabActivityResult handles the same request codes.
     */
    @Override
    public void onClick(View v) {
        Activity parent = getParent();
        Intent intent = null;
        switch (v.getId()) {
            case R.id.view_select_member:

                // Member mode picks a doctor filtered by day, time window and duration, passing
                // along any items already chosen.
                if (mMemberAppointFlag) {
                    intent = new Intent(this, SelectFilterDoctorActivity.class);
                    intent.putExtra("day", currentDay);
                    intent.putExtra("beginTime", filterBeginTime);
                    intent.putExtra("endTime", filterEndTime);
                    intent.putExtra("duration_", mAppointInfo.getDuration());

                    if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                        intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                    }

                    startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
                } else {
                    // While editing, the member row opens nothing; in plain add mode the search
                    // screen is started through the parent.
                    if (!mUpdateFlag) {
                        intent = new Intent(AddAppointInfoActivity.this, SearchActivity.class);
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
            case R.id.view_select_service_type:

                intent = new Intent(AddAppointInfoActivity.this, SelectServiceNameActivity.class);

                if (mUpdateFlag) {
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                } else if (mMemberAppointFlag) {
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                } else {
                    parent.startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                }

                break;
            // The multi-select screen receives the active list so that current choices can be
            // shown, plus the doctor id when one is known.
            case R.id.tv_add_service_btn:

                intent = new Intent(AddAppointInfoActivity.this, MultiSelectServiceActivity.class);
                if (!TextUtils.isEmpty(selectDoctorId)) {
                    intent.putExtra("key_doctor_id", selectDoctorId);
                }

                if (mUpdateFlag) {
                    intent.putExtra("selectDataList", (Serializable) bookingItemInfoUpdateList);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                } else if (mMemberAppointFlag) {
                    String day = mCellData.getDay();
                    String beginTime = mCellData.getBeginTime();
                    String endTime = mCellData.getEndTime();
                    intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                } else {
                    intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                    parent.startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                }

                break;
        }
    }

    /**
     * Handles replies to requests started on this activity, which happens in edit and member
     * modes. resultCode is not checked, and a null Intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_TYPE) {//添加服务项或选择服务名称
            if (data != null) {
                // Each returned BookingItemInfo becomes a new TaskItemInfo holding only id, name,
                // category and regimen, so durations must be picked again; the active list is
                // cleared and refilled only when the reply holds at least one item.
                List<BookingItemInfo> selectDataList = (ArrayList) data.getSerializableExtra("selectDataList");

                if (mMemberAppointFlag) {
                    if (mUpdateFlag) {
                        if (selectDataList != null && selectDataList.size() > 0) {
                            bookingItemInfoUpdateList.clear();

                            for (int i = 0; i < selectDataList.size(); i++) {
                                BookingItemInfo bookingItemInfo = selectDataList.get(i);
                                bookingItemInfo.setBookingId(mCellData.getBookingId());

                                TaskItemInfo taskItemInfo = new TaskItemInfo();
                                taskItemInfo.setId(bookingItemInfo.getId());
                                taskItemInfo.setName(bookingItemInfo.getName());
                                taskItemInfo.setCategoryId(bookingItemInfo.getCategoryId());
                                taskItemInfo.setRegimenId(bookingItemInfo.getRegimenId());

                                bookingItemInfoUpdateList.add(taskItemInfo);
                            }
                        }
                    } else {
                        if (selectDataList != null && selectDataList.size() > 0) {
                            bookingItemInfoList.clear();

                            for (int i = 0; i < selectDataList.size(); i++) {
                                BookingItemInfo bookingItemInfo = selectDataList.get(i);
                                bookingItemInfo.setBookingId(mCellData.getBookingId());

                                TaskItemInfo taskItemInfo = new TaskItemInfo();
                                taskItemInfo.setId(bookingItemInfo.getId());
                                taskItemInfo.setName(bookingItemInfo.getName());
                                taskItemInfo.setCategoryId(bookingItemInfo.getCategoryId());
                                taskItemInfo.setRegimenId(bookingItemInfo.getRegimenId());

                                bookingItemInfoList.add(taskItemInfo);
                            }
                        }
                    }
                } else {
                    // Outside member mode this path is reached while editing, so the edit list is
                    // refilled.
                    if (selectDataList != null && selectDataList.size() > 0) {
                        bookingItemInfoUpdateList.clear();

                        for (int i = 0; i < selectDataList.size(); i++) {
                            BookingItemInfo bookingItemInfo = selectDataList.get(i);
                            bookingItemInfo.setBookingId(mCellData.getBookingId());

                            TaskItemInfo taskItemInfo = new TaskItemInfo();
                            taskItemInfo.setId(bookingItemInfo.getId());
                            taskItemInfo.setName(bookingItemInfo.getName());
                            taskItemInfo.setCategoryId(bookingItemInfo.getCategoryId());
                            taskItemInfo.setRegimenId(bookingItemInfo.getRegimenId());

                            bookingItemInfoUpdateList.add(taskItemInfo);
                        }
                    }
                }

                // A reply without an item list is a service-name choice, and its CategoryInfo name
                // is shown.
                if (selectDataList == null) {//没有选取服务项
                    CategoryInfo categoryInfo = (CategoryInfo) data.getSerializableExtra("CategoryInfo");

                    if (categoryInfo != null) {
                        mTvSelectServiceName.setText(categoryInfo.getName());
                        mTvSelectServiceName.setTextColor(Color.parseColor("#555555"));
                    }
                } else {
                    BookingItemInfo bookingItemInfo = new BookingItemInfo();
                    bookingItemInfo.setBookingId(mCellData.getBookingId());

                    // When editing outside member mode, a single returned item takes the full
                    // appointment duration, as it does after a deletion.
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
                    }

                    // The adapter holds the refilled list object, so this refresh shows the new
                    // items; amount() then updates the total.
                    mAddServiceTypeAdapter.notifyDataSetChanged();
                    amount();
                    mLayoutManager.scrollToPosition(0);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
            if (data != null) {
                String selectUser = data.getStringExtra("select_user_name");
                String selectUserId = data.getStringExtra("select_user_id");
                String doctorName = data.getStringExtra("doctor_name");
                // Replaced even when the reply lacks the key, in which case it becomes null.
                selectDoctorId = data.getStringExtra("key_doctor_id");
                // 0 is the default when the reply carries no type, and it leaves the current type
                // unchanged.
                int patientType = data.getIntExtra("select_patient_type", 0);

                if (patientType > 0) {
                    if (patientType == 1) {
                        mAppointInfo.setType(1);
                    } else if (patientType == 2) {
                        mAppointInfo.setType(2);
                    }
                }

                // The reply fills the doctor in member mode and the member otherwise.
                if (mMemberAppointFlag) {
                    mAppointInfo.setDoctorId(selectDoctorId);
                    mAppointInfo.setDoctorName(doctorName);
                    mTvSelectMember.setText(doctorName);
                } else {
                    mAppointInfo.setUserId(selectUserId);
                    mTvSelectMember.setText(selectUser);
                }

                mTvSelectMember.setTextColor(Color.parseColor("#555555"));
            }
        }
    }

    /**
     * Handles replies to requests started on the parent in plain add mode. Unlike
     * onActivityResult, it requires RESULT_OK, and a member reply without a type sets type 1.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_TYPE) {//添加服务项或选择服务名称
                if (data != null) {
                    RehabItemInfo rehabItemInfo = (RehabItemInfo) data.getSerializableExtra("mRehabItemInfo");
                    String oneCategoryId = data.getStringExtra("oneCategoryId");
                    String twoRehabRegimenId = data.getStringExtra("twoRehabRegimenId");

                    List<BookingItemInfo> selectDataList = (ArrayList) data.getSerializableExtra("selectDataList");
                    if (selectDataList != null && selectDataList.size() > 0) {
                        // Cleared and refilled only for a non-empty reply, which keeps the
                        // adapter's list object in place.
                        bookingItemInfoList.clear();

                        for (int i = 0; i < selectDataList.size(); i++) {
                            BookingItemInfo bookingItemInfo = selectDataList.get(i);
                            bookingItemInfo.setBookingId(mCellData.getBookingId());

                            TaskItemInfo taskItemInfo = new TaskItemInfo();
                            taskItemInfo.setId(bookingItemInfo.getId());
                            taskItemInfo.setName(bookingItemInfo.getName());
                            taskItemInfo.setCategoryId(bookingItemInfo.getCategoryId());
                            taskItemInfo.setRegimenId(bookingItemInfo.getRegimenId());
                            bookingItemInfoList.add(taskItemInfo);
                        }
                    }

                    if (selectDataList == null) {//没有选取服务项
                        CategoryInfo categoryInfo = (CategoryInfo) data.getSerializableExtra("CategoryInfo");

                        if (categoryInfo != null) {
                            mTvSelectServiceName.setText(categoryInfo.getName());
                            mTvSelectServiceName.setTextColor(Color.parseColor("#555555"));
                        }
                    } else {

                        taskInfo.setTaskItemList(bookingItemInfoList);

                        // While editing, the edit list becomes the same object as the add list, so
                        // amount() and confirm read these items.
                        if (mUpdateFlag) {
                            bookingItemInfoUpdateList = bookingItemInfoList;
                            taskInfo.setTaskItemList(bookingItemInfoUpdateList);
                        }

                        amount();
                        mLayoutManager.scrollToPosition(0);

                        // A single item takes the appointment duration, for example 30 minutes, so
                        // a lone service fills the whole booking.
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
                }
            } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
                if (data != null) {
                    String selectUser = data.getStringExtra("select_user_name");
                    String selectUserId = data.getStringExtra("select_user_id");
                    String doctorName = data.getStringExtra("doctor_name");
                    // Unlike onActivityResult, this reply's doctor id goes only into a local and
                    // leaves selectDoctorId untouched.
                    String doctorId = data.getStringExtra("key_doctor_id");
                    int patientType = data.getIntExtra("select_patient_type", 0);

                    if (patientType > 0) {
                        if (patientType == 1) {
                            mAppointInfo.setType(1);
                        } else if (patientType == 2) {
                            mAppointInfo.setType(2);
                        }
                    } else {
                        mAppointInfo.setType(1);
                    }

                    if (mMemberAppointFlag) {
                        mAppointInfo.setDoctorId(doctorId);
                        mAppointInfo.setDoctorName(doctorName);
                        mTvSelectMember.setText(doctorName);
                    } else {
                        mAppointInfo.setUserId(selectUserId);
                        mTvSelectMember.setText(selectUser);
                    }

                    mTvSelectMember.setTextColor(Color.parseColor("#555555"));
                }
            }

        }
    }

    /**
     * Fills the minute choices: serviceDurationList gets 15 to 120 in steps of 15 (8 entries) for
     * the appointment picker, options2Items gets 5 to 60 in steps of 5 (12 entries), and
     * options3Items gets 15 to 150 in steps of 15 (10 entries) for the per-item picker.
     */
    public void getServiceDuration() {
        serviceDurationList.clear();


        for (int i = 0; i < 8; i++) {
            options1Items.add(new SelectBean(i, "" + (i + 1) * 15));
            serviceDurationList.add("" + (i + 1) * 15);
        }

        options2Items.clear();
        for (int i = 0; i < 12; i++) {
            options2Items.add(new SelectBean(i, "" + (i + 1) * 5));
        }
        options3Items.clear();
        for (int i = 0; i < 10; i++) {
            options3Items.add(new SelectBean(i, "" + (i + 1) * 15));
        }
    }


    /**
     * Opens a one-wheel minute picker for row index and writes the choice into that row's item and
     * label. The total is rechecked after each pick, but a total above the appointment duration
     * only shows a toast and keeps the value; for example, 20 and 15 minutes under 30 are kept,
     * and confirm then refuses to send.
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, final View view, final int index) {

        //返回的分别是三个级别的选中位置
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String text = dataBeanList.get(options1).getPickerViewText();
                int minCount = Integer.parseInt(text);
                TaskItemInfo taskItemInfo = null;
                // The row is looked up in the active list at pick time, using the index captured
                // when the picker opened.
                if (mUpdateFlag) {
                    taskItemInfo = bookingItemInfoUpdateList.get(index);
                } else {
                    taskItemInfo = bookingItemInfoList.get(index);
                }
                taskItemInfo.setServiceDuration(minCount);

                ((TextView) view).setText(minCount + " min");

                Integer appointDuration = mAppointInfo.getDuration();
                int amount = amount();
                if (appointDuration != null) {
                    if (amount > appointDuration) {
                        Toast.makeText(AddAppointInfoActivity.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        //条件选择器初始化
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
     * Sums the non-null item durations of the active list and shows the total, hiding the label
     * when the total is 0; for example, 20, null and 15 give 35. A null or empty list gives 0.
     * Several callers use it only to refresh the label.
     */
    public int amount() {
        List<TaskItemInfo> list;
        if (mUpdateFlag) {
            list = bookingItemInfoUpdateList;
        } else {
            list = bookingItemInfoList;
        }
        int totalAmount = 0;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Integer serviceDuration = list.get(i).getServiceDuration();

                if (serviceDuration != null) {
                    totalAmount += serviceDuration;
                }
            }
        }

        tvTotalServiceDuration.setText(getResources().getString(R.string.str_total_service_duration, totalAmount));

        if (totalAmount == 0) {
            tvTotalServiceDuration.setVisibility(View.GONE);
        } else {
            tvTotalServiceDuration.setVisibility(View.VISIBLE);
        }


        return totalAmount;
    }


    /**
     * Registers the same handling for the booking-add and appoint-add replies. Only non-member
     * mode reacts: success finishes the screen, and error statuses show dialogs or a toast built
     * on the parent activity.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_BOOKING_ADD, new BaseMsgLooper.OnMsgListener() {
            // Per-listener dialog reference; a new dialog is shown only when none is showing and
            // the parent is not finishing, so repeated errors do not stack dialogs.
            private AlertDialog dialog;

            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String error_code = bundle.getString("error_code", null);
                final Activity parent = getParent();
                if (!mMemberAppointFlag) {
                    hideWaitDialog();

                    if (isMsgOK(msg)) {


                        // On success at least one of these finish calls runs, because in this
                        // branch the screen is never in member mode.
                        if (isForceAppointFlag) {
                            finish();
                        }

                        if (!isForceAppointFlag) {
                            if (!mMemberAppointFlag) {
                                finish();
                            }
                        }
                        Integer forcedFlag = mAppointInfo.getForcedFlag();
                        if (forcedFlag != null && forcedFlag == 1) {
                            finish();
                        }

                    } else if (isMsgError(msg)) {
                        // The error payload is a BaseRes in msg.obj; a null payload is ignored.
                        BaseRes res = (BaseRes) msg.obj;
                        if (res != null) {
                            String errorMessage = res.getDescr();
                            String status = res.getStatus();
                            // The status "E31012" shows a dialog whose confirm button resends the
                            // same request with forcedFlag 1, reattaching taskInfo, and then
                            // closes the screen.
                            if (status.equals("E31012")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation)).setMessage(getResources().getText(R.string.content_force_appoint));

                                builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mAppointInfo.setForcedFlag(1);
                                        mAppointInfo.setTaskInfo(taskInfo);
                                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mAppointInfo);

                                        finish();
                                        dialog.dismiss();
                                    }
                                });

                                if ((dialog == null || !dialog.isShowing()) && !parent.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }
                            } else if (status.equals("E31008")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation)).setMessage(errorMessage);

                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialog.dismiss();
                                    }
                                });

                                if ((dialog == null || !dialog.isShowing()) && !parent.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }
                            } else if (status.equals("E31017")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation)).setMessage(errorMessage);

                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialog.dismiss();
                                    }
                                });

                                if ((dialog == null || !dialog.isShowing()) && !parent.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }
                            } else {
                                // Any other status shows the description as a toast when it is not
                                // empty.
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    PTLog.showToast(AddAppointInfoActivity.this, errorMessage);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Same flow for the appoint-add reply; its forced resend keeps the taskInfo already
        // attached at confirm.
        registerMsgReceiver(CommonAPI.API_APPOINT_ADD, new BaseMsgLooper.OnMsgListener() {
            private AlertDialog dialog;

            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String error_code = bundle.getString("error_code", null);
                final Activity parent = getParent();

                if (!mMemberAppointFlag) {
                    hideWaitDialog();

                    if (isMsgOK(msg)) {

                        if (isForceAppointFlag) {
                            finish();
                        }

                        if (!isForceAppointFlag) {
                            if (!mMemberAppointFlag) {
                                finish();
                            }
                        }
                        Integer forcedFlag = mAppointInfo.getForcedFlag();
                        if (forcedFlag != null && forcedFlag == 1) {
                            finish();
                        }

                    } else if (isMsgError(msg)) {
                        BaseRes res = (BaseRes) msg.obj;
                        if (res != null) {
                            String errorMessage = res.getDescr();
                            String status = res.getStatus();
                            // As above, confirming this dialog resends with forcedFlag 1 and
                            // finishes the screen.
                            if (status.equals("E31012")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation)).setMessage(getResources().getText(R.string.content_force_appoint));

                                builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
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

                                if ((dialog == null || !dialog.isShowing()) && !parent.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }
                            } else if (status.equals("E31008")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation)).setMessage(errorMessage);

                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialog.dismiss();
                                    }
                                });

                                if ((dialog == null || !dialog.isShowing()) && !parent.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }
                            } else if (status.equals("E31017")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                                builder.setTitle(getResources().getString(R.string.presentation)).setMessage(errorMessage);

                                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialog.dismiss();
                                    }
                                });

                                if ((dialog == null || !dialog.isShowing()) && !parent.isFinishing()) {
                                    dialog = builder.create();
                                    dialog.show();
                                }
                            } else {
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    PTLog.showToast(AddAppointInfoActivity.this, errorMessage);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
