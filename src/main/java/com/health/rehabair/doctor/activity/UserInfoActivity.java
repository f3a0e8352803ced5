package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.health.client.common.engine.BaseEngine;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.fragment.UserInfoFragment;
import com.jalvofen.health.core.domain.user.UserInfo;

/**
 * 会员主页：时间线 UserInfoFragment(日记、康复计划、评论) 与会员资料 PersonInfoActivity 两个标签。
 * 由会员详情(UserTransferDetailsActivity)和全部会员列表打开，extra "user_info" 为该会员。
 * The fragment reads the member from config (getMyUserInfo), so the member is stored there first,
 * as the list screens do; the fragment's back button finishes this activity. PersonInfoActivity is
 * a page of this host: pickers it starts through getParent() answer here and go on to it.
 */
public class UserInfoActivity extends PageHostActivity implements View.OnClickListener {
    private static final String TAG_PROFILE = "profile";
    private View mTimeline;
    private View mProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
        if (userInfo != null) {
            MyEngine.singleton().getConfig().setUserInfo(userInfo);
            BaseEngine.singleton().getConfig().setUserInfo(userInfo);
            BaseEngine.singleton().getConfig().setMyUserInfo(userInfo);
        }
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new UserInfoFragment())
                    .commit();
        }
        createPages(savedInstanceState);
        Intent page = new Intent(getApplicationContext(), PersonInfoActivity.class);
        page.putExtra("user_info", userInfo);
        mTimeline = findViewById(R.id.fl_container);
        mProfile = findViewById(R.id.fl_profile);
        ((FrameLayout) mProfile).addView(mActivityManager.startActivity(TAG_PROFILE, page).getDecorView());
        findViewById(R.id.tv_tab_timeline).setOnClickListener(this);
        findViewById(R.id.tv_tab_profile).setOnClickListener(this);
        findViewById(R.id.tv_tab_timeline).setSelected(true);
    }

    @Override
    public void onClick(View v) {
        boolean profile = v.getId() == R.id.tv_tab_profile;
        mProfile.setVisibility(profile ? View.VISIBLE : View.GONE);
        mTimeline.setVisibility(profile ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_tab_profile).setSelected(profile);
        findViewById(R.id.tv_tab_timeline).setSelected(!profile);
    }

    @Override
    protected String resultPageTag() {
        return TAG_PROFILE;
    }
}
