/*
 * Shows departments and their doctors in one grid so the user can pick a doctor, then returns the
 * doctor's id and name to the caller. onCreate asks the doctor manager for department groups and
 * shows a wait dialog. The matching message handler hides the dialog and, on success, flattens the
 * cached departments into one list of title and doctor items. Title rows span all five grid
 * columns, and each doctor fills one cell. Day and time extras from the launching intent are kept
 * in fields.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.appointment.adapter.TitleAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.utils.Constant;
import com.jalvofen.health.core.domain.doctor.DeptInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectDoctorActivity extends BaseActivity {
    private RecyclerView mRvSelect;

    /**
     * The flattened department and doctor list. The span lookup, the adapter and the click handler
     * all index this same list by position.
     */
    private ArrayList<DeptDoctorItem> mDepDoctorItems;
    private TitleAdapter mTitleAdapter;
    private ImageView moreDoctor;
    private String day;
    private String beginTime;
    private String endTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        initView();
        // The request is sent after initView. Either registered reply handler hides the wait
        // dialog shown next.
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
        showWaitDialog();
    }

    private void initView() {
        initTitle("选取医生");
        mRvSelect = findViewById(R.id.rv_select);
        moreDoctor = findViewById(R.id.iv_more_doctor);
        Intent intent = getIntent();
        day = intent.getStringExtra("day");
        beginTime = intent.getStringExtra("beginTime");
        endTime = intent.getStringExtra("endTime");
        if (mTitleAdapter == null){
            return;
        }
        moreDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SelectDoctorActivity.this,"更多医生",Toast.LENGTH_SHORT).show();
                MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
            }
        });

    }

    private void updateDeptAndDoctorList(){
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
        // A new list is built on each reply. With no departments, the method returns before the
        // RecyclerView is touched.
        mDepDoctorItems = new ArrayList<>();
        if (deptInfoList == null || deptInfoList.size() == 0){
            return;
        }
        for (int i = 0; i < deptInfoList.size(); i++){
            DeptInfo deptInfo = deptInfoList.get(i);
            // Null departments are skipped without adding a title row.
            if (deptInfo == null){
                continue;
            }
            String deptName = deptInfo.getName();
            DeptDoctorItem deptDoctorItem = new DeptDoctorItem(deptName,"",TitleAdapter.TYPE_TITLE);  //type有两个值0和1
            mDepDoctorItems.add(deptDoctorItem);
            // A department with no doctors still keeps its title row.
            if (deptInfo.getDoctotList() == null || deptInfo.getDoctotList().size() <= 0){
                continue;
            }
            for (int j = 0; j < deptInfo.getDoctotList().size(); j++){
                DoctorInfo doctorInfo = deptInfo.getDoctotList().get(j);
                // Null doctors are skipped, so they leave no empty cell.
                if (doctorInfo == null){
                    continue;
                }
               String doctorName = doctorInfo.getName();
                DeptDoctorItem deptDoctor = new DeptDoctorItem(doctorName,doctorInfo.getDoctorId(),TitleAdapter.TYPE_VALUE);
                mDepDoctorItems.add(deptDoctor);
            }
        }

        // With five columns, a department with 7 doctors takes a full title row, then a row of 5
        // doctors, then a row of 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // A title item spans all 5 columns and a doctor spans 1, so each department
                // heading starts a new row.
                return mDepDoctorItems.get(position).type == TitleAdapter.TYPE_TITLE ? 5 : 1;
            }

        });
        mRvSelect.setLayoutManager(layoutManager);

        // A new adapter is created on every update instead of refreshing the old one.
        mTitleAdapter = new TitleAdapter(this, mDepDoctorItems);
        mRvSelect.setAdapter(mTitleAdapter);

        mTitleAdapter.setOnTitleItemClickListener(new TitleAdapter.OnRecyclerViewItemClickListener() {

            @Override

            public void onTitleItemClick(int position) {
                DeptDoctorItem deptDotorItem = mDepDoctorItems.get(position);
                String doctorId =deptDotorItem.doctorId;
                String  doctorInfo =deptDotorItem.value;
                Intent intent =new Intent();
                // The caller reads the choice from "key_doctor_id" and "doctor_name" after
                // RESULT_OK.
                intent.putExtra("key_doctor_id",doctorId);
                intent.putExtra("doctor_name",doctorInfo);
                setResult(RESULT_OK,intent);
                finish();

                AppManager.getInstance().finishActivity(SelectDoctorActivity.this);
            }
        });




    }

    private void updateDoctorList(){
        MyEngine.singleton().getDoctorMgr().getDoctorInfoList();
    }
    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // A failed reply shows an error only when isMsgError also holds. Other replies
                // just close the dialog.
                if (isMsgOK(msg)) {
                    updateDeptAndDoctorList();
                } else if (isMsgError(msg)) {
                    Constant.showError(SelectDoctorActivity.this, msg);
                }
            }

        });
        registerMsgReceiver("/doctor/show/by/appoint", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Replies to the appointment-based doctor request only hide the wait dialog.
                hideWaitDialog();
            }
        });
    }
}
