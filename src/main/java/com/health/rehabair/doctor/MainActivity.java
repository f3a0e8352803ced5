/*
 * The doctor app's home screen, with three tab fragments in one container that are hidden and
 * shown instead of replaced. onCreate takes back fragments the fragment manager restored, using
 * the tags "tab0" to "tab2", before it shows the home tab. This keeps showTab from adding
 * duplicates. Two message receivers send the user to Launcher with the logout extra, one when the
 * token becomes invalid and one on account logout. The back key has to be pressed twice within two
 * seconds to leave.
 */
package com.health.rehabair.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.fragment.HomeFragment;
import com.health.rehabair.doctor.fragment.MemberFragment;
import com.health.rehabair.doctor.fragment.MineFragment;
import com.health.rehabair.doctor.utils.Constant;

/**
 * 主界面：底部三个标签页(首页、会员、我的)。登录后或已登录时由 Launcher/LoginActivity 打开，
 * 负责恢复IM连接，令牌失效时经 Launcher 回到登录页，连按两次返回键退出。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab indexes match positions in mFragments and mTabs and the "tab" + index fragment tags.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_MEMBER = 1;
    public static final int TAB_MINE = 2;

    /**
     * A slot stays null until its tab is first shown or a restored fragment fills it.
     */
    private final Fragment[] mFragments = new Fragment[3];
    private TextView[] mTabs;
    /**
     * Starts at -1 so the first showTab(TAB_HOME) passes the same-tab check.
     */
    private int mCurrentTab = -1;
    /**
     * Time of the last back press. It starts at 0, so the first press is always more than 2000 ms
     * later and shows the tip.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTabs = new TextView[]{(TextView) findViewById(R.id.tab_home),
                (TextView) findViewById(R.id.tab_member), (TextView) findViewById(R.id.tab_mine)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        for (int i = 0; i < mFragments.length; i++) {
            // After recreation these lookups find the restored fragments; without them showTab
            // would add a second copy over each one.
            mFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        // After recreation mCurrentTab is -1 again, so home is shown and any restored tab is
        // hidden.
        showTab(TAB_HOME);

        // 冷启动(Launcher直接进入)时也要连接IM，UserMgr只在第一次拿到令牌时连接
        MyEngine.singleton().getUserMgr().requestIMToken();
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(BaseConstant.CMD_INVALID_TOKEN, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The logout flag makes only the first invalid-token message act; later ones are
                // ignored until something clears the flag.
                if (!MyEngine.singleton().getConfig().isLogout()) {
                    MyEngine.singleton().getConfig().setLogout(true);
                    BaseConstant.showTipInfo(MainActivity.this, "用户信息已失效，请重新登录！");
                    MyEngine.singleton().getUserMgr().logout();
                    Intent intent = new Intent(MainActivity.this, Launcher.class);
                    intent.putExtra(Constant.LOGOUT, true);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Logging out (settings, a changed phone) leaves for the login screen.
        registerMsgReceiver("/account/logout", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Intent intent = new Intent(MainActivity.this, Launcher.class);
                intent.putExtra(Constant.LOGOUT, true);
                // Clearing the task leaves Launcher as the only activity. The invalid-token path
                // above only finishes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_home) {
            showTab(TAB_HOME);
        } else if (id == R.id.tab_member) {
            showTab(TAB_MEMBER);
        } else if (id == R.id.tab_mine) {
            showTab(TAB_MINE);
        }
    }

    private void showTab(int index) {
        // A tap on the tab already shown does nothing.
        if (index == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i != index && mFragments[i] != null) {
                transaction.hide(mFragments[i]);
            }
        }
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            // This tag is the one onCreate looks up after recreation.
            transaction.add(R.id.main_container, mFragments[index], "tab" + index);
        } else {
            transaction.show(mFragments[index]);
        }
        // Allowing state loss keeps a tab switch after the state is saved from throwing.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
        }
        mCurrentTab = index;
    }

    /** 各标签页的Fragment */
    private Fragment createFragment(int index) {
        switch (index) {
            case TAB_HOME:
                return new HomeFragment();
            case TAB_MEMBER:
                return new MemberFragment();
            // Any index other than home or member gets MineFragment.
            default:
                return new MineFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with mExitTime 0, a press at 10000 ms shows the tip and stores 10000. A
            // press at 11500 (1500 later) finishes, but one at 12500 would show the tip again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Constant.showTipInfo(this, R.string.exit_app);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // A back down event is always consumed, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
