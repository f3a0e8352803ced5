// Stand-in for Tencent MTA (mobile statistics SDK): com.tencent.stat.StatCrashReporter.
// Not the vendor's code; written from the app's callers only. Crashes cannot be uploaded here: when
// enabled, uncaught Java exceptions are logged and then passed on to the handler that was installed
// before, so the process still ends the usual way.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public final class StatCrashReporter {

    private static final String TAG = "StatCrashReporter";

    private static StatCrashReporter sInstance;

    private final Context mContext;
    private Thread.UncaughtExceptionHandler mPrevious;
    private Thread.UncaughtExceptionHandler mInstalled;

    private StatCrashReporter(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (sInstance == null) {
            sInstance = new StatCrashReporter(context);
        }
        return sInstance;
    }

    /** Installs (true) or removes (false) the Java crash handler. Repeated calls are harmless. */
    public synchronized void setJavaCrashHandlerStatus(boolean enabled) {
        if (enabled) {
            if (mInstalled != null) {
                return;
            }
            mPrevious = Thread.getDefaultUncaughtExceptionHandler();
            mInstalled = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    String pkg = mContext == null ? "?" : mContext.getPackageName();
                    Log.e(TAG, "uncaught exception in " + pkg + " thread " + thread.getName(), throwable);
                    Thread.UncaughtExceptionHandler previous = mPrevious;
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(mInstalled);
        } else {
            if (mInstalled == null) {
                return;
            }
            // Only restore when nobody replaced our handler in the meantime.
            if (Thread.getDefaultUncaughtExceptionHandler() == mInstalled) {
                Thread.setDefaultUncaughtExceptionHandler(mPrevious);
            }
            mInstalled = null;
            mPrevious = null;
        }
    }
}
