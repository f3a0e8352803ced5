/*
 * Lets the user pick one doctor and hands the choice back to the calling screen as an activity
 * result. On creation it reads a booking window from the launching intent. It then asks the doctor
 * manager for doctors who fit that window, or, when the window or items are missing, for all
 * doctors grouped by department. A wait dialog stays up until a reply message arrives. The two
 * reply handlers registered in onRegisterMsgReceiver rebuild the same grid with different
 * adapters: a department-grouped list with full-width title rows, or a flat list of doctors.
 * Tapping a doctor puts its id, name and task flag into the result and closes the screen.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.appointment.adapter.DoctorItemAdapter;
import com.health.rehabair.doctor.appointment.adapter.NoTitleAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.utils.Constant;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.doctor.DeptInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectFilterDoctorActivity extends BaseActivity {

    private RecyclerView mRvSelect;
    private ImageButton moreDoctor;

    private DoctorItemAdapter doctorItemAdapter;
    private NoTitleAdapter noTitleAdapter;
    /**
     * Flat rows for the grouped view, built by updateDeptAndDoctorList. The span lookup and the
     * click handler both index into it by adapter position, so it must stay the list that
     * noTitleAdapter was given.
     */
    private ArrayList<DeptDoctorItem> mDepDoctorItems;
    private String day;
    private String beginTime;
    private String endTime;
    private String encode;
    private String duration;
    private String itemInfoGson;
    List<RehabItemInfo> serviceList = new ArrayList<>();
    /**
     * Replaced in initView by the "selectDataList" extra, which becomes null when that extra is
     * absent; onCreate checks for both null and empty.
     */
    List<BookingItemInfo> bookingItemInfos = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_filter);
        initView();
        // The time-filtered request is chosen only when both times are non-empty and at least one
        // booking item was passed. A missing end time or an empty item list falls back to the full
        // department list.
        if(!TextUtils.isEmpty(beginTime)&&!TextUtils.isEmpty(endTime)&&bookingItemInfos!=null
                && bookingItemInfos.size()!=0){
            BookingInfo bookingInfo = new BookingInfo();
            bookingInfo.setBookStartTime(beginTime);
            bookingInfo.setBookEndTime(endTime);
            bookingInfo.setBookDay(day);
            bookingInfo.setBookingItemList(bookingItemInfos);
            // Only day, begin time and duration are sent with this request.
            MyEngine.singleton().getDoctorMgr().requestDoctorByBookingShow(day,beginTime, duration);
        }else {
            MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
        }
        // Shown after either request is sent; both reply handlers hide it before checking whether
        // the reply is OK or an error.
        showWaitDialog();
    }

    private void initView() {
        initTitle("选取医生");
        mRvSelect =  (RecyclerView) findViewById(R.id.rv_select);
        moreDoctor = (ImageButton) findViewById(R.id.iv_more_doctor);
        Intent intent = getIntent();
        day = intent.getStringExtra("day");
        beginTime = intent.getStringExtra("beginTime");
        endTime = intent.getStringExtra("endTime");
        // Read as an int with default 0 and then turned into text, so a missing extra sends "0" as
        // the duration.
        duration = String.valueOf(intent.getIntExtra("duration_", 0));
        bookingItemInfos = (List<BookingItemInfo>) intent.getSerializableExtra("selectDataList");
        moreDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SelectFilterDoctorActiv", "更多医生...");
                // Requests the grouped list again; the grid is replaced only when that reply
                // arrives, and no wait dialog is shown for it.
                MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
            }
        });
        if(noTitleAdapter == null ){
            return;
        }
        if (doctorItemAdapter == null){
            return;
        }
    }

    /**
     * Flattens departments into one list: each non-null department adds a title row, followed by
     * one cell per non-null doctor. For example, department A with two doctors and department B
     * with none give [A title, doctor 1, doctor 2, B title]. When the manager's list is null or
     * empty, mDepDoctorItems is reset to empty but the grid and adapter are left as they were.
     */
    private void updateDeptAndDoctorList() {
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
        mDepDoctorItems = new ArrayList<>();
        if(deptInfoList != null && deptInfoList.size() != 0){
            for (int i = 0; i < deptInfoList.size(); i++) {
                DeptInfo deptInfo = deptInfoList.get(i);
                if(deptInfo != null){
                    String deptName = deptInfo.getName();
                    // type 0: department title row
                    DeptDoctorItem deptDoctorItem = new DeptDoctorItem(deptName,"",NoTitleAdapter.TYPE_TITLE);
                    mDepDoctorItems.add(deptDoctorItem);
                    if(deptInfo.getDoctotList() != null && deptInfo.getDoctotList().size() > 0 ){
                        for (int j = 0; j < deptInfo.getDoctotList().size(); j++) {
                            DoctorInfo doctotList = deptInfo.getDoctotList().get(j);
                            if(doctotList != null){
                                String doctorName = doctotList.getName();
                                // type 1: doctor cell
                                DeptDoctorItem  deptDoctorItem1 = new DeptDoctorItem(doctorName,doctotList.getDoctorId(),NoTitleAdapter.TYPE_VALUE);
                                mDepDoctorItems.add(deptDoctorItem1);
                            }
                        }
                    }
                }
            }
            // Five columns, with the span lookup below making each title row fill a whole line.
            // Each department therefore starts on its own line, and its doctors wrap five per
            // line.
            GridLayoutManager manager = new GridLayoutManager(SelectFilterDoctorActivity.this,5);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(mDepDoctorItems.get(position).type == NoTitleAdapter.TYPE_TITLE){
                        return 5;
                    }else {
                        return 1;
                    }
                }
            });
            mRvSelect.setLayoutManager(manager);
            noTitleAdapter = new NoTitleAdapter(this, mDepDoctorItems);
            mRvSelect.setAdapter(noTitleAdapter);
            // Reads doctorId and value from the row at the clicked position; which rows raise this
            // callback is decided inside NoTitleAdapter.
            noTitleAdapter.setOnItemClickListener(new NoTitleAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onTitleItemClick(int position) {
                    DeptDoctorItem item = mDepDoctorItems.get(position);
                    String doctorId = item.doctorId;
                    String value = item.value;
                    // DeptDoctorItem holds no task flag, so the flag is read from the locally
                    // stored doctor record found by this id.
                    Integer doctorTaskFlag = DoctorDao.getInstance().queryByDid(new String[]{doctorId}).getTaskFlag();
                    Intent intent = new Intent();
                    intent.putExtra("key_doctor_id",doctorId);
                    intent.putExtra("doctor_name",value);
                    intent.putExtra("key_doctor_flag",doctorTaskFlag);
                    // Uses the same three result keys as updateDoctorList, so the caller reads
                    // both paths the same way.
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });

        }

    }

    /**
     * Shows the manager's flat doctor list as plain five-column cells with no titles. A null or
     * empty list returns early and leaves the current grid in place.
     */
    private void updateDoctorList() {
        List<DoctorInfo> doctorInfoList = MyEngine.singleton().getDoctorMgr().getDoctorInfoList();
        if(doctorInfoList == null || doctorInfoList.size() == 0 ){
            return;
        }
        GridLayoutManager manager = new GridLayoutManager(SelectFilterDoctorActivity.this,5);
        mRvSelect.setLayoutManager(manager);
        doctorItemAdapter = new DoctorItemAdapter(this, doctorInfoList);
        mRvSelect.setAdapter(doctorItemAdapter);
        doctorItemAdapter.setOnItemClickListener(new DoctorItemAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // Here the task flag comes straight from DoctorInfo, with no database lookup.
                DoctorInfo doctorInfo = doctorInfoList.get(position);
                String doctorId = doctorInfo.getDoctorId();
                String doctorName = doctorInfo.getName();
                Integer doctorTaskFlag = doctorInfo.getTaskFlag();
                Intent intent = new Intent();
                intent.putExtra("key_doctor_id",doctorId);
                intent.putExtra("doctor_name",doctorName);
                intent.putExtra("key_doctor_flag",doctorTaskFlag);
                setResult(RESULT_OK,intent);
                finish();
            }

        });
    }

    /**
     * Both handlers hide the wait dialog first. On OK they rebuild the grid from the manager's
     * cached lists; on error they pass the message to Constant.showError.
     */
    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    updateDeptAndDoctorList();
                }else if(isMsgError(msg)){
                    Constant.showError(SelectFilterDoctorActivity.this,msg);
                }
            }
        });
        registerMsgReceiver("/doctor/show/by/appoint", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    updateDoctorList();
                }else if(isMsgError(msg)){
                    Constant.showError(SelectFilterDoctorActivity.this,msg);
                }
            }
        });

    }
}
