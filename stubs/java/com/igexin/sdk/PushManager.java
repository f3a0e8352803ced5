// Stand-in for Getui push SDK: com.igexin.sdk.PushManager.
// Not the vendor's code; written from the app's callers only. There is no Getui server here:
// initialize() registers locally, creating a client id once and keeping it in the app's
// SharedPreferences; getClientid() returns it (null before the first registration). The service and
// intent-service classes the app passes are remembered; no pushes are delivered to them.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_push_standin";
    private static final String KEY_CLIENT_ID = "client_id";

    private static PushManager sInstance;

    private Class<?> mServiceClass;
    private Class<?> mIntentServiceClass;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    /** Registers this device; the first registration creates the client id. */
    public synchronized void initialize(Context context, Class<?> serviceClass) {
        if (context == null) {
            Log.e(TAG, "initialize: context is null");
            return;
        }
        mServiceClass = serviceClass;
        SharedPreferences prefs = prefs(context);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        Log.i(TAG, "registered locally (stand-in), client id " + clientId + ", service "
                + (serviceClass == null ? null : serviceClass.getName()));
    }

    /** Remembers the app's intent service that would receive push events. */
    public synchronized void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        mIntentServiceClass = intentServiceClass;
        Log.i(TAG, "intent service " + (intentServiceClass == null ? null : intentServiceClass.getName())
                + " registered (stand-in: no events are delivered)");
    }

    /** The client id of the last registration, or null if this device never registered. */
    public String getClientid(Context context) {
        if (context == null) {
            return null;
        }
        return prefs(context).getString(KEY_CLIENT_ID, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
