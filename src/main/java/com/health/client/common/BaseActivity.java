/*
 * Base screen that joins AppManager's activity stack on create and leaves it on destroy.
 * Subclasses register message listeners with the shared engine looper inside the
 * onRegisterMsgReceiver hook. Each key and listener pair is recorded, and every recorded pair is
 * unregistered in onDestroy, so listeners last as long as the screen. The class also sets up a
 * title bar whose back tool calls back(), and a wait dialog that is created once and reused.
 */
package com.health.client.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：入栈到AppManager，创建时注册消息接收者(onRegisterMsgReceiver)，销毁时注销，
 * 提供标题栏与等待对话框。
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected TitleBar mTitleBar;

    private ProgressDialog mWaitDialog;
    /**
     * Parallel to mMsgKeys: index i of both lists is one registration. registerMsgReceiver appends
     * to both lists and onDestroy walks them together, so the two lists must stay the same length.
     */
    private final List<String> mMsgKeys = new ArrayList<String>();
    private final List<BaseMsgLooper.OnMsgListener> mMsgListeners = new ArrayList<BaseMsgLooper.OnMsgListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.getInstance().addActivity(this);
        // Runs right after super.onCreate. A subclass that calls setContentView after
        // super.onCreate has no layout yet when this hook runs.
        onRegisterMsgReceiver();
    }

    @Override
    protected void onDestroy() {
        hideWaitDialog();
        BaseMsgLooper looper = BaseEngine.singleton().getMsgLooper();
        // Unregisters exactly the pairs this screen added. Clearing both lists afterwards means a
        // second pass would do nothing.
        for (int i = 0; i < mMsgKeys.size(); i++) {
            looper.unregisterMsgReceiver(mMsgKeys.get(i), mMsgListeners.get(i));
        }
        mMsgKeys.clear();
        mMsgListeners.clear();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** 子类在此注册本界面关心的消息 */
    public void onRegisterMsgReceiver() {
    }

    /** 本界面销毁前，该键下的消息都会交给listener */
    public void registerMsgReceiver(String key, BaseMsgLooper.OnMsgListener listener) {
        BaseEngine.singleton().getMsgLooper().registerMsgReceiver(key, listener);
        mMsgKeys.add(key);
        mMsgListeners.add(listener);
    }

    /** 请求成功 */
    public static boolean isMsgOK(Message msg) {
        // The status is carried in arg1. A negative arg1 passes neither this check nor isMsgError.
        return msg.arg1 == 0;
    }

    /** 请求失败(网络、服务器或状态码错误) */
    public static boolean isMsgError(Message msg) {
        return msg.arg1 > 0;
    }

    /** 标题栏(布局中的 title_bar)：设置标题，左侧为返回按钮 */
    protected void initTitle(String title) {
        // Needs a layout with a title_bar view already set. If the layout has none, findViewById
        // returns null and setTitle throws a NullPointerException.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(title);
        mTitleBar.setLeftTool(TitleBar.TOOL_BACK);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });
    }

    /** 标题栏返回按钮 */
    protected void back() {
        finish();
    }

    public void showWaitDialog() {
        // Built on the first call and kept for later calls. Because it is not cancelable, the back
        // key cannot dismiss it and only hideWaitDialog closes it.
        if (mWaitDialog == null) {
            mWaitDialog = new ProgressDialog(this);
            mWaitDialog.setMessage(getString(R.string.wait_loading));
            mWaitDialog.setCancelable(false);
        }
        // Skips showing while the activity is finishing, and never stacks a second show.
        if (!isFinishing() && !mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    public void hideWaitDialog() {
        // Does nothing if the dialog was never created or is already hidden. This lets onDestroy
        // call it unconditionally.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }
}
