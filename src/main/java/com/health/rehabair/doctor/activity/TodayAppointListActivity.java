/*
 * Shows the members who have an appointment today as an alphabetised list. Creating the activity
 * builds the views and then asks the user manager for today's list. The reply arrives later as a
 * "/user/today/appoint/show" message, and its listener passes the list to handleMemberList. That
 * method gives each member an initial letter, sorts the list and attaches a new adapter. Clicking
 * an item stores the chosen member in both engine configs and opens the transfer details screen.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class TodayAppointListActivity extends BaseListActivity{

    /**
     * Backing list for the adapter. handleMemberList appends to it without clearing it, so each
     * reply adds its members after those already held.
     */
    protected List<EaseUser> memberList;
    private HospitalMemberAdapter mMemberAdapter;
    private TextView tvTotalMember;
    private RecyclerView mRvTodayAppointList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_appoint_list);
        // The views must exist before the request is sent, because the reply handler writes into
        // mRvTodayAppointList.
        initView();
        initData();
    }

    private void initData() {
        MyEngine.singleton().getUserMgr().requestTodayAppointList();
    }

    private void initView() {
        initTitle("今日预约会员");
        memberList = new ArrayList<EaseUser>();
        View footerView = LayoutInflater.from(this).inflate(R.layout.item_contact_list_footer, null);
        tvTotalMember = (TextView) footerView.findViewById(R.id.tv_total);
        mRvTodayAppointList = (RecyclerView) findViewById(R.id.rv_today_appoint_list);
    }
    /**
     * A null list only shows a toast and leaves the screen unchanged. An empty list still goes on
     * to install an adapter over whatever memberList already holds.
     */
    private void handleMemberList(List<EaseUser> memberList) {
        if(memberList == null) {
            Toast.makeText(this, "暂未获取到会员", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < memberList.size(); i++) {
            EaseUser easeUser = memberList.get(i);
            // The initial letter must be set before sorting, because the comparator reads it from
            // every entry.
            PinyinUtils.setUserInitialLetter(easeUser);
            this.memberList.add(easeUser);
        }
        // The two uptime logs bracket the sort, so the difference between them is its duration in
        // milliseconds.
        Log.d("HospitalMemberListActiv", "SystemClock.uptimeMillis()1: " + SystemClock.uptimeMillis());
        // Orders entries by initial letter, with "#" forced last, and by name within the same
        // letter. For letters "B", "#" and "A" the order becomes A, B, #.
        Collections.sort(this.memberList, new Comparator<EaseUser>(){
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
                    return lhs.getName().compareTo(rhs.getName());
                }else{
                    if("#".equals(lhs.getInitialLetter())){
                        return 1;
                    }else if("#".equals(rhs.getInitialLetter())){
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
            }

        });
        Log.d("HospitalMemberListActiv", "SystemClock.uptimeMillis()2: " + SystemClock.uptimeMillis());

        mRvTodayAppointList.setLayoutManager(new LinearLayoutManager(this));
        mMemberAdapter = new HospitalMemberAdapter(this, this.memberList, false);
        mRvTodayAppointList.setAdapter(mMemberAdapter);
        mMemberAdapter.setOnItemClickListener(new HospitalMemberAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the sorted list, which is the same list the adapter was
                // given, so it picks the clicked member.
                UserInfo userInfo = (UserInfo) TodayAppointListActivity.this.memberList.get(position);
                Intent intent =  new Intent(TodayAppointListActivity.this, UserTransferDetailsActivity.class);
                intent.putExtra("user_info",userInfo);
                // Besides travelling in the intent as "user_info", the member is stored in both
                // engine configs, both as the current user and as the own user info.
                MyEngine.singleton().getConfig().setUserInfo(userInfo);
                BaseEngine.singleton().getConfig().setUserInfo(userInfo);
                BaseEngine.singleton().getConfig().setMyUserInfo(userInfo);
                TodayAppointListActivity.this.startActivity(intent);
            }
        });


    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View imgView, int position, String imgUrl, int imgType, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View imgView, int position, String imgUrl, Bitmap bitmap) {

    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/user/today/appoint/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // The wait dialog is hidden on any reply, but only a successful reply is unpacked
                // as a ListRes.
                if (isMsgOK(msg)) {
                    ListRes<EaseUser> listRes = (ListRes<EaseUser>)msg.obj;
                    handleMemberList(listRes.getList());


                }
            }
        });
    }

}
