/*
 * Shows the doctor's patients as a list sorted by initial letter, with a side letter bar that
 * jumps to a section. initData asks UserMgr for the patient list; the "/user/signed/show" message
 * then calls updateList, which sorts the entries and installs a new SortAdapter. A header row and
 * the search bar open other screens through onClick. Tapping a patient stores that user in the
 * engine configs and opens the transfer details screen.
 */
package com.health.rehabair.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseFragment;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.StatusBarUtil;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.HospitalMemberListActivity;
import com.health.rehabair.doctor.activity.MemberInfoCreateActivity;
import com.health.rehabair.doctor.activity.SearchPatientActivity;
import com.health.rehabair.doctor.activity.TodayAppointListActivity;
import com.health.rehabair.doctor.activity.UserTransferDetailsActivity;
import com.health.rehabair.doctor.adapter.SortAdapter;
import com.health.rehabair.doctor.bean.EaseUser;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.engine.UserMgr;
import com.health.rehabair.doctor.utils.PinyinUtils;
import com.health.rehabair.doctor.view.SideBar;
import com.health.rehabair.doctor.view.statusbar.StatusBarCompat;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会员管理-会员列表Fragment
 */
public class MemberFragment extends BaseFragment implements View.OnClickListener {

    private UserMgr mUserMgr;
    private ListView mLvMember;
    private SortAdapter mSortAdapter;
    private RelativeLayout mLlSearchLayout;
    private SideBar mSidebar;
    private TextView mDialog, mTvEmptyData;
    /**
     * Created in initData and cleared and refilled on every updateList, so the adapter always
     * wraps this one list.
     */
    private ArrayList<EaseUser> memberList;

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_member;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle(getString(R.string.member_list));
        // The image added to the right of the title bar opens the new-member form.
        ImageView imgAdd = (ImageView) mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_add_member);
        // Makes the status bar translucent and pads the title bar so it is not drawn under the
        // status bar.
        StatusBarCompat.translucentStatusBar(mActivity, false);
        StatusBarUtil.immersive(mActivity);
        StatusBarUtil.setPaddingSmart(mActivity, mTitleBar);
        imgAdd.setPadding(40, 0, 60, 0);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MemberInfoCreateActivity.class);
                startActivity(intent);
            }
        });
        // Inflated with no parent and added as a list header. Its two rows are routed to onClick,
        // and it shifts every list position down by one.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_contact_list_header, null);
        headerView.findViewById(R.id.re_newfriends).setOnClickListener(this);
        headerView.findViewById(R.id.rl_booking_member_today).setOnClickListener(this);

        mLvMember = (ListView) findViewById(R.id.lv_member);
        mLvMember.addHeaderView(headerView);
        mSidebar = (SideBar) findViewById(R.id.sidebar);
        mDialog = (TextView) findViewById(R.id.dialog);
        mLlSearchLayout = (RelativeLayout) findViewById(R.id.top_search_layout);
        mLlSearchLayout.setOnClickListener(this);
        initSideListener();
    }

    private void initSideListener() {
        // Jumps to the first entry whose initial matches the touched letter. The +1 skips the
        // header, so a section starting at adapter index 3 is selected at list position 4. A
        // result of -1 means no such section, and the touch is ignored.
        mSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mSortAdapter == null) return;
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mLvMember.setSelection(position + 1);
                }
            }
        });

        mLvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes through the ListView rather than the adapter so the header offset is taken
                // into account.
                UserInfo userInfo = (UserInfo) mLvMember.getItemAtPosition(position);
                Intent intent = new Intent(mActivity, UserTransferDetailsActivity.class);
                intent.putExtra("user_info", userInfo);
                // The chosen patient is written to three config slots and also passed as the
                // "user_info" extra before the details screen starts.
                MyEngine.singleton().getConfig().setUserInfo(userInfo);
                BaseEngine.singleton().getConfig().setUserInfo(userInfo);
                BaseEngine.singleton().getConfig().setMyUserInfo(userInfo);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String doctorID = MyEngine.singleton().getConfig().getDoctorID();

        mUserMgr = MyEngine.singleton().getUserMgr();
        // The reply is handled by updateList when the matching message arrives.
        mUserMgr.getPatientList2(doctorID, 0L, true);
        memberList = new ArrayList<>();
    }

    /**
     * With no patients, the adapter is rebuilt over an empty list and the side bar is hidden.
     * Otherwise each user gets an initial letter, the list is sorted, and a fresh adapter replaces
     * the old one.
     */
    private void updateList() {
        List<EaseUser> userInfoList = mUserMgr.getPatientInfoDatas2();
        if (userInfoList == null || userInfoList.size() == 0) {
            memberList.clear();
            mSortAdapter = new SortAdapter(mActivity, memberList);
            mLvMember.setAdapter(mSortAdapter);
            mSidebar.setVisibility(View.GONE);
        } else {
            mSidebar.setTextView(mDialog);
            mSidebar.setVisibility(View.VISIBLE);
            memberList.clear();
            for (int i = 0; i < userInfoList.size(); i++) {
                EaseUser memberInfo = userInfoList.get(i);
                // Sets the initial letter that the comparator below groups and orders by.
                PinyinUtils.setUserInitialLetter(memberInfo);
                memberList.add(memberInfo);
            }
            // Logs uptime before and after the sort to time it.
            Log.d("HospitalMemberList", "SystemClock.uptimeMillis()1: " + SystemClock.uptimeMillis());
            // Same letter: order by name with String.compareTo. Otherwise "#" always sorts last,
            // and the other letters sort by compareTo; B, #, A sorts to A, B, #.
            Collections.sort(memberList, new Comparator<EaseUser>() {
                @Override
                public int compare(EaseUser user1, EaseUser user2) {
                    if (user1.getInitialLetter().equals(user2.getInitialLetter())) {
                        return user1.getName().compareTo(user2.getName());
                    } else {
                        if ("#".equals(user1.getInitialLetter())) {
                            return 1;
                        } else if ("#".equals(user2.getInitialLetter())) {
                            return -1;
                        }
                        return user1.getInitialLetter().compareTo(user2.getInitialLetter());
                    }

                }
            });
            Log.d("HospitalMemberList", "SystemClock.uptimeMillis()2: " + SystemClock.uptimeMillis());
            if (userInfoList != null && userInfoList.size() > 0) {
                mSortAdapter = new SortAdapter(mActivity, memberList);
                mLvMember.setAdapter(mSortAdapter);
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Header rows open the hospital member list or today's appointments; the search bar opens
     * patient search.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_newfriends: {
                Intent intent = new Intent(mActivity, HospitalMemberListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.top_search_layout: {
                Intent searchIntent = new Intent(mActivity, SearchPatientActivity.class);
                startActivity(searchIntent);
                break;
            }
            case R.id.rl_booking_member_today: {
                Intent intent = new Intent(mActivity, TodayAppointListActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Only a successful reply refreshes the list; any other result is ignored.
        registerMsgReceiver("/user/signed/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateList();
                }
            }
        });
    }
}
