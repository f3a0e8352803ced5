package com.health.rehabair.doctor.activity;

import android.os.Bundle;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.fragment.UserInfoFragment;
import com.jalvofen.health.core.domain.user.UserInfo;

/**
 * 会员主页：承载会员时间线 UserInfoFragment(日记、康复计划、评论)。
 * 由会员详情(UserTransferDetailsActivity)和全部会员列表打开，extra "user_info" 为该会员。
 * The fragment reads the member from config (getMyUserInfo), so the member is stored there first,
 * as the list screens do; the fragment's back button finishes this activity.
 */
public class UserInfoActivity extends BaseActivity {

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
    }
}
