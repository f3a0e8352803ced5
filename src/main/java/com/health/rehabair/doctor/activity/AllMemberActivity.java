/*
 * Shows all patients in a list filled through SortAdapter, with a side letter bar that jumps to
 * the first row for a letter. On creation it shows any cached patient list from UserMgr at once
 * and always asks UserMgr to fetch the list again. The "/user/show" message then ends the loading
 * state and, when the message is OK, rebuilds the list from the manager's data. Tapping a row
 * stores that patient as the current user and opens UserInfoActivity, and the title bar icon and
 * the search area open the create and search screens.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.SortAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.engine.UserMgr;
import com.health.rehabair.doctor.view.ContactSortModel;
import com.health.rehabair.doctor.view.SideBar;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.List;

public class AllMemberActivity extends BaseListActivity implements View.OnClickListener{
    private UserMgr mUserMgr;
    /**
     * This is taken from UserMgr in updateList, and row clicks index straight into it, so the rows
     * must appear in this list's order.
     */
    private List<UserInfo> mPatientList;

    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter mSortAdapter;
    private RelativeLayout searchLayout;
    private TextView mTvTitle;

    private List<ContactSortModel> sourceDateList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_member);

        initViews();
    }

    private void initViews(){
        initTitle(getString(R.string.all_member));
        ImageView rightTool = (ImageView) mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_add_member);
        rightTool.setPadding(40, 0, 60, 0);
        rightTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AllMemberActivity.this, MemberInfoCreateActivity.class));
            }
        });
        searchLayout = findViewById(R.id.top_search_layout);
        searchLayout.setOnClickListener(this);
        sideBar = findViewById(R.id.sidebar);
        dialog = findViewById(R.id.dialog);
        mTvTitle = findViewById(R.id.tv_title);
        // mListView must be set before initData, because updateList may attach the adapter there,
        // and before the listeners are bound to it.
        mListView = findViewById(R.id.lv_member);
        initData();
        initSideListener();
    }

    private void initSideListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mSortAdapter == null)return;
                // The first char of the touched letter is mapped to its first row; -1 means no row
                // starts with it, and the list then stays where it is.
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    mListView.setSelection(position);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo userInfo = mPatientList.get(position);
                Intent in = new Intent(AllMemberActivity.this, UserInfoActivity.class);
                in.putExtra("user_info", userInfo);
                // The same patient is stored on both engines' configs, and on the base one also as
                // my user, before the detail screen opens.
                MyEngine.singleton().getConfig().setUserInfo(userInfo);
                BaseEngine.singleton().getConfig().setUserInfo(userInfo);
                BaseEngine.singleton().getConfig().setMyUserInfo(userInfo);
                startActivity(in);
            }
        });
    }

    private void initData() {
        mUserMgr = MyEngine.singleton().getUserMgr();
        List<UserInfo> userInfoList = mUserMgr.getAllPatientListData();
        // The letter dialog is bound to the side bar whether or not cached data exists.
        sideBar.setTextView(dialog);
        // Cached data is shown at once in the finished state; without it, the first-load state is
        // shown while the request runs.
        if(userInfoList != null && !userInfoList.isEmpty()){
            setState(BaseConstant.GET_FINISH,false, false);
            updateList();
        }else{
            setState(BaseConstant.GET_FOR_FIRST,false, true);
        }
        // The fetch is requested in both cases, so cached data is replaced once the reply arrives.
        mUserMgr.getAllPatientList(null, 0L, true);
    }

    private void updateList() {
        mPatientList = mUserMgr.getAllPatientListData();
        // Shows the empty view and returns early on a null or empty list, so the checks below
        // always see a non-empty list.
        if(mPatientList == null || mPatientList.size() ==0){
            setEmptyVisible(true, false);
            return;
        }
        if (mPatientList != null && mPatientList.size()>0) {
            // Each refresh builds a new adapter, which the side bar then uses for its letter
            // lookups.
            mSortAdapter = new SortAdapter(this, mPatientList);
            mListView.setAdapter(mSortAdapter);
        }
        if(mPatientList != null && mPatientList.size()>0){
            setEmptyVisible(false, false);
        }else{
            setEmptyVisible(true, false);
        }
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onImageLoaded(View view, int index, String tag, int exceptionType, Bitmap bitmap){
    }

    @Override
    protected void onAvatarLoaded(View view, int index, String tag, Bitmap bitmap){
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onRegisterMsgReceiver(){

        registerMsgReceiver("/user/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg)
            {
                // Loading ends on any reply, but the list is rebuilt only for an OK message, so a
                // failed reply keeps the rows already shown.
                hideWaitDialog();
                setState(BaseConstant.GET_FINISH,false, false);
                if(isMsgOK(msg)){
                    updateList();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_search_layout:
                Intent intent=new Intent(this,SearchPatientActivity.class);
                startActivity(intent);
                break;

        }
    }
}
