// Stand-in for Getui push SDK: com.igexin.sdk.PushReceiver.
// Not the vendor's code; written from the app's callers only (the app names it as a manifest
// component to switch on and off). No Getui service runs here; a broadcast that reaches it is only
// logged.
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PushReceiver", "received " + (intent == null ? null : intent.getAction())
                + " (stand-in, not handled)");
    }
}
