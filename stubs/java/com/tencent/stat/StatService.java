// Stand-in for Tencent MTA (mobile statistics SDK): com.tencent.stat.StatService.
// Not the vendor's code; written from the app's callers only. There is no statistics backend here:
// starting checks the arguments and records that the service runs, nothing is reported anywhere.
package com.tencent.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class StatService {

    private static final String TAG = "StatService";

    private static volatile boolean sStarted;
    private static volatile String sAppKey;
    private static volatile String sSdkVersion;

    private StatService() {
    }

    /**
     * Starts statistics collection for {@code appKey}. Fails with {@link MtaSDkException} when the
     * context is missing, the key is empty, or the service already runs under another key.
     */
    public static synchronized void startStatService(Context context, String appKey, String sdkVersion)
            throws MtaSDkException {
        if (context == null) {
            throw new MtaSDkException("context is null");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new MtaSDkException("app key is empty");
        }
        if (sStarted && !appKey.equals(sAppKey)) {
            throw new MtaSDkException("already started with another app key");
        }
        sAppKey = appKey;
        sSdkVersion = sdkVersion;
        sStarted = true;
        Log.i(TAG, "statistics started locally (stand-in, nothing is uploaded), sdk version " + sSdkVersion);
    }
}
