/*
 * Lets a user create, edit or cancel one booking for a cell of an appointment table, in one of
 * three modes chosen by intent extras: editing (key_update_appoint), a member booking a doctor
 * (member_appoint), or adding a booking for a member while hosted inside a parent activity.
 * onCreate runs initView, which reads the Cell, normalizes its day and binds views. It then reads
 * both mode flags before handleLogic seeds the shared mBookingInfo and mAppointInfo from defaults
 * and cell values, and in the first two modes loadAppointInfo fills in the names and wires the
 * cancel dialog. Later choices all write into mBookingInfo: the start-time and duration picker,
 * the patient-type radio group, member or doctor results in onActivityResult, and the remark
 * watcher. The confirm handler then validates it and sends it through MyEngine's appoint manager.
 */
package com.health.rehabair.doctor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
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
import com.health.client.common.view.FullyLinearLayoutManager;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.AddServiceTypeAdapter;
import com.health.rehabair.doctor.adapter.MemberAdapter;
import com.health.rehabair.doctor.adapter.PatientAdapter;
import com.health.rehabair.doctor.bean.MemberInfo;
import com.health.rehabair.doctor.bean.SelectBean;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.search.SearchActivity;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * User界面进行预约页面
 */
public class AddBookingActivity extends BaseActivity implements View.OnClickListener, OnTabActivityResultListener, RadioGroup.OnCheckedChangeListener {

    private TitleBar mTitleBar;
    public RecyclerView mRecyclerView;
    public Button mBtnConfirm;
    private View mBtnCancel;
    public EditText mEtRemark;
    public TextView mTvAppointTime;
    public RadioGroup mRgMedicalType;
    /**
     * Table cell passed as "key_cell_data". It supplies the day, begin, end and start times, user
     * and doctor ids, names, durations, patient type, remark and booking id.
     */
    public Cell mCellData;

    public RadioButton mRbInPatient;
    public RadioButton mRbOutPatient;
    private TextView mTvAddService;
    private TextView tvAppointStartTime;
    private TextView tvAppointDuration;
    private TextView tvServiceDuration;
    private FullyLinearLayoutManager mLayoutManager;
    private MemberAdapter mMemberAdapter;
    private PatientAdapter mPatientAdapter;
    private AddServiceTypeAdapter mAddServiceTypeAdapter;

    /**
     * Request code used for the single-service and multi-service pickers. onActivityResult has no
     * branch of its own for it.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    /**
     * Request code for the member, doctor or search picker. Its reply is read in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_MEMBER = 2002;
    private List<MemberInfo> mUserInfoList;
    private ArrayList<RehabItemInfo> mRehabInfoList;
    private ItemTouchHelper.Callback mItemTouchCallBack;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Doctor id from the "key_doctor_id" extra. It is forwarded to SearchActivity when a member is
     * picked.
     */
    private String mDoctorId;
    /**
     * Starts as mDoctorId and is replaced by whatever "key_doctor_id" a member or doctor pick
     * returns. It is sent to MultiSelectServiceActivity only when non-empty.
     */
    private String selectDoctorId;
    private RelativeLayout mLayoutSelectMember;
    private TextView mTvSelectMember;
    private RelativeLayout mLayoutSelectServiceType;
    private TextView mTvSelectServiceName;
    private TextView tvSelectTitle;
    /**
     * True when an existing booking is edited. Confirm then sends an update without validation,
     * the cancel button is shown, and pickers are started from this activity rather than the
     * parent.
     */
    private boolean mUpdateFlag;
    private ImageView mIcArrowRight;
    /**
     * Mirrors type, duration, times, ids and reason alongside mBookingInfo. Only mBookingInfo or a
     * fresh BookingInfo is sent by the shown requests.
     */
    private AppointInfo mAppointInfo;
    /**
     * The booking that confirm sends. It is created in initView before handleLogic fills it, and
     * every listener afterwards mutates it in place.
     */
    private BookingInfo mBookingInfo;
    private TextView tvTotalServiceDuration;
    /**
     * Created empty in initLoadSelectService and passed as "selectDataList" to the doctor and
     * multi-service pickers.
     */
    private List<BookingInfo> bookingItemInfoList;
    private List<BookingInfo> bookingItemInfoUpdateList;
    private TextView tvSelectTimeTitle;
    /**
     * Raw day string from the cell. It is used as the book day whenever currentDay is not.
     */
    private String mCellDataDay;
    /**
     * Filled only when mCellDataDay does not parse as yyyy-MM-dd. It then holds that day rewritten
     * to yyyy-MM-dd with the current year, and otherwise stays null.
     */
    private String currentDay;
    /**
     * From the "force_appoint" extra. On add it becomes forcedFlag 1, otherwise 0.
     */
    private boolean isForceAppointFlag;
    private boolean mMemberAppointFlag;
    /**
     * The start-time column steps by half of this, so 30 gives 15-minute slots.
     */
    private int intervalTime = 30;
    /**
     * "HH:mm" start times for the first picker column. updateTimeListData appends to it, so it is
     * cleared before each rebuild.
     */
    List timeList = new ArrayList();
    /**
     * Minute strings "15" to "120" for the second picker column. A pick there becomes the booking
     * duration.
     */
    private ArrayList<String> serviceDurationList = new ArrayList<>();
    /**
     * Booking duration in minutes. Service units are derived from it as current_min / 15.
     */
    public int current_min;
    /**
     * Start and end of the time window sent to SelectFilterDoctorActivity. handleLogic and each
     * picker confirmation reset them.
     */
    private String filterBeginTime;
    private String filterEndTime;
    private int requestBookingAddId;
    /**
     * Holds whichever picker was built last, by initOptionsPicker or showServiceDurationMin. The
     * picker's own callbacks dismiss it through this field.
     */
    private OptionsPickerView pvOptions;

    /**
     * 确定、开始时间和服务时长时间长按监听
     */
    View.OnClickListener listener = new View.OnClickListener() {

        // Shared handler for the confirm button, the start-time view, the duration view and the
        // service-duration view.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    // The member flow books on the normalized currentDay when the cell day needed
                    // one; otherwise the raw cell day is used, as for the doctor picker.
                    if (mMemberAppointFlag && !TextUtils.isEmpty(currentDay)) {
                        mBookingInfo.setBookDay(currentDay);
                    } else {
                        mBookingInfo.setBookDay(mCellDataDay);
                    }
                    // The booking id always comes from the cell. An update or cancel therefore
                    // targets the booking the table cell already carried.
                    mBookingInfo.setId(mCellData.getBookingId());
                    // Editing skips every check below and closes at once without waiting for a
                    // reply.
                    if (mUpdateFlag) {
                        //修改预约
                        MyEngine.singleton().getAppointMgr().requestBookingUpdate(mBookingInfo);
                        finish();
                    } else {
                        //添加预约
                        if (TextUtils.isEmpty(mBookingInfo.getUserId())) {
                            Toast.makeText(AddBookingActivity.this, "还未选择会员", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mBookingInfo.getBookDuration() == 0) {
                            Toast.makeText(AddBookingActivity.this, "还未选择预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mBookingInfo.getType() == null) {
                            Toast.makeText(AddBookingActivity.this, "还未选择就诊类型", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Service duration is kept in 15-minute units. For example, 3U is 45 min,
                        // which fails against a 30-min booking, while the default 2U is 30 min and
                        // passes.
                        if (mBookingInfo.getServiceDuration() * 15 > mBookingInfo.getBookDuration()) {
                            Toast.makeText(AddBookingActivity.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (isForceAppointFlag) {
                            mBookingInfo.setForcedFlag(1);
                        } else {
                            mBookingInfo.setForcedFlag(0);
                        }
                        MyEngine.singleton().getAppointMgr().requestBookingAdd(mBookingInfo);
                    }
                    // Only the member flow closes right after adding. In the other flows
                    // TableActivity closes this page on the API_BOOKING_ADD reply.
                    if (mMemberAppointFlag) {
                        finish();
                    }
                    break;
                // The start-time view and the duration view open the same two-column picker, so
                // either one can change both values.
                case R.id.tv_appoint_start_time:
                    showSelectList();
                    break;
                case R.id.tv_select_appoint_duration:
                    showSelectList();
                    break;
                // Tapping the service-duration view does nothing, because units are only derived
                // from the picked booking duration.
                case R.id.tv_service_duration_u:
                    break;
            }

        }

    };
    /**
     * Picker positions remembered between openings. A value of -1 means showSelectList still has
     * to look them up from the cell time and booking duration.
     */
    int checkedTimeIndex = -1;
    int checkedDurationIndex = -1;


    private MyAppointInfo myAppointInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_booking);
        init();
    }

    /**
     * Entry point from onCreate. All setup goes through initView.
     */
    public void init() {
        initView();
    }

    /**
     * Order matters here. The cell and the day forms are read first, views are bound next, and
     * mBookingInfo plus both mode flags must exist before handleLogic, because handleLogic
     * branches on mUpdateFlag.
     */
    private void initView() {
        initTitle("预约");
        Intent intent = getIntent();
        // The cell extra must be present, since its day is read on the next lines.
        mCellData = (Cell) intent.getSerializableExtra("key_cell_data");
        isForceAppointFlag = intent.getBooleanExtra("force_appoint", false);
        mDoctorId = intent.getStringExtra("key_doctor_id");
        selectDoctorId = mDoctorId;
        mCellDataDay = mCellData.getDay();
        filterBeginTime = mCellData.getBeginTime();
        filterEndTime = mCellData.getEndTime();
        // A day not in yyyy-MM-dd form, such as MM.dd, gets the current year and a dot prepended.
        // It is parsed as yyyy.MM.dd and written back as yyyy-MM-dd for currentDay.
        if (!checkDate(mCellDataDay, "yyyy-MM-dd")) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            currentDay = DateUtils.timeStamp2Date(DateUtils.date2TimeStamp(year + "." + mCellDataDay, "yyyy.MM.dd"), "yyyy-MM-dd");
        }
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");
        mTitleBar = findViewById(R.id.title_bar);
        mRecyclerView = findViewById(R.id.recycle_view_list);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mEtRemark = findViewById(R.id.et_remark);
        mBtnConfirm.setOnClickListener(listener);
        mRgMedicalType = findViewById(R.id.rg_medical_type);
        mRbInPatient = findViewById(R.id.rb_inpatient);
        mRbOutPatient = findViewById(R.id.rb_outpatient);
        mRgMedicalType.setOnCheckedChangeListener(this);
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mTvAddService = findViewById(R.id.tv_add_service_btn);
        mTvAddService.setOnClickListener(this);
        tvTotalServiceDuration = findViewById(R.id.tv_total_duration_u);
        tvAppointStartTime = findViewById(R.id.tv_appoint_start_time);
        tvAppointStartTime.setOnClickListener(listener);
        tvAppointDuration = findViewById(R.id.tv_select_appoint_duration);
        tvServiceDuration = findViewById(R.id.tv_service_duration_u);
        tvServiceDuration.setOnClickListener(listener);
        tvAppointDuration.setOnClickListener(listener);
        mTvAppointTime = findViewById(R.id.tv_appoint_time);
        mLayoutSelectMember = findViewById(R.id.view_select_member);
        mTvSelectMember = findViewById(R.id.tv_select_member);
        mTvSelectServiceName = findViewById(R.id.tv_select_service_type);
        mLayoutSelectMember.setOnClickListener(this);
        mLayoutSelectServiceType = findViewById(R.id.view_select_service_type);
        mLayoutSelectServiceType.setOnClickListener(this);
        mIcArrowRight = findViewById(R.id.ic_arrow_right);
        tvSelectTitle = findViewById(R.id.tv_select_title);

        // Fills serviceDurationList once up front. showSelectList refills it before each picker
        // opening.
        getServiceDuration();
        mBookingInfo = new BookingInfo();
        mAppointInfo = new AppointInfo();
        // Both flags are read before handleLogic and loadAppointInfo, which branch on them.
        mUpdateFlag = intent.getBooleanExtra("key_update_appoint", false);
        mMemberAppointFlag = intent.getBooleanExtra("member_appoint", false);
        // Each edit of the remark is copied into the booking description. The setText in
        // loadAppointInfo therefore also copies the cell's remark into the booking.
        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBookingInfo.setDescr(s.toString());
            }
        });
        // start load data
        handleLogic(mCellData);
        // Editing shows the title bar and cancel button and loads names. Member booking shows the
        // title bar with a doctor title. The plain add flow hides the title bar because the parent
        // hosts the page.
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
     * Returns whether parsing with the given pattern succeeds. A null input throws inside the try
     * and yields false. DateFormat.parse may stop before the end of the text, so a valid prefix
     * can be enough.
     */
    public boolean checkDate(String str, String dateFormatStr) {
        DateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
        try {
            dateFormat.parse(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * In member mode the picker row selects a doctor: the user id comes from the cell and the type
     * is fixed to 2 without changing the radio group. Otherwise the member name is only shown and
     * the arrow hidden.
     */
    private void loadAppointInfo() {
        if (mMemberAppointFlag) {
            tvSelectTitle.setText(R.string.title_select_doctor);
            mBookingInfo.setUserId(mCellData.getUserId());
            mTvSelectMember.setText(mCellData.getDoctorName());
            mBookingInfo.setType(2);
            mAppointInfo.setType(2);
        } else {
            mTvSelectMember.setText(mCellData.getMemberName());
            mIcArrowRight.setVisibility(View.GONE);
        }
        mTvSelectMember.setTextColor(Color.parseColor("#555555"));
        // The rehab item's name is preferred, and the cell's plain service name is used when the
        // cell has no item.
        RehabItemInfo rehabInfo = mCellData.getRehabItemInfo();
        if (rehabInfo != null) {
            mTvSelectServiceName.setText(rehabInfo.getName());
            mTvSelectServiceName.setTextColor(Color.parseColor("#555555"));
        } else {
            mTvSelectServiceName.setText(mCellData.getServiceName());
            mTvSelectServiceName.setTextColor(Color.parseColor("#555555"));
        }
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling sends a fresh BookingInfo carrying only the cell's booking id and the
                // typed reason, not the edited mBookingInfo.
                final BookingInfo bookingInfo = new BookingInfo();
                bookingInfo.setId(mCellData.getBookingId());
                AlertDialog.Builder dialog = new AlertDialog.Builder(AddBookingActivity.this);
                View dialogView = LayoutInflater.from(AddBookingActivity.this).inflate(R.layout.input_dialog, null);//自定义布局
                dialog.setTitle(R.string.enter_the_reason).setIcon(android.R.drawable.ic_dialog_info).setView(dialogView);
                final EditText etCancelDesc = (EditText) dialogView.findViewById(R.id.et_cancel_desc);
                etCancelDesc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Keeps the reason mirrored in both shared objects as it is typed. The
                        // cancel request itself reads the field again when confirm is pressed.
                        mBookingInfo.setReason(s.toString());
                        mAppointInfo.setReason(s.toString());
                    }
                });
                dialog.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String strReson = etCancelDesc.getText().toString();
                        // An empty reason only shows a toast and sends nothing. A non-empty one
                        // sends the cancel and closes the page without waiting for a reply.
                        if (!TextUtils.isEmpty(strReson)) {
                            bookingInfo.setReason(strReson);
                            MyEngine.singleton().getAppointMgr().requestBookingCancel(bookingInfo);
                            AddBookingActivity.this.finish();
                        } else {
                            Toast.makeText(AddBookingActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(getResources().getText(R.string.cancel), null);
                dialog.show();
            }
        });

        // The cell's remark, or an empty string, is written to the field, and the remark watcher
        // passes it on to mBookingInfo.
        String descr = mCellData.getDescr();
        if (!TextUtils.isEmpty(descr)) {
            mEtRemark.setText(descr);
        } else {
            mEtRemark.setText("");
        }
    }

    /**
     * Seeds mBookingInfo and mAppointInfo in a fixed order: default 30-minute booking and 2U
     * service, then update-mode duration, the cell's service duration, patient type, ids and
     * times. It finishes by building the service list.
     */
    private void handleLogic(final Cell cellData) {
        //预约时长、服务时长初始化默认为30分钟、2U
        mAppointInfo.setDuration(30);
        mBookingInfo.setBookDuration(30);
        current_min = 30;
        tvAppointDuration.setText(getResources().getString(R.string.str_appoint_duration) + "30min");
        mBookingInfo.setServiceDuration(2);
        tvServiceDuration.setText(getResources().getString(R.string.str_service_duration) + "2U");
        //更新预约
        String bookDuration = cellData.getAppointDuration();//Booking Duration
        //预约时长、服务时长初始化
        if (mUpdateFlag) {
            if (bookDuration != null) {
                // The cell's duration must be a numeric string, because Integer.valueOf throws on
                // anything else.
                mBookingInfo.setBookDuration(Integer.valueOf(bookDuration));
                mAppointInfo.setDuration(Integer.valueOf(bookDuration));
                tvAppointDuration.setText(getResources().getString(R.string.str_appoint_duration) + bookDuration + "min");
            } else {
                tvAppointDuration.setText(getResources().getString(R.string.str_appoint_duration));
            }
        }

         boolean multiSelect = mUpdateFlag;

        // This replaces the 2U default in every mode. A cell service duration of 0 leaves 0U in
        // the booking and a label without a number.
        int serviceDuration = cellData.getServiceDuration();
        mBookingInfo.setServiceDuration(serviceDuration);
        if (serviceDuration > 0) {
            tvServiceDuration.setText(getResources().getString(R.string.str_service_duration) + serviceDuration + "U");
        } else {
            tvServiceDuration.setText(getResources().getString(R.string.str_service_duration));
        }

        // Type 1 checks inpatient, and any other non-null value checks outpatient. A null type
        // leaves both unchecked and the booking type null, so add-mode confirm then refuses.
        // setChecked also fires onCheckedChanged with the same value.
        Integer type = cellData.getPatientType();
        if (type != null) {
            if (type == 1) {
                mRbInPatient.setChecked(true);
                mBookingInfo.setType(1);
                mAppointInfo.setType(1);
            } else {
                mRbOutPatient.setChecked(true);
                mBookingInfo.setType(2);
                mAppointInfo.setType(2);
            }
        }

        // In member mode loadAppointInfo sets the user id again from the same cell.
        mBookingInfo.setUserId(cellData.getUserId());
        mBookingInfo.setDoctorId(cellData.getDoctorId());
        mAppointInfo.setUserId(cellData.getUserId());
        mAppointInfo.setDoctorId(cellData.getDoctorId());

        String time;
        //编辑预约
        if (mUpdateFlag) {
            time = cellData.getBeginTime();
            mAppointInfo.setStartTime(time + ":00");
            mAppointInfo.setEndTime(cellData.getEndTime() + ":00");
            mBookingInfo.setBookStartTime(time + ":00");
            mBookingInfo.setBookEndTime(cellData.getEndTime() + ":00");
        } else {
            //获取预约开始时间
            time = cellData.getTime();
            String str = time + ":00";
            mBookingInfo.setBookStartTime(str);
            mAppointInfo.setStartTime(time);
            filterBeginTime = str;
            filterEndTime = TimeUtil.addSomeMinute(str, 30);
        }
        if (!TextUtils.isEmpty(time)) {
            tvAppointStartTime.setText("预约时间：" + time);
        } else {
            tvAppointStartTime.setText("预约时间：");
        }

        initLoadSelectService();
    }

    /**
     * Builds a fresh empty service list and adapter and attaches drag support. It must run after
     * the second mRecyclerView lookup in initView so that it binds to my_recycler_view.
     */
    private void initLoadSelectService() {
        mLayoutManager = new FullyLinearLayoutManager(this);
        mRehabInfoList = new ArrayList<>();
        mAddServiceTypeAdapter = new AddServiceTypeAdapter(new ArrayList<>());
        bookingItemInfoList = new ArrayList<>();
        //自定义拖拽创建ItemTouchHelper构造的回调类
        mItemTouchCallBack = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                mAddServiceTypeAdapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // A dragged row is shown with a gray rounded background. clearView resets it to
                // transparent when the drag ends.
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
            public void onItemLongClick(View m, int p) {
            }

            @Override
            public void onItemDeleteServiceClick(View m, int pos) {
            }

            @Override
            public void onItemClick(View m, int p) {
            }

            @Override
            public void onItemSelectServiceDurationClick(View view, int pos) {

            }

            @Override
            public void onItemSelectServiceTypeClick(View view, int pos) {
            }
        });
    }

    /**
     * 选择时间二级联动
     */
    private void showSelectList() {
        // Both columns are rebuilt on every opening, because updateTimeListData appends rather
        // than replaces.
        timeList.clear();
        serviceDurationList.clear();
        updateTimeListData();
        getServiceDuration();
        // On first use the cell time is looked up in the list. It matches only an exact "HH:mm" on
        // a 15-minute step between 08:00 and 17:45, and otherwise the index stays -1.
        if (checkedTimeIndex == -1) {
            for (int i = 0; i < timeList.size(); i++) {
                String str = mCellData.getTime();
                if (timeList.get(i).equals(str)) {
                    checkedTimeIndex = i;

                }
            }
        }
        // The current booking duration is matched as text, so 30 finds "30" at index 1. Later
        // openings reuse the index stored by the last confirmation.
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
     * timeIndex and durationIndex are the initial indices for the time column and the duration
     * column.
     */
    private void initOptionsPicker(int timeIndex, int durationIndex) {
        // t1 indexes timeList and t2 indexes serviceDurationList. The third level is not used,
        // because setNPicker gets null for it.
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int t1, int t2, int three, View v) {
                //返回的分别是三个级别的选中位置
                String startTime = (String) timeList.get(t1);
                String serviceDuration = serviceDurationList.get(t2);
                String appointTime = startTime;
                if (!TextUtils.isEmpty(appointTime)) {
                    // The picked "HH:mm" becomes an "HH:mm:00" start, which also becomes the new
                    // start of the doctor-filter window.
                    String str = appointTime + ":00";
                    mBookingInfo.setBookStartTime(str);
                    filterBeginTime = str;
                    tvAppointStartTime.setText("预约时间：" + appointTime);
                } else {
                    tvAppointStartTime.setText("预约时间：");
                }
                String bookDurationMin = serviceDuration;
                int bookDuration = Integer.parseInt(bookDurationMin);
                mBookingInfo.setBookDuration(bookDuration);
                tvAppointDuration.setText("预约时长: " + bookDuration + "min");
                // The window end moves with the picked duration. For example, "09:00:00" with 45
                // gives an end 45 minutes later through TimeUtil.addSomeMinute.
                filterEndTime = TimeUtil.addSomeMinute(filterBeginTime, bookDuration);
                // current_min follows the picked duration, so the service duration is stored in
                // units of 15 min.
                current_min = bookDuration;
                // Every picked duration is a multiple of 15, so the division is exact. For
                // example, 45 min gives 3U and 120 min gives 8U.
                tvServiceDuration.setText("服务时长: " + current_min / 15 + "U");
                mBookingInfo.setServiceDuration(current_min / 15);
                // Stored positions let the next opening start on this choice instead of searching
                // again.
                checkedTimeIndex = t1;
                checkedDurationIndex = t2;
                pvOptions.dismiss();
            }
        }).setLayoutRes(R.layout.popwindow_select_appoint_time, new CustomListener() {

            @Override
            public void customLayout(View v) {
                // The custom layout supplies its own buttons. Confirm calls returnData, which
                // fires onOptionsSelect above, and cancel only dismisses.
                TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvOptions.returnData();
                    }
                });
                TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                ivCancel.setOnClickListener(new View.OnClickListener() {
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
        pvOptions.setSelectOptions(timeIndex, durationIndex);
        // Two independent columns, times and minute strings, with no linkage between them.
        pvOptions.setNPicker(timeList, serviceDurationList, null);
        pvOptions.show();
    }

    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;

    /**
     * Appends "HH:mm" strings from 08:00 inclusive to 18:00 exclusive in steps of intervalTime /
     * 2. With 30 that gives 40 entries, "08:00" through "17:45". A parse failure is swallowed and
     * nothing is added.
     */
    private void updateTimeListData() {
        timeFormat = new SimpleDateFormat("HH:mm");
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        Date startDate;
        Date endDate;
        try {
            startDate = timeFormat.parse("08:00");
            endDate = timeFormat.parse("18:00");
            startCalendar.setTime(startDate);
            endCalendar.setTime(endDate);
            while (startCalendar.before(endCalendar)) {
                String time = timeFormat.format(startCalendar.getTime());
                timeList.add(time);
                startCalendar.add(Calendar.MINUTE, intervalTime / 2);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the pickers. In the plain add flow the request is started on the parent activity, so
     * the result goes to the parent's onActivityResult and not to this one. getParent is non-null
     * only when this activity is embedded in another.
     */
    @Override
    public void onClick(View v) {
        Activity parentActivity = getParent();
        switch (v.getId()) {
            // Member mode picks a doctor. It passes the normalized day when there is one,
            // otherwise the raw day, plus the current window, the booking duration and the chosen
            // items when that list is not empty.
            case R.id.view_select_member: {
                if (mMemberAppointFlag) {
                    Intent intent = new Intent(this, SelectFilterDoctorActivity.class);
                    if (!TextUtils.isEmpty(currentDay)) {
                        intent.putExtra("day", currentDay);
                    } else {
                        intent.putExtra("day", mCellDataDay);
                    }
                    intent.putExtra("beginTime", filterBeginTime);
                    intent.putExtra("endTime", filterEndTime);
                    intent.putExtra("duration_", mBookingInfo.getBookDuration());
                    if (bookingItemInfoList != null && bookingItemInfoList.size() > 0) {
                        intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                    }
                    startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
                } else {
                    // Editing cannot change the member. Inside this branch neither flag is set, so
                    // the search is started on the parent activity.
                    if (!mUpdateFlag) {
                        Intent i;
                        i = new Intent(this, SearchActivity.class);
                        i.putExtra("key_doctor_id", mDoctorId);
                        if (mUpdateFlag) {
                            startActivityForResult(i, REQUEST_CODE_SELECT_MEMBER);
                        } else if (mMemberAppointFlag) {
                            startActivityForResult(i, REQUEST_CODE_SELECT_MEMBER);
                        } else {
                            parentActivity.startActivityForResult(i, REQUEST_CODE_SELECT_MEMBER);
                        }
                    }
                }
            }
            break;
            // The editing and member flows receive their own result, and the plain add flow routes
            // it through the parent.
            case R.id.view_select_service_type: {
                Intent intent = new Intent(this, SelectServiceNameActivity.class);
                if (mUpdateFlag) {
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                } else {
                    if (mMemberAppointFlag) {
                        startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                    }else {
                        parentActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                    }
                }
            }
            break;
            // The current selection list goes to the multi-select page so it can show earlier
            // choices. The doctor id is added only when one is known.
            case R.id.tv_add_service_btn: {
                Intent intent = new Intent(this, MultiSelectServiceActivity.class);
                if (!TextUtils.isEmpty(selectDoctorId)) {
                    intent.putExtra("key_doctor_id", selectDoctorId);
                }
                if (mUpdateFlag) {
                    intent.putExtra("selectDataList", (Serializable) bookingItemInfoUpdateList);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                } else {
                    if (mMemberAppointFlag) {
                        String day = mCellData.getDay();
                        String beginTime = mCellData.getBeginTime();
                        String endTime = mCellData.getEndTime();
                        intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                    }else {
                        intent.putExtra("selectDataList", (Serializable) bookingItemInfoList);
                        parentActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
                    }
                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Only the member or doctor pick is read here. A null intent, for example after backing out,
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_MEMBER:
                if (data != null) {
                    String selectRehabUserName = data.getStringExtra("select_user_name");
                    String selectRehabUserId = data.getStringExtra("select_user_id");
                    String doctorName = data.getStringExtra("doctor_name");
                    // This overwrites selectDoctorId on every reply, even outside member mode. An
                    // absent extra makes it null, and the multi-select launch then omits the
                    // doctor id.
                    selectDoctorId = data.getStringExtra("key_doctor_id");
                    // An absent type arrives as 0 and leaves the booking type alone. Values 1 and
                    // 2 set it and any other value is ignored. The radio group is not updated to
                    // match.
                    int patientType = data.getIntExtra("select_patient_type", 0);
                    if (patientType > 0) {
                        if (patientType == 1) {
                            mBookingInfo.setType(1);
                        } else if (patientType == 2) {
                            mBookingInfo.setType(2);
                        }
                    }
                    // A pick sets the doctor id and name in member mode and the user id otherwise.
                    // In both cases the name is shown in the same row.
                    if (mMemberAppointFlag) {
                        mBookingInfo.setDoctorId(selectDoctorId);
                        mBookingInfo.setDoctorName(doctorName);
                        mTvSelectMember.setText(doctorName);
                    } else {
                        mBookingInfo.setUserId(selectRehabUserId);
                        mTvSelectMember.setText(selectRehabUserName);
                    }
                    mTvSelectMember.setTextColor(Color.parseColor("#555555"));
                }
                break;
            default:
                break;
        }
    }

    private ArrayList<SelectBean> options1Items = new ArrayList<>();
    private ArrayList<SelectBean> options2Items = new ArrayList<>();
    private ArrayList<SelectBean> options3Items = new ArrayList<>();

    /**
     * 获取服务时长集合
     */
    public void getServiceDuration() {
        // Fills serviceDurationList with "15" to "120" in 15-minute steps, eight entries that form
        // the booking-duration column. It also builds SelectBean lists: 5 to 60 in steps of 5 and
        // 15 to 150 in steps of 15, and the first list reuses the 15-step values.
        serviceDurationList.clear();
        // 15 到 120 分钟，步长 15
        int options1 = 0;
        for (int i = 0; i < 8; i++) {
            options1 += 15;
            options1Items.add(new SelectBean(i, options1 + ""));
            serviceDurationList.add(options1 + "");
        }
        // 5 到 60，步长 5
        int options2 = 0;
        options2Items.clear();
        for (int i = 0; i < 12; i++) {
            options2 += 5;
            options2Items.add(new SelectBean(i, options2 + ""));
        }
        // 15 到 150，步长 15
        int options3 = 0;
        options3Items.clear();
        for (int i = 0; i < 10; i++) {
            options3 += 15;
            options3Items.add(new SelectBean(i, options3 + ""));
        }
    }

    /**
     * 选择服务时长
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, final View view, int i) {
        // 条件选择器
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            // The picked entry's text is parsed as minutes and shown on the passed view, which
            // must be a TextView. The total from amount() is then compared with the booking
            // duration, and a toast is shown if the total is larger.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                int maxServiceDuration = Integer.parseInt(dataBeanList.get(options1).getPickerViewText());
                boolean multiSelect = mUpdateFlag;
                BookingItemInfo rehabItemInfo = null;
                if (rehabItemInfo != null) {
                    rehabItemInfo.setServiceDuration(maxServiceDuration);
                }
                ((TextView) view).setText(maxServiceDuration + " min");
                Integer appointDuration = mBookingInfo.getBookDuration();
                int totatDuration = amount();
                if ((appointDuration != null) && (totatDuration > appointDuration)) {
                    Toast.makeText(AddBookingActivity.this, "选取服务时长总和不能大于预约时长", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        };

        // A single-column picker over dataBeanList that starts at the first entry, with a "min"
        // label, and cannot be dismissed by tapping outside.
        pvOptions = new OptionsPickerView.Builder(this, listener)
                .setTitleText("")
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.GRAY)//设置分割线的颜色
                .setSelectOptions(0)//默认选中项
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
        pvOptions.setPicker(dataBeanList);
        pvOptions.show();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio choices map to booking type 1 for inpatient and 2 for outpatient. Only
        // mBookingInfo is updated here, not mAppointInfo.
        switch (checkedId) {
            case R.id.rb_inpatient:
                mBookingInfo.setType(1);
                break;
            case R.id.rb_outpatient:
                mBookingInfo.setType(2);
                break;
            default:
                break;
        }
    }

    /**
     * 统计选取服务时长总和
     *
     * @return
     */
    public int amount() {
        // Formats the total-duration label with totalUnit, hides the label, and returns totalUnit,
        // which is 0 here. The check in showServiceDurationMin compares this return value against
        // the booking duration.
        int totalUnit = 0;
        boolean multiSelect = mUpdateFlag;
        tvTotalServiceDuration.setText(getResources().getString(R.string.str_total_service_duration, totalUnit));
        tvTotalServiceDuration.setVisibility(View.GONE);
        return totalUnit;
    }
}
