/*
 * Shows the members currently in hospital. onCreate binds the RecyclerView and asks the user
 * manager for the list, and the "/user/hospital/show" message handler passes the returned list to
 * handleHospitalMemberList. That method gives each member an initial letter, appends them to
 * memberList, sorts the list and attaches a new adapter built on it. Tapping a row stores the
 * chosen member in the engine configs and opens UserTransferDetailsActivity with it.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.HospitalMemberAdapter;
import com.health.rehabair.doctor.bean.EaseUser;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.PinyinUtils;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 在院会员
 */
public class HospitalMemberListActivity extends BaseListActivity {

    private RecyclerView mRvHospitalMemberList;
    /**
     * Backs both the adapter and the click handler, so row positions index straight into it; each
     * response is appended without clearing it first.
     */
    protected List<EaseUser> memberList;

    /**
     * Never changed here; it is only passed to the adapter.
     */
    private boolean isInHospital = true;
    private HospitalMemberAdapter mMemberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_member_list);
        initView();
        initData();
    }

    private void initData() {
        // The result arrives later through the message registered in onRegisterMsgReceiver, not as
        // a return value.
        MyEngine.singleton().getUserMgr().requestHospitalMemberList();
    }

    private void initView() {
        initTitle("在院会员");
        memberList = new ArrayList<>();
        mRvHospitalMemberList = findViewById(R.id.rv_hospital_member_list);
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onAvatarLoaded(View avatarView, int position, String url, Bitmap bitmap) {

    }

    @Override
    protected void onImageLoaded(View imageView, int position, String url, int localType, Bitmap bitmap) {

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    private void handleHospitalMemberList(List<EaseUser> list) {
        // A null list shows a toast and sets no adapter; an empty list still builds an adapter
        // with no rows.
        if (list == null) {
            Toast.makeText(HospitalMemberListActivity.this, "暂未获取到在院会员", Toast.LENGTH_SHORT).show();
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            EaseUser userInfo = list.get(i);
            // The initial letter must be set before sorting, because the comparator reads it.
            PinyinUtils.setUserInitialLetter(userInfo);
            memberList.add(userInfo);
        }

        Log.d("HospitalMemberListActiv", "SystemClock.uptimeMillis()1: " + SystemClock.uptimeMillis());

        // sort by initial letter, "#" last, then by name
        Collections.sort(memberList, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                // With the same letter, names are compared with String.compareTo, e.g. "B"/"Bob"
                // sorts before "B"/"Carl"; otherwise "#" sorts after any other letter, so "#"
                // versus "A" returns 1.
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter()))
                    return lhs.getName().compareTo(rhs.getName());
                else {
                    if ("#".equals(lhs.getInitialLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitialLetter())) {
                        return -1;
                    } else
                        return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
            }
        });

        Log.d("HospitalMemberListActiv", "SystemClock.uptimeMillis()2: " + SystemClock.uptimeMillis());

        // The layout manager and adapter are recreated on each response rather than refreshed.
        mRvHospitalMemberList.setLayoutManager(new LinearLayoutManager(HospitalMemberListActivity.this));
        mMemberAdapter = new HospitalMemberAdapter(this, memberList, isInHospital);
        mRvHospitalMemberList.setAdapter(mMemberAdapter);
        mMemberAdapter.setOnItemClickListener(new HospitalMemberAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast from EaseUser to UserInfo compiles, so EaseUser is a UserInfo.
                UserInfo userInfo = memberList.get(position);
                Intent intent = new Intent(HospitalMemberListActivity.this, UserTransferDetailsActivity.class);
                intent.putExtra("user_info", userInfo);
                /*
                    将点击的用户信息保存此处
                 */
                MyEngine.singleton().getConfig().setUserInfo(userInfo);
                // The member is stored in both the MyEngine and BaseEngine configs, the latter as
                // both user info and "my" user info, before the details screen starts.
                BaseEngine.singleton().getConfig().setUserInfo(userInfo);
                BaseEngine.singleton().getConfig().setMyUserInfo(userInfo);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/user/hospital/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The wait dialog is hidden on every reply; the raw ListRes list is handled only
                // when the message reports success.
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    List list = ((ListRes) msg.obj).getList();
                    handleHospitalMemberList(list);
                }
            }
        });
    }

}
