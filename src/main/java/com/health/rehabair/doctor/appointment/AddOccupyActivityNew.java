/*
 * Builds the screen where a doctor adds a new time occupancy (leave, meeting, training and the
 * like) or edits or cancels an existing one, starting from an appointment passed in the launching
 * intent. onCreate runs initData, initView and initAdapter in that order. initView creates
 * mOccupancyInfo and reads the intent, and initAdapter then writes the default type into it, so
 * that order must hold. Type taps, remark edits and picker choices each write into the shared
 * mOccupancyInfo and the start and end fields as they happen. onClick copies the appointment's id,
 * day and doctor in at confirm time and sends an add or update request through the engine's
 * occupancy manager.
 */
package com.health.rehabair.doctor.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.OccupyDataAdapter;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.bean.OccupyType;
import com.health.rehabair.doctor.engine.MyEngine;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.schedule.WorkRestInfo;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddOccupyActivityNew extends BaseActivity implements View.OnClickListener {
    public RecyclerView mRecyclerView;
    private Button mBtnCancel;
    public Button mBtnConfirm;
    public EditText mEtRemark;
    private TextView mTvOccupyTime;
    public TextView mTvAppointTime;
    public String mEtContent;
    private MyAppointInfo myAppointInfo;
    private OptionsPickerView pvOptions;
    /**
     * Occupancy type rows built from itemType; the selected row carries the checked flag that the
     * adapter draws.
     */
    List<OccupyType> mStringList = new ArrayList<OccupyType>();
    String occupyTime = "";
    String wheelViewText1 = "";
    String wheelViewText2 = "";
    String wheelViewText3 = "";
    String wheelViewNeedText3 = "";
    /**
     * Selectable HH:mm rows for both picker wheels; updateOccupyTime replaces this list, and the
     * checked indices refer to its positions.
     */
    List<ColumnTitle> columnTitles = new ArrayList<ColumnTitle>();

    private OccupyDataAdapter mOccupyDataAdapter;
    private OccupancyInfo mOccupancyInfo;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    private WorkRestInfo mWorkRestInfo;
    private String mDoctorId;
    private boolean mUpdateFlag;
    private String str;
    private EditText mEtSelectTime;
    private int checkedPosition;

    private String mEndTimeStr;
    private String mStartTimeStr;
    String[] itemType = {"调休", "年假", "外出", "培训", "文案", "会议", "其他"};
    /**
     * Overwritten by the work-rest interval when work-rest data exists; it is the step between
     * rows in columnTitles.
     */
    private int intervalTime = 10;// 之间的间隔时间（分钟）
    TextView mTvUpdateAppointTime;
    /**
     * -1 means no row chosen yet; handleLogic fills these only while they are still -1, and the
     * picker then overwrites them with the wheel positions.
     */
    int checkedTimeIndex = -1;
    int checkedDurationIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_occupy);
        init();
    }

    public void init() {
        initData();
        initView();
        initAdapter();

    }

    /**
     * Type codes run 1 to 7 in itemType order, matching position + 1 in the click handler's
     * switch, so reordering itemType also means reordering that switch.
     */
    protected List<OccupyType> initData() {
        mStringList.clear();
        for (int i = 0; i < itemType.length; i++) {
            OccupyType mOccupyType = new OccupyType();
            mOccupyType.setTypeName(itemType[i]);
            mOccupyType.setType(i + 1);
            mStringList.add(mOccupyType);
        }
        return mStringList;
    }

    private void initAdapter() {
        mOccupyDataAdapter = new OccupyDataAdapter(this, R.layout.item_occupy_type, mStringList);
        // Five columns lay the seven types out over two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mOccupyDataAdapter);
        // A new occupancy starts with the first type, rest, already selected and stored; in update
        // mode no default is set here, so the type stays unset until the user taps one.
        if (!mUpdateFlag) {
            mOccupancyInfo.setType(BizConsts.OccupancyTypeEnum.REST.getValue());
            mStringList.get(0).setChecked(true);
            checkedPosition = 0;
            mOccupyDataAdapter.notifyDataSetChanged();
        }
        mOccupyDataAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                view.setBackgroundResource(R.drawable.window_appoint_item_checked);
                OccupyType mOccupyType = mStringList.get(position);
                // Clears every flag before setting the tapped one, so exactly one type shows as
                // checked after the refresh.
                for (int i = 0; i < mStringList.size(); i++) {
                    mStringList.get(i).setChecked(false);
                }
                mStringList.get(position).setChecked(true);
                checkedPosition = position;
                mOccupyDataAdapter.notifyDataSetChanged();
                // Maps the tapped position to the business enum; positions 0 to 6 become cases 1
                // to 7 in the same order as itemType.
                switch (position + 1) {
                    case 1:
                        mOccupancyInfo.setType(BizConsts.OccupancyTypeEnum.REST.getValue());
                        break;
                    case 2:
                        mOccupancyInfo.setType(BizConsts.OccupancyTypeEnum.VACATION.getValue());
                        break;
                    case 3:
                        mOccupancyInfo.setType(BizConsts.OccupancyTypeEnum.OUTING.getValue());
                        break;
                    case 4:
                        mOccupancyInfo.setType(BizConsts.OccupancyTypeEnum.TRAINED.getValue());
                        break;
                    case 5:
                        mOccupancyInfo.setType(BizConsts.OccupancyTypeEnum.DOCUMENT.getValue());
                        break;
                    case 6:
                        mOccupancyInfo.setType(BizConsts.OccupancyTypeEnum.MEETING.getValue());
                        break;
                    case 7:
                        mOccupancyInfo.setType(BizConsts.OccupancyTypeEnum.OTHER.getValue());
                        break;
                    default:
                        break;
                }
                Log.d("AddOccupyActivity类型: ", mOccupyType.getTypeName());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        if (mUpdateFlag) {
            for (int i = 0; i < mStringList.size(); i++) {
                final OccupyType mOccupyType = mStringList.get(i);
                String typeName = mOccupyType.getTypeName();
                int type = mOccupyType.getType();
            }
        }
    }

    private void initView() {
        // Created before anything else here because handleLogic and initAdapter both write into
        // it.
        mOccupancyInfo = new OccupancyInfo();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        Intent intent = getIntent();
        // handleLogic reads this object without a null check, so the launching intent must supply
        // it.
        myAppointInfo = (MyAppointInfo) intent.getSerializableExtra("appoint_info_data");
        // True when editing an existing occupancy: the title bar and the cancel button are shown,
        // and handleLogic keeps the booked duration instead of 30 minutes.
        mUpdateFlag = intent.getBooleanExtra("key_update_appoint", false);
        mDoctorId = intent.getStringExtra("key_doctor_id");
        // May be null; updateOccupyTime then falls back to 08:00–18:30 in 10-minute steps.
        mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // HH:mm strings parse to times on a single fixed date, so subtracting two parsed values
        // gives the gap within one day.
        timeFormat = new SimpleDateFormat("HH:mm");
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mEtSelectTime = (EditText) findViewById(R.id.tv_select_time);
        mEtSelectTime.setOnClickListener(this);
        mTvOccupyTime = (TextView) findViewById(R.id.tv_occupy_time);
        mTvOccupyTime.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        if (mUpdateFlag) {
            initTitle("占用");
            mTitleBar.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
        } else {
            mBtnCancel.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.GONE);
        }
        handleLogic(myAppointInfo);
        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mEtContent = mEtRemark.getText().toString();
                mOccupancyInfo.setDescr(mEtContent);
            }
        });
    }

    /**
     * Prefills the remark, builds the time rows, then works out the end time from the start time
     * and finds both times' positions so the picker opens on them.
     */
    private void handleLogic(MyAppointInfo myAppointData) {
        String descr = myAppointData.getDescr();
        if (!TextUtils.isEmpty(descr)) {     //修改占用，设置备注
            mEtRemark.setText(descr);
            mOccupancyInfo.setDescr(descr);
        }
        // Must run before the index lookups below, because they search the columnTitles list it
        // rebuilds.
        updateOccupyTime();
        mStartTimeStr = myAppointData.getBookStartTime();
        // With no start time the text field and both indices stay empty and the times remain unset
        // until the user picks them.
        if (TextUtils.isEmpty(mStartTimeStr)) {
            return;
        }
        try {
            Date startTime = timeFormat.parse(mStartTimeStr);
            Calendar startDate = Calendar.getInstance();
            startDate.setTime(startTime);
            // Example for a new occupancy: start 09:00 plus 30 minutes gives 09:30 and duration
            // 30. When editing with a booked duration of 45, start 09:00 gives 10:15.
            if (mUpdateFlag) {
                startDate.add(Calendar.MINUTE, myAppointData.getBookDuration());
                mOccupancyInfo.setOccupyDuration(myAppointData.getBookDuration());
            } else {
                startDate.add(Calendar.MINUTE, 30);
                mOccupancyInfo.setOccupyDuration(30);
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            mEndTimeStr = dateFormat.format(startDate.getTimeInMillis());
            System.out.println(mEndTimeStr);
            mEtSelectTime.setText(mStartTimeStr + " - " + mEndTimeStr);
            // Finds the row whose text equals the start time. If no row matches, for example when
            // the start does not fall on an interval step, the index stays -1.
            if (checkedTimeIndex == -1) {
                for (int i = 0; i < columnTitles.size(); i++) {
                    if (columnTitles.get(i).getTime().equals(mStartTimeStr)) {
                        checkedTimeIndex = i;
                    }
                }
            }
            // An end time equal to the afternoon end has no row, because updateOccupyTime stops
            // before that time, so this index can stay -1.
            if (checkedDurationIndex == -1) {
                for (int i = 0; i < columnTitles.size(); i++) {
                    if (columnTitles.get(i).getTime().equals(mEndTimeStr)) {
                        checkedDurationIndex = i;
                    }
                }
            }
            mOccupancyInfo.setOccupyStartTime(mStartTimeStr);
            mOccupancyInfo.setOccupyEndTime(mEndTimeStr);
        } catch (Exception e) {

        }
    }

    /**
     * Opens a two-wheel picker over columnTitles for start and end rows; the chosen pair is
     * written back only through the select listener.
     */
    public void showTime(final MyAppointInfo mBaseAppointInfo) {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                // Both wheels draw from the same list, so the option indices are positions in
                // columnTitles.
                String textStartTime = columnTitles.get(options1).getPickerViewText();
                String textEndTime = columnTitles.get(options2).getPickerViewText();
                long stepTime1;
                try {
                    stepTime1 = timeFormat.parse(textStartTime).getTime();
                    long stepTime2 = timeFormat.parse(textEndTime).getTime();
                    // Minutes between the two rows, for example 09:00 to 09:30 gives 1,800,000 ms
                    // divided by 60,000, which is 30.
                    int duration = (int) ((stepTime2 - stepTime1) / (60 * 1000));
                    mOccupancyInfo.setOccupyDuration(duration);
                } catch (ParseException eParseException) {
                    eParseException.printStackTrace();
                }
                // The strings and indices are stored even if parsing failed, so the next picker
                // opens on these rows.
                mStartTimeStr = textStartTime;
                mEndTimeStr = textEndTime;
                checkedTimeIndex = options1;
                checkedDurationIndex = options2;
                mEtSelectTime.setText(textStartTime + " - " + textEndTime);
            }
        }).setLayoutRes(R.layout.popwindow_select_occupy_time, new CustomListener() {

            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout's own confirm view replaces the picker's default button;
                        // returnData passes the current wheel positions to the select listener
                        // above.
                        pvOptions.dismiss();
                        pvOptions.returnData();
                    }
                });
            }
        })
                .setBgColor(0x00FFFFFF)
                .setContentTextSize(16)
                .setBackgroundId(0x70000000)
                .setCyclic(false, false, false)
                .setSelectOptions(checkedTimeIndex, checkedDurationIndex, 0)
                .setOutSideCancelable(true)
                .build();

        // Wheel listeners fire while scrolling, before any confirm, and only refresh the preview
        // strings.
        WheelView wv_option1 = pvOptions.getWheelOptions().getWv_option1();
        WheelView wv_option2 = pvOptions.getWheelOptions().getWv_option2();
        WheelView wv_option3 = pvOptions.getWheelOptions().getWv_option3();

        wv_option1.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                wheelViewText1 = columnTitles.get(index).getPickerViewText();
                // Joins the localized label with the current start and end wheel texts; the end
                // part stays empty until the second wheel moves.
                occupyTime = getResources().getString(R.string.str_occupy_time) + wheelViewText1 + " - " + wheelViewText2;
            }
        });

        wv_option2.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                wheelViewText2 = columnTitles.get(index).getPickerViewText();
                if (!TextUtils.isEmpty(wheelViewText2)) {
                    try {
                        Calendar startDate = Calendar.getInstance();
                        startDate.setTime(timeFormat.parse(wheelViewText2));
                        // Parsing wheelViewText3 as a minute count; any failure is swallowed and
                        // wheelViewNeedText3 keeps its previous value.
                        startDate.add(Calendar.MINUTE, Integer.parseInt(wheelViewText3));
                        wheelViewNeedText3 = timeFormat.format(startDate.getTime());
                    } catch (Exception e) {
                    }
                }
                occupyTime = getResources().getString(R.string.str_occupy_time) + wheelViewText1 + " - " + wheelViewText2;
            }

        });


        //把数据传给各个滚轮控件，必须调的接口
        pvOptions.setNPicker(columnTitles, columnTitles, null);
        //显示
        pvOptions.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                // A fresh object carrying only the appointment id goes into the cancel request, so
                // edits made on this screen are not part of it.
                OccupancyInfo mOccupancyInfo = new OccupancyInfo();
                mOccupancyInfo.setId(myAppointInfo.getId());
                MyEngine.singleton().getOccupyMgr().requestOccupancyInfoCancel(mOccupancyInfo);
                finish();

                break;
            }
            case R.id.btn_confirm:

                // Type, duration and description are already in mOccupancyInfo from earlier
                // listeners; only identity, day and the chosen times are copied here.
                mOccupancyInfo.setId(myAppointInfo.getId());
                mOccupancyInfo.setOccupyDay(myAppointInfo.getBookDay());
                mOccupancyInfo.setDoctorId(myAppointInfo.getDoctorId());
                mOccupancyInfo.setOccupyStartTime(mStartTimeStr);
                mOccupancyInfo.setOccupyEndTime(mEndTimeStr);
                // An update sends the doctor id from the intent, which replaces the appointment's
                // doctor set two lines above; an add keeps the appointment's doctor.
                if (mUpdateFlag) {
                    mOccupancyInfo.setDoctorId(mDoctorId);
                    MyEngine.singleton().getOccupyMgr().requestOccupancyInfoUpdate(mOccupancyInfo);
                } else {
                    mOccupancyInfo.setDoctorId(myAppointInfo.getDoctorId());
                    MyEngine.singleton().getOccupyMgr().requestOccupancyAdd(mOccupancyInfo);
                }

                // The screen closes right after the request is handed to the manager, without
                // waiting for its result.
                finish();

                break;

            case R.id.tv_select_time:
                showTime(myAppointInfo);

                break;
            default:
                break;

        }
    }

    /**
     * Rebuilds columnTitles from the morning start to the afternoon end in fixed steps. Example:
     * 08:00 to 18:30 every 10 minutes gives 63 rows, 08:00 through 18:20, with 18:30 excluded.
     */
    public void updateOccupyTime() {
        Calendar startDate;
        Calendar stopDate;
        // A new list replaces the old one, so indices found before this call refer to the old
        // rows.
        columnTitles = new ArrayList<ColumnTitle>();
        String startTime = "08:00";
        String endTime = "18:30";
        // With work-rest data, the start time, end time and interval come from it.
        if (mWorkRestInfo != null) {
            startTime = mWorkRestInfo.getAmStartTime();
            endTime = mWorkRestInfo.getPmEndTime();
            intervalTime = mWorkRestInfo.getIntervalTime();
        }
        startDate = Calendar.getInstance();
        stopDate = Calendar.getInstance();
        try {
            Date startTime1 = timeFormat.parse(startTime);
            Date stopTime1 = timeFormat.parse(endTime);
            startDate.setTime(startTime1);
            stopDate.setTime(stopTime1);
            // The loop advances only by intervalTime, so it needs a positive interval to reach the
            // stop time.
            while (startDate.before(stopDate)) {
                ColumnTitle columnTitle = new ColumnTitle();
                String needTime = timeFormat.format(startDate.getTime());
                columnTitle.setTime(needTime);
                columnTitles.add(columnTitle);
                // 增加时间
                startDate.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
    }
}
