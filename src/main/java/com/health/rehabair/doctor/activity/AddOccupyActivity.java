/*
 * Lets a doctor add a time occupancy on a schedule cell, or edit or cancel an existing one,
 * depending on the key_update_appoint extra. onCreate runs initData, initView and initAdapter in
 * that order, because the adapter needs the type list, the views, the intent data and
 * mOccupancyInfo to exist first. handleLogic builds the time slots from the work-rest settings and
 * seeds the remark, start and end times and duration from the Cell, and showTime lets the user
 * pick both ends again from those slots. Type clicks, remark edits and picker confirmations all
 * write into the shared mOccupancyInfo, which the confirm button completes and sends through the
 * occupancy manager before closing.
 */
package com.health.rehabair.doctor.activity;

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
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.OccupyDataAdapter;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.bean.OccupyType;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.TimeUtil;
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

public class AddOccupyActivity extends BaseActivity implements View.OnClickListener {
    public EditText mEtRemark;
    public TextView mTvAppointTime;
    public RecyclerView mRecyclerView;
    public Button mBtnConfirm;
    private Button mBtnCancel;
    public String mEtContent;
    /**
     * timeFormat parses and formats every slot, start and end string as HH:mm, and it is set in
     * initView before handleLogic first uses it.
     */
    public SimpleDateFormat timeFormat, dateFormat;
    List<OccupyType> mStringList = new ArrayList<>();
    private OccupyDataAdapter mOccupyDataAdapter;
    private boolean mUpdateFlag;
    private EditText mEtSelectTime;
    private TextView mTvOccupyTime;
    TextView mTvUpdateAppointTime;
    public Cell mCellData;
    String occupyTime = "";
    private WorkRestInfo mWorkRestInfo;
    private String mStartTimeStr;
    private String mEndTimeStr;
    /**
     * These hold the texts of the items the two picker wheels last landed on, and they stay empty
     * until a wheel fires its listener; the confirm check and the chosen start and end read them.
     */
    String wheelViewText1 = "";
    String wheelViewText2 = "";
    String wheelViewText3 = "";
    String wheelViewNeedText3 = "";

    //重要的数据类
    List<ColumnTitle> columnTitles = new ArrayList<>();
    /**
     * This is the slot step in minutes for the picker, and updateOccupyTime replaces it with the
     * work-rest interval when that info exists.
     */
    private int intervalTime = 10;//间隔的时间
    /**
     * The labels are in display order, and a label's 1-based position is both its OccupyType type
     * number and the case that picks its occupancy enum.
     */
    String[] itemType = new String[]{"调休", "年假", "外出", "培训", "文案", "会议", "其他"};
    private OptionsPickerView pvOptions;
    private int checkedPosition;//选中的item位置;
    private OccupancyInfo mOccupancyInfo;
    private String mDoctorId;
    //选中的位置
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
     * 创建占用类型 list 数据
     *
     * @return 占用类型列表
     */
    protected List<OccupyType> initData() {
        // The list is cleared first so that a repeated call does not duplicate the seven entries,
        // whose type numbers run from 1 to 7.
        mStringList.clear();
        for (int i = 0; i < itemType.length; i++) {
            OccupyType appointType = new OccupyType();
            appointType.setTypeName(itemType[i]);
            appointType.setType(i + 1);
            mStringList.add(appointType);
        }
        return mStringList;
    }

    private void initAdapter() {
        mOccupyDataAdapter = new OccupyDataAdapter(this, R.layout.item_occupy_type, mStringList);
        //设置布局管理器
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        //设置适配器
        mRecyclerView.setAdapter(mOccupyDataAdapter);
        //设置复选框的显示；
        if (!mUpdateFlag) {
            // A new occupancy defaults to the first type, rest, both on the info and as the
            // checked grid item.
            mOccupancyInfo.setType(BizConsts.OccupancyTypeEnum.REST.getValue());
            mStringList.get(0).setChecked(true);
            checkedPosition = 0;
            mOccupyDataAdapter.notifyDataSetChanged();
        }
        mOccupyDataAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Only one item stays checked: every flag is cleared, the clicked one is set, and
                // the whole grid is rebound.
                view.setBackgroundResource(R.drawable.window_appoint_item_checked);
                OccupyType appointType = mStringList.get(position);
                for (int i = 0; i < mStringList.size(); i++) {
                    mStringList.get(i).setChecked(false);
                }
                mStringList.get(position).setChecked(true);
                checkedPosition = position;
                mOccupyDataAdapter.notifyDataSetChanged();

                // Position 0 maps to case 1 (rest) and position 6 to case 7 (other), and any other
                // value leaves the type unchanged.
                int type = position + 1;
                switch (type) {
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
                Log.d("AddOccupyActivity类型: ", appointType.getTypeName());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
        //如果是修改的时候针对占用的类型点击；
        if (mUpdateFlag) {
            // In edit mode the cell's stored type is compared with each 1-based type number, and a
            // match checks that item and copies the type to the info; if the stored type is null
            // or matches nothing, no item is checked.
            for (int i = 0; i < mStringList.size(); i++) {
                OccupyType appointType = mStringList.get(i);
                appointType.getTypeName();
                int type = appointType.getType();
                Integer occType = mCellData.getOccupyType();
                if (occType != null && occType.equals(type)) {
                    mOccupancyInfo.setType(occType);
                    mStringList.get(i).setChecked(true);
                    checkedPosition = i;
                    mOccupyDataAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initView() {
        // It is created before handleLogic and initAdapter, because both write into it.
        mOccupancyInfo = new OccupancyInfo();
        mTitleBar = findViewById(R.id.title_bar);
        Intent intent = getIntent();
        //数据
        mCellData = (Cell) intent.getSerializableExtra("key_cell_data");
        mUpdateFlag = intent.getBooleanExtra("key_update_appoint", false);
        mDoctorId = intent.getStringExtra("key_doctor_id");
        // This may be null, and updateOccupyTime then falls back to fixed day bounds.
        mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");

        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        mEtSelectTime = findViewById(R.id.tv_select_time);
        mEtSelectTime.setOnClickListener(this);
        mTvOccupyTime = findViewById(R.id.tv_occupy_time);
        mTvOccupyTime.setVisibility(View.GONE);
        mRecyclerView = findViewById(R.id.recycle_view_list);
        mEtRemark = findViewById(R.id.et_remark);
        // The title bar and the cancel button appear only when editing, so cancelling is possible
        // only for an existing occupancy.
        if (mUpdateFlag) {
            initTitle("占用");
            mTitleBar.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
        } else {
            mBtnCancel.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.GONE);
        }
        //数据处理
        handleLogic(mCellData);

        // Attached after handleLogic, so the setText there does not fire it. descr on
        // mOccupancyInfo starts from the cell's remark and follows later edits.
        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtContent = mEtRemark.getText().toString();
                mOccupancyInfo.setDescr(mEtContent);
            }
        });
    }

    private void handleLogic(Cell cell) {
        // A blank remark leaves the field empty and leaves descr on the info unset.
        String descr = cell.getDescr();
        if (!TextUtils.isEmpty(descr)) {
            mEtRemark.setText(descr);
            mOccupancyInfo.setDescr(descr);
        }
        // The slots are built first so that the start and end can be looked up in them below.
        updateOccupyTime();
        // The cell's begin time is preferred, and its slot time is used when the begin time is
        // empty.
        mStartTimeStr = cell.getBeginTime();
        if (TextUtils.isEmpty(mStartTimeStr)) {
            mStartTimeStr = cell.getTime();
        }
        // If the start string cannot be parsed as HH:mm, the empty catch is reached, so the end
        // time, both indices and both occupy times stay unset.
        try {
            Date startTime = timeFormat.parse(mStartTimeStr);//开始的时间；
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startTime);
            // Editing keeps the cell's own length, so 10:15 with a 45-minute interval ends at
            // 11:00. A new entry gets 30 minutes, so 09:00 ends at 09:30 with a duration of 30.
            if (mUpdateFlag) {
                int intervalTime = cell.getIntervalTime();//从cell中去的 间隔时间；
                calendar.add(Calendar.MINUTE, intervalTime);
                mOccupancyInfo.setOccupyDuration(intervalTime);
            } else {
                calendar.add(Calendar.MINUTE, 30);
                mOccupancyInfo.setOccupyDuration(30);
            }
            SimpleDateFormat s2 = new SimpleDateFormat("HH:mm");//新增一个默认时长为30分钟
            long ts = calendar.getTimeInMillis();
            mEndTimeStr = s2.format(ts);
            System.out.println(mEndTimeStr);
            mEtSelectTime.setText(mStartTimeStr + " - " + mEndTimeStr);//显示截取的时间
            // The start and end are matched to slots by exact text, and because the loops do not
            // break, the last match wins. An end past the last slot, such as 18:30 with the
            // default bounds, leaves its index at -1.
            if (checkedTimeIndex == -1) {
                for (int j = 0; j < columnTitles.size(); j++) {
                    ColumnTitle columnTitle = columnTitles.get(j);
                    String time = columnTitle.getTime();
                    if (time.equals(mStartTimeStr)) {
                        checkedTimeIndex = j;
                    }
                }
            }
            if (checkedDurationIndex == -1) {
                for (int j = 0; j < columnTitles.size(); j++) {
                    ColumnTitle columnTitle = columnTitles.get(j);
                    String time = columnTitle.getTime();
                    if (time.equals(mEndTimeStr)) {
                        checkedDurationIndex = j;
                    }
                }
            }
            mOccupancyInfo.setOccupyStartTime(mStartTimeStr);
            mOccupancyInfo.setOccupyEndTime(mEndTimeStr);
        } catch (Exception e) {

        }

    }

    public void showTime(Cell cell) {
        //选项选择器
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String startSelectTime = columnTitles.get(options1).getPickerViewText();
                String endSelectTime = columnTitles.get(options2).getPickerViewText();
                try {
                    long millSecond1 = timeFormat.parse(startSelectTime).getTime();//开始时间
                    long millSecond2 = timeFormat.parse(endSelectTime).getTime();//接受时间
                    // The duration is the minute gap between the two chosen slots, so 09:00 to
                    // 10:30 gives 5,400,000 ms, which divided by 60000 is 90.
                    long durationTime = millSecond2 - millSecond1;//差值
                    int time = (int) (durationTime / 60000);//分钟
                    mOccupancyInfo.setOccupyDuration(time);//设置预约时长
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The start and end strings come from the texts the wheel listeners last recorded,
                // while the duration and the indices come from the option positions.
                mStartTimeStr = wheelViewText1;
                mEndTimeStr = wheelViewText2;
                checkedTimeIndex = options1;
                checkedDurationIndex = options2;
                mEtSelectTime.setText(wheelViewText1 + " - " + wheelViewText2);
            }
        }).setLayoutRes(R.layout.popwindow_select_occupy_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvConfirm = v.findViewById(R.id.tv_confirm);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When TimeUtil.compareTwoTime returns true for the end against the start,
                        // a toast is shown and the picker stays open; otherwise returnData passes
                        // the selection to onOptionsSelect.
                        if (TimeUtil.compareTwoTime(wheelViewText2, wheelViewText1, "HH:mm")) {
                            Toast.makeText(AddOccupyActivity.this, "请合理选择时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        pvOptions.dismiss();
                        pvOptions.returnData();
                    }
                });
            }
        })
                .setBgColor(0xffffff)
                .setContentTextSize(16)
                .setBackgroundId(0x70000000)
                .setCyclic(false, false, false)
                .setSelectOptions(checkedTimeIndex, checkedDurationIndex, 0)  //设置默认选中项
                .setOutSideCancelable(true) //点击外部dismiss
                .build();
        WheelView wv_option1 = pvOptions.getWheelOptions().getWv_option1();
        final WheelView wv_option2 = pvOptions.getWheelOptions().getWv_option2();
        pvOptions.getWheelOptions().getWv_option3();
        wv_option1.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                wheelViewText1 = columnTitles.get(index).getPickerViewText();
                occupyTime = getResources().getString(R.string.str_occupy_time) + wheelViewText1 + " - " + wheelViewText2;
            }
        });
        wv_option2.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                ColumnTitle columnTitle = columnTitles.get(index);
                wheelViewText2 = columnTitle.getPickerViewText();
                if (!TextUtils.isEmpty(wheelViewText2)) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        Date date = timeFormat.parse(wheelViewText2);
                        calendar.setTime(date);
                        calendar.add(Calendar.MINUTE, Integer.parseInt(wheelViewText3));
                        wheelViewNeedText3 = timeFormat.format(calendar.getTime());
                    } catch (Exception e) {

                    }
                }
                occupyTime = getResources().getString(R.string.str_occupy_time) + wheelViewText1 + " - " + wheelViewText2;
            }
        });
        // Both wheels get the slot list and no third list is given.
        pvOptions.setNPicker(columnTitles, columnTitles, null);
        pvOptions.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The booking id, day and doctor come from the cell, and the times gain seconds,
                // so 09:00 is sent as 09:00:00.
                mOccupancyInfo.setId(mCellData.getBookingId());
                mOccupancyInfo.setOccupyDay(mCellData.getDay());
                mOccupancyInfo.setDoctorId(mCellData.getDoctorId());
                mOccupancyInfo.setOccupyStartTime(mStartTimeStr + ":00");
                mOccupancyInfo.setOccupyEndTime(mEndTimeStr + ":00");
                // Editing sends an update with the doctor id from the intent, while a new entry
                // sends an add with the cell's doctor. The screen finishes right after the request
                // call and does not wait for its outcome.
                if (mUpdateFlag) {
                    mOccupancyInfo.setDoctorId(mDoctorId);
                    MyEngine.singleton().getOccupyMgr().requestOccupancyInfoUpdate(mOccupancyInfo);
                } else {
                    mOccupancyInfo.setDoctorId(mCellData.getDoctorId());
                    MyEngine.singleton().getOccupyMgr().requestOccupancyAdd(mOccupancyInfo);
                }
                finish();
                break;
            case R.id.btn_cancel:
                //执行取消占用任务；
                OccupancyInfo occupancyInfo = new OccupancyInfo();
                occupancyInfo.setId(mCellData.getBookingId());
                MyEngine.singleton().getOccupyMgr().requestOccupancyInfoCancel(occupancyInfo);
                finish();
                break;
            case R.id.tv_select_time:
                showTime(mCellData);
                break;
        }
    }

    /**
     * This fills columnTitles with HH:mm slots from the morning start up to, but not including,
     * the afternoon end, one every intervalTime minutes. With the 08:00 to 18:30 defaults and a
     * 10-minute step, that gives 08:00, 08:10 and so on up to 18:20, which is 63 slots.
     */
    public void updateOccupyTime() {
        //时间选择器 ，自定义布局
        columnTitles = new ArrayList<>();
        String startTIme = "08:00";
        String endTime = "18:30";
        if (mWorkRestInfo != null) {
            startTIme = mWorkRestInfo.getAmStartTime();
            endTime = mWorkRestInfo.getPmEndTime();
            intervalTime = mWorkRestInfo.getIntervalTime();
        }
        //判定开始时间和结束时间
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        try {
            Date startDate = timeFormat.parse(startTIme);
            Date endDate = timeFormat.parse(endTime);
            startCalendar.setTime(startDate);
            endCalendar.setTime(endDate);
            while (startCalendar.before(endCalendar)) {
                ColumnTitle columnTitle = new ColumnTitle();
                String startDateStr = timeFormat.format(startCalendar.getTime());
                columnTitle.setTime(startDateStr);
                columnTitles.add(columnTitle);
                startCalendar.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
    }
}
