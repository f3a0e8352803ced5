/*
 * Fragment base that builds its view from the subclass's layout id. onCreateView runs the
 * message-receiver hook and then initView, initData and setListener in that order. Key and
 * listener pairs registered through registerMsgReceiver are kept in two parallel lists and
 * unregistered in onDestroyView, so registrations follow the view's lifetime rather than the
 * fragment's. The wait dialog and the message status checks are delegated to the host
 * BaseActivity.
 */
package com.health.client.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类：onCreateView 中加载 setLayoutResourceId() 的布局，依次调用 initView()、initData()、setListener()；
 * 消息接收者在视图创建时注册(onRegisterMsgReceiver)、销毁时注销。
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mActivity;
    protected View mRootView;
    protected TitleBar mTitleBar;

    /**
     * Same parallel-list rule as in BaseActivity: index i of the two lists forms one registration.
     */
    private final List<String> mMsgKeys = new ArrayList<String>();
    private final List<BaseMsgLooper.OnMsgListener> mMsgListeners = new ArrayList<BaseMsgLooper.OnMsgListener>();

    /** 本页的布局 */
    protected abstract int setLayoutResourceId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(setLayoutResourceId(), container, false);
        // Receivers are in place before initData runs, so any request started there already has
        // its listeners registered.
        onRegisterMsgReceiver();
        initView();
        initData(savedInstanceState);
        setListener();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Cleanup happens here and not in onDestroy because onCreateView registers again each time
        // the view is rebuilt. This way each view has exactly one set of registrations.
        BaseMsgLooper looper = BaseEngine.singleton().getMsgLooper();
        for (int i = 0; i < mMsgKeys.size(); i++) {
            looper.unregisterMsgReceiver(mMsgKeys.get(i), mMsgListeners.get(i));
        }
        mMsgKeys.clear();
        mMsgListeners.clear();
        super.onDestroyView();
    }

    protected void initView() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void setListener() {
    }

    protected View findViewById(int id) {
        // Valid only once onCreateView has set mRootView; before that this call throws a
        // NullPointerException.
        return mRootView.findViewById(id);
    }

    /** 标题栏(布局中的 title_bar)：只设置标题，标签页没有返回按钮 */
    protected void initTitle(String title) {
        // No back tool is set here, unlike BaseActivity.initTitle.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(title);
    }

    public void onRegisterMsgReceiver() {
    }

    public void registerMsgReceiver(String key, BaseMsgLooper.OnMsgListener listener) {
        BaseEngine.singleton().getMsgLooper().registerMsgReceiver(key, listener);
        mMsgKeys.add(key);
        mMsgListeners.add(listener);
    }

    public static boolean isMsgOK(Message msg) {
        // Delegates so that fragments and activities read arg1 by the same rule.
        return BaseActivity.isMsgOK(msg);
    }

    public static boolean isMsgError(Message msg) {
        return BaseActivity.isMsgError(msg);
    }

    public void showWaitDialog() {
        // Does nothing before onAttach, where mActivity is null and instanceof is false, and does
        // nothing under a host that is not a BaseActivity.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showWaitDialog();
        }
    }

    public void hideWaitDialog() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).hideWaitDialog();
        }
    }
}
