// Stand-in for Xiaomi push SDK: com.xiaomi.mipush.sdk.MiPushClient.
// Not the vendor's code; written from the app's callers only. There is no Xiaomi push server here:
// registerPush() registers locally, creating a registration id per app id and keeping it in the
// app's SharedPreferences; getRegId() returns it (null before the first registration).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public final class MiPushClient {

    private static final String TAG = "MiPushClient";
    private static final String PREFS = "mipush_standin";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_REG_ID = "reg_id";

    private MiPushClient() {
    }

    /** Registers this device for {@code appId}; a new app id gets a new registration id. */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "registerPush: context, app id and app key are required");
            return;
        }
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null || !appId.equals(prefs.getString(KEY_APP_ID, null))) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_APP_ID, appId).putString(KEY_REG_ID, regId).apply();
        }
        Log.i(TAG, "registered locally (stand-in), reg id " + regId);
    }

    /** The registration id of the last registration, or null if this device never registered. */
    public static String getRegId(Context context) {
        if (context == null) {
            return null;
        }
        return prefs(context).getString(KEY_REG_ID, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
