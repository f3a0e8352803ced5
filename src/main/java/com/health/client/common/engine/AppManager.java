/*
 * Keeps a single, lazily created list of open activities, newest last, and looks them up or
 * finishes them by instance or by exact class.
 */
package com.health.client.common.engine;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中打开的Activity栈：BaseActivity 创建时入栈、销毁时出栈。
 */
public class AppManager {

    private static AppManager sInstance;

    private final List<Activity> mActivityStack = new ArrayList<Activity>();

    public static synchronized AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /** 栈顶(最后打开)的Activity，栈空时为null */
    public Activity currentActivity() {
        return mActivityStack.isEmpty() ? null : mActivityStack.get(mActivityStack.size() - 1);
    }

    /** 栈中最后打开的该类Activity，没有则为null */
    public Activity getActivity(Class<?> cls) {
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            // getClass().equals matches the exact class only; subclasses of cls are not found.
            if (mActivityStack.get(i).getClass().equals(cls)) {
                return mActivityStack.get(i);
            }
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // The activity leaves the stack before finish(), so currentActivity no longer returns
            // it while it closes.
            mActivityStack.remove(activity);
            activity.finish();
        }
    }

    /** 结束该类的所有Activity */
    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy because finishActivity removes entries from mActivityStack,
        // which would break iteration over the list itself.
        for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }
}
