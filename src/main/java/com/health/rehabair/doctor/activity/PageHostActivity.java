/*
 * A base screen that runs embedded page activities through one LocalActivityManager. Subclasses
 * have to call createPages in onCreate, because onResume, onPause and onDestroy forward to the
 * manager without a null check. Picker results that reach this host go to the single page named by
 * resultPageTag.
 */
package com.health.rehabair.doctor.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.health.client.common.BaseActivity;

/**
 * 以 LocalActivityManager 承载页面(Activity)的宿主：页面随宿主恢复、暂停和销毁；页面经 getParent()
 * 启动的选择页的结果，交给 resultPageTag() 指定的页面(OnTabActivityResultListener)。
 */
public abstract class PageHostActivity extends BaseActivity {
    protected LocalActivityManager mActivityManager;

    /** Must run before the pages are started. */
    protected void createPages(Bundle savedInstanceState) {
        mActivityManager = new LocalActivityManager(this, true);
        // Passes the host's saved state so the pages can restore theirs.
        mActivityManager.dispatchCreate(savedInstanceState);
    }

    /** The page that receives the results of the screens its pages start through getParent(). */
    protected abstract String resultPageTag();

    @Override
    protected void onResume() {
        super.onResume();
        mActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the pages whether the host is finishing.
        mActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        // The pages are destroyed before the host's own teardown.
        mActivityManager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity page = mActivityManager.getActivity(resultPageTag());
        // When that page is absent or does not implement the listener, the result is dropped.
        if (page instanceof OnTabActivityResultListener) {
            ((OnTabActivityResultListener) page).onTabActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
