/*
 * Keeps the application Context in a static field set in onCreate, so getContext returns null
 * before onCreate has run.
 */
package com.health.client.common.engine;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类：保存全局Context，初始化各客户端的全局环境由子类完成。
 */
public class BaseApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
