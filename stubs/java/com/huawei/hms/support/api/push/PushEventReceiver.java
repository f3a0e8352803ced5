// Stand-in for Huawei HMS push SDK: com.huawei.hms.support.api.push.PushEventReceiver.
// Not the vendor's code; written from the app's callers only (the app names it as a manifest
// component to switch on and off). No HMS push service exists here, so no push events arrive; a
// broadcast that does reach it is only logged.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PushEventReceiver", "received " + (intent == null ? null : intent.getAction())
                + " (stand-in, not handled)");
    }
}
