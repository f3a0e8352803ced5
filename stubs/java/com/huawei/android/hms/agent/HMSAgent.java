// Stand-in for Huawei HMS Agent (push SDK helper): com.huawei.android.hms.agent.HMSAgent.
// Not the vendor's code; written from the app's callers only. Huawei Mobile Services cannot be
// reached from this stand-in, so connecting and token requests report failure through the handler
// the caller passes (on the main thread), with a code saying why.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    private static final String TAG = "HMSAgent";

    /** Stand-in codes: init was never called / the HMS service is not available. */
    private static final int RESULT_NOT_INITIALIZED = -1000;
    private static final int RESULT_SERVICE_UNAVAILABLE = -1001;
    private static final int RESULT_NOT_CONNECTED = -1002;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile Application sApplication;

    private HMSAgent() {
    }

    /** Remembers the application; must come before {@link #connect}. */
    public static void init(Application application) {
        if (application == null) {
            Log.e(TAG, "init: application is null");
            return;
        }
        sApplication = application;
    }

    /** Tries to connect to HMS; the result goes to {@code handler.onConnect}. */
    public static void connect(Activity activity, final ConnectHandler handler) {
        final int result;
        if (sApplication == null && activity == null) {
            result = RESULT_NOT_INITIALIZED;
        } else {
            if (sApplication == null) {
                sApplication = activity.getApplication();
            }
            // No HMS core to bind to in this stand-in.
            result = RESULT_SERVICE_UNAVAILABLE;
        }
        Log.w(TAG, "connect: HMS not available (stand-in), result " + result);
        if (handler != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    handler.onConnect(result);
                }
            });
        }
    }

    /** Push functions of the agent. */
    public static final class Push {

        private Push() {
        }

        /** Requests a push token; the result goes to {@code handler.onResult}. */
        public static void getToken(final GetTokenHandler handler) {
            final int result;
            // connect() never succeeds in this stand-in, so there is no session to ask.
            result = sApplication == null ? RESULT_NOT_INITIALIZED : RESULT_NOT_CONNECTED;
            Log.w(TAG, "getToken: no token available (stand-in), result " + result);
            if (handler != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(result);
                    }
                });
            }
        }
    }
}
