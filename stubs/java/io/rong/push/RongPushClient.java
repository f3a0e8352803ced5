// Stand-in for RongCloud push (IMLib 2.x): io.rong.push.RongPushClient.
// Not the vendor's code; written from the app's callers only. No RongCloud push channel exists here:
// registering the Xiaomi channel checks and remembers the app id and key.
package io.rong.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class RongPushClient {

    private static final String TAG = "RongPushClient";

    private static volatile String sMiAppId;
    private static volatile String sMiAppKey;

    private RongPushClient() {
    }

    public static void registerMiPush(Context context, String miAppId, String miAppKey) {
        if (context == null || TextUtils.isEmpty(miAppId) || TextUtils.isEmpty(miAppKey)) {
            Log.e(TAG, "registerMiPush: context, app id and app key are required");
            return;
        }
        sMiAppId = miAppId;
        sMiAppKey = miAppKey;
        Log.i(TAG, "Xiaomi channel registered locally (stand-in) for app id " + sMiAppId);
    }
}
